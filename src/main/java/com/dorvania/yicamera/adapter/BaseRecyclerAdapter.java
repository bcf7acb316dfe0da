package com.dorvania.yicamera.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows all come from one layout: the subclass fills each row in
 * {@link #onBindViewData} through the views that {@link AntsViewHolder} finds by id, and says how
 * many rows there are in getItemCount. A tap or long tap on a row goes to the listeners set here.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** Told of a long tap on a row. */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final int layoutId;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** For adapters that make their rows themselves, overriding onCreateViewHolder. */
    public BaseRecyclerAdapter() {
        this(0);
    }

    public abstract void onBindViewData(AntsViewHolder holder, int position);

    /** The data shown in a row, for adapters that keep one per row; null where there is none. */
    public Object getItemData(int position) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AntsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemLongClickListener.onItemLongClick(v, pos);
                    return true;
                }
                return false;
            }
        });
        if (holder instanceof AntsViewHolder) {
            onBindViewData((AntsViewHolder) holder, position);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    /** A row, which finds its views by id once and keeps them. */
    public static class AntsViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public AntsViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public TextView getTextView(int id) {
            return (TextView) getView(id);
        }

        public ImageView getImageView(int id) {
            return (ImageView) getView(id);
        }

        public ProgressBar getProgressBar(int id) {
            return (ProgressBar) getView(id);
        }

        public Button getButton(int id) {
            return (Button) getView(id);
        }

        public EditText getEditText(int id) {
            return (EditText) getView(id);
        }
    }
}
