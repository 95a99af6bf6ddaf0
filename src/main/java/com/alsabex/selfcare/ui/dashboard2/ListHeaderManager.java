package com.alsabex.selfcare.ui.dashboard2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class manages the headers in the list including the header views and their data models.
 */
public abstract class ListHeaderManager {


    /**
     * The context.
     */
    public Context context;

    /**
     * The listview needing header views.
     */
    public ListView listView;


    /**
     * The layout inflater.
     */
    protected LayoutInflater inflater;


    /**
     * Map with header ids and data container objects.
     */
    public HashMap<Integer, DashboardItem> headers;

    /**
     * Keeps the header views with it's original ids.
     */
    private HashMap<Integer, View> headerViews;

    /**
     * constructor
     */
    public ListHeaderManager(Context context) {
        this.context = context;
        // LinkedHashMap keeps insertion order, which decides header order when headers are added
        // without reordering.
        this.headers = new LinkedHashMap<>();
        this.headerViews = new LinkedHashMap<>();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Use the abstract method in this class to initialize the headers in your manager.
     */
    protected abstract void initHeaders();


    /**
     * Add header in predefine order.
     * @param headerId the id of the header.
     * @param dataContainer the model to attach to the header.
     * @param reOderHeader true to reOrder the header.
     */
    public final void addHeader(int headerId, DashboardItem dataContainer, boolean reOderHeader) {
        // Null items and ids already present are ignored, so adding the same id twice never
        // replaces the first item.
        if (dataContainer != null && !headers.containsKey(headerId)) {
            // Every header view is removed and then re-added in ascending id order, because a
            // ListView can only append header views. For example, with ids 1 and 3 shown, adding 2
            // gives the order 1, 2, 3.
            if (reOderHeader) {
                headers.put(headerId, dataContainer);
                int headerCount = headers.size();
                List<Integer> sortedHeaderIds = new ArrayList<>(headers.keySet());
                Collections.sort(sortedHeaderIds);
                // Each removal calls onDetach, and every header view is then rebuilt through
                // getView with no view to reuse.
                for (int i = headerCount - 1; i >= 0; i--) {
                    int key = sortedHeaderIds.get(i);
                    hideHeader(key);
                }
                for (Integer key : sortedHeaderIds) {
                    DashboardItem container = headers.get(key);
                    showHeader(key, container);
                }
            } else {
                headers.put(headerId, dataContainer);
                showHeader(headerId, dataContainer);
            }
        }
    }

    public final void addHeader(int headerId, DashboardItem dataContainer) {
        addHeader(headerId, dataContainer, false);
    }

    /**
     * Get header with the specified key.
     * @param headerId the key
     * @return if key is not present return null, where else return the
     * {@link DashboardItem} with model associated.
     */
    public final DashboardItem getHeader(int headerId) {
        if (headers.containsKey(headerId)) {
            return headers.get(headerId);
        }
        return null;
    }


    /**
     * Removes the header.
     * @param headerId header id.
     */
    public final void removeHeader(int headerId) {
        // The entry is removed from the map before hideHeader runs, so hideHeader's getHeader
        // returns null and onDetach is not called on this path.
        if (headers.containsKey(headerId)) {
            headers.remove(headerId);
            hideHeader(headerId);
        }
    }

    /**
     * Checks if the header is registered.
     */
    public final boolean hasHeader(int headerId) {
        return headers.containsKey(headerId);
    }


    /**
     * Show header of specified id.
     * @param headerId the id to showheader
     * @param container the model to attach to the header view with.
     */
    private void showHeader(int headerId, DashboardItem container) {
        // A header with a view already attached is never added again; the item's getView is called
        // with a null convertView.
        if (container != null && !headerViews.containsKey(headerId)) {
            container.getType();
            View convertView = container.getView(null,inflater,listView);

            headerViews.put(headerId, convertView);
            listView.addHeaderView(convertView);
        }
    }

    /**
     * Hide the header with the specified id.
     * @param headerId the id to hide.
     */
    private void hideHeader(int headerId) {
        if (headerViews.containsKey(headerId)) {
            View headerView = headerViews.get(headerId);
            if (headerView != null) {
                DashboardItem dataContainer = getHeader(headerId);
                if (dataContainer != null) {
                    dataContainer.onDetach();
                }
                listView.removeHeaderView(headerView);
            }
            headerViews.remove(headerId);
        }
    }

    /**
     * In order for this class hanlde header add/remove.
     */
    public final void setListView(ListView listView) {
        // Headers can only be set up after the list exists, because showHeader adds views straight
        // to listView.
        this.listView = listView;
        initHeaders();
    }

    /**
     * Removes all headers.
     */
    public final void removeAllHeaders(){
        int headerCount = headers.size();
        List<Integer> sortedHeaderIds = new ArrayList<>(headers.keySet());
        // Removes in reverse insertion order; the key list is a copy, so removing entries while
        // looping is allowed.
        for (int i = headerCount - 1; i >= 0; i--) {
            int key = sortedHeaderIds.get(i);
            removeHeader(key);
        }
    }

    /**
     * bind data to header view.
     * @param base the data.
     */
    protected void updateHeaders(BaseDataModel base) {
        Collection<DashboardItem> values = headers.values();
        for (DashboardItem dataContainer : values) {
            dataContainer.bindData(base);
        }
    }

    /**
     * Total header height is the summed header view heights plus 7dp padding at top and bottom. If
     * that fits within the list, the list jumps to the top; otherwise, when offset is true, it
     * scrolls by up to 150dp. The scroll is cut to the overflow minus 3dp when the overflow is
     * smaller; for example, a 60dp overflow gives a 57dp scroll over 800 ms.
     */
    public final void scrollToContent(boolean offset) {
        final int listPadding = ViewUtils.dpToPx(context, 7.0F);

        int headerLength = listPadding;

        for (View view : headerViews.values()) {
            headerLength += view.getHeight();

        }

        headerLength += listPadding;
        final int headerImageDefaultScroll = ViewUtils.dpToPx(context, 150.0F);
        final int headerOffsetScroll = headerLength;

        int availableHeight = 0;

        if (listView!=null) {
            availableHeight = listView.getHeight();
        }

        if (headerOffsetScroll < availableHeight) {
            listView.setSelection(0);
        } else if (offset) {
            int scrollOffset = headerImageDefaultScroll;
            int bottomMargin = ViewUtils.dpToPx(context, 3.0F);
            // Reduce scroll amount if it overflows into the bottom
            int overflow = headerOffsetScroll - availableHeight;
            if (overflow < scrollOffset) {
                scrollOffset = overflow - bottomMargin;
            }
            listView.smoothScrollBy(scrollOffset, 800);
        }
    }

    /**
     * scroll to bottom.
     */
    public final void scrollToBottom() {
        // An empty list asks for position -1.
        int count = listView.getCount();
        listView.smoothScrollToPosition(count - 1);
    }



}
