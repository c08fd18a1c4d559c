package com.valtarix.fenrotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that never scrolls by itself. The drawer puts three of these lists in one
 * ScrollView and sizes each to show all its rows (Screen.setListViewHeightBasedOnChildren), so
 * drags must move the ScrollView, not the list. Taps still reach the rows.
 */
public class ScrollDisabledListView extends ListView {

    public ScrollDisabledListView(Context context) {
        super(context);
        init();
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // No glow or bounce at the edges: the list itself never scrolls.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Move events are swallowed, so the list's own scrolling never starts. Down and up still go
     * through, so a tap selects a row as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
