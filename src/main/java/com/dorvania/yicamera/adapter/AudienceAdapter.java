/*
 * Shows one circular avatar per address in imageUrls, in list order. Rows are inflated from
 * item_anchorman_avatar_list. Each bound row starts a Glide load of its address into the holder's
 * CircularImageView, showing the default user icon until the bitmap arrives.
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

/**
 * The avatars of a live show's audience in a row, loaded from their addresses; the owner replaces
 * imageUrls and tells the adapter.
 */
public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.AvatarHolder> {

    private final Context context;
    public List<String> imageUrls;

    public AudienceAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_anchorman_avatar_list, parent, false);
        return new AvatarHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        // The image is loaded as a bitmap and center-cropped, so the circular view gets a filled
        // square. When a recycled row is bound again, its new load replaces the pending one for
        // that view.
        Glide.with(context).asBitmap().load(imageUrls.get(position))
                .placeholder(R.drawable.ic_user_def)
                .centerCrop().into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no avatars, so the adapter can be built before any addresses
        // exist.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final CircularImageView avatarView;

        AvatarHolder(View itemView) {
            super(itemView);
            avatarView = (CircularImageView) itemView.findViewById(R.id.ciAudienceItem);
        }
    }
}
