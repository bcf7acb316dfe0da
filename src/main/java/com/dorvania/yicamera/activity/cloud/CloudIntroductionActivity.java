/*
 * Shows a three-column grid of cloud-service introduction items and a purchase button. Each grid
 * cell pairs the text at one position of a string-array resource with the drawable at the same
 * position of a fixed image array. onCreate sets up the button and the grid, then reports a
 * page-view statistic. Pressing the button opens the cloud purchase flow, for the camera named by
 * an optional "uid" extra when one is given.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

public class CloudIntroductionActivity extends SimpleBarRootActivity {

    private ItemClickAdapter adapter;
    private Button purchaseButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    String[] introductionTexts;
    /**
     * Indexed with the same position as introductionTexts in bindItem, so the string array must
     * not have more entries than these six drawables.
     */
    int[] images = {R.drawable.cloud_introduction_1, R.drawable.cloud_introduction_2, R.drawable.cloud_introduction_3, R.drawable.cloud_introduction_4, R.drawable.cloud_introduction_5, R.drawable.cloud_introduction_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_cloud);
        setTitle(R.string.cloud_introduction_title);
        purchaseButton = (Button) findViewById(R.id.btPurchaseCloud);
        recyclerView = (RecyclerView) findViewById(R.id.rvIntroduction);
        // The activity is its own click listener; onClick below dispatches on the view id.
        purchaseButton.setOnClickListener(this);
        setupRecyclerView();

        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.PAGE_CLOUD_INTRODUCTION);
    }

    private void setupRecyclerView() {
        // Loaded before the adapter is built because both getItemCount and bindItem read this
        // array.
        introductionTexts = getResources().getStringArray(R.array.array_cloud_introduction_text_preset);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemClickAdapter(R.layout.item_cloud_introduction) {
            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                TextView textView = holder.getTextView(R.id.tvIntroduction);
                ImageView imageView = holder.getImageView(R.id.ivIntroduction);
                textView.setText(introductionTexts[position]);
                imageView.setBackgroundResource(images[position]);
            }

            @Override
            public int getItemCount() {
                // The item count follows the text array, not the image array.
                return introductionTexts.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position as the view type gives every cell its own type, so
                // RecyclerView never rebinds one position's holder to another position.
                return position;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btPurchaseCloud:
                Intent intent = getIntent();
                // The extra may be missing; both null and "" are passed on as null below.
                String uid = intent.getStringExtra("uid");
                AntsLog.d("CloudIntroductionActivity", "uid=" + uid);
                // The purchase page, for the camera when a uid was given.
                CloudManager.getInstance().openCloudPurchase(null, TextUtils.isEmpty(uid) ? null : uid);
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.CLOUD_INTRODUCTION_BUY_CLOUD);
                break;
        }
    }
}
