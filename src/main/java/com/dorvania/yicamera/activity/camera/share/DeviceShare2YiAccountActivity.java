/*
 * Shares a camera with another account after the user types a phone number or email address.
 * Typing enables the share button. A lookup resolves the input to a user, and a confirmation
 * dialog then sends the share message for the device uid with the access right from the launching
 * Intent. Accounts found by the lookup are kept as up to three recent contacts in preferences,
 * stored as a JSON array of one-entry objects (user id to typed account). These are offered as
 * prefix-filtered suggestions in the input's dropdown. The contacts list is shared by the activity
 * and the adapter, so both must be rebuilt together.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareSearchUserInfo;
import com.dorvania.yicamera.bean.deviceshare.ShareInvitationLink;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceShare2YiAccountActivity extends SimpleBarRootActivity {

    private static final String TAG = "DeviceShare2YiAccountActivity";
    TextView btnShare;
    ImageView ivDrag;
    LinearLayout llEdit;
    /**
     * Device uid from the launching Intent; it goes into the share message and into the Intent for
     * the share-management screen.
     */
    String uid;
    /**
     * Flat list of recent account strings backing the suggestions; the adapter gets this same list
     * object, not a copy.
     */
    ArrayList<String> contacts = new ArrayList<>();
    AutoCompleteTextView actvShareAccount;
    /**
     * Access right from the Intent, passed unchanged to the lookup, the dialog and the share
     * message.
     */
    private String right;
    /**
     * Trimmed input captured when the share button is pressed; addContact later stores this text
     * rather than anything from the server reply.
     */
    String account;
    /**
     * Only written by the dropdown toggle; read nowhere else.
     */
    private boolean isPopupShowing = false;
    private Intent intent;
    /**
     * When true, a successful share just finishes this screen instead of opening the
     * share-management screen.
     */
    boolean fromBind;
    ContactAdapter mAdapter;
    /**
     * Recent contacts in oldest-first order, each a one-entry map of user id to account; after
     * onCreate it is never null.
     */
    List<Map<String, String>> dataContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads stored contacts before initView, because the adapter is built from the flattened
        // contacts list.
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        setContentView(R.layout.activity_device_share_to_yi_account);
        setTitle(R.string.camera_share_device_through_yi_account);
        intent = getIntent();
        right = intent.getStringExtra("access_right");
        AntsLog.e(TAG, "right:" + right);
        uid = intent.getStringExtra("uid");
        fromBind = intent.getBooleanExtra("DEVICE_SHARE_FROM_BIND", false);
        // The result is null when nothing is stored; ContactProcess then replaces the field with
        // an empty list.
        dataContacts = getRecentContacts("deviceShareRecentContacts");
        ContactProcess(dataContacts);
        initView();
    }

    private void ContactProcess(List<Map<String, String>> dataContacts) {
        if (dataContacts == null) {
            this.dataContacts = new LinkedList<>();
        } else {
            for (int i = 0; i < dataContacts.size(); i++) {
                Map<String, String> mList = dataContacts.get(i);
                for (Map.Entry<String, String> entry : mList.entrySet()) {
                    contacts.add(entry.getValue());
                }
            }
        }
        if (contacts.size() == 0) {
            contacts.add("");
        }
    }

    /**
     * Parses the stored JSON array into maps and keeps key order through LinkedHashMap. It returns
     * null only when the stored string is empty. If parsing fails partway, the entries parsed
     * before the failure are returned.
     */
    public List<Map<String, String>> getRecentContacts(String KEY_DOORBELL_RECENT_CONTACT) {
        List<Map<String, String>> contact_ids = new LinkedList<>();
        String idInfo = PreferenceHelper.getInstance().getString(KEY_DOORBELL_RECENT_CONTACT);
        if (!TextUtils.isEmpty(idInfo)) {
            JSONArray jsonArrayObject = null;
            try {
                jsonArrayObject = new JSONArray(idInfo);
                for (int i = 0; i < jsonArrayObject.length(); i++) {
                    JSONObject jsonObject = jsonArrayObject.getJSONObject(i);
                    Map<String, String> map = new LinkedHashMap<>();
                    JSONArray names = jsonObject.names();
                    if (names != null) {
                        for (int j = 0; j < names.length(); j++) {
                            String key = names.getString(j);
                            String value = jsonObject.getString(key);
                            map.put(key, value);
                        }
                    }
                    contact_ids.add(map);
                }
            } catch (JSONException e) {
            }
        } else {
            return null;
        }
        return contact_ids;
    }

    /**
     * Inverse of getRecentContacts: each map becomes one JSON object in the same order. A null
     * list deletes the key instead of storing anything.
     */
    public void saveRecentContacts(String KEY_DOORBELL_RECENT_CONTACT, List<Map<String, String>> dataContacts) {
        if (dataContacts != null) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = null;
            for (int i = 0; i < dataContacts.size(); i++) {
                Map<String, String> map = dataContacts.get(i);
                Iterator iterator = map.entrySet().iterator();
                {
                    jsonObject = new JSONObject();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        try {
                            jsonObject.put((String) entry.getKey(), (String) entry.getValue());
                        } catch (JSONException e) {
                        }
                    }
                    jsonArray.put(jsonObject);
                }
            }
            // The whole list is rewritten on every save, so storage always matches dataContacts
            // exactly.
            PreferenceHelper.getInstance().putString(KEY_DOORBELL_RECENT_CONTACT, jsonArray.toString());
        } else
            PreferenceHelper.getInstance().remove(KEY_DOORBELL_RECENT_CONTACT);

    }

    private void initView() {
        btnShare = findView(R.id.btnShare);
        ivDrag = findView(R.id.ivDrag);
        llEdit = findView(R.id.llEdit);
        actvShareAccount = findView(R.id.actvShareAccount);
        ivDrag.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // Starts disabled because the field is empty; the text watcher turns it on.
        btnShare.setEnabled(false);
        actvShareAccount.addTextChangedListener(textWatcher);
        actvShareAccount.setHorizontallyScrolling(true);
        actvShareAccount.setOnClickListener(this);
        // The adapter receives the activity's contacts list itself, so clearing and refilling that
        // list in addContact changes what the adapter holds.
        mAdapter = new ContactAdapter(this, contacts);
        actvShareAccount.setAdapter(mAdapter);
        // The edit row's width is only known after layout. This one-shot listener copies it to the
        // dropdown so suggestions line up with the whole row, not just the text view.
        llEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int width = llEdit.getWidth();
                        actvShareAccount.setDropDownWidth(width);
                        // The removal method was renamed in Jelly Bean, so older releases need the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            llEdit.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            llEdit.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            CharSequence textstr = actvShareAccount.getText().toString().trim();
            if (TextUtils.isEmpty(textstr)) {
                btnShare.setEnabled(false);
            } else {
                btnShare.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch only reacts to this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnShare:
                // Pressing share only starts the lookup; the actual share is sent later from the
                // confirmation dialog.
                searchUserInfo(right);
                break;
            case R.id.ivDrag:
                // The flag is taken from the dropdown's actual state, so closing it some other
                // way is taken into account on the next click.
                isPopupShowing = !actvShareAccount.isPopupShowing();
                if (isPopupShowing) {
                    actvShareAccount.showDropDown();
                } else {
                    actvShareAccount.dismissDropDown();
                }
                break;
            case R.id.actvShareAccount:
                AntsLog.d(TAG, "onclick actvShareAccount");
                break;
        }
    }


    /**
     * Adapter plus prefix filter for the suggestion dropdown. The contacts field holds what is
     * shown, and originalContacts holds the unfiltered source.
     */
    private static class ContactAdapter extends BaseAdapter implements Filterable {

        private Context context;
        private ArrayList<String> contacts;
        private static class ViewHolder {
            public TextView textView;
            public View lineView;
        }

        ContactAdapter(Context context, ArrayList<String> contacts) {
            this.context = context;
            this.contacts = contacts;
            this.originalContacts = contacts;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows rather than failing.
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids; the list has no stable ids of its own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the holder saved in the view tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_device_share_yi_account, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.text);
                holder.lineView = view.findViewById(R.id.line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(contacts.get(i));
            return view;
        }

        private ArrayList<String> originalContacts;
        private ContactFilter contactFilter;

        @Override
        public Filter getFilter() {

            // Created lazily and reused, so repeated getFilter calls share one filter.
            if (contactFilter == null) {
                contactFilter = new ContactFilter();
            }
            return contactFilter;
        }

        private class ContactFilter extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // The unfiltered list is the activity's contacts list, passed in at construction,
                // so contacts added to it later reach this filter.
                if (originalContacts == null) {
                    // Only reached if the adapter was built with a null list; then the current
                    // shown list becomes the source.
                    originalContacts = new ArrayList<>(contacts);
                }
                // Empty input shows every contact, including the "" placeholder.
                if (charSequence == null || charSequence.length() == 0) {
                    ArrayList<String> list = originalContacts;
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    String prefixString = charSequence.toString().toLowerCase();
                    ArrayList<String> originalCopy = originalContacts;
                    final int count = originalCopy.size();
                    final ArrayList<String> newValues = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        final String value = originalCopy.get(i);
                        // Matching ignores case, since both the value and the input are lowercased.
                        // Empty entries, such as the "" placeholder, never match a non-empty
                        // prefix.
                        if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith(prefixString)) {
                            newValues.add(value);
                        }
                    }
                    filterResults.values = newValues;
                    filterResults.count = newValues.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The adapter shows the filter's result list. Later additions to the activity's
                // list appear on the next filter pass.
                contacts = (ArrayList<String>) filterResults.values;
                // With no matches the adapter is invalidated instead of just changed.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * A phone number is checked before an email address, so input that passes both checks is sent
     * as a phone. Input that passes neither shows the format error and makes no request.
     */
    private void searchUserInfo(final String right) {
        account = actvShareAccount.getText().toString().trim();
        AntsLog.d(TAG, "searchUserInfo account=" + account);
        String phone = null;
        String email = null;
        if (ValidatorUtil.isValidPhone(account)) {
            phone = account;
        } else if (ValidatorUtil.isValidEmail(account)) {
            email = account;
        } else {
            getHelper().showMessage(R.string.yi_user_error_email_format);
            return;
        }
        // The loading indicator is dismissed in both callbacks, so every outcome clears it.
        showLoading();
        DeviceShareManager.getInstance().searchUserInfo(null, phone, email, new ResultCallback<DeviceShareSearchUserInfo>() {
            @Override
            public void onResult(int resultCode, Bundle bundle) {
                dismissLoading();
                if (resultCode == 20200) {
                    getHelper().showMessage(R.string.camera_share_device_search_friend_error);
                } else {
                    getHelper().showMessage(R.string.camera_get_data_fail_from_server);
                }
            }

            @Override
            public void onResult(int resultCode, DeviceShareSearchUserInfo deviceShareSearchUserInfo) {
                dismissLoading();
                // Compares the found user id with the logged-in account, so a user cannot share a
                // device with themselves.
                String localUserId = UserManager.getInstance().getUser().getUserAccount();
                AntsLog.d(TAG, "localUserId=" + localUserId);
                if (deviceShareSearchUserInfo.getUserId().equals(localUserId)) {   // 不能添加自己
                    getHelper().showMessage(R.string.camera_share_device_oneself_error);
                    return;
                }
                // The contact is saved before the dialog appears, so it is kept even if the user
                // then closes the dialog without sharing.
                addContact(deviceShareSearchUserInfo);
                deviceShareSuccessDialog(right, deviceShareSearchUserInfo);
            }
        });
    }

    /**
     * Skips saving when the typed account already equals any stored value, so repeated lookups of
     * one account do not pile up.
     */
    private void addContact(DeviceShareSearchUserInfo deviceShareSearchUserInfo) {
        boolean isSame = false;
        for (int i = 0; i < dataContacts.size(); i++) {
            Map<String, String> mList = dataContacts.get(i);
            for (Map.Entry<String, String> entry : mList.entrySet()) {
                if (account.equals(entry.getValue())) {
                    isSame = true;
                }
            }
        }
        if (!isSame) {
            Map<String, String> mList = new LinkedHashMap<>();
            mList.put(deviceShareSearchUserInfo.getUserId(), account);
            // keep at most three recent contacts
            if (dataContacts.size() >= 3) {
                // Example: with entries [A,B,C], adding D removes A first, leaving [B,C,D], so the
                // oldest entry goes.
                dataContacts.remove(0);
            }
            dataContacts.add(mList);
            saveRecentContacts("deviceShareRecentContacts", dataContacts);
            // The suggestions are rebuilt from the stored values, so each contact shows once.
            contacts.clear();
            ContactProcess(dataContacts);
            // Tells the adapter to redraw from the rebuilt list.
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shown for result code 41412 from the share request.
     */
    private void deviceShareExisting4AccountDialog() {
        getHelper().showMessageDialog(R.string.camera_share_device_to_yi_account_share_existing, false, null);
    }

    /**
     * Fills the dialog with the found user's id, nickname and avatar. Only the positive button
     * sends the share, while close just dismisses.
     */
    private void deviceShareSuccessDialog(final String right, final DeviceShareSearchUserInfo deviceShareSearchUserInfo) {
        View view = getLayoutInflater().inflate(R.layout.dialog_device_share_yi_account_success, null);
        Button btnOk = view.findViewById(R.id.btnOk);
        ImageView ivClose = view.findViewById(com.syvolin.cloud.R.id.ivClose);
        ImageView user_icon = view.findViewById(R.id.ivUserIcon);
        TextView tvUserNickname = view.findViewById(R.id.tvUserNickname);
        TextView tvAccount = view.findViewById(R.id.tvAccount);
        tvAccount.setText(deviceShareSearchUserInfo.getUserId());
        tvUserNickname.setText(deviceShareSearchUserInfo.getNickName());
        setUserIcon(user_icon, deviceShareSearchUserInfo.getImageUrl());
        getHelper().showCustomDialog(view, btnOk, ivClose, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment f) {
                f.dismiss();
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment f) {
                f.dismiss();
                // Dismissed before sending, so the loading indicator is not hidden behind the
                // dialog.
                sendDeviceShareMessage(right, deviceShareSearchUserInfo, uid);
            }
        });
    }

    private void sendDeviceShareMessage(String right, DeviceShareSearchUserInfo deviceShareSearchUserInfo, String uid) {
        showLoading();
        // The found user's id identifies the recipient, and uid identifies the device being
        // shared.
        DeviceShareManager.getInstance().sendDeviceShareMessage(right, uid, null, null, 2, deviceShareSearchUserInfo.getUserId(), new DeviceShareManager.DeviceShareCallback<ShareInvitationLink>() {
            @Override
            public void onResult(boolean isSuccess, int resultCode, ShareInvitationLink shareInvitationLink) {
                dismissLoading();
                if (isSuccess) {
                    getHelper().showMessage(R.string.camera_share_device_success);
                    // A share started from binding returns to its caller; otherwise the user is
                    // taken to the share-management screen.
                    if (fromBind) {
                        finish();
                    } else {
                        gotoDeviceShareManagerActivity();
                    }
                } else {
                    // Codes 41412, 41413 and 41402 each get their own message; any other failure
                    // code shows the generic share-failure message.
                    if (41412 == resultCode) {
                        deviceShareExisting4AccountDialog();
                    } else if (41413 == resultCode) {
                        getHelper().showMessage(R.string.camera_share_device_msg_exist);
                    } else if (41402 == resultCode) {
                        getHelper().showMessage(R.string.devshare_accept_max_count_exceed);
                    } else {
                        getHelper().showMessage(R.string.camera_share_device_fail);
                    }
                }
            }
        });

    }

    private void gotoDeviceShareManagerActivity() {
        // Carries the same device uid so the next screen shows shares for this device.
        Intent intent = new Intent(this, DeviceShareActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
        // Finishing removes this screen, so Back from the share-management screen does not return
        // to it.
        finish();
    }

    private void setUserIcon(ImageView view, String userIcon) {
        // Glide rejects loads for a destroyed activity, so a late callback on a closing screen
        // returns early. An empty URL leaves the view as it is.
        if (TextUtils.isEmpty(userIcon) || isFinishing() || isDestroyed()) {
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(userIcon)
                .listener(new RequestListener<Bitmap>() {
                    // Both listener methods return false, so Glide still handles the failure or
                    // sets the bitmap on the view itself.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_user_def)
                .centerCrop()
                .into(view);
    }
}
