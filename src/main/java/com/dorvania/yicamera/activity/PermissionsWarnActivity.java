/*
 * Lists each permission named in the extra on its own line, using its system label, and sends the
 * user to this app's details page in system settings. onCreate builds the text by calling labelOf
 * once per name. The settings button also closes this screen.
 */
package com.dorvania.yicamera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;

/**
 * Tells the user which permissions stay denied (the list in EXTRA_KEY_ALWAYS_DENIED_LIST, which the
 * system no longer asks for) and opens the app's system settings, where they can be granted.
 */
public class PermissionsWarnActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_warn);
        setTitle(R.string.permissions_warn_title);

        // A missing extra leaves denied null and the text empty. An empty list gives the same
        // result.
        ArrayList<String> denied = getIntent().getStringArrayListExtra("EXTRA_KEY_ALWAYS_DENIED_LIST");
        StringBuilder names = new StringBuilder();
        if (denied != null) {
            for (String permission : denied) {
                // The line break goes only between entries, so two permissions give
                // "label1\nlabel2" with no trailing break.
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(labelOf(permission));
            }
        }
        ((TextView) findView(R.id.tvDeniedPermissions)).setText(names);
        findView(R.id.btnOpenSettings).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            // Closing here means the user does not come back to this screen after leaving
            // settings.
            finish();
        });
    }

    /**
     * Reads the label from the permission's PermissionInfo. A name the PackageManager doesn't know
     * throws NameNotFoundException, and then the raw permission string is shown instead.
     */
    private CharSequence labelOf(String permission) {
        try {
            PermissionInfo info = getPackageManager().getPermissionInfo(permission, 0);
            return info.loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }
}
