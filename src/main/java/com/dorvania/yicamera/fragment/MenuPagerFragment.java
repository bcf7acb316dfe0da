/*
 * Shows menu items as swipeable pages of grids, each page holding at most columns × rows items.
 * The factory sets the items, the listener and the grid size. onCreateView reads them once to
 * prebuild one WrapContentGridView per page, so setter calls made later change nothing until the
 * view is created again. The ViewPager's adapter adds and removes those prebuilt grids, and an
 * IndicatorLayout follows the pager. Each grid's GridViewAdapter binds the name and icon for its
 * own slice of the items.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AiTabItem;
import com.dorvania.yicamera.view.IndicatorLayout;
import com.dorvania.yicamera.view.WrapContentGridView;
import com.dorvania.yicamera.view.WrapContentViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerFragment extends BaseFragment {
    /**
     * The default grid is 4 columns by 2 rows, which is 8 items per page, until the setters
     * replace it.
     */
    private int columns = 4;
    private int rows = 2;
    private List<AiTabItem> menuItems = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public static MenuPagerFragment newInstance(List<AiTabItem> menuItems, int columns, int rows, AdapterView.OnItemClickListener itemClickListener) {
        MenuPagerFragment pagerFragment = new MenuPagerFragment();
        pagerFragment.setMenuItems(menuItems);
        pagerFragment.setItemClickListener(itemClickListener);
        pagerFragment.setColumns(columns);
        pagerFragment.setRows(rows);
        return pagerFragment;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMenuItems(List<AiTabItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_pager, container, false);
        final List<WrapContentGridView> gridViews = new ArrayList<>();
        List<AiTabItem> aiTabItemList = new ArrayList<>();
        // columns and rows must both be positive whenever there are items, because a pageSize of 0
        // makes index % pageSize throw ArithmeticException.
        int pageSize = columns * rows;
        for (int index = 0; index < menuItems.size(); index++) {
            AiTabItem tabItem = menuItems.get(index);
            // Every pageSize-th index starts a new page: a fresh list, its adapter and its grid
            // are created, and the adds that follow go into that list, which the adapter holds by
            // reference. With 10 items and pageSize 8, indices 0 and 8 start pages, giving pages
            // of 8 and 2 items.
            if (index % pageSize == 0) {
                //一页显示
                aiTabItemList = new ArrayList<>();
                GridViewAdapter adapter = new GridViewAdapter(aiTabItemList);
                final WrapContentGridView gridView = new WrapContentGridView(getContext());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(itemClickListener);
                gridViews.add(gridView);
            }
            aiTabItemList.add(tabItem);
        }
        WrapContentViewPager viewPager = view.findViewById(R.id.menuViewPager);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            //数量
            @Override
            public int getCount() {
                return gridViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object pageObject) {
                // instantiateItem returns the grid view itself, so the page key and the view are
                // the same object.
                return view == pageObject;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Grids are built once and reused. instantiateItem attaches the cached grid for
                // the position and destroyItem detaches it, so a page keeps its adapter while it
                // is swiped away; the column count is applied again on each attach.
                WrapContentGridView gridView = gridViews.get(position);
                gridView.setNumColumns(columns);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                container.addView(gridView, params);
                return gridView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(gridViews.get(position));
            }

        };
        viewPager.setAdapter(pagerAdapter);
        IndicatorLayout indicatorLayout = view.findViewById(R.id.page_indicator);
        indicatorLayout.setImageResourceID(R.drawable.dian_xuanzhong2);
        indicatorLayout.setViewPager(viewPager);
        // The indicator is made visible only for two or more pages. With one page, or an empty
        // menu that yields no pages, it keeps the visibility set in the layout.
        if (gridViews.size() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's own reference to the listener; the grids built in onCreateView were
        // handed it directly.
        itemClickListener = null;
    }

    /**
     * Binds one page's slice of items. Positions are relative to that slice, so getItem, getItemId
     * and the position given to the shared item click listener all count within the page, not
     * within the whole menu.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<AiTabItem> menuItems = new ArrayList<>();


        public GridViewAdapter(List<AiTabItem> aiTabItemList) {
            menuItems = aiTabItemList;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a view and tags a holder onto it only when no recycled view is offered;
            // otherwise it reuses the holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu_pager_tab, parent, false);
                viewHolder.icon = convertView.findViewById(R.id.ivDes);
                viewHolder.title = convertView.findViewById(R.id.tvDes);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AiTabItem item = menuItems.get(position);
            viewHolder.title.setText(item.name);
            // An empty or null iconUrl uses the local iconResId. Otherwise Glide loads the URL,
            // tied to this fragment's lifecycle, and shows a placeholder until the image arrives.
            if (TextUtils.isEmpty(item.iconUrl)) {
                viewHolder.icon.setImageResource(item.iconResId);
            } else {
                Glide.with(MenuPagerFragment.this).asDrawable().load(item.iconUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_yijianbaojing))
                        .into(viewHolder.icon);
            }
            return convertView;
        }

    }

    private class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
