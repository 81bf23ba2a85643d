/*
 * Scrolls a row of adapter items by keeping two pixel scroll positions: currentX, which the
 * children are laid out for, and nextX, which drags, flings and setSelection ask for. Each
 * onLayout turns their difference into a shift dx. It removes the children that the shift would
 * push off screen and recycles them by view type. It then adds children at the edges it would open
 * and moves every child by dx. A running Scroller keeps the cycle going by posting another layout
 * pass, and the observer's data changes and size changes rebuild the children while keeping the
 * scroll position.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). Items come
 * from a ListAdapter; views that leave the screen are reused. Taps go to the
 * OnItemClickListener, and setSelection scrolls the chosen item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the item just left of the first child. */
    private int leftViewIndex = -1;
    /** Adapter position of the item just right of the last child. */
    private int rightViewIndex = 0;
    /**
     * Scroll position in pixels that the current children are placed for; updated only at the end
     * of onLayout.
     */
    private int currentX;
    /**
     * Scroll position asked for by gestures and selection; onLayout clamps it to 0..maxX before
     * using it.
     */
    private int nextX;
    /**
     * Integer.MAX_VALUE until the last adapter item has been added, since the row's full width is
     * unknown before that.
     */
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first child, relative to the view's left padding. */
    private int displayOffset = 0;
    /**
     * Set by setSelection and by taps, and read by getSelectedView and getSelectedItemPosition.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Set under the view's lock by the observer and consumed by the synchronized onLayout.
     */
    private boolean dataChanged = false;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Views removed from the row, queued per adapter view type for obtainView to hand back as
     * convertView.
     */
    private final SparseArray<Queue<View>> recycled = new SparseArray<Queue<View>>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this drops the scroll position too, so the row starts again from
            // item 0.
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted by onLayout while the scroller is running, so an animation advances by one layout
     * pass per frame.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Callers that want to keep the scroll position copy currentX first and put it into nextX
     * afterwards.
     */
    private synchronized void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        removeAllViewsInLayout();
        recycled.clear();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        selectedPosition = INVALID_POSITION;
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Child i shows adapter position leftViewIndex + 1 + i, so with leftViewIndex 2, position
        // 5 is child 2.
        int index = selectedPosition - (leftViewIndex + 1);
        if (selectedPosition == INVALID_POSITION || index < 0 || index >= getChildCount()) {
            return null;
        }
        return getChildAt(index);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public int getFirstVisiblePosition() {
        return leftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return rightViewIndex - 1;
    }

    /**
     * Marks the item as selected and scrolls so that it is fully visible (centred when it has to
     * move).
     */
    @Override
    public void setSelection(final int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        selectedPosition = position;
        // Retries once after the post, and only does so if the view has size and children by then.
        if (getWidth() == 0 || getChildCount() == 0) {
            // not laid out yet: try again after the first layout
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getChildCount() > 0) {
                        setSelection(position);
                    }
                }
            });
            return;
        }
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int index = position - (leftViewIndex + 1);
        int target;
        if (index >= 0 && index < getChildCount()) {
            View child = getChildAt(index);
            int left = child.getLeft() - getPaddingLeft();
            int right = child.getRight() - getPaddingLeft();
            // Already fully inside the padded area, so the scroll stays as it is.
            if (left >= 0 && right <= innerWidth) {
                return;
            }
            // Centres the child; with innerWidth 600 and a 200 px child at left 500 while nextX is
            // 1000, target is 1300, which moves that child to 200..400.
            target = nextX + left - (innerWidth - child.getWidth()) / 2;
        } else {
            // off screen: estimate from the width of the items on screen
            int itemWidth = Math.max(1, getChildAt(0).getWidth());
            // Assumes every item is as wide as the first child; position 10 with 100 px items and
            // innerWidth 600 gives 1000 - 250 = 750.
            target = position * itemWidth - (innerWidth - itemWidth) / 2;
        }
        if (target < 0) {
            target = 0;
        }
        if (target > maxX) {
            target = maxX;
        }
        // Stops any fling first; the new scroll is then advanced by the layout passes that
        // requestLayout starts.
        scroller.forceFinished(true);
        scroller.startScroll(nextX, 0, target - nextX, 0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Measures item 0 without limits and hands it back to the recycled views, so the first
        // layout can reuse it.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // as tall as the first item when the height is not fixed
            View child = obtainView(0);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycle(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Rebuilds the children from item 0 with currentX at 0 and nextX at the old position, so
        // dx shifts them back to where they were.
        if (dataChanged) {
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        if (changed && getChildCount() > 0) {
            // the size changed: lay the children out again from the current scroll position
            int oldX = currentX;
            reset();
            nextX = oldX;
        }
        // While animating, the scroller's current offset replaces nextX.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Stopping the scroller at either limit ends a fling there instead of posting further
        // steps.
        if (nextX < 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX > maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // Positive dx moves children right; currentX 300 and nextX 350 give dx -50, so they move
        // 50 px left.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // Updated only after filling, because fillListRight computes maxX from currentX plus the
        // unshifted right edge.
        currentX = nextX;

        if (!scroller.isFinished()) {
            post(scrollStep);
        }
    }

    private int innerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Negative view types never take a recycled view.
     */
    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0) {
            Queue<View> queue = recycled.get(type);
            if (queue != null) {
                convertView = queue.poll();
            }
        }
        return adapter.getView(position, convertView, this);
    }

    /**
     * Views of negative types are not kept for reuse.
     */
    private void recycle(int position, View view) {
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        Queue<View> queue = recycled.get(type);
        if (queue == null) {
            queue = new LinkedList<View>();
            recycled.put(type, queue);
        }
        queue.offer(view);
    }

    /**
     * Height is exactly the padded inner height; width is exact when fixed, otherwise at most the
     * inner width.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int childWidthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(innerWidth(), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Edges are measured before the shift; with no children both start at 0.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight() - getPaddingLeft();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft() - getPaddingLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        int count = adapter.getCount();
        // rightEdge + dx is the edge after the shift, so items are added until the inner width is
        // covered or the adapter runs out.
        while (rightEdge + dx < innerWidth() && rightViewIndex < count) {
            View child = obtainView(rightViewIndex);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // On the last item, maxX becomes the scroll at which its right edge meets the inner
            // right edge, and 0 when the items are narrower than the view.
            if (rightViewIndex == count - 1) {
                maxX = currentX + rightEdge - innerWidth();
            }
            if (maxX < 0) {
                maxX = 0;
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Adds items to the left while the shifted first child leaves a gap; displayOffset moves
        // left by each width so it stays the first child's left edge.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = obtainView(leftViewIndex);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * Incrementing leftViewIndex first gives the removed child's own adapter position, which picks
     * its recycle queue.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() - getPaddingLeft() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            leftViewIndex++;
            recycle(leftViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Removes children whose shifted left edge is at or past the inner right edge;
        // rightViewIndex then names the removed item.
        while (child != null && child.getLeft() - getPaddingLeft() + dx >= innerWidth()) {
            rightViewIndex--;
            recycle(rightViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays the children side by side from the first child's left edge plus the shift, each at its
     * measured width.
     */
    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = getPaddingLeft() + displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * Children see each event first, and the gesture detector still sees all of them, so dragging
     * works over children that consume touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /**
     * Returns the index of the child under the point in this view's coordinates, or -1 when none
     * is there.
     */
    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling; returning true lets the detector report the later scroll
            // and fling callbacks.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // The velocity is negated because a finger moving right scrolls back toward 0; the
                // fling is bounded to 0..maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A mostly sideways move asks the parent not to take over the gesture.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the scroll
                // position.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int i = positionAt(e.getX(), e.getY());
            if (i >= 0 && adapter != null) {
                // Turns the child index into an adapter position the same way as getSelectedView.
                int position = leftViewIndex + 1 + i;
                selectedPosition = position;
                View child = getChildAt(i);
                performItemClick(child, position, adapter.getItemId(position));
                OnItemSelectedListener selectedListener = getOnItemSelectedListener();
                if (selectedListener != null) {
                    selectedListener.onItemSelected(HorizontalListView.this, child, position, adapter.getItemId(position));
                }
            }
            return true;
        }
    };
}
