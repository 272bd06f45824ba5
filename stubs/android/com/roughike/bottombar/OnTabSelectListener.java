// Stand-in for the BottomBar library's OnTabSelectListener (com.roughike.bottombar, not served by
// any registry): told the id of a tab that becomes the selected one.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {

    void onTabSelected(@IdRes int tabId);
}
