/*
 * fillViews rebuilds the children from the adapter whenever the adapter is set or reports a
 * change. onMeasure gives each child the view's inner height, and onLayout places the children
 * edge to edge from the left padding, which fixes maxScrollX. Every touch goes first to the
 * children and then to a GestureDetector. The detector drags the scroll offset, starts Scroller
 * flings and turns taps into item clicks. computeScroll advances a running fling on each frame,
 * and drags and flings are clamped to 0..maxScrollX.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: every item of the adapter is laid out in one row, left to right, and the row
 * is scrolled and flung sideways. A tap on an item goes to the OnItemClickListener.
 */
public class HorizonListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Row width plus right padding minus the view width, never below 0. It is set in onLayout and
     * bounds every drag and fling.
     */
    private int maxScrollX;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the adapter's data rebuilds every child, since no views are
     * reused.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch holds the row still. Returning true makes
                // dispatchTouchEvent report the down as handled, so the rest of the gesture keeps
                // arriving.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one. A finger moving left gives a
                // positive value and raises scrollX, which shows later items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a rightward fling must lower scrollX.
                // postInvalidate makes computeScroll run and move the view.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children keep their unscrolled positions, so the tap is moved into content
                // coordinates; a tap at x 50 with scrollX 200 tests against 250.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position because fillViews adds one
                        // child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // A tap in the padding or past the last child clicks nothing.
                return false;
            }
        });
    }

    public HorizonListView(Context context) {
        this(context, null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer rebuild this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataSetObserver);
        // With a null adapter this only clears the children.
        fillViews();
    }

    @Override
    public View getSelectedView() {
        // AdapterView declares these abstract; this view keeps no selection.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // One child per item, built anew whenever the data changes.
    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as convertView makes the adapter build a fresh view each time.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Items without layout params get a wrap-content width and a match-parent height.
                if (params == null)
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Index -1 appends. Suppressing the per-child layout request leaves one
                // requestLayout below to cover all of them.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly the inner height, whatever its own height params say.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is honoured. Wrap-content and match-parent widths are both negative,
            // so they are measured unconstrained and match-parent does not fill the view.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, four 150-wide children with padding 10 on each side end x at 610; 610 + 10
        // − 400 for a 400-wide view gives 220.
        maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // Pulls the offset back when items were removed or the view grew past the old end.
        if (getScrollX() > maxScrollX)
            scrollTo(maxScrollX, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector always sees the event, even when a child handled it, so a drag that starts
        // on a clickable child still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. While the fling lasts, it moves to the scroller's position and
        // schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    private int clamp(int scrollX) {
        // With maxScrollX 0, which means the row fits in the view, every value becomes 0.
        return Math.max(0, Math.min(scrollX, maxScrollX));
    }
}
