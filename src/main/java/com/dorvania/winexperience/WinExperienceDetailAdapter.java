/*
 * Binds each entry of a WinExperienceIndexUtil to one list row. getCount and getView read items by
 * position from that util, and getView fills the title, info, icon, two buttons and an ignore link
 * from the item's resource ids, where a zero id hides or clears the matching view. Button clicks
 * are dispatched by the button's text resource id to the FAQ page, the camera upgrade screen or a
 * memory card format. The ignore link hands the item back to the util. Rows for the firmware
 * update item also read the device's version controller and may store the item and redraw the list
 * while binding.
 */
package com.dorvania.winexperience;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.newui.setting.FAQActivity;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.version.DevicesVersionManager;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppUrls;

public class WinExperienceDetailAdapter extends BaseAdapter
{
	/**
	 * Source of items and of the camera, UID and checking state, shared with the activity that
	 * creates this adapter.
	 */
	private WinExperienceIndexUtil mUtil = null;
	private BaseActivity mActivity = null;
	
	public WinExperienceDetailAdapter(final BaseActivity activity, WinExperienceIndexUtil util)
	{
		mActivity = activity;
		mUtil = util;
	}
	
	@Override
	public int getCount() 
	{
		// A null util gives an empty list.
		return ((mUtil == null)? 0 : mUtil.getItemCount());
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return ((mUtil == null)? 0 : mUtil.getItemByPos(position).index.getValue());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Only a fresh row is inflated; recycled rows keep their view, so every bind below
			// must set or reset each child.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.winexperience_list_item, null);
		}
		final ViewHolder holder = getHolder(convertView);
		
