package com.evroren.android.gfood.hk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a SosUniversalListView: rows grouped into sections. Subclasses build the rows
 * (getAmazingView), show or hide a row's own section title (bindSectionHeader) and fill the pinned
 * header (configurePinnedHeader). When the last row is shown it asks once for the next page.
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Page 1 counts as already loaded, so the first request asks for page 2.
     */
    private int page = 1;
    /**
     * This holds the row count at the last request; -1 lets the first one through. A new request
     * comes only after the count changes.
     */
    private int requestedAtCount = -1;

    /** Called with the next page number when the last row is shown (once per row count). */
    protected abstract void onNextPageRequested(int page);

    /** Shows the section title in the row when displaySectionHeader, hides it otherwise. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the section of position; alpha (0..255) fades it while pushed up. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        int count = getCount();
        // Example: 20 rows. Showing row 19 asks for page 2 once. Showing it again asks for nothing
        // until the count changes.
        if (position == count - 1 && requestedAtCount != count) {
            requestedAtCount = count;
            onNextPageRequested(++page);
        }
        // A row shows its own title only when it is the first row of its section.
        bindSectionHeader(res, position, position == getPositionForSection(getSectionForPosition(position)));
        return res;
    }
}
