/*
 * Shows the user's alarm contacts in a swipeable list next to three fixed emergency dial buttons,
 * and lets the user add, edit, delete and dial those contacts. Every change goes through
 * YiHttpManager. Add and edit open ContactAddDialogFragment and, on a true result, call
 * requestData to reload the whole list. Delete asks for confirmation and, once the server agrees,
 * removes the one entry locally. The contactInfos field is shared by the adapter, the swipe-menu
 * handler and the request callbacks, so each reads whatever list the last successful fetch
 * assigned. The list is fetched again in every onResume.
 */
package com.dorvania.yicamera.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.YiHttpManager;
import com.dorvania.yicamera.bean.gson.ContactInfo;
import com.dorvania.yicamera.fragment.ContactAddDialogFragment;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.view.RecyclerViewDivider;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emergency dial icons are dispatched by view id through onClick, and the toolbar add item
 * through onMenuItemClick.
 */
public class OneKeyAlarmActivity extends SimpleBarRootActivity {

    private SwipeRecyclerView rvContacts;
    /**
     * Backing list for the adapter. requestData replaces the reference rather than filling it,
     * which is why the adapter reads this field on every call. It starts empty, so no rows show
     * before the first fetch.
     */
    private List<ContactInfo> contactInfos = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    private TextView tvOther;
    private TextView tv110;
    private TextView tv119;
    private TextView tv120;

