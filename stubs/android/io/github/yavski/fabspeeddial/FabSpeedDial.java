// Stand-in for the fab-speed-dial library's FabSpeedDial (io.github.yavski.fabspeeddial, not served
// by any registry): a column of menu items above a FloatingActionButton (the last child). The menu is
// inflated from the resource named by the attribute app:fabMenu. A tap on the button asks the
// listener's onPrepareMenu and, unless it returns false, shows the menu's visible items as small
// labels, each carrying its item's id; another tap on the button, or closeMenu(), hides them and calls
// onMenuClosed. A tap on an item closes the menu the same way, then calls onMenuItemSelected with it.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

import brarivan.attendo.R;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {

        /** Called before the items show; returning false keeps the menu closed. */
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final NavigationMenu menu;
    private final LinearLayout itemsView;
    private final int margin;
    private MenuListener menuListener;
    private boolean menuOpen;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        margin = Math.round(16 * getResources().getDisplayMetrics().density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        // Only app:fabMenu is read; the library's gravity, tint, title and touch-guard attributes
        // are ignored.
        int menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        menu = new NavigationMenu(context);
        if (menuRes != 0) {
            new SupportMenuInflater(context).inflate(menuRes, menu);
        }

        itemsView = new LinearLayout(context);
        itemsView.setOrientation(VERTICAL);
        itemsView.setGravity(Gravity.END);
        itemsView.setVisibility(GONE);
        LayoutParams itemsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemsParams.setMargins(margin, margin, margin, 0);
        addView(itemsView, itemsParams);

        FloatingActionButton button = new FloatingActionButton(context);
        // The icon is fixed here; the library takes it, and the button's tint, from attributes
        // such as app:fabDrawable, which this stub does not read.
        button.setImageResource(android.R.drawable.ic_menu_more);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuOpen) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(button, buttonParams);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    private void openMenu() {
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) {
            return;
        }
        itemsView.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                itemsView.addView(itemView(item));
            }
        }
        itemsView.setVisibility(VISIBLE);
        menuOpen = true;
    }

    private TextView itemView(final MenuItem item) {
        // Each item is a plain text label with its icon; the library shows a small floating button
        // per item, with its title beside it, and animates them in.
        TextView label = new TextView(getContext());
        label.setId(item.getItemId());
        label.setText(item.getTitle());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(Color.parseColor("#212121"));
        label.setBackgroundColor(Color.WHITE);
        label.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        label.setPadding(margin / 2, margin / 4, margin / 2, margin / 4);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                if (menuListener != null) {
                    menuListener.onMenuItemSelected(item);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, margin / 2);
        label.setLayoutParams(params);
        return label;
    }

    public void closeMenu() {
        if (!menuOpen) {
            return;
        }
        itemsView.setVisibility(GONE);
        itemsView.removeAllViews();
        menuOpen = false;
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }
}
