/*
 * Shows the signed-in account's avatar and email and is the entry point to account deletion. The
 * avatar is loaded with Glide from the user's icon URL, and the email fills the description view
 * of the account label row. Pressing delete goes straight to the deletion warning screen unless
 * RuntimeFlags.firstLaunchFlag is set. In that case it first asks CloudManager whether a cloud
 * subscription exists, and with one it shows only an informational dialog, so the flow stops
 * there.
 */
package com.dorvania.yicamera.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.view.CircularImageView;
import com.dorvania.yicamera.view.LabelLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

public class UserCurrentAccountActivity extends SimpleBarRootActivity {
    private static final String TAG = "UserCurrentAccountActivity";

    private CircularImageView ivUserIcon;
    private LabelLayout llCurrentAccount;
    private Button btnAccountDelete;

    private boolean hasSubscription = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_current_account);
        setTitle(R.string.yi_user_account);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));


        ivUserIcon = (CircularImageView) findViewById(R.id.ivUserIcon);
        llCurrentAccount = (LabelLayout) findViewById(R.id.llCurrentAccount);
        btnAccountDelete = (Button) findViewById(R.id.btnAccountDelete);

        setUserIcon();

        final User user = UserManager.getInstance().getUser();

        // The description view is cast to TextView, so the account row must supply a TextView
        // there.
        final TextView textView = (TextView) llCurrentAccount.getDescriptionView();
        textView.setText(user.getUserEmail());

        btnAccountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag unset, the subscription check is skipped entirely.
                if (RuntimeFlags.firstLaunchFlag) {
                    checkCouldSubscriptionInfo();
                } else {
                    toActivity(UserAccountDeleteWarningActivity.class);
                }
            }
        });

    }

    private void setUserIcon() {
        User userLocal = UserManager.getInstance().getUser();

        String userIcon = userLocal.getUserIcon();
        AntsLog.d(TAG, "refreshUserInfoLocal userIcon=" + userIcon);


        // With no icon URL, Glide is never called and ivUserIcon keeps whatever image the layout
        // gives it.
        if (!TextUtils.isEmpty(userIcon)) {
            // Both listener methods return false, which leaves Glide to deliver the bitmap, or its
            // failure handling, to the view as usual; the placeholder shows while loading and
            // centerCrop fills the circle.
            Glide.with(this).asBitmap().load(userIcon).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                 boolean isFirstResource) {
                                 return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                        dataSource, boolean isFirstResource) {
                                                                return false;
                                                                                 }
            }).placeholder(R.drawable.ic_user_def).centerCrop().into(ivUserIcon);
        }
    }

    /**
     * Decides whether deletion may proceed: a cloud subscription stops it behind a dialog, and
     * none sends the user to the warning screen.
     */
    private void checkCouldSubscriptionInfo() {
        boolean hasCloudSubscription = CloudManager.getInstance().hasCloudSubscription();
        if (hasCloudSubscription) {
            showCheckCloudDialog();
        } else {
            toActivity(UserAccountDeleteWarningActivity.class);
        }
    }
    /**
     * Both button handlers are empty, so closing the dialog leaves the user on this screen with
     * deletion not started.
     */
    private void showCheckCloudDialog() {
        getHelper().showMessageDialog(R.string.account_hint_deleteRelate, R.string.ok, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment fragment) {

            }

            @Override
            public void onNegativeClick(SimpleDialogFragment fragment) {
            }
        });
    }
}
