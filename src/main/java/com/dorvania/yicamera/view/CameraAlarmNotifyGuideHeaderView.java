/*
 * A header LinearLayout that shows the usage scene a user picked for camera alarm setup. It keeps
 * a fixed list of six scene names whose order matches the icon array. setData looks up the given
 * name in that list and chooses one of two layouts: an icon and name with a tailored notice, or
 * only a notice for the custom case.
 */
package com.dorvania.yicamera.view;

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

/**
 * 类说明：设备告警管理Header
 */

public class CameraAlarmNotifyGuideHeaderView extends LinearLayout {
    private ImageView typeImage;
    private TextView nameText;
    private TextView noticeText;
    /**
     * Index i here must match index i in tagIcons, because setData uses the found position to pick
     * the icon.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    private final int[] tagIcons = {R.drawable.icon_user_type_home_select, R.drawable.icon_user_type_baby_select, R.drawable.icon_user_type_pet_select,
            R.drawable.icon_user_type_old_people_select, R.drawable.icon_user_type_shop_select,
            R.drawable.icon_user_type_customize_select
    };

    public CameraAlarmNotifyGuideHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagNames();
        initViews(context);
    }

    private void initTagNames() {
        tagNames.clear();
        tagNames.add("看家");
        tagNames.add("看宝宝");
        tagNames.add("看宠物");
        tagNames.add("看老人");
        tagNames.add("看店");
        tagNames.add("自定义");
    }

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.cameraalarm_notify_guide_heade_view, this, true);
        typeImage = (ImageView) v.findViewById(R.id.iv_type);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        noticeText = (TextView) v.findViewById(R.id.tv_notice);
    }


    public void setData(String data) {
        int position = -1;
        if (!TextUtils.isEmpty(data)) {
            position = tagNames.indexOf(data);
        }
        // An empty or unknown name (index -1) and the last entry, the custom scene, both show only
        // the notice. Any other match shows its icon and name. For example, "看宠物" is found at
        // index 2 and shows the pet icon.
        if (position == tagNames.size() - 1 || position == -1) {
            typeImage.setVisibility(GONE);
            nameText.setVisibility(GONE);
            noticeText.setVisibility(VISIBLE);
            noticeText.setText("您选择了自定义场景，已为您进行默认配置，可自行调整");
        } else {
            typeImage.setVisibility(VISIBLE);
            nameText.setVisibility(VISIBLE);
            noticeText.setVisibility(VISIBLE);
            typeImage.setImageResource(tagIcons[position]);
            nameText.setText(data);
            noticeText.setText("根据您选择的用途，已为您私人定制报警权益");
        }
    }
}
