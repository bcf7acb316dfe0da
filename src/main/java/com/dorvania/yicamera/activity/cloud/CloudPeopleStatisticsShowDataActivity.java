/*
 * Lists people-traffic counts, newest first, taken from the static algoData map held by
 * CloudPeopleStatisticsActivity when this activity is created. onCreate copies each time-to-count
 * entry into a Pair, sorts the pairs with PairTimeDescComparator and stores them in the field the
 * adapter reads. When the map is null or empty, it hides the list, shows the no-data view and sets
 * no adapter. Because the entries are copied into pairs, later changes to the map do not reach the
 * list.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.AppDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CloudPeopleStatisticsShowDataActivity extends SimpleBarRootActivity {

    /**
     * Stays null when there is no data; it is read only by the adapter, which is set only when the
     * list was built.
     */
    private List<Pair<Long, Integer>> listCloudPeopleStatisticsDataPairs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_people_statistics_show_data);
        setTitle(R.string.cloud_people_statistics_arrow_data);

        ListView lvCloudPeopleStatisticsData = (ListView) findViewById(R.id.lvCloudPeopleStatisticsData);
        // This local variable has the same name as the field; it is assigned to the field before
        // sorting, so the adapter sees the sorted order.
        List<Pair<Long, Integer>> listCloudPeopleStatisticsDataPairs = null;
        if (CloudPeopleStatisticsActivity.algoData == null || CloudPeopleStatisticsActivity.algoData.isEmpty()) {
            lvCloudPeopleStatisticsData.setVisibility(View.GONE);
            findView(R.id.lvCloudPeopleStatisticsLayout).setVisibility(View.GONE);
            findView(R.id.rlNoHumanTrafficData).setVisibility(View.VISIBLE);
        } else {
            listCloudPeopleStatisticsDataPairs = new ArrayList<Pair<Long, Integer>>();
            Iterator iterator = CloudPeopleStatisticsActivity.algoData.keySet().iterator();
            while (iterator.hasNext()) {
                long time = (Long) iterator.next();
                // The count is unboxed from the map's Integer value for the key just read.
                int nTraffic = CloudPeopleStatisticsActivity.algoData.get(time);
                Pair<Long, Integer> pair = new Pair<Long, Integer>(time, nTraffic);
                listCloudPeopleStatisticsDataPairs.add(pair);
            }
            this.listCloudPeopleStatisticsDataPairs = listCloudPeopleStatisticsDataPairs;
            // Sorting in place reorders the list the field already refers to.
            Collections.sort(listCloudPeopleStatisticsDataPairs, new PairTimeDescComparator());
            lvCloudPeopleStatisticsData.setAdapter(new CloudPeopleStatisticsDataAdapter());
        }
    }

    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView dataText;
        public TextView timeText;
    }

    public final class CloudPeopleStatisticsDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listCloudPeopleStatisticsDataPairs.size();
        }

        @Override
        public Object getItem(int position) {
            return listCloudPeopleStatisticsDataPairs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                // Rows are inflated without a parent; a recycled convertView reuses the views
                // cached in its tag.
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_cloud_people_statistics_data, null);
                vh.dataText = (TextView) convertView.findViewById(R.id.itemCloudPeopleStatisticsData);
                vh.timeText = (TextView) convertView.findViewById(R.id.itemCloudPeopleStatisticsTime);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Concatenating with an empty string turns the int count into text.
            vh.dataText.setText("" + listCloudPeopleStatisticsDataPairs.get(position).second);
            // The time key is formatted to minute precision by AppDateUtil.
            vh.timeText.setText("" + AppDateUtil.formatDateTimeMinute(listCloudPeopleStatisticsDataPairs.get(position).first));

            return convertView;
        }
    }

    private class PairTimeDescComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Comparing the right time against the left gives descending order: times 100 and 200
            // sort as 200, then 100.
            Pair<Long, Integer> phs = (Pair<Long, Integer>) lhs;
            Pair<Long, Integer> rhs1 = (Pair<Long, Integer>) rhs;
            // Newest first; the two times are compared as longs.
            return rhs1.first.compareTo(phs.first);
        }
    }
}
