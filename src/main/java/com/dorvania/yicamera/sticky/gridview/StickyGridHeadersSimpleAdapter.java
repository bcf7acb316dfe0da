package com.dorvania.yicamera.sticky.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Provide a custom implementation for the base methods that are not defined in {@link android.widget.BaseAdapter}.
 * <p >
 * This custom adapter is used for expected number of headers with the same number of items in the headers.
 */
public interface StickyGridHeadersSimpleAdapter extends StickyHeaderIdAdapter {

	/**
	 * @param position the position of the header
	 * @return the id of the header at the specified position
	 */
	long getHeaderId(int position);

	/**
	 * @param position
	 * 	The position of the item within the adapter's data set whose header view we want.
	 * @param convertView
	 * 	The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate
	 * type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent
	 * 	The parent that this view will eventually be attached to
	 * @return a {@link View} corresponding to the header at the specified position.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
	
}
