/*
 * Lets the user pick a country or region before login, then opens one of two login screens.
 * initView starts loadCountry on an io thread. loadCountry copies RegionConfig.localeList, sorts
 * it by Chinese collation or by English initial depending on the device locale, sets type, and
 * finds the preselected row from the saved or default country code. Back on the main thread the
 * sorted copy is moved into localeInfoList. AreaAdapter, the QuickIndexBar handler, change and the
 * continue click all index that list by nSelectedPos. type decides whether each row's chinese or
 * english name is shown and searched.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.rxbus.event.AreaSelectedEvent;
import com.dorvania.yicamera.util.PinyinUtil;
import com.dorvania.yicamera.view.QuickIndexBar;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LoginAreaSelectActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener {
    private static final int COUNTRY_CHN = 0;
    private static final int COUNTRY_EU = 5;
    private static final int COUNTRY_ISR = 2;
    private static final int COUNTRY_JPN = 7;
    private static final int COUNTRY_KOR = 3;
    private static final int COUNTRY_SEA = 6;
    private static final int COUNTRY_TWN = 4;
    private static final int COUNTRY_USA = 1;
    /**
     * Values taken by type: 0 shows and indexes chinese names, 1 shows and indexes english names;
     * the code tests type against the literals 0 and 1.
     */
    private static final int TYPE_CHINA = 0;
    private static final int TYPE_OTHER = 1;
    private ListView areaSelectList;
    private AreaAdapter areaSelectListAdapter;
    private View areaSelectView;
    private QuickIndexBar bar;
    private TextView btnContinue;
    private View horizontalLineView;
    /**
     * True while the country list and index bar are expanded. The area header toggles it; root
     * clicks, row taps and an accepted activity result clear it.
     */
    private boolean ishow;
    private LinearLayout llAreaSelect;
    private LinearLayout ll_list;
    private Locale locale;
    private ImageView mIvDeploy;
    private View mRootView;
    /**
     * Index into localeInfoList of the chosen row, or -1 when loadCountry matched no country code.
     * The adapter highlights this row and the continue click reads it.
     */
    private int nSelectedPos;
    private TextView tvCurrentSelectArea;
    private int type = 0;
    /**
     * List the adapter draws. It is refilled only on the main thread from loadedLocaleInfoList, so
     * the adapter reads a list that is not being sorted on the io thread.
     */
    private List<LocaleInfo> localeInfoList = new ArrayList();
    /**
     * Sorted copy built by loadCountry on the io thread and handed over in onNext.
     */
    private List<LocaleInfo> loadedLocaleInfoList = new ArrayList();

    /**
     * Handles a row tap: collapses the list, records the position and shows that row's name in the
     * language chosen by type. It then enables continue and redraws the rows so the arrow and text
     * color move to the new row.
     */
    private void change(int nSelectedPos) {
        AntsLog.e("==", "=chane=");
        this.ishow = false;
        this.ll_list.setVisibility(View.GONE);
        this.bar.setVisibility(View.GONE);
        this.mIvDeploy.setImageResource(R.drawable.icon_country_list_tip);
        this.nSelectedPos = nSelectedPos;
        AntsLog.e("==", "=chane=" + nSelectedPos);
        if(this.type != 0) {
            AntsLog.e("==", "=chane=国外");
            this.tvCurrentSelectArea.setText(this.localeInfoList.get(this.nSelectedPos).english);
        } else {
            AntsLog.e("==", "=chane=国内");
            this.tvCurrentSelectArea.setText(this.localeInfoList.get(this.nSelectedPos).chinese);
        }

        this.btnContinue.setEnabled(true);
        this.areaSelectListAdapter.notifyDataSetChanged();
    }

    /**
     * Binds views and click listeners, then starts the background load; the index bar listener is
     * attached after the load is subscribed but only reads localeInfoList when a letter is
     * touched.
     */
    private void initView() {
        this.ll_list = (LinearLayout)this.findView(R.id.ll_list);
        this.areaSelectListAdapter = new LoginAreaSelectActivity.AreaAdapter(this);
        this.mRootView = this.findView(R.id.root_view);
        this.tvCurrentSelectArea = (TextView)this.findView(R.id.tvCurrentSelectArea);
        this.horizontalLineView = this.findView(R.id.horizontalLine);
        this.llAreaSelect = (LinearLayout)this.findView(R.id.llAreaSelect);
        this.btnContinue = (TextView)this.findView(R.id.tvAreaSelectContinue);
        this.areaSelectList = (ListView)this.findViewById(R.id.areaList);
        this.mIvDeploy = (ImageView)this.findView(R.id.ivDeploy);
        // The adapter starts with an empty list; rows appear only after onNext copies the loaded
        // data and notifies.
        this.areaSelectList.setAdapter(this.areaSelectListAdapter);
        this.mIvDeploy.setImageResource(R.drawable.icon_country_list_tip);
        this.llAreaSelect.setOnClickListener(this);
        this.btnContinue.setOnClickListener(this);
        this.areaSelectList.setOnItemClickListener(this);
        this.mRootView.setOnClickListener(this);
        // loadCountry catches its own exceptions, so onNext still runs and dismisses this loading
        // state even when loading the list throws.
        this.showLoading();
        // Load and sort the country list off the main thread, then show the preselected one
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            loadCountry();
            emitter.onNext("");
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this.getScopeProvider())).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object value) {
                LoginAreaSelectActivity.this.dismissLoading();
                // Clear then addAll keeps the same list object the adapter reads, instead of
                // replacing the reference.
                LoginAreaSelectActivity.this.localeInfoList.clear();
                LoginAreaSelectActivity.this.localeInfoList.addAll(LoginAreaSelectActivity.this.loadedLocaleInfoList);
                LoginAreaSelectActivity.this.areaSelectListAdapter.notifyDataSetChanged();
                // -1 means the saved or device country matched no entry: continue stays disabled
                // and a hint replaces the name.
                if(LoginAreaSelectActivity.this.nSelectedPos == -1) {
                    LoginAreaSelectActivity.this.btnContinue.setEnabled(false);
                    LoginAreaSelectActivity.this.tvCurrentSelectArea.setText(R.string.select_region_hint);
                } else {
                    LoginAreaSelectActivity activity = LoginAreaSelectActivity.this;
                    TextView currentArea = activity.tvCurrentSelectArea;
                    String areaName;
                    if(LoginAreaSelectActivity.this.type == 0) {
                        areaName = LoginAreaSelectActivity.this.localeInfoList.get(LoginAreaSelectActivity.this.nSelectedPos).chinese;
                    } else {
                        areaName = LoginAreaSelectActivity.this.localeInfoList.get(LoginAreaSelectActivity.this.nSelectedPos).english;
                    }

                    currentArea.setText(areaName);
                    activity.btnContinue.setEnabled(true);
                }

            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
        this.bar = (QuickIndexBar)this.findView(R.id.bar);
        this.bar.setOnLetterUpdateListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdated(String letter) {
                // Scans from the top and jumps to the first row whose name starts with the touched
                // letter. Chinese names are matched through their PinyinUtil conversion and
                // English names directly, both with a case-sensitive startsWith. With no match the
                // list does not move.
                for(int i = 0; i < LoginAreaSelectActivity.this.localeInfoList.size(); ++i) {
                    LocaleInfo info = LoginAreaSelectActivity.this.localeInfoList.get(i);
                    if(LoginAreaSelectActivity.this.type == 0) {
                        if(info != null && !TextUtils.isEmpty(info.chinese)) {
                            AntsLog.e("==", "索引:" + info.chinese);

                            // A conversion failure on one entry is only logged, and the scan goes
                            // on to the next entry.
                            try {
                                String pinyin = PinyinUtil.toPinyin(info.chinese);
                                AntsLog.e("==", "索引11:" + pinyin);
                                if(!TextUtils.isEmpty(pinyin) && pinyin.startsWith(letter)) {
                                    LoginAreaSelectActivity.this.areaSelectList.setSelection(i);
                                    break;
                                }
                            } catch (Exception e) {
                                AntsLog.e("==", "索引222:" + e.toString());
                            }
                        }
                    } else if(info != null && !TextUtils.isEmpty(info.english)) {
                        AntsLog.e("==", "索引英文:" + info.english);

                        try {
                            if(info.english.startsWith(letter)) {
                                LoginAreaSelectActivity.this.areaSelectList.setSelection(i);
                                break;
                            }
                        } catch (Exception e) {
                            AntsLog.e("==", "索引英文222:" + e.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * Reads the configuration locale once and caches it in locale. Any zh language counts as
     * Chinese, so a zh locale with a non-CN country still gets Chinese sorting and names.
     */
    private boolean isChina() {
        if(this.locale == null) {
            this.locale = this.getResources().getConfiguration().locale;
            return this.locale.getCountry() == "CN" || this.locale.getLanguage().equals(new Locale("zh").getLanguage());
        } else {
            return this.locale.getCountry() == "CN" || this.locale.getLanguage().equals(new Locale("zh").getLanguage());
        }
    }

    /**
     * Runs on an io thread. It leaves its results in loadedLocaleInfoList, type and nSelectedPos
     * for the main-thread subscriber to apply.
     */
    private void loadCountry() {
        try {
            // Sorting works on a copy, so RegionConfig.localeList keeps its order.
            // loadedLocaleInfoList points at that same copy, which is then sorted in place.
            List<LocaleInfo> localeInfoList = new ArrayList<>(RegionConfig.localeList);
            this.loadedLocaleInfoList = localeInfoList;
            if(this.isChina()) {
                this.type = 0;
                // Orders by the chinese field using the platform Collator for the Chinese locale.
                Collections.sort(localeInfoList, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return this.compareChinese((LocaleInfo)first, (LocaleInfo)second);
                    }

                    public int compareChinese(LocaleInfo first, LocaleInfo second) {
                        return Collator.getInstance(Locale.CHINESE).compare(first.chinese, second.chinese);
                    }
                });
            } else {
                this.type = 1;
                Collections.sort(localeInfoList, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return this.compareEnglishInitial((LocaleInfo)first, (LocaleInfo)second);
                    }

                    public int compareEnglishInitial(LocaleInfo first, LocaleInfo second) {
                        // Only the first character is compared. Collections.sort is stable, so two
                        // entries whose english names both start with S keep the order they had in
                        // RegionConfig.localeList.
                        return first.english.substring(0, 1).compareTo(second.english.substring(0, 1));
                    }
                });
            }

            String country;
            // A country saved in RegionConfig wins; the device's default country code is used only
            // when none is saved.
            if(TextUtils.isEmpty(RegionConfig.getSelectedCountry())) {
                country = Locale.getDefault().getCountry();
            } else {
                country = RegionConfig.getSelectedCountry();
            }

            AntsLog.D("device country = " + country);
            this.nSelectedPos = -1;

            // Picks the first entry whose code equals the country exactly. The index refers to the
            // sorted list, which is the order localeInfoList receives.
            for(int i = 0; i < localeInfoList.size(); ++i) {
                if(localeInfoList.get(i).code.equals(country)) {
                    this.nSelectedPos = i;
                    AntsLog.D("find paired country index = " + i + " server = " + localeInfoList.get(i).server);
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the subscriber still receives onNext afterwards.
            AntsLog.E("load country failed " + e.toString());
        }

    }

    /**
     * Accepts a result for request 5003 that carries a LoginAreaKey country code. It selects and
     * scrolls to the matching row, then collapses the list. An unknown code leaves the selection
     * unchanged, but the list still collapses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 5003 && resultCode == RESULT_OK) {
            String areaKey = intent.getStringExtra("LoginAreaKey");

            for(int i = 0; i < this.localeInfoList.size(); ++i) {
                if(areaKey.equals(this.localeInfoList.get(i).code)) {
                    this.nSelectedPos = i;
                    this.areaSelectList.setSelection(i);
                    // Invalidating forces every visible row to redraw its highlight for the new
                    // nSelectedPos.
                    this.areaSelectListAdapter.notifyDataSetInvalidated();
                    TextView currentArea = this.tvCurrentSelectArea;
                    String areaName;
                    if(this.type == 0) {
                        areaName = this.localeInfoList.get(i).chinese;
                    } else {
                        areaName = this.localeInfoList.get(i).english;
                    }

                    currentArea.setText(areaName);
                    break;
                }
            }

            this.ishow = false;
            this.ll_list.setVisibility(View.GONE);
            this.bar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.llAreaSelect:
                // The header toggles the list; the arrow icon switches between its down and up tip
                // images.
                if(this.ishow) {
                    this.ishow = false;
                    this.ll_list.setVisibility(View.GONE);
                    this.bar.setVisibility(View.GONE);
                    this.mIvDeploy.setImageResource(R.drawable.icon_country_list_tip);
                } else {
                    this.ishow = true;
                    this.bar.setVisibility(View.VISIBLE);
                    this.ll_list.setVisibility(View.VISIBLE);
                    this.mIvDeploy.setImageResource(R.drawable.icon_country_list_up_tip);
                    // The root view is enabled only while the list is open, so a tap outside the
                    // list can close it.
                    this.mRootView.setEnabled(true);
                }
                break;
            case R.id.tvAreaSelectContinue:
                // Continue does nothing unless nSelectedPos is a valid index, e.g. -1 when no
                // country matched.
                if(this.nSelectedPos >= 0 && this.localeInfoList != null && this.nSelectedPos < this.localeInfoList.size()) {
                    String code = this.localeInfoList.get(this.nSelectedPos).code;
                    // Stores the chosen code and its server before the next login screen starts.
                    RegionConfig.setCountryAndServer(code, this.localeInfoList.get(this.nSelectedPos).server);
                    // Only the code CN goes to LoginPlatformActivity. Every other code first posts
                    // AreaSelectedEvent on RxBus, then opens the international login screen.
                    if(TextUtils.equals("CN", code)) {
                        this.startActivity(new Intent(this, LoginPlatformActivity.class));
                    } else {
                        RxBus.getInstance().post(new AreaSelectedEvent());
                        this.startActivity(new Intent(this, LoginPlatformInternationalActivity.class));
                    }

                    StatisticHelper.reportLoginDistrict(this, code);
                    // Finishing removes this screen, so going back from the login screen does not
                    // return here.
                    this.finish();
                    break;
                }
                break;
            case R.id.root_view:
                if(this.ishow) {
                    this.ll_list.setVisibility(View.GONE);
                    this.bar.setVisibility(View.GONE);
                    this.ishow = false;
                    this.mIvDeploy.setImageResource(R.drawable.icon_country_list_tip);
                    // Disables itself again until the list is next opened.
                    this.mRootView.setEnabled(false);
                }
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_region_select);
        this.hideTitleBar(true);
        // The title bar is hidden, and its baseline color is set to white.
        this.setBaseLineTitleBarColor(this.getResources().getColor(R.color.white));
        this.initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.change(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Draws rows from localeInfoList and reads type and nSelectedPos from the activity at draw
     * time. After changing either value, callers notify the adapter so rows redraw.
     */
    private final class AreaAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AreaAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return LoginAreaSelectActivity.this.localeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return LoginAreaSelectActivity.this.localeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoginAreaSelectActivity.ViewHolder holder;
            // A new row stores its views in a ViewHolder tag so recycled rows skip findViewById.
            if(convertView == null) {
                holder = new LoginAreaSelectActivity.ViewHolder();
                convertView = this.inflater.inflate(R.layout.login_area_item, (ViewGroup)null);
                holder.areaText = (TextView)convertView.findViewById(R.id.tvItemArea);
                // Saves the layout's own text colors before any recoloring, so a recycled row can
                // be restored to them when it becomes the selected one.
                holder.areaTextColor = holder.areaText.getTextColors();
                holder.arrowView = (ImageView)convertView.findViewById(R.id.itemSelectedArrow);
                convertView.setTag(holder);
            } else {
                holder = (LoginAreaSelectActivity.ViewHolder)convertView.getTag();
            }

            TextView areaText = holder.areaText;
            String areaName;
            if(type == 0) {
                areaName = localeInfoList.get(position).chinese;
            } else {
                areaName = localeInfoList.get(position).english;
            }

            areaText.setText(areaName);
            // The selected row gets the layout's text color back, non-selected rows get black40.
            if(nSelectedPos == position) {
                holder.areaText.setTextColor(holder.areaTextColor);
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.areaText.setTextColor(LoginAreaSelectActivity.this.getResources().getColor(R.color.black40));
                holder.arrowView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Per-row cache of the name text, the selection arrow and the name's original text colors.
     */
    private final class ViewHolder {
        public TextView areaText;
        public ImageView arrowView;
        public ColorStateList areaTextColor;
    }
}
