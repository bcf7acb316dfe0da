/*
 * Declares a list adapter whose headers are numbered, each reporting how many items it covers and
 * supplying its own view.
 */
package com.dorvania.yicamera.sticky.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyHeaderCountAdapter extends ListAdapter {

    int getNumHeaders();


    int getCountForHeader(int header);


    View getHeaderView(int header, View convertView, ViewGroup parent);

}
