// Stand-in for the BottomBar library's BottomBar (com.roughike.bottombar, not served by any
// registry): a horizontal row of BottomBarTabs built from the XML resource named by the attribute
// app:bb_tabXmlResource, <tabs><tab id="@+id/..." title="..." icon="@drawable/..."/>...</tabs>
// (icon optional). The first tab is selected at start, and setting the select listener tells it the
// current tab at once. A click on a tab comes to this bar's onClick (unless the app has set its own
// click listener on the tab) and selects that tab. Selecting a tab other than the current one calls
// onTabSelected; selecting the current one again calls onTabReSelected.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brarivan.attendo.R;

public class BottomBar extends LinearLayout implements View.OnClickListener {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (tabXml != 0) {
            addTabs(tabXml);
        }
        showSelection();
    }

    private void addTabs(int tabXml) {
        XmlResourceParser parser = getResources().getXml(tabXml);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only id, title and icon are read from each tab; the library's other tab
                // attributes, such as its colours and badge settings, are ignored here.
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                CharSequence title = titleRes != 0 ? getResources().getText(titleRes) : parser.getAttributeValue(null, "title");
                int icon = parser.getAttributeResourceValue(null, "icon", 0);
                BottomBarTab tab = new BottomBarTab(getContext(), id, title, icon);
                tab.setOnClickListener(this);
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                tabs.add(tab);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the tab XML of the bottom bar", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Selection shows only as the selected state and the alpha; the library's colour changes,
     * animations and shifting mode are not done here.
     */
    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentPosition;
            tabs.get(i).setSelected(selected);
            tabs.get(i).setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        // The library also has an overload whose flag can skip this first call; here the current
        // tab is always reported at once when there are tabs.
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    @IdRes
    public int getCurrentTabId() {
        return tabs.get(currentPosition).getId();
    }

    public void selectTabAtPosition(int position) {
        int tabId = tabs.get(position).getId();
        boolean reselected = position == currentPosition;
        currentPosition = position;
        showSelection();
        if (reselected) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
        } else if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    public void selectTabWithId(@IdRes int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == tabId) {
                selectTabAtPosition(i);
                return;
            }
        }
    }

    /** A click on one of this bar's tabs selects it. */
    @Override
    public void onClick(View target) {
        int position = tabs.indexOf(target);
        if (position >= 0) {
            selectTabAtPosition(position);
        }
    }
}
