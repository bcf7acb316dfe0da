/*
 * Supplies circular avatar images for a grid from a list of URLs that can be replaced later. Each
 * cell caches its image view in a holder stored under a keyed tag. Every getView loads the URL at
 * that position with Glide as a centre-cropped bitmap over a default user placeholder. A null list
 * counts as empty, and size and item lookups are written to the debug log.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.CircularImageView;
import com.bumptech.glide.Glide;
import com.syvolin.log.AntsLog;

import java.util.List;

public class LivePGCAnchormanGridAdapter extends BaseAdapter {
	
	private static final String TAG = "LivePGCAnchormanGridAdapter";
	
	private Context context;
	private List<String> avatarUrls;
	
	public LivePGCAnchormanGridAdapter(Context context,List<String> avatarUrls) {
		this.context = context;
		this.avatarUrls = avatarUrls;
	}
	
	@Override
	public int getCount() {
		if(avatarUrls == null){
			return 0;
		}
		AntsLog.d(TAG,"avatarUrls.size():" + avatarUrls.size());
		return avatarUrls.size();
	}

	@Override
	public Object getItem(int position) {
		if(avatarUrls == null)return null;
		AntsLog.d(TAG,"getItem:" + avatarUrls.get(position) + " position: " + position);
		return avatarUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder viewHolder ;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_anchorman_avatar_list, null);
			viewHolder = new AvatarViewHolder((CircularImageView) view.findViewById(R.id.ciAudienceItem));
			// The tag key is a resource id, which View.setTag(int, Object) requires; getTag below
			// must use the same key.
			view.setTag(R.string.app_name,viewHolder);
		} else {
			viewHolder = (AvatarViewHolder) view.getTag(R.string.app_name);
		}
		
		CircularImageView circularImageView = viewHolder.avatarView;
		
		Glide.with(context).asBitmap().load(avatarUrls.get(position))
				.placeholder(R.drawable.ic_user_def)
				.centerCrop().into(circularImageView);
		
		return view;
	}
	
	/**
	 * Only swaps the reference; the grid shows the new list after the adapter is next queried, for
	 * example after notifyDataSetChanged.
	 */
	public void setAvatarUrls(List<String> avatarUrls){
		this.avatarUrls = avatarUrls;
	}
	
    private class AvatarViewHolder {
        protected CircularImageView avatarView;
		
        public AvatarViewHolder(CircularImageView avatarView) {
            this.avatarView = avatarView;
        }
    }

}
