// Stands for the kankan "android-wheel" library's WheelViewAdapter (not served by the registry):
// what a WheelView asks of its items.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view showing item index; cachedView is an earlier view of this adapter, or null. */
    View getItem(int index, View cachedView, ViewGroup parent);

    /** The view of a row beyond the ends of a non-cyclic wheel, or null to leave it blank. */
    View getEmptyItem(View cachedView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
