// Stand-in for the BottomBar library's OnTabReselectListener (com.roughike.bottombar, not served by
// any registry): told the id of the selected tab when it is selected again.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabReselectListener {

    void onTabReSelected(@IdRes int tabId);
}
