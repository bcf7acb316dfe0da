/*
 * Builds a panel of tappable country chips inside a flow layout and reports which chip the user
 * picked. The constructor resolves six localized country names once and inflates a layout that
 * holds the flow layout. populateCountries must then be called to turn those names into styled
 * TextView chips. A tap passes the chip's displayed text, not an index, to the listener set
 * through setItemClickListener. findCountryIndex maps such a display name back to its position in
 * RegionConfig.localeList, matching either the Chinese or the English name depending on the cached
 * device locale.
 */
package com.dorvania.yicamera.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.FlowLayoutV2;
import com.syvolin.log.AntsLog;

import java.util.Locale;

public class SelectCountryDefaultView extends LinearLayout {

    private CountryClickListener clickListener;

    private Activity activity;
    /**
     * Fixed order of the chips; the names are resolved from string resources once per instance, so
     * a later language change is not reflected until the view is rebuilt.
     */
    private final String[] countryNames;
    private FlowLayoutV2 flowLayout;
    /**
     * Filled lazily on the first isChineseLocale call and reused afterwards, so later
     * configuration changes are not seen.
     */
    private Locale locale;

    public SelectCountryDefaultView(Context context) {
        this(context, null);
    }

    public SelectCountryDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryNames = new String[]{
                getContext().getString(R.string.united_states),
                getContext().getString(R.string.united_kingdom),
                getContext().getString(R.string.spain),
                getContext().getString(R.string.germany),
                getContext().getString(R.string.france),
                getContext().getString(R.string.canada)
        };
        // initViews casts the context to Activity, so this view must be created with an Activity
        // context or construction throws ClassCastException.
        initViews(context);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result, e.g. 18dp at
     * density 2.0 gives 36px.
     */
    private int dipToPx(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue,
                getResources().getDisplayMetrics());
    }

    /**
     * Scans RegionConfig.localeList linearly and returns the first index whose Chinese name
     * (Chinese locale) or English name (otherwise) equals content, or -1 when nothing matches.
     */
    private int findCountryIndex(String content) {
        AntsLog.e("==", "==点击content=" + content);
        for (int i=0;i<RegionConfig.localeList.size();i++){
           LocaleInfo item= RegionConfig.localeList.get(i);
           if (isChineseLocale()){
               AntsLog.e("==", "==点击content="+i+":"+item.chinese);
               if (item.chinese.equals(content)){
                   AntsLog.e("==", "==点击content 333=");
                   return i;
               }
           }else {
               if (item.english.equals(content)){
                   AntsLog.e("==", "==点击content 333=");
                   return i;
               }
           }
        }

       return -1;
    }

    private void initViews(Context context) {
        this.activity = (Activity) context;
        // Because attachToRoot is true, the layout's children are added to this view and rootView
        // is this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.select_country_view, this, true);
        flowLayout = rootView.findViewById(R.id.fl_flow_layout);
    }

    private void onCountryClicked(TextView textView, View view) {
        AntsLog.e("==", "111");
        // With no listener registered, taps are silently ignored.
        if (clickListener != null) {
            clickListener.onCountrySelected(textView.getText().toString());
        }
    }

    /**
     * Reads the configuration locale on the first call and caches it; the language test compares
     * against the normalized code Locale produces for "zh".
     */
    private boolean isChineseLocale() {
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
            return locale.getCountry() == "CN" || locale.getLanguage().equals(new Locale("zh").getLanguage());
        } else {
            return locale.getCountry() == "CN" || locale.getLanguage().equals(new Locale("zh").getLanguage());
        }
    }

    /**
     * 填充国家列表
     */
    public void populateCountries() {
        // Clearing first lets repeated calls rebuild the chips instead of appending duplicates.
        flowLayout.removeAllViews();
        for (int i = 0; i < countryNames.length; i++) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 18dp right and 5dp bottom margins space the chips horizontally and between wrapped
            // rows.
            params.setMargins(0, 0, dipToPx(18), dipToPx(5));
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(dipToPx(18), dipToPx(6), dipToPx(18), dipToPx(6));
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.drawable.select_country_item_bg);
            textView.setTextColor(Color.parseColor("#686868"));
            textView.setText(countryNames[i]);
            textView.setTextSize(13);
            textView.setOnClickListener(v -> onCountryClicked(textView, v));
            flowLayout.addView(textView);
        }
    }

    /**
     * 设置点击国家的监听器
     *
     * @param clickListener 国家点击回调
     */
    public void setItemClickListener(CountryClickListener clickListener) {
        // Replaces any previous listener; passing null turns the callback off.
        this.clickListener = clickListener;
    }

    /**
     * 国家点击的回调接口
     */
    public interface CountryClickListener {
        void onCountrySelected(String country);
    }
}
