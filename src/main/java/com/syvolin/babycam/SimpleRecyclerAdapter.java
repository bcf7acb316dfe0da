/*
 * Base RecyclerView adapter for one item layout. Subclasses supply buildViewHolder and the
 * two-argument bindView. Row creation inflates layoutResource, and binding attaches a click
 * handler before delegating to bindView. The adapter keeps the list it was given rather than a
 * copy, so the caller and the adapter share it. Every add, remove or replace edits that list and
 * then calls notifyDataSetChanged, which rebinds all rows.
 */
package com.syvolin.babycam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract  class SimpleRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "SimpleRecyclerAdapter";
    private List<T> data;
    private int layoutResource;
    private LayoutInflater layoutInflater;
    protected Context context;
    private OnItemClickListener listener=null;
    protected SimpleRecyclerAdapter(Context context, List<T> data, @LayoutRes int layoutResource) {
        this.data = data;
        this.layoutResource = layoutResource;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A position at or past the end gives null. A negative position is still passed to List.get
     * and throws IndexOutOfBoundsException.
     */
    public T getData(int position) {
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }
    /**
     * indexOf compares with equals and gives the first match. A null item returns -1 without
     * searching.
     */
    public int getDataIndex(T item) {
        if (item != null) {
            return data.indexOf(item);
        }
        return -1;
    }

    /**
     * The old list is cleared before being replaced, unless it is the list set again, so a caller
     * still holding another old list will find it empty.
     */
    public void setData(List<T> data) {
        if (this.data != null && this.data != data) {
            this.data.clear();
            this.data = null;
        }
        this.data = data;
        notifyDataSetChanged();
    }
    public void addData(T t) {
        data.add(t);
        notifyDataSetChanged();
    }
    public void addData(T t, int position) {
        data.add(position, t);
        notifyDataSetChanged();
    }

    public void removeData(T t) {
        data.remove(t);
        notifyDataSetChanged();
    }

    /**
     * Positions past the end are ignored. A negative one still reaches List.remove and throws.
     */
    public void removeData(int position) {
        if (position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list shows zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, final int position) {
        // The handler captures the position at bind time. This stays correct because every change
        // goes through notifyDataSetChanged. The listener is read when the click happens, so a
        // listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "item is onClick: "+position);
                if (listener!=null){
                    listener.onItemClick(position);
                }
            }
        });
        bindView(holder, data.get(position), position);
    }
    /**
     * The default implementation drops the position. Override this overload when the row needs it.
     */
    public void bindView(@NonNull VH holder, final T data,final int position) {
        bindView(holder, data);
    }
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout_ sizes on the item root are not applied
        // against the RecyclerView.
        return buildViewHolder(layoutInflater.inflate(layoutResource, null));
    }

    public abstract void bindView(@NonNull VH holder, final T data);

    public abstract VH buildViewHolder(@NonNull View view);

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<T> getData() {
        return data;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
