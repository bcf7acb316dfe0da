/*
 * Shows the how-it-works screen. Tapping its feedback view opens a dialog docked at the bottom,
 * where the user picks a rating of zero to three stars, types text and submits. On submit a
 * FeedbackRequest is built, filled with the current user's account and the installed version name,
 * signed with the user's token and token secret, and sent through BabyInfoManager. The result is
 * observed on the main thread and tied to the activity's scope. A true result closes the dialog
 * and a false one shows a toast.
 */
package com.syvolin.babycam.report;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.babycam.R;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.util.ScreenUtil2;

import io.reactivex.functions.Consumer;

public class HowitWorksActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private final static String TAG = "HowitWorksActivity";

    private TextView feedback;

    /**
     * A new Dialog and view are built on every tap, so star choices and typed text are not kept
     * between openings.
     */
    private void openFeedbackDialog() {

        final Dialog dialog = new Dialog(HowitWorksActivity.this);
        final View view = LayoutInflater.from(HowitWorksActivity.this).inflate(R.layout.dialog_feedback, null);
        final ImageView star1 = (ImageView) view.findViewById(R.id.star1);
        final ImageView star2 = (ImageView) view.findViewById(R.id.star2);
        final ImageView star3 = (ImageView) view.findViewById(R.id.star3);
        final TextView submit = (TextView) view.findViewById(R.id.submit);
        final EditText content = (EditText) view.findViewById(R.id.content);
        // One listener serves all three stars and the submit button and branches on the view id.
        // The stars act as a cumulative rating in which selected stars form a prefix.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping star1 while star2 is on clears star2 and star3 and leaves star1 on.
                // Example: with three stars on, tapping star1 gives rating 1. Otherwise star1
                // toggles, and turning it off clears the other two.
                if (v.getId() ==R.id.star1 ) {
                    if (star2.isSelected()) {
                        star2.setSelected(false);
                        star3.setSelected(false);
                    } else {
                        v.setSelected(!v.isSelected());
                    }
                    if (!v.isSelected()) {
                        star3.setSelected(false);
                        star2.setSelected(false);
                    }
                } else if (v.getId() ==R.id.star2){
                    // Tapping star2 while star3 is on only clears star3, which drops three stars
                    // to two. Otherwise star2 toggles; turning it on also selects star1, and
                    // turning it off clears star3.
                    if (star3.isSelected()) {
                        star3.setSelected(false);
                    } else {
                        v.setSelected(!v.isSelected());
                    }
                    if (v.isSelected()) {
                        star1.setSelected(true);
                    } else {
                        star3.setSelected(false);
                    }
                } else if (v.getId() ==R.id.star3){
                    // Turning star3 on fills star1 and star2. Turning it off leaves them selected,
                    // so the rating becomes 2.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        star1.setSelected(true);
                        star2.setSelected(true);
                    }
                } else if(v.getId()==R.id.submit) {
                    FeedbackRequest feedbackRequest = new FeedbackRequest();
                    // The rating is the highest selected star: star3 gives "3", then star2 "2",
                    // then star1 "1", and none gives "0".
                    feedbackRequest.rating = star3.isSelected()?"3":(star2.isSelected()?"2":(star1.isSelected()?"1":"0"));
                    feedbackRequest.content = content.getText().toString().trim();
                    feedbackRequest.type = "0";
                    UserInfo userInfo = BaseApplication.getInstance().appComponent.getUserManager().getUserInfo();
                    // If reading the account throws, for example because userInfo is null, the
                    // error is logged and nothing is sent; the dialog stays open.
                    try {
                        feedbackRequest.account = userInfo.geAccount();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "get userid failed!!!");
                        return;
                    }

                    // If the package lookup fails, appVersion keeps its default empty string and
                    // the submission still goes ahead.
                    PackageManager pm = getPackageManager();
                    try {
                        PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                        feedbackRequest.appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Signing runs only after rating, content, type, account and appVersion are
                    // set. The key is the token and the token secret joined by "&".
                    feedbackRequest.signRequest(userInfo.geAccount(), userInfo.getToken()+ "&" + userInfo.getTokenSecret());
                    // Results are delivered on the main thread because dismissing the dialog and
                    // showing a toast touch the UI. AutoDispose ends the subscription when the
                    // scope from getScopeProvider ends.
                    BabyInfoManager.Companion.instance(userInfo.geAccount()).
                            feedback(feedbackRequest).
                            observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                            .subscribe(new Consumer<Boolean>() {
                                public void handleResult(Boolean bResult) throws Exception {
                                    if (bResult) {
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(HowitWorksActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void accept(Boolean bResult) throws Exception {
                                    handleResult(bResult);
                                }
                            });
                }
            }
        };

        star1.setOnClickListener(listener);
        star2.setOnClickListener(listener);
        star3.setOnClickListener(listener);
        submit.setOnClickListener(listener);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        //set width
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog height is fixed at 374 dp, converted to pixels for this screen. The width
        // spans the full window, and the gravity docks it at the bottom.
        wl.height = ScreenUtil2.dip2px(374, HowitWorksActivity.this);
        wl.horizontalMargin = 0;
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the feedback view is routed here; any other id is ignored.
        if(view.getId() == R.id.feedback) {
            openFeedbackDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howitworks);
        setNavigationIcon(R.drawable.ic_back);
        setTitle(R.string.baby_report_howitwork);

        // The activity itself is the click listener, so taps on the feedback view reach the
        // onClick above.
        feedback = (TextView)findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
    }
}
