/*
 * Binds a list of avatar image URLs to a RecyclerView, one circular image per row. The view holder
 * caches the image view when the row is created, and each bind loads the URL at that position with
 * Glide, showing a default user drawable until the image arrives.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.view.CircularImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class AudienceListAdapter extends RecyclerView.Adapter<AudienceListAdapter.ViewHolder> {

    private Context context;

    public List<String> avatarUrls;

    public AudienceListAdapter(Context context, List<String> avatarUrls) {
        this.context = context;
        this.avatarUrls = avatarUrls;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if(avatarUrls != null){
            return avatarUrls.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CircularImageView circularImageView = holder.ciAvatar;

        // dontAnimate skips Glide's fade, so a recycled row switches straight from the placeholder
        // to the image.
        Glide.with(context).load(avatarUrls.get(position))
                .placeholder(R.drawable.ic_user_def)
                .dontAnimate().into(circularImageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_audience_avatar_list, parent, false);
        ViewHolder holder = new ViewHolder(convertView);

        // Looked up once here so binding does not repeat findViewById for every position.
        holder.ciAvatar = convertView.findViewById(R.id.ciAudienceItem);

        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView ciAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
