/*
 * Shows one remote picture in an untitled dialog fragment with a transparent window. The picture
 * comes either from a url given with a type, or from a banner, whose image url it takes. Tapping
 * the picture closes the dialog, and only when it was built with both a banner and an activity
 * does the tap also pass the banner to AdsManager. The close button only closes, and each
 * dismissal reaches the optional listener through onDismiss.
 */
package com.dorvania.yicamera.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.AdsManager;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.uber.autodispose.ScopeProvider;

/**
 * The picture pop-up of the camera list: a new user's reward picture (its url and type), or a
 * pop-up banner, whose picture opens what the banner points to. The close button, or a tap on the
 * reward picture, closes it; the dismiss listener hears of it.
 */
public class AnniversaryDialog extends DialogFragment {

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    private String imageUrl;
    private int type;
    private FragmentActivity activity;
    private BannerDetailInfo.BannerDetailBean banner;
    private OnDialogDismissListener dismissListener;

    /**
     * The fragment manager can recreate the dialog through this empty constructor. Such a copy has
     * no url, banner or activity, so it loads no picture and a tap on the picture only closes it.
     */
    public AnniversaryDialog() {
    }

    public AnniversaryDialog(String url, int type) {
        this.imageUrl = url;
        this.type = type;
    }

    public AnniversaryDialog(ScopeProvider scopeProvider, FragmentActivity activity, BannerDetailInfo.BannerDetailBean banner) {
        this.activity = activity;
        this.banner = banner;
        // A null banner leaves the url null, so no picture is loaded.
        this.imageUrl = banner == null ? null : banner.getImg();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must be requested before the dialog's content is set, which happens later when the
        // fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // The transparent background leaves only the layout's own drawing visible around the
            // picture.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_anniversary, container, false);
        ImageView image = view.findViewById(R.id.ivAnniversary);
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, allowing state loss so that a tap after the activity
                // saved its state does not throw. Only then is the banner's target opened.
                dismissAllowingStateLoss();
                if (banner != null && activity != null) {
                    AdsManager.handleBannerClick(activity, banner);
                }
            }
        });
        view.findViewById(R.id.tvAnniversaryClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Super runs first, so the fragment is dismissed before the listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
