/*
 * Maps each row of one flat ListView onto a section and an index inside that section. Each section
 * takes one header row followed by getCountForSection rows. getCount, getItem, getItemId and
 * getView first find a row's section and offset by walking the sections from the first one, so
 * every lookup costs time in proportion to the section count. Subclasses must return the same
 * counts for as long as the list is drawn from them. Header rows use view type 0 and item rows
 * type 1, so recycled views are reused only for rows of the same kind.
 */
package com.dorvania.yicamera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvania.yicamera.view.PinnedHeaderListView;

/**
 * An adapter of sections for {@link PinnedHeaderListView}: each section is one header row followed
 * by its item rows, in one flat list. Subclasses give the sections, their items and their views.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The 1 is the section's header row; sections of 2 and 0 items give 3 + 1 = 4 rows.
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            // A header row has no data item behind it.
            return null;
        }
        return getItem(section, getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            // Header rows get -1 as their id, since they have no item.
            return -1;
        }
        return getItemId(section, getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, since ListView expects
        // types from 0 up to this count minus one.
        return 2;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    /** Whether the flat row is the header row of its section. */
    @Override
    public boolean isSectionHeader(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // With sections of 2 and 3 items, headers sit at rows 0 and 3; for row 3 the first
            // pass gives start 3 and 3 < 3 fails, so the second pass matches here.
            if (position == start) {
                return true;
            }
            start += 1 + getCountForSection(section);
            if (position < start) {
                return false;
            }
        }
        // Reached for rows past the end, and for every row when there are no sections.
        return false;
    }

    /** The section the flat row belongs to (the last one for rows past the end). */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // With sections of 2 and 3 items, row 4 gives start 3, then 7, and 4 < 7 returns
            // section 1.
            start += 1 + getCountForSection(section);
            if (position < start) {
                return section;
            }
        }
        // With no sections this still returns 0, never -1.
        return Math.max(0, sectionCount - 1);
    }

    /** The index within its section of the flat item row (the header row gives -1). */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int size = 1 + getCountForSection(section);
            if (position < start + size) {
                // Subtracting start and 1 skips the section's header; row 4 in sections of 2 and 3
                // gives 4 - 3 - 1 = 0.
                return position - start - 1;
            }
            start += size;
        }
        return -1;
    }
}
