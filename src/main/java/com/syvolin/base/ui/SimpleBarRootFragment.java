/*
 * Fragment version of the toolbar-and-stub screen: onCreateView inflates the same root layout and
 * finds the toolbar, title, menu container and base line. onViewCreated then inflates the
 * subclass's layout, given by injectLayoutId, into the stub. Helpers for the title, navigation
 * icon, menu items and colours use the fields set in onCreateView, so they need the view to exist
 * first. The navigation icon and added menu items call the overridable onNavigationIconClick and
 * onMenuItemClick hooks. This version has no subtitle, and it hides the navigation icon with
 * INVISIBLE instead of GONE.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.syvolin.base.R;
import com.syvolin.base.util.ScreenUtil2;

public abstract class SimpleBarRootFragment extends BaseFragment {

    private ImageView ivNavigation;
    //toolbar
    private TextView tvTitle;
    protected Toolbar titleBar;
    private View baseLine;
    private LinearLayout llMenu;
    /**
     * Subclasses return the layout resource that fills the content stub; it is read once, in
     * onViewCreated.
     */
    protected abstract int injectLayoutId();



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View baseView = inflater.inflate(R.layout.activity_simple_bar_root, container, false);

        titleBar = baseView.findViewById(R.id.barTitle);
        ivNavigation = titleBar.findViewById(R.id.ivNavigation);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClick(v);
            }
        });
        tvTitle = titleBar.findViewById(R.id.tvTitle);
        llMenu = titleBar.findViewById(R.id.llMenu);
        baseLine = baseView.findViewById(R.id.baseLine);

        // Same device-specific top margin as the activity, computed with the fragment's context.
        if(ScreenUtil2.isSamsungG97()){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil2.dip2px(40.0F, getContext());
        }
        return baseView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has returned, so the stub is already in the inflated
        // hierarchy; the stub inflates once per created view.
        ViewStub viewStub = (ViewStub)findView(R.id.layout_root_content);
        viewStub.setLayoutResource(injectLayoutId());
        viewStub.inflate();
    }

    public void setBackground(int resId) {
        findView(R.id.rlBase).setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color){
        findView(R.id.rlBase).setBackgroundColor(color);
    }

    /**
     * Protected here, unlike the public activity version; it writes to the custom title view.
     */
    protected void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    protected void setTitle(int res_id) {
        tvTitle.setText(res_id);
    }

    public void setTitleBarBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    public void onNavigationIconClick(View view){
        // getActivity() is null when the fragment is not attached, so the click is ignored then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onMenuItemClick(View view){

    }

    /**
     * Not tied to any listener in the shown code.
     */
    public void onClick(View v) {

    }

    public void setNavigationIcon(int res_id){
        ivNavigation.setImageResource(res_id);
    }

    public void hideNavigationIcon(boolean hide) {
        // INVISIBLE keeps the icon's space, so the title does not move when it is hidden.
        ivNavigation.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public void addMenu(int menuId,  int resId){
        // Each call appends a new view; the id lets onMenuItemClick tell the items apart, and a
        // repeated id adds a second view.
        ImageView ivItem = new ImageView(getContext());
        ivItem.setId(menuId);
        ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        ivItem.setImageResource(resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, getContext());
        // The left padding is 25 raw pixels, while the margin is converted with dip2px.
        ivItem.setPadding(25,0,0,0);
        llMenu.addView(ivItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId){
        TextView textItem = new TextView(getContext());
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        // Unlike the activity's two-argument version, this uses activity_title_bar_text_color70,
        // at 13 sp.
        textItem.setTextColor(getResources().getColor(R.color.activity_title_bar_text_color70));
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, getContext());
        llMenu.addView(textItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId, float textSizeSP){
        TextView textItem = new TextView(getContext());
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        textItem.setTextColor(getResources().getColor(R.color.activity_title_bar_text_color70));
        // The float is read as sp by TextView.setTextSize(float).
        textItem.setTextSize(textSizeSP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, getContext());
        llMenu.addView(textItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId, float textSizeSP, int textColor){
        TextView textItem = new TextView(getContext());
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        // textColor must be a colour resource id, because it is resolved through
        // getResources().getColor.
        textItem.setTextColor(getResources().getColor(textColor));
        textItem.setTextSize(textSizeSP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, getContext());
        llMenu.addView(textItem, layoutParams);
    }

    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    public View getMenu(int menuId){
        // Returns null if no menu view has this id.
        return llMenu.findViewById(menuId);
    }

    public void removeAllMenu(){
        llMenu.removeAllViews();
    }

    public void removeMenu(int id) {
        llMenu.removeView(llMenu.findViewById(id));
    }

    /**
     * 设置标题栏基线颜色
     */
    public void setBaseLineColor(int color){
        baseLine.setBackgroundColor(color);
    }

    public void setBaseLineTitleBarColor(int color){
        // The bar and the base line share one colour, so the line stops standing out.
        titleBar.setBackgroundColor(color);
        setBaseLineColor(color);
    }

    public void hideBaseLine(boolean enable){
        // A parameter of true hides the view with GONE; false makes it visible again.
        baseLine.setVisibility(enable ? View.GONE : View.VISIBLE);
    }
    public void hideTitleBar(boolean enable){
        titleBar.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

}
