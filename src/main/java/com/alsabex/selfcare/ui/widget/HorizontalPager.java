/*
 * ViewPager that owns a list of PageView objects and builds a new adapter over that list each time
 * a page is added, keeping the current item. Its own page-change listener passes every callback to
 * the listeners added through setOnPageChangeListener and moves an attached PagerController to the
 * selected page. Page ids come from a static counter shared by every instance. The constructor
 * that takes attributes resets that counter to zero.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPager extends ViewPager {

    /**
     * Static and shared, but only read and written inside refreshAdapter.
     */
    private static int restoredItem;

    /**
     * Incremented by each initPage on any instance, so ids are unique only between resets.
     */
    private static int pageIdCounter;

    private List<PageView> pages = new ArrayList<PageView>();

    private PagerController pagerController;

    private ArrayList<ViewPager.OnPageChangeListener> pageChangeListeners =
            new ArrayList<ViewPager.OnPageChangeListener>();

    /**
     * Installed through super.setOnPageChangeListener, so it is ViewPager's one real listener,
     * while outside listeners are collected in pageChangeListeners.
     */
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        // Set when the field initializer runs during construction, then updated after each
        // selection.
        int lastPosition = getCurrentItem();

        @Override
        public final void onPageSelected(int position) {
            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageSelected(position);
            }

            if (pagerController != null) {
                pagerController.setCurrentPage(position);
            }

            PageView current = getPage(position);
            PageView last = getPage(lastPosition);

            lastPosition = getCurrentItem();
        }
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };
    public HorizontalPager(Context context) {
        super(context);
        // Calling super avoids the override, which would only add the listener to the forwarding
        // list.
        super.setOnPageChangeListener(internalPageListener);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // After this reset, ids for pages added to a pager inflated from XML start again at 1.
        pageIdCounter = 0;
        TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.HorizontalPager);
        // Index 1 of the HorizontalPager styleable; the -1 default means the attribute is absent,
        // leaving ViewPager's own limit.
        int offscreenPageLimit = types.getInt(1, -1);

        if (offscreenPageLimit != -1) {
            setOffscreenPageLimit(offscreenPageLimit);
        }
        types.recycle();
        // The one-argument constructor does this as well, so a pager built in code also forwards
        // page changes and updates its controller.
        super.setOnPageChangeListener(internalPageListener);
    }

    public HorizontalPager(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on.
        this(context, attrs);
    }

    public PagerController getPagerController() {
        return pagerController;
    }

    public void setPagerController(PagerController ctrl) {
        pagerController = ctrl;
    }

    /**
     * Appends instead of replacing, so each call adds another listener and none is ever removed.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    /**
     * Replacing the adapter changes the item ViewPager shows, so the index is saved first and set
     * again. On page 2, adding a page rebuilds the adapter and returns to page 2.
     */
    private void refreshAdapter() {
        restoredItem = getCurrentItem();
        setAdapter(new PageAdapter(pages));
        setCurrentItem(restoredItem);
    }

    public final int getPageCount() {
        return pages.size();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        PageView page = getPage(item);
    }

    @Override
    public final void setCurrentItem(int item, boolean animate) {
        super.setCurrentItem(item, animate);
        PageView page = getPage(item);
    }

    /**
     * Gives the page the next id and caches its view as the container the adapter adds to the
     * pager.
     */
    private static void initPage(PageView page) {
        ViewGroup viewGroup = page.getView();
        pageIdCounter = (pageIdCounter + 1);
        page.pageId = pageIdCounter;
        AppLogger.logDebug("PageView",
                "PageView setPageID Setting Page Id To " +
                        page.pageId);
        page.container = viewGroup;
    }

    public final int addPage(PageView page) {
        initPage(page);
        pages.add(page);
        refreshAdapter();
        // Returns the counter, which is this page's new id unless building the adapter ran
        // initPage on another page in between.
        return pageIdCounter;
    }

    /**
     * Out-of-range indexes, including -1, give null instead of throwing.
     */
    public final PageView getPage(int index) {
        if (index >= 0 && index < pages.size()) {
            return pages.get(index);
        }
        return null;
    }

    /**
     * Null on the first page.
     */
    public PageView getPreviousPage() {
        boolean availability = getCurrentItem() == 0 ? false : true;
        PageView pageView = null;
        if (availability) {
            pageView = pages.get(getCurrentItem()-1);
        }
        return pageView;
    }
    /**
     * Null on the last page; with 3 pages on index 2, 2 < 2 fails.
     */
    public PageView getNextPage() {
        boolean availability  =  getCurrentItem() < getPageCount()-1 ? true : false;
        PageView pageView = null;
        if (availability) {
            pageView = pages.get(getCurrentItem()+1);
        }
        return pageView;
    }

    /**
     * Not bounds-checked: with no pages, pages.get(0) throws IndexOutOfBoundsException.
     */
    public PageView getCurrentPage() {
        return pages.get(getCurrentItem());
    }

    public int getCurrentPageIndex() {
        return getCurrentItem();
    }

    /**
     * Holds the same list object as the pager, so it sees pages added after it was built.
     */
    final class PageAdapter extends PagerAdapter {

        private final List<PageView> pages;

        public PageAdapter(List<PageView> pages) {
            this.pages = pages;
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        /**
         * A page whose container is still null is initialised here, which also gives it a new id.
         * The view itself is returned as the key, which isViewFromObject compares by identity.
         */
        @Override
        public final Object instantiateItem(View container, int position) {
            PageView page = pages.get(position);
            ViewGroup viewGroup = page.container;
            if (viewGroup == null) {
                initPage(page);
                viewGroup = page.container;
            }
            ((ViewPager) container).addView(viewGroup, 0);
            return viewGroup;
        }

        /**
         * Only removes the view; page.container stays set, so the same view is added again next
         * time.
         */
        @Override
        public final void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView((View) obj);
        }

        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            return view == (View) obj;
        }

        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, and restoreState ignores whatever it is given.
         */
        @Override
        public final Parcelable saveState() {
            return null;
        }
    }
}