    /**
     * Passing null as the contact makes the dialog an empty add form. A true result shows the
     * success message and reloads from the server, a false result shows nothing, and the
     * Bundle-result overload shows the failure message.
     */
    private void addContactInfo(String title) {
        ContactAddDialogFragment.newInstance(title, null, new ContactAddDialogFragment.ContactSubmitListener<ContactInfo>() {
            @Override
            public void onSubmit(View view, ContactInfo contact) {
                YiHttpManager.addContact(contact, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int errorCode, Bundle result) {
                        getHelper().showMessage(R.string.service_contact_add_failed);
                    }

                    @Override
                    public void onResult(int errorCode, Boolean result) {
                        if (result) {
                            getHelper().showMessage(R.string.service_contact_add_success);
                            // The list is reloaded rather than the new contact inserted locally,
                            // so the rows match the server's copy.
                            requestData();
                        }
                    }
                });
            }
        }).show(getSupportFragmentManager());
    }

    /**
     * Must run after setContentView, since every findView lookup searches that layout; the three
     * dial icons report to this activity's onClick.
     */
    private void initView() {
        rvContacts = (SwipeRecyclerView) findView(R.id.rv_contacts);
        tvOther = (TextView) findView(R.id.tv_other_contact);
        tv110 = (TextView) findView(R.id.tv_alarm_110_phone);
        tv119 = (TextView) findView(R.id.tv_alarm_119_phone);
        tv120 = (TextView) findView(R.id.tv_alarm_120_phone);
        findView(R.id.iv_dial_110).setOnClickListener(this);
        findView(R.id.iv_dial_119).setOnClickListener(this);
        findView(R.id.iv_dial_120).setOnClickListener(this);
        adapter = new BaseRecyclerAdapter(R.layout.item_contact) {
            @Override
            public int getItemCount() {
                // A null list counts as zero rows, so onBindViewData is never asked for a
                // position.
                return contactInfos != null ? contactInfos.size() : 0;
            }

            @Override
            public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder holder, int itemPosition) {
                final ContactInfo contactInfo = contactInfos.get(itemPosition);
                ImageView ivDial = holder.getImageView(R.id.iv_dial);
                // An empty information field gets the grey phone icon. The click handler below
                // skips empty numbers, so tapping the grey icon does nothing.
                if (TextUtils.isEmpty(contactInfo.information)) {
                    ivDial.setImageResource(R.drawable.ic_dianhua_grey);
                } else {
                    ivDial.setImageResource(R.drawable.ic_dianhua);
                }
                holder.getTextView(R.id.tv_name).setText(contactInfo.name);
                final TextView view = (TextView) holder.itemView.findViewById(R.id.tv_phone_number);
                view.setText(contactInfo.information);
                holder.getImageView(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyContactInfo(getString(R.string.service_contact_info_modify), contactInfo);
                    }
                });
                ivDial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read back from the bound text view and trimmed, so a value
                        // of only spaces, e.g. "  ", counts as empty and opens no dialer even
                        // though the icon is coloured.
                        String phoneNumber = view.getText().toString().trim();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            startDial(phoneNumber);
                        }
                    }
                });
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvContacts.setLayoutManager(manager);
        // Draws a line-coloured divider between contact rows.
        rvContacts.addItemDecoration(new RecyclerViewDivider(getResources().getColor(R.color.line_color)));
        // Swiping a contact reveals a delete item on the right side
        rvContacts.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setText(R.string.service_contact_delete);
                deleteItem.setTextColorResource(R.color.white);
                // The delete item is 66 dp square, converted to pixels by DensityUtil.
                deleteItem.setWidth(DensityUtil.dp2px(66.0F));
                deleteItem.setHeight(DensityUtil.dp2px(66.0F));
                deleteItem.setBackgroundColorResource(R.color.color_E42749);
                rightMenu.addMenuItem(deleteItem);
            }
        });
        rvContacts.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // Closing the menu first returns the row to place whether or not the user confirms
                // the delete.
                menuBridge.closeMenu();
                menuBridge.getDirection();
                int position = adapterPosition;
                menuBridge.getPosition();
                // adapterPosition indexes contactInfos directly, the same mapping onBindViewData
                // uses to pick a row's contact.
                ContactInfo contactInfo = contactInfos.get(position);
                requestDeleteContact(contactInfo);
            }
        });
        rvContacts.setAdapter(adapter);
    }

    /**
     * Same dialog as addContactInfo but prefilled with the existing contact; the submitted contact
     * goes to updateContact, and a true result reloads the whole list.
     */
    private void modifyContactInfo(String title, final ContactInfo contactInfo) {
        ContactAddDialogFragment.newInstance(title, contactInfo, new ContactAddDialogFragment.ContactSubmitListener<ContactInfo>() {
            @Override
            public void onSubmit(View view, ContactInfo contact) {
                YiHttpManager.updateContact(contact, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int errorCode, Bundle result) {
                        getHelper().showMessage(R.string.service_contact_modify_failed);
                    }

                    @Override
                    public void onResult(int errorCode, Boolean result) {
                        if (result) {
                            getHelper().showMessage(R.string.service_contact_modify_success);
                            requestData();
                        }
                    }
                });
            }
        }).show(getSupportFragmentManager());
    }

    /**
     * A null result leaves the current list and adapter untouched. The other-contact label is made
     * visible once the list has at least one entry; this method only ever sets it visible.
     */
    private void requestData() {
        YiHttpManager.getContacts(new ResultCallback<List<ContactInfo>>() {
            @Override
            public void onResult(int errorCode, Bundle result) {

            }

            @Override
            public void onResult(int errorCode, List<ContactInfo> result) {
                if (result != null) {
                    contactInfos = result;
                    // The list reference has just changed, so the full data-set refresh is needed
                    // rather than a per-item notify.
                    adapter.notifyDataSetChanged();
                    if (contactInfos.size() > 0) {
                        tvOther.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Only the positive button sends the delete; the negative button just closes the dialog.
     */
    private void requestDeleteContact(final ContactInfo contactInfo) {
        getHelper().showDialog(R.string.service_alarm_contact_delete_msg, R.string.cancel,
                R.string.ok, new DialogButtonListener() {
                    @Override
                    public void onPositive(SimpleDialogFragment dialog) {
                        YiHttpManager.deleteContact(contactInfo, new ResultCallback<Boolean>() {

                            @Override
                            public void onResult(int errorCode, Bundle result) {
                                getHelper().showMessage(R.string.service_contact_delete_failed);
                            }

                            @Override
                            public void onResult(int errorCode, Boolean result) {
                                if (result) {
                                    getHelper().showMessage(R.string.service_contact_delete_success);
                                    // remove(Object) drops the first element equal to contactInfo,
                                    // then the list is redrawn without a server reload.
                                    contactInfos.remove(contactInfo);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(SimpleDialogFragment dialog) {

                    }
                });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, e.g.
     * "110" becomes the URI tel:110.
     */
    private void startDial(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(dialIntent);
    }

    @Override
    public void onClick(View v) {
        // Each emergency icon dials the text of its matching number view, untrimmed, unlike the
        // contact rows.
        switch (v.getId()) {
            case R.id.iv_dial_110:
                startDial(tv110.getText().toString());
                break;
            case R.id.iv_dial_119:
                startDial(tv119.getText().toString());
                break;
            case R.id.iv_dial_120:
                startDial(tv120.getText().toString());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView looks up views; the add item's R.id.add id is
        // what onMenuItemClick switches on.
        setContentView(R.layout.activity_one_key_alarm);
        setTitle(R.string.service_one_key_alarm);
        hideBaseLine(true);
        addMenu(R.id.add, R.drawable.ic_add_camera);
        initView();
    }

    @Override
    public void onMenuItemClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                addContactInfo(getString(R.string.service_contact_info));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume also covers the first load after onCreate and picks up changes
        // made while the activity was hidden.
        requestData();
    }
}
