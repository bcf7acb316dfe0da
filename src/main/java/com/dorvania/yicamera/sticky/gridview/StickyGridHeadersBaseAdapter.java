package com.dorvania.yicamera.sticky.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Delegate the implementation of some key methods to the regular {@link android.widget.BaseAdapter} if
 * it is also an {@link com.dorvania.yicamera.sticky.gridview.StickyGridHeadersBaseAdapter}.
 * <p >
 * This custom adapter is used for any number of headers and any number of items in the headers.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * @param position
	 * 	The position of the item within the adapter's data set whose header view we want.
	 * @param convertView
	 * 	The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate
	 * type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent
	 * 	The parent that this view will eventually be attached to
	 * @return a {@link android.view.View} corresponding to the header at the specified position.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Together with getCountForHeader, this lets each header group hold a different number of
	 * items.
	 */
	int getNumHeaders();
	
	/**
	 * Gives the item count of the header group at the given header index.
	 */
	int getCountForHeader(int position);
}
