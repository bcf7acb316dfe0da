/*
 * Builds a screen from a shared root layout that holds a custom toolbar, a thin base line under it
 * and a ViewStub for the subclass's own content. onCreate inflates the root, finds the toolbar
 * views and makes the toolbar the support action bar. After that, the overridden setContentView
 * fills the stub. Title, subtitle, navigation icon, menu and colour helpers work on the view
 * fields found in onCreate, so they can only be called after it has run. Clicks on the navigation
 * icon and on added menu items go to the overridable onNavigationIconClick and onMenuItemClick
 * hooks.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvolin.base.R;
import com.syvolin.base.util.ScreenUtil2;

public class SimpleBarRootActivity extends BaseActivity implements View.OnClickListener{
    private static String TAG = "SimpleBarRootActivity";

    private ImageView ivNavigation;
    //toolbar
    private TextView tvTitle;
    private TextView tvSubTitle;
    /**
     * Protected so subclasses can reach the toolbar directly; it is set in onCreate and null
     * before that.
     */
    protected Toolbar titleBar;
    /**
     * The base line is found in the whole activity layout, not inside the toolbar.
     */
    private View baseLine;
    //添加menu的容器
    private LinearLayout llMenu;


    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        // Calls the superclass version on purpose: this class's own setContentView override would
        // try to inflate into the stub, which does not exist until this root layout is in place.
        super.setContentView(R.layout.activity_simple_bar_root);
        //init views
        titleBar = (Toolbar) findView(R.id.barTitle);
        ivNavigation = titleBar.findViewById(R.id.ivNavigation);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClick(v);
            }
        });
        tvTitle = titleBar.findViewById(R.id.tvTitle);
        tvSubTitle = titleBar.findViewById(R.id.tvSubTitle);
        //添加menu的容器
        llMenu = titleBar.findViewById(R.id.llMenu);
        baseLine = findView(R.id.baseLine);

        // When ScreenUtil2.isSamsungG97() is true, the toolbar's top margin becomes
        // ScreenUtil2.dip2px(40.0F, this); the cast assumes the toolbar's parent is a
        // RelativeLayout.
        if(ScreenUtil2.isSamsungG97()){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil2.dip2px(40.0F, this);
        }
        // Runs after the margin change, so the toolbar is registered as the action bar with its
        // final layout params.
        setSupportActionBar(titleBar);
    }

    /**
     * R.id.rlBase is the root container, so this colours the area behind both the toolbar and the
     * content.
     */
    public void setBackground(int resId) {
        findView(R.id.rlBase).setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color){
        findView(R.id.rlBase).setBackgroundColor(color);
    }

    /**
     * Puts the subclass layout into the stub instead of replacing the whole window. A ViewStub can
     * inflate only once and then leaves the hierarchy, so a second call finds no stub and fails.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewStub viewStub = (ViewStub)findView(R.id.layout_root_content);
        viewStub.setLayoutResource(layoutResID);
        viewStub.inflate();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom title TextView, not to the Toolbar's built-in title.
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int res_id) {
        tvTitle.setText(res_id);
    }

    public void setSubTitle(CharSequence subTitle) {
        tvSubTitle.setText(subTitle);
    }

    public void setSubTitleVisible(boolean visible) {
        tvSubTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    /**
     * Default behaviour closes the activity; subclasses override this to handle the back arrow
     * differently.
     */
    public void onNavigationIconClick(View view){
        finish();
    }

    /**
     * Empty hook that receives every added menu view; compare view.getId() with the menuId passed
     * to addMenu or addTextMenu.
     */
    public void onMenuItemClick(View view){

    }

    /**
     * None of the shown code registers the activity itself as a click listener.
     */
    @Override
    public void onClick(View v) {

    }

    public void setNavigationIcon(int res_id){
        ivNavigation.setImageResource(res_id);
    }

    public void hideNavigationIcon(boolean hide) {
        // true uses GONE, so the icon's space is freed and the title can shift.
        ivNavigation.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call appends a new view after the existing ones in llMenu; giving a menuId that is
     * already in use adds a second view rather than replacing the first.
     */
    public void addMenu(int menuId, int resId){
        ImageView ivItem = new ImageView(this);
        ivItem.setId(menuId);
        ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onMenuItemClick(v);
            }
        });
        ivItem.setImageResource(resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, this);
        // This padding is in raw pixels, while the left margin above goes through dip2px.
        ivItem.setPadding(25,0,0,0);
        llMenu.addView(ivItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId){
        TextView textItem = new TextView(this);
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        // The two-argument text menu uses a fixed 13 sp size and a colour resource that differs
        // from the three-argument version's.
        textItem.setTextColor(getResources().getColor(R.color.button_blue_style_normal_state_color));
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, this);
        llMenu.addView(textItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId, float textSizeSP){
        TextView textItem = new TextView(this);
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        textItem.setTextColor(getResources().getColor(R.color.activity_title_bar_text_color70));
        // TextView.setTextSize(float) reads the value as sp, so passing 14 gives 14 sp.
        textItem.setTextSize(textSizeSP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, this);
        llMenu.addView(textItem, layoutParams);
    }

    public void addTextMenu(int menuId, int textResId, float textSizeSP, int textColor){
        TextView textItem = new TextView(this);
        textItem.setId(menuId);
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textItem.setText(textResId);
        // textColor is a colour resource id resolved here, not an ARGB value.
        textItem.setTextColor(getResources().getColor(textColor));
        textItem.setTextSize(textSizeSP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil2.dip2px(10.0F, this);
        llMenu.addView(textItem, layoutParams);
    }

    public void setSubTitleTextColor(int color) {
        tvSubTitle.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    public View getMenu(int menuId){
        // Returns null when no view has this id; if ids repeat, findViewById returns the first
        // match it finds.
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
        // The toolbar and the base line get the same colour, so the line blends into the bar.
        titleBar.setBackgroundColor(color);
        setBaseLineColor(color);
    }

    public void hideBaseLine(boolean enable){
        // A parameter of true hides the line (GONE); false shows it.
        baseLine.setVisibility(enable ? View.GONE : View.VISIBLE);
    }
    public void hideTitleBar(boolean enable){
        titleBar.setVisibility(enable ? View.GONE : View.VISIBLE);
    }


}
