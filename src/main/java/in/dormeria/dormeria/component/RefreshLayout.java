/*
 * Adds a load-more gesture to SwipeRefreshLayout. dispatchTouchEvent notes where each touch goes
 * down, and when it lifts it calls the registered OnLoadListener if four things hold: the finger
 * moved up past the touch slop, the first ListView child shows its last row, no refresh is running
 * and a listener is set. Every event still passes on to SwipeRefreshLayout, so pull-to-refresh and
 * list scrolling work unchanged.
 */
package in.dormeria.dormeria.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Pull down to refresh (SwipeRefreshLayout's own), and pull up at the bottom of the ListView it
 * holds to load more.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private float downY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * A gesture that ends higher than it began, by more than the touch slop, with the last row in
     * view and no refresh running, calls onLoad once.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a slop of 8 px, a touch down at y 500 and up at y 480 gives 20 >
                // 8, so a load is triggered if the other conditions hold.
                if (downY - event.getRawY() > touchSlop && isAtBottom() && !isRefreshing() && onLoadListener != null) {
                    onLoadListener.onLoad();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtBottom() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                ListView listView = (ListView) child;
                // getCount includes footer views, so with a footer attached the footer itself must
                // be on screen.
                return listView.getLastVisiblePosition() == listView.getCount() - 1;
            }
        }
        return false;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
