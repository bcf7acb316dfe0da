/*
 * Shows the deduction records of one cloud order in a list. onCreate builds the list with an
 * inline adapter that reads the deductionRecords field, then passes the order number from the
 * launching intent to loadDeductionRecords. Its callback swaps in the fetched list and switches
 * between the list and the empty-state text. The adapter must exist before the load starts,
 * because the callback notifies it.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.DeductionRecord;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class CloudInternationalDeductionRecordActivity extends SimpleBarRootActivity {
    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;
    private TextView emptyView;
    /**
     * Starts empty so getItemCount returns 0 before the load finishes; the fetched list replaces
     * it whole, and the adapter reads it through this field on every bind.
     */
    private List<DeductionRecord> deductionRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_deduction_record);
        setTitle(R.string.cloud_international_subscription_deduction_record_title);
        deductionRecords = new ArrayList<>();
        emptyView = (TextView) findView(R.id.noDeductionRecord);
        recyclerView = (RecyclerView) findView(R.id.deductionRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemClickAdapter(R.layout.item_deduction_record) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                DeductionRecord deductionRecord = deductionRecords.get(position);
                // The amount is appended to the currency symbol as is, with no number formatting
                // here.
                holder.getTextView(R.id.deductionAmount).setText(CloudOrderRepository.getCurrencySymbol() + deductionRecord.amount);
                holder.getTextView(R.id.deductionTime).setText(TimeUtils.formatDate(deductionRecord.time));
                holder.getTextView(R.id.deductionStatus).setText(deductionRecord.status);
            }

            @Override
            public int getItemCount() {
                return deductionRecords.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Set by the deduction-record link in the subscription list; a missing extra gives null,
        // which is passed on unchanged.
        String chooseOrderNo = getIntent().getStringExtra("chooseOrderNo");
        loadDeductionRecords(chooseOrderNo);
    }

    private void loadDeductionRecords(String orderNo) {
        showLoading();
        CloudOrderRepository.getDeductionRecords(orderNo, new CloudOrderRepository.ResultCallback<List<DeductionRecord>>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, List<DeductionRecord> result) {
                // Loading is dismissed on success and on failure; on failure nothing else changes,
                // so the list stays empty.
                dismissLoading();
                if (isSuccess) {
                    deductionRecords = result;
                    // An empty result does not notify the adapter, because the list is hidden and
                    // the empty text is shown instead.
                    if (result.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else {
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
