/*
 * Shows the screen that follows pairing a baby camera. Its next button opens the baby-info editor
 * for the same device uid with the baby id marked as not set, then closes this screen.
 * getCachedView looks each view up once and keeps it in a map.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.BabyInfoEditActivity;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata
public final class BabyCamBindedSuccessActivity extends BaseActivity {
    /**
     * Map from view id to the found view, created on the first getCachedView call.
     */
    private HashMap viewCache;

    /**
     * Looks the id up in the map first and calls findViewById only when the map has nothing for
     * it. A null from findViewById is stored too, but it reads back as null, so the next call
     * searches again.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), foundView);
        return foundView;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_babycam_paired);
        ((TextView) getCachedView(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(BabyCamBindedSuccessActivity.this, BabyInfoEditActivity.class);
                // Passes on the uid from the intent that opened this screen; if that extra is
                // absent the editor receives null.
                intent.putExtra("uid", BabyCamBindedSuccessActivity.this.getIntent().getStringExtra("uid"));
                intent.putExtra("baby_id", BabyInfo.Companion.getBABYID_NOTSET());
                BabyCamBindedSuccessActivity.this.startActivityForResult(intent, 1111);
                // Closes this screen right after the editor is launched, so this screen is not
                // left behind the editor.
                BabyCamBindedSuccessActivity.this.finish();
            }
        });
    }
}