		final WinExperienceItemUtil item = mUtil.getItemByPos(position);
		if (item != null)
		{
			setTextString(holder.tvTitle, item.nTitleRes);
			setTextString(holder.tvInfo, item.nInfoRes);
			// Runs after setTextString so it can replace the plain info text with download
			// progress.
			setUpdateInfo(holder.tvInfo, item);
			
			setEmotionIcon(holder.ivEmotionIcon, item.nEmotionRes);
			setButtonView(holder.btnOK, item.nOKButtonTextRes, item.nEmotionRes);
			setButtonView(holder.btnCancel, item.nCancelButtonTextRes, item.nEmotionRes);
			
			// The listener is set again on each bind because a recycled row may now show another
			// item.
			if (item.isShowIgnoreButton && !item.hasIgnored)
			{
				holder.tvIgnore.setVisibility(View.VISIBLE);
				holder.tvIgnore.setText(R.string.item_winexperience_ignore_btntxt);
				holder.tvIgnore.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						onClickIgnoreBtn(v, item);
					}
				});
			}
			else
			{
				holder.tvIgnore.setVisibility(View.GONE);
			}
			
			setLastItemBottomPadding(item, convertView);
		}
		
		return convertView;
	}

	/**
	 * Handles only the two firmware update info texts. While downloading, the info line becomes
	 * the downloading text, then the progress, then a percent sign, so progress 42 ends in 42%.
	 * When the download is no longer running, or the device reports it is upgraded, the item is
	 * stored through saveItem under the camera's UID and the list is redrawn.
	 */
	private void setUpdateInfo(TextView tvInfo, WinExperienceItemUtil item)
	{
		if (mUtil.getCamera() != null)
		{
			String strUID = mUtil.getCamera().getUID();
			DeviceVersionCtrl ctrl = DevicesVersionManager.get().getDeviceVersionCtrl(mUtil.getCamera(), mActivity, strUID);
			switch (item.nInfoRes)
			{
				case R.string.winexperience_shouldupdate_info_downloading:
					if (ctrl.isUpdateDownloading())
					{
						String strInfo = new StringBuilder(
								mActivity.getString(R.string.winexperience_shouldupdate_info_downloading)).append(
								ctrl.getUpdateDownloadProgress()).append("%").toString();
						tvInfo.setText(strInfo);
					}
					else
					{
						item.saveItem(mActivity.getHelper(), strUID, 7, 0);
						notifyDataSetChanged();
					}
					break;
				case R.string.winexperience_shouldupdate_info_update:
					if (ctrl.isUpgraded())
					{
						item.saveItem(mActivity.getHelper(), strUID, 1, 0);
						notifyDataSetChanged();
					}
					break;
			}
		}
	}

	/**
	 * Every row sets its bottom padding because rows are recycled. The DEVICENET_CHECK row gets
	 * the extra dimension, all others go back to zero, and the other three sides are kept.
	 */
	private void setLastItemBottomPadding(WinExperienceItemUtil item, View convertView)
	{
		int nPaddingBottom = 0;
		if (item.index == WinExperienceItemUtil.WinExperienceItemId.DEVICENET_CHECK)
			nPaddingBottom = convertView.getResources().getDimensionPixelOffset(R.dimen.winexperience_detail_last_item_padding_bottom);

		int nPaddingLeft = convertView.getPaddingLeft();
		int nPaddingTop = convertView.getPaddingTop();
		int nPaddingRight = convertView.getPaddingRight();
		convertView.setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingBottom);
	}

	protected void onClickIgnoreBtn(View v, WinExperienceItemUtil item) 
	{
		// While a check runs, the util shows its prompt and the click does nothing.
		if (mUtil.checkIsInCheckingAndShowPrompt())
			return;
		
		// The flag is read at click time from the item captured at bind time. An ignored item is
		// checked again; any other item is marked ignored.
		if (item.hasIgnored)
			mUtil.doCheckItem(item.index, true);
		else
			mUtil.ignoreItem(item.index);
	}

	/**
	 * A missing or foreign tag means a new view, so the six children are looked up once and stored
	 * in the tag for later binds.
	 */
	private ViewHolder getHolder(View convertView)
	{
		ViewHolder holder = null;
		Object objTag = convertView.getTag();
		if (objTag == null || !(objTag instanceof ViewHolder))
		{
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			holder.ivEmotionIcon = (ImageView) convertView.findViewById(R.id.ivEmotionIcon);
			holder.btnOK = (Button) convertView.findViewById(R.id.btnOK);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
			holder.tvIgnore = (TextView) convertView.findViewById(R.id.tvIgnore);
	        
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) objTag;
		}
		return holder;
	}
	
	private void setTextString(TextView tv, int nRes)
	{
		// A zero resource means no text for this field, so the view is cleared of whatever text it
		// already had, including text from a recycled row.
		if (nRes == 0)
		{
			tv.setText("");
			return;
		}
		
		tv.setText(nRes);
	}
	
	private void setEmotionIcon(ImageView ivEmotionIcon, int nEmotionRes)
	{
		if (nEmotionRes != 0)
		{
			ivEmotionIcon.setImageResource(nEmotionRes);
			ivEmotionIcon.setVisibility(View.VISIBLE);
		}
		else
			ivEmotionIcon.setVisibility(View.GONE);
	}
	
	/**
	 * A zero text id hides the button. Otherwise the style follows the item's icon: the yellow and
	 * red check icons get yellow or red styles, and any other icon, including none, gets green.
	 */
	private void setButtonView(Button btn, final int nButtonTextRes, int nEmotionRes)
	{
		if (nButtonTextRes == 0)
		{
			btn.setVisibility(View.GONE);
			return;
		}
		
		btn.setText(nButtonTextRes);
		
		switch (nEmotionRes)
		{
			case R.drawable.ic_winexperience_check_yellow:
				btn.setBackgroundResource(R.drawable.btn_winexperience_check_yellow);
				btn.setTextColor(btn.getResources().getColorStateList(R.color.btn_winexperience_check_yellow_textcolor));
				break;
			case R.drawable.ic_winexperience_check_red:
				btn.setBackgroundResource(R.drawable.btn_winexperience_check_red);
				btn.setTextColor(btn.getResources().getColorStateList(R.color.btn_winexperience_check_red_textcolor));
				break;
			default:
				btn.setBackgroundResource(R.drawable.btn_winexperience_check_green);
				btn.setTextColor(btn.getResources().getColorStateList(R.color.btn_winexperience_check_green_textcolor));
				break;
		}
		
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				onClickOKCancelButton(v, nButtonTextRes);
			}
		});
		
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Text resource ids double as action ids: the five FAQ texts open the FAQ page and the update
	 * text opens the upgrade screen. The format text starts formatting only when no check is
	 * running and the connection check passes. Any other id does nothing.
	 */
	protected void onClickOKCancelButton(View v, int nButtonTextRes) 
	{
		switch (nButtonTextRes)
		{
			case R.string.btn_gotofaq:
			case R.string.winexperience_intranetcheck_gotofaq:
			case R.string.winexperience_internetcheck_gotofaq:
			case R.string.winexperience_devicenetcheck_gotofaq:
			case R.string.winexperience_tfcardstate_gotofaq:
				gotoFAQ(mActivity);
				break;
			case R.string.winexperience_shouldupdate_gotoupdate_immediately:
				// 跳到设备升级页面
				DeviceInfo mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mUtil.getDeviceUid());
		        Intent intent = new Intent(mActivity, CameraUpgradeActivity.class);
		        intent.putExtra("uid", mDeviceInfo.UID);
		        mActivity.startActivity(intent);
				break;
			case R.string.winexperience_tfcardstate_format_immediately:
				// The connection check runs only if no check is in progress.
				if (!mUtil.checkIsInCheckingAndShowPrompt() && mUtil.checkConnectStateAndShowMessage())
				{
					mUtil.doFormatTfCard(mActivity);
				}
				
				break;
		}
	}
	
	/**
	 * 跳到FAQ页面
	 */
	public void gotoFAQ(Activity activity)
	{
		// The page address is the app host with the FAQ path appended, and its title is the menu
		// FAQ string.
		FAQActivity.launch(activity, activity.getString(R.string.menu_faq), AppUrls.getHost() + "/h5/faq");
	}
	
	/**
	 * Per-row cache of child views, kept in the row's tag by getHolder.
	 */
	public class ViewHolder
	{
		public TextView tvTitle;
		public TextView tvInfo;
		public ImageView ivEmotionIcon;
		public Button btnOK;
		public Button btnCancel;
		public TextView tvIgnore;
	}
}
