// Stand-in for the Taurus pull-to-refresh library's PullToRefreshView (com.yalantis.taurus, not
// served by any registry): a FrameLayout around one scrolling child. While enabled and not refreshing,
// a downward drag that starts with the child scrolled to its top moves the child down; released past
// the pull distance it does what pull() does: it starts refreshing and calls the listener's
// onRefresh. While refreshing, a plain coloured strip shows along the top, until setRefreshing(false).
package com.yalantis.taurus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshView extends FrameLayout {

    public interface OnRefreshListener {

        void onRefresh();
    }

    private final int touchSlop;
    private final float pullDistance;
    private final float stripHeight;
    private final Paint stripPaint = new Paint();
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 96 * density;
        stripHeight = 4 * density;
        stripPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the refreshing strip; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    /** What a pull released past the pull distance does. */
    public void pull() {
        if (!isEnabled() || refreshing) {
            return;
        }
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View target = target();
        return isEnabled() && !refreshing && (target == null || !target.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            dragging = false;
            return false;
        }
        // Only the first pointer's y is followed; the library tracks the active pointer id and
        // copes with a second finger.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - startY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        View target = target();
        float pulled = Math.max(0, ev.getY() - startY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (target != null) {
                    target.setTranslationY(Math.min(pulled, pullDistance) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != null) {
                    // The child snaps straight back, also when a refresh starts; the library
                    // animates it and keeps it lowered while refreshing.
                    target.setTranslationY(0);
                }
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullDistance) {
                    pull();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            canvas.drawRect(0, 0, getWidth(), stripHeight, stripPaint);
        }
    }
}
