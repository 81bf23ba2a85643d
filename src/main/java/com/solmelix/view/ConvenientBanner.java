/*
 * A banner that pages through data items in a ViewPager, with a row of indicator dots over it.
 * setPages installs an adapter that builds each page from a new HeaderHolder made by the creator,
 * passing it the host activity and the item; it rebuilds the dots if an indicator was already set.
 * setPageIndicator makes one dot per item and hands the dots and ids to a CBPageChangeListener.
 * The turning flag and turnTask drive automatic paging: startTurning schedules it, a touch or
 * detaching from the window cancels it, and releasing the touch or reattaching reschedules it
 * while turning is still true. Tapping a page reports its position to the OnIndexChangeListener.
 */
package com.solmelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelix.view.header.HeaderHolder;
import com.solmelix.view.impl.CBPageChangeListener;
import com.solmelix.view.impl.OnIndexChangeListener;
import com.solmelix.view.util.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: a ViewPager of pages, one per data item, each built by a HeaderHolder from the
 * creator, with a row of indicator dots over it. startTurning moves to the next page every few
 * seconds (pausing while touched); tapping a page reports its index to the
 * OnIndexChangeListener.
 */
public class ConvenientBanner extends FrameLayout {

    /** Where the indicator dots sit along the bottom edge. */
    public enum PageIndicatorAlign {
        /**
         * The only value; its gravity replaces the bottom-centre gravity the constructor gives the
         * dot row.
         */
        ALIGN_PARENT_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

        final int gravity;

        PageIndicatorAlign(int gravity) {
            this.gravity = gravity;
        }
    }

    /**
     * Milliseconds between automatic page changes, and the wait after a touch ends or the banner
     * is reattached.
     */
    private static final long TURNING_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final ArrayList<ImageView> dots = new ArrayList<>();
    private int[] indicatorIds;
    private CBPageChangeListener indicatorListener;

    private Activity activity;
    /**
     * Starts empty, so setPageIndicator called before setPages creates no dots.
     */
    private List data = new ArrayList();
    private ViewHolderCreator<? extends HeaderHolder> creator;
    private OnIndexChangeListener onIndexChangeListener;
    private boolean turning;

    /**
     * The task reposts itself while turning is true, so one post keeps it running. The modulo
     * wraps around: with 3 pages it goes from page 2 to page 0. With one page or no adapter it
     * only reschedules.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (turning && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (turning) {
                postDelayed(this, TURNING_INTERVAL);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A 10 dp margin on every side of the dot row.
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, lp);
    }

    /** The activity handed to the page holders; when not set, the one the banner lives in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The view's context may be a wrapper around the activity, so the ContextWrapper chain is
     * walked; returns null when no activity is found.
     */
    private Activity hostActivity() {
        if (activity != null) {
            return activity;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Shows one page per item of datas, each made by a holder from creator. */
    public ConvenientBanner setPages(ViewHolderCreator<? extends HeaderHolder> creator, List datas) {
        this.creator = creator;
        this.data = datas;
        viewPager.setAdapter(new BannerPagerAdapter());
        // The dot count comes from data.size(), so the dots are rebuilt for the new list with the
        // ids given earlier.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * Shows one dot per page: ids[1] for the current page and ids[0] for the others.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        this.indicatorIds = ids;
        indicatorLayout.removeAllViews();
        dots.clear();
        // The highlighted dot matches the pager's current item at the time the dots are built.
        int current = viewPager.getCurrentItem();
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            // ids needs at least two entries: index 0 for inactive dots and index 1 for the active
            // one.
            dot.setImageResource(i == current ? ids[1] : ids[0]);
            dots.add(dot);
            indicatorLayout.addView(dot);
        }
        // The old listener is removed so it stops updating dots that have been taken out of the
        // layout.
        if (indicatorListener != null) {
            viewPager.removeOnPageChangeListener(indicatorListener);
        }
        indicatorListener = new CBPageChangeListener(dots, ids);
        viewPager.addOnPageChangeListener(indicatorListener);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = align.gravity;
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    /** Starts moving to the next page every few seconds, wrapping to the first after the last. */
    public void startTurning() {
        turning = true;
        // Removing any pending post first keeps a second chain of turnTask from running, which
        // would turn pages twice as often.
        removeCallbacks(turnTask);
        postDelayed(turnTask, TURNING_INTERVAL);
    }

    /** Called with the index of a page when it is tapped. */
    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.onIndexChangeListener = listener;
    }

    /** The items the pages were built from. */
    public List getdata() {
        return data;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A press only cancels the pending turn; turning stays true, so the release posts a full
        // interval again.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, TURNING_INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, TURNING_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn while detached; turning is kept, so onAttachedToWindow resumes
        // paging.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Activity host = hostActivity();
            // Each instantiation creates a new holder and view; pages are not reused.
            HeaderHolder holder = creator.create();
            View page = holder.createView(host);
            holder.updateUI(host, position, data.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is the page's index in data.
                    if (onIndexChangeListener != null) {
                        onIndexChangeListener.onIndexChanged(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged rebuilds all pages
            // from the current data.
            return POSITION_NONE;
        }
    }
}
