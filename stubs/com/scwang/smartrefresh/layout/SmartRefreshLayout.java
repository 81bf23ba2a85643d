// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// pull-to-refresh container holding one content child. Pulling down while the content is scrolled to
// its top slides a header into view; letting go past the header's height calls the
// OnRefreshListener and keeps the header shown until finishRefresh(). Without a header of its own it
// uses a BezierRadarHeader, as the library does. Only pull-down refresh is carried: no footer or
// pull-up loading (no caller sets one; they all switch load-more off).
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.BezierRadarHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** How much of the finger's travel the header follows. */
    private static final float DRAG_RATE = 0.5f;
    /** The header can be pulled at most this many header heights. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int MIN_HEADER_DP = 60;
    private static final int ANIMATION_MS = 250;
    private static final int FINISH_DELAY_MS = 300;

    private RefreshHeader refreshHeader;
    private View contentView;
    private OnRefreshListener onRefreshListener;
    private boolean enableRefresh = true;
    /** The callers' load-more switch; this stand-in has no footer, so pulling up never loads. */
    private boolean enableLoadMore = true;

    private RefreshState state = RefreshState.None;
    /** How far (px) the content is pushed down, i.e. how much of the header shows. */
    private int spinner;
    private int headerHeight;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
    }

    // ---- RefreshLayout ----

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        if (header != null) {
            View view = header.getView();
            LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(view, 0, lp);
        }
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == RefreshState.RefreshFinish) {
                        animateSpinner(0, RefreshState.None);
                    }
                }
            }, FINISH_DELAY_MS);
        }
        return this;
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header written inside the layout in XML is taken as the refresh header.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && refreshHeader == null) {
                refreshHeader = (RefreshHeader) child;
            }
        }
        findContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshHeader == null) {
            setRefreshHeader(new BezierRadarHeader(getContext()));
        }
        findContent();
    }

    private void findContent() {
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) {
                contentView = child;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        if (contentView == null) {
            findContent();
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = Math.min(width > 0 ? width : Integer.MAX_VALUE, contentView.getMeasuredWidth() + padH);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = Math.min(height > 0 ? height : Integer.MAX_VALUE, contentView.getMeasuredHeight() + padV);
            }
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            int minHeight = (int) (MIN_HEADER_DP * getResources().getDisplayMetrics().density);
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = Math.max(minHeight, header.getMeasuredHeight());
            if (header.getMeasuredHeight() != headerHeight) {
                header.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null && contentView.getVisibility() != GONE) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
            contentView.setTranslationY(spinner);
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            // Above the top edge (clipped away) until the spinner pulls it in.
            header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
            header.setTranslationY(spinner);
        }
    }

    // ---- touch ----

    private boolean canStartPull() {
        return isEnabled() && enableRefresh && refreshHeader != null && contentView != null
                && state == RefreshState.None && !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canStartPull()) {
                    dragging = true;
                    downY = ev.getY() - touchSlop;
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canStartPull()) {
                        dragging = true;
                        downY = ev.getY() - touchSlop;
                    } else {
                        return canStartPull();
                    }
                }
                float dy = Math.max(0, ev.getY() - downY);
                int offset = (int) Math.min(dy * DRAG_RATE, headerHeight * MAX_DRAG_RATE);
                if (getWidth() > 0) {
                    refreshHeader.onHorizontalDrag(Math.max(0f, Math.min(1f, ev.getX() / getWidth())));
                }
                moveSpinner(offset, true);
                setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh
                        : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        animateSpinner(headerHeight, RefreshState.Refreshing);
                    } else {
                        animateSpinner(0, RefreshState.None);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    // ---- spinner ----

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (refreshHeader != null) {
            refreshHeader.getView().setTranslationY(offset);
            refreshHeader.onMoving(isDragging, headerHeight == 0 ? 0f : offset / (float) headerHeight, offset, headerHeight);
        }
    }

    /** Slides the spinner to target, then enters endState (Refreshing calls the listener). */
    private void animateSpinner(int target, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animator = null;
                setState(endState);
                if (endState == RefreshState.Refreshing && onRefreshListener != null) {
                    onRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState old = state;
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, old, newState);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
