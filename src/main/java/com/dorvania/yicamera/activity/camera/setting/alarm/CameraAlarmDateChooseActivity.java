/*
 * Shows one toggleable row for each entry of alert_calendar_time and returns the chosen days with
 * RESULT_OK on back or navigation. The rows start preselected from the "CustomizeAlertDateIndex"
 * extra, a comma-separated list of 1-based indexes, and the result uses the same extra name and
 * format. Selection is kept in alertDateInfoList: taps flip it and redraw, and the adapter draws a
 * check icon on selected rows. When the NEED_UPDATE extra is true, an empty selection is refused
 * with a dialog and the screen stays open.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CameraAlarmDateChooseActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener {
    private List<DateInfo> alertDateInfoList;
    private DateAdapter adapter;
    /**
     * Bounds are set on load because setCompoundDrawables draws a drawable using its existing
     * bounds.
     */
    private Drawable drawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_date_choose);
        setTitle(R.string.camera_alarm_customize_repeat);
        alertDateInfoList = getAlertDateInfoList();

        adapter = new DateAdapter();
        ListView dateChoose = (ListView) findViewById(R.id.dateChooseListView);
        dateChoose.setOnItemClickListener(this);
        dateChoose.setAdapter(adapter);

        // getView first runs during layout after onCreate, so loading the icon after setAdapter
        // still comes before any row is bound.
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_alarm_checked);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }


    /**
     * Marks the rows listed in the extra, for example "2,3" selects rows 1 and 2; a missing or
     * empty extra selects nothing.
     */
    private List<DateInfo> getAlertDateInfoList() {
        List<DateInfo> dateInfos = new ArrayList<>();
        String currentDateIndex = getIntent().getStringExtra("CustomizeAlertDateIndex");
        String[] timeStr = getResources().getStringArray(R.array.alert_calendar_time);
        // The Boolean elements start out null, so each is set to false to avoid a null unboxing
        // into info.selected.
        Boolean[] select = new Boolean[timeStr.length];
        for (int i = 0; i < select.length; i++) {
            select[i] = false;
        }
        if (!TextUtils.isEmpty(currentDateIndex)) {
            String[] timeIndex = currentDateIndex.split(",");
            for (int i = 0; i < timeIndex.length; i++) {
                select[Integer.valueOf(timeIndex[i]) - 1] = true;
            }
        }

        for (int i = 0; i < timeStr.length; i++) {
            DateInfo info = new DateInfo();
            info.label = timeStr[i];
            info.selected = select[i];
            dateInfos.add(info);
        }
        return dateInfos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        alertDateInfoList.get(position).selected = !alertDateInfoList.get(position).selected;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        returnDateChoose();
    }

    @Override
    public void onNavigationIconClick(View view) {
        returnDateChoose();
    }


    /**
     * Indexes are collected in list order, so the result is ascending whatever order the user
     * tapped in. For example, picking 7 and then 1 gives "1,7", which the caller shows as
     * weekends.
     */
    private void returnDateChoose() {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < alertDateInfoList.size(); i++) {
            DateInfo info = alertDateInfoList.get(i);
            if (info.selected) {
                sBuffer.append(String.valueOf(i + 1));
                sBuffer.append(",");
            }
        }
        if (sBuffer.length() > 0) {
            sBuffer.deleteCharAt(sBuffer.length() - 1);
        }
        //如果需要更新而用户什么都没有选择，则提示并直接消耗返回事件
        if (getIntent().getBooleanExtra("NEED_UPDATE", false) && sBuffer.length() == 0) {
            // Returning here keeps the activity open until at least one day is chosen.
            getHelper().showMessageDialog(R.string.cameraSetting_device_restart_Scheduled_hint, new DialogButtonListener() {
                @Override
                public void onPositive(SimpleDialogFragment dialog) {
                }

                @Override
                public void onNegative(SimpleDialogFragment dialog) {

                }
            });
            return;
        }

        Intent intent = new Intent();
        // Without NEED_UPDATE, an empty selection is returned as an empty string, which the caller
        // treats as a one-shot period.
        intent.putExtra("CustomizeAlertDateIndex", sBuffer.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    private final class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alertDateInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return alertDateInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DateViewHolder viewHolder;
            View view;
            DateInfo info = alertDateInfoList.get(position);
            if (convertView == null) {
                viewHolder = new DateViewHolder();
                view = LayoutInflater.from(getApplication()).inflate(R.layout.item_alarm_date_choose, null);
                viewHolder.labelView = (TextView) view.findViewById(R.id.itemDateChooseText);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (DateViewHolder) view.getTag();
            }

            viewHolder.labelView.setText(info.label);

            if (info.selected) {
                viewHolder.labelView.setCompoundDrawables(null, null, drawable, null);
            } else {
                viewHolder.labelView.setCompoundDrawables(null, null, null, null);
            }

            return view;
        }
    }

    private final class DateViewHolder {
        public TextView labelView;
    }


    private final class DateInfo {
        boolean selected;
        String label;
    }

}
