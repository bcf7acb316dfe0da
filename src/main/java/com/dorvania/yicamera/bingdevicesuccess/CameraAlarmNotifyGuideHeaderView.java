/*
 * A header that shows the icon and name of the usage type the user picked, with a notice about the
 * alarm settings made for it. setData looks the given name up in a fixed list of six types and
 * uses its position to pick an icon. The custom type and any unknown name get the notice only.
 */
package com.dorvania.yicamera.bingdevicesuccess;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

import java.util.ArrayList;

public class CameraAlarmNotifyGuideHeaderView extends LinearLayout {
    private ImageView ivType;
    private TextView tvName;
    private TextView tvNotice;
    /**
     * Must stay in the same order as selectIconIds, because a name's position in this list is the
     * index of its icon.
     */
    private ArrayList<String> typeNames = new ArrayList<>();

    private final int[] selectIconIds = {
            R.drawable.icon_user_type_home_select,
            R.drawable.icon_user_type_baby_select,
            R.drawable.icon_user_type_pet_select,
            R.drawable.icon_user_type_old_people_select,
            R.drawable.icon_user_type_shop_select,
            R.drawable.icon_user_type_customize_select,
    };

    public CameraAlarmNotifyGuideHeaderView(Context context) {
        this(context, null);
    }

    public CameraAlarmNotifyGuideHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeNames();
        initViews(context);
    }

    private void initTypeNames() {
        typeNames.clear();
        typeNames.add("看家");
        typeNames.add("看宝宝");
        typeNames.add("看宠物");
        typeNames.add("看老人");
        typeNames.add("看店");
        typeNames.add("自定义");
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cameraalarm_notify_guide_heade_view, this, true);
        ivType = (ImageView) view.findViewById(R.id.iv_type);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNotice = (TextView) view.findViewById(R.id.tv_notice);
    }

    public void setData(String useTye) {
        // Null or empty input gives -1 without a lookup, and a name that is not in the list also
        // gives -1.
        int index = TextUtils.isEmpty(useTye) ? -1 : typeNames.indexOf(useTye);
        // The last entry, 自定义, is handled like an unknown name: the icon and name are hidden and a
        // default-settings notice is shown. For example, 看宠物 has index 2, so it shows
        // selectIconIds[2] next to its name.
        if (index != typeNames.size() - 1 && index != -1) {
            ivType.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvNotice.setVisibility(View.VISIBLE);
            ivType.setImageResource(selectIconIds[index]);
            tvName.setText(useTye);
            tvNotice.setText("根据您选择的用途，已为您私人定制报警权益");
        } else {
            ivType.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText("您选择了自定义场景，已为您进行默认配置，可自行调整");
        }
    }
}
