/*
 * Declares a list adapter that groups positions by a header id and supplies the header view for a
 * position.
 */
package com.dorvania.yicamera.sticky.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyHeaderIdAdapter extends ListAdapter {


    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);

}
