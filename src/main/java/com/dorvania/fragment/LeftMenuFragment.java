/*
 * Builds the side menu: a user header with avatar and nickname, and a list of four fixed entries
 * that each open another screen. The header is filled when the view is created if a user is logged
 * in. Login and logout events from the application bus then refresh it, with the fragment
 * registered between onCreate and onDestroy. A tap maps the list position to its Menu, then
 * dispatches on that Menu's stored id, so reordering initMenus changes the list without breaking
 * which action each entry runs.
 */
package com.dorvania.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.manager.UserManager;
import com.dorvania.newui.CameraListActivity;
import com.dorvania.newui.CameraSettingActivity;
import com.dorvania.newui.MainActivity;
import com.dorvania.newui.cameraconfig.CameraConfigGuideActivity;
import com.dorvania.newui.setting.FAQActivity;
import com.dorvania.newui.setting.SettingActivity;
import com.dorvania.newui.setting.UserInfoActivity;
import com.syvolin.base.ui.ActivityHelper;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends ListFragment implements View.OnClickListener {
    /**
     * Entry ids that switchToFragment dispatches on; each must be distinct.
     */
    private static final int MENU_CAMERA_MANAGE = 0;
    private static final int MENU_NEW_CAMERA = 1;
    private static final int MENU_MORE = 3;

    private static final int MENU_FAQ = 2;

    private int mCurrentSelected;
    private List<Menu> menus = new ArrayList<Menu>();
    private MenuAdapter menuAdapter;

    private DashFragment mDashFragment;
    private SettingFragment mSettingFragment;
    private ActivityHelper mhelper;
    private ImageView mIvIcon;
    private TextView mTvUserNickname;
    /**
     * The default user icon stands in while loading, for an empty URI and on failure; loaded
     * avatars are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_user_icon)
            .showImageForEmptyUri(R.drawable.default_user_icon)
            .showImageOnFail(R.drawable.default_user_icon).cacheInMemory()
            .cacheOnDisc().build();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_menu, null);
        mhelper = new ActivityHelper(getActivity());
        mIvIcon = (ImageView) view.findViewById(R.id.ivIcon);
        mIvIcon.setOnClickListener(this);
        mTvUserNickname = (TextView) view.findViewById(R.id.tvUserNickname);
        // When no user is logged in, the header keeps the layout's own image and text.
        if (UserManager.getInstance().getUser().isLogin()) {
            updateUserInfo();
        }
        return view;
    }

    private void updateUserInfo() {
        User user = UserManager.getInstance().getUser();
        mTvUserNickname.setText(user.getUserNickName());
        String userIcon = user.getUserIcon();
        // TextUtils.isEmpty is true for null and "", so the loader runs only with a real icon
        // string; otherwise the current image stays.
        if (!TextUtils.isEmpty(userIcon)) {
            imageLoader.displayImage(userIcon, mIvIcon, options);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initMenus appends to menus without clearing it, and the adapter wraps that same list
        // object.
        initMenus();
        menuAdapter = new MenuAdapter(menus);
        setListAdapter(menuAdapter);
    }

    private void initMenus() {
        menus.add(new Menu(MENU_CAMERA_MANAGE, getString(R.string.menu_camera_manage),
                R.drawable.ic_left_setting));
        menus.add(new Menu(MENU_NEW_CAMERA, getString(R.string.menu_new_camera),
                R.drawable.ic_left_new_camera));
        menus.add(new Menu(MENU_FAQ, getString(R.string.menu_faq), R.drawable.ic_left_faq));
        menus.add(new Menu(MENU_MORE, getString(R.string.menu_more), R.drawable.ic_left_more));
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Position indexes menus directly because the adapter shows them in list order.
        Menu menu = menus.get(position);
        switchToFragment(menu.id);
    }

    private void switchToFragment(int menuId) {
        switch (menuId) {
            case MENU_CAMERA_MANAGE:
                manageCamera();
                break;
            case MENU_NEW_CAMERA:
                newCamera();
                break;
            case MENU_FAQ:
                gotoFAQ();
                break;
            case MENU_MORE:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    private void gotoFAQ() {
        // Opens the FAQ screen titled with the menu label, pointing at a fixed address.
        FAQActivity.launch(this.getActivity(), getString(R.string.menu_faq),
                "http://203.0.113.10:8686/");
    }

    private void manageCamera() {
        // Exactly one camera opens its settings screen directly, with the device in the intent.
        // Zero or several cameras open the list screen instead; for example, with three devices
        // the list is shown.
        if (AntsApplication.myDeviceList.size() == 1) {

            DeviceInfo device = AntsApplication.myDeviceList.get(0);
            Intent intent = new Intent(getActivity(), CameraSettingActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), CameraListActivity.class);
            intent.putExtra("from", 0);
            startActivity(intent);
        }
    }

    private void newCamera() {
        int type = PreferenceHelper.getInstance().getInt("ADD_NEW_DEVICE_MODE");
        // With stored mode 1, only a user whose type string is "1" reaches the setup guide, and
        // others get a long toast. Any other stored value opens the guide with no user check.
        if (type == 1) {
            User user = UserManager.getInstance().getUser();

            if (user.getUserType().equals("1")) {
                Intent intent = new Intent(getActivity(), CameraConfigGuideActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.not_add_new_dervice, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Intent intent = new Intent(getActivity(), CameraConfigGuideActivity.class);
            startActivity(intent);
        }
    }

    private void switchFragment(Fragment fragment) {
        // Does nothing when detached, or when hosted by an activity other than MainActivity.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment);

        }
    }

    /**
     * Each row is built from menu_item with the icon and label of the Menu at that position.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<Menu> menus;

        public MenuAdapter(List<Menu> menus) {
            this.menus = menus;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Menu menu = menus.get(position);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item, null);
            ImageView menuImage = (ImageView) view.findViewById(R.id.menu_img);
            menuImage.setImageResource(menu.imgId);
            TextView menuText = (TextView) view.findViewById(R.id.menu_text);
            menuText.setText(menu.name);
            return view;
        }
    }

    /**
     * One list entry; toString gives its name.
     */
    private class Menu {
        public int id;
        public String name;
        public int imgId;

        public Menu(int id, String name, int imgId) {
            this.id = id;
            this.name = name;
            this.imgId = imgId;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        AntsApplication.bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AntsApplication.bus.unregister(this);
    }

    @Subscribe
    public void onEvent(Object object) {
        // Matched by identity against the Constants instances. Logout resets the header to the
        // default icon and the not-logged-in text; login reloads it from the current user.
        if (object == Constants.MESSAGE_USER_LOGOUT) {
            mIvIcon.setImageResource(R.drawable.default_user_icon);
            mTvUserNickname.setText(R.string.text_unlogin);
        } else if (object == Constants.MESSAGE_USER_LOGIN) {
            updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar opens the user info screen.
            case R.id.ivIcon:
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
