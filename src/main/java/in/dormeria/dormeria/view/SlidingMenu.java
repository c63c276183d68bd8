/*
 * Sizes its row in onMeasure, so the child must be a ViewGroup with at least two children. It then
 * keeps the scroll position in step with the open flag: scroll 0 shows the menu, and menuWidth
 * shows only the content.
 */
package in.dormeria.dormeria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Holds one row of two views: the menu, then the content. The content fills the width; the menu
 * slides in from the left over part of it.
 */
public class SlidingMenu extends HorizontalScrollView {
    private int menuWidth;
    private boolean open = false;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup row = (ViewGroup) getChildAt(0);
        // Example: a 1000 px width gives an 800 px menu and an 1800 px row, with a closed scroll
        // of 800.
        menuWidth = width * 4 / 5;
        row.getChildAt(0).getLayoutParams().width = menuWidth;
        row.getChildAt(1).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout jumps straight to the current state; only toggle animates the slide.
        scrollTo(open ? 0 : menuWidth, 0);
    }

    /**
     * Opens the closed menu and closes the open one.
     */
    public void toggle() {
        open = !open;
        smoothScrollTo(open ? 0 : menuWidth, 0);
    }
}
