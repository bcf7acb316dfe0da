/*
 * Title-less tip screen. The close button only finishes it, while the migrate button opens
 * MigrateAccountActivity and finishes this screen, so going back from the migrate screen doesn't
 * return here.
 */
package com.dorvania.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.R;

public class MigrateTipActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_migrate_tip);
        View close = findViewById(R.id.close);
        close.setOnClickListener(this);
        View migrateButton = findViewById(R.id.migrate_button);
        migrateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match neither case and are ignored.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.migrate_button:
                jumpToMigrate();
                break;
        }
    }

    private void jumpToMigrate() {
        Intent intent = new Intent(this, MigrateAccountActivity.class);
        startActivity(intent);
        finish();
    }
}
