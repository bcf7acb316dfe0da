/*
 * A recycler adapter for the usage-type grid that highlights one tag, chosen by name. setData
 * picks 看家 as the default. A tap on another item moves the selection and reports it, and
 * updateZyiName renames the last (custom) entry. Icons come from two parallel arrays indexed
 * through a fixed name list, so the bean names and that list have to stay in step.
 */
package com.dorvania.yicamera.bingdevicesuccess.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.bean.DeviceTagInfo.DeviceTagBean;

import java.util.ArrayList;

public class SelectUseAdapter extends BaseRecyclerAdapter {
    /**
     * The selection is tracked by tag name, not by position. It starts as an empty bean, so no row
     * matches until setData or a click sets it.
     */
    private DeviceTagBean currentBean = new DeviceTagBean();
    private OnUseItemClickListener itemClick;
    private final int[] idsunSelect = {
            R.drawable.icon_user_type_home_select,
            R.drawable.icon_user_type_baby_select,
            R.drawable.icon_user_type_pet_select,
            R.drawable.icon_user_type_old_people_select,
            R.drawable.icon_user_type_shop_select,
            R.drawable.icon_user_type_customize_select,
    };

    private final int[] idsSelect = {
            R.drawable.icon_user_type_home_unselect,
            R.drawable.icon_user_type_baby_unselect,
            R.drawable.icon_user_type_pet_unselect,
            R.drawable.icon_user_type_old_people_unselect,
            R.drawable.icon_user_type_shop_unselect,
            R.drawable.icon_user_type_customize_unselect,
    };
    /**
     * Uses the same order as both icon arrays. A row's icon is picked by the index of its tag name
     * here, so every bean's tag name must be one of these entries.
     */
    private ArrayList<String> listNames = new ArrayList<>();

    private ArrayList<DeviceTagBean> data = new ArrayList<>();

    public void setItemClick(OnUseItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    public interface OnUseItemClickListener {
        void itemClick(DeviceTagBean bean, int position);
    }

    public SelectUseAdapter(int itenLayoutResId) {
        super(itenLayoutResId);
        listNames.clear();
        listNames.add("看家");
        listNames.add("看宝宝");
        listNames.add("看宠物");
        listNames.add("看老人");
        listNames.add("看店");
        listNames.add("自定义");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the last name: 自定义 at first, or whatever updateZyiName set most recently.
     */
    public String getZdyNname() {
        return listNames.get(listNames.size() - 1);
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        DeviceTagBean bean = data.get(position);
        // The selected row takes its icon from idsSelect and shows the check mark. Other rows use
        // idsunSelect and hide the mark with INVISIBLE, so the layout keeps its space.
        if (TextUtils.equals(currentBean.getTagName(), bean.getTagName())) {
            holder.itemView.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.bg_btn_bing_success_item_select);
            ((ImageView) holder.itemView.findViewById(R.id.iv_image)).setImageResource(idsSelect[listNames.indexOf(bean.getTagName())]);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#FFFFFF"));
            holder.itemView.findViewById(R.id.iv_select_type).setVisibility(View.VISIBLE);

        } else {
            holder.itemView.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.bg_btn_bing_success_item_unselect);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#323643"));
            ((ImageView) holder.itemView.findViewById(R.id.iv_image)).setImageResource(idsunSelect[listNames.indexOf(bean.getTagName())]);
            holder.itemView.findViewById(R.id.iv_select_type).setVisibility(View.INVISIBLE);

        }
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(bean.getTagName());
        holder.itemView.findViewById(R.id.ll_bg).setOnClickListener(v -> {
            // Tapping the row that is already selected does nothing. Otherwise the selection
            // moves, every row is redrawn, and then the listener is told about the new bean.
            if (itemClick != null && !TextUtils.equals(currentBean.getTagName(), bean.getTagName())) {
                currentBean = bean;
                notifyDataSetChanged();
                itemClick.itemClick(bean, position);
            }
        });
    }


    public void setData(ArrayList<DeviceTagBean> data) {
        this.data = data;
        //设置默认选中
        for (DeviceTagBean bean : data) {
            if (TextUtils.equals(bean.getTagName(), "看家")) {
                currentBean = bean;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Renames the last entry in both lists together, so the renamed bean still resolves to index 5
     * and keeps its icon. For example, updateZyiName("仓库") sets listNames[5] and the last bean's
     * tag name to 仓库. Both lists must be non-empty, and the last bean must be the custom one.
     */
    public void updateZyiName(String name) {
        int size = listNames.size();
        listNames.set(size - 1, name);
        data.get(data.size() - 1).setTagName(name);
        notifyDataSetChanged();
    }


}
