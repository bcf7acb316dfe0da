/*
 * Generic RecyclerView adapter backed by a caller-supplied list: subclasses build holders from the
 * one inflated layout and fill them in bindView, while this class handles inflation, item clicks
 * and list edits. Every mutating method changes the list and then calls notifyDataSetChanged, so
 * all rows are rebound. Clicks are forwarded to one optional listener with the row's position.
 */
package com.syvolin.yiplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SimpleRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "SimpleRecyclerAdapter";
    private List<T> data;
    private int layoutResource;
    protected  Context context;
    private LayoutInflater layoutInflater;
    private OnItemClickListener listener = null;
    protected SimpleRecyclerAdapter(Context context, List<T> data, @LayoutRes int layoutResource) {
        this.data = data;
        this.layoutResource = layoutResource;
        this.layoutInflater = LayoutInflater.from(context);
        this.context=context;
    }

    public void addData(T entiy) {
        this.data.add(entiy);
        notifyDataSetChanged();
    }

    public void addData(T entiy, int position) {
        this.data.add(position, entiy);
        notifyDataSetChanged();
    }

    public abstract  void bindView(VH holder, T item);


    /**
     * Subclasses override this overload when they need the position; by default it drops it and
     * calls the two-argument form.
     */
    public void bindView(VH vh, T item, int pos) {
        this.bindView(vh, item);
    }

    public abstract   VH buildViewHolder(View itemView);

    /**
     * Returns null for a position at or past the end; a negative position still reaches List.get.
     */
    public T getData(int pos) {
        if (pos >= this.data.size()) {
            return null;
        } else {
            T data = this.data.get(pos);
            return  data;
        }
    }

    public List<T> getData() {
        return this.data;
    }

    public int getDataIndex(T entity) {
        // Uses equals via indexOf; -1 for null or not found.
        return entity != null ? this.data.indexOf(entity) : -1;
    }

    public int getItemCount() {
        // A null list counts as zero items.
        return this.data == null ? 0 : this.data.size();
    }

    public OnItemClickListener getListener() {
        return this.listener;
    }

    public void onBindViewHolder(final VH vh, final int position) {
        // The listener is read at click time, so setting it later affects rows already bound; the
        // position is fixed when the row is bound.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("SimpleRecyclerAdapter", "item is onClick: " + position);
                if (listener != null) {
                    listener.onItemClick(position);
                }

            }
        });
        this.bindView(vh, this.data.get(position), position);
    }

    public  VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(this.layoutResource, parent, false);
        return  this.buildViewHolder(view);
    }




    /**
     * Positions at or past the end are ignored without notifying.
     */
    public void removeData(int pos) {
        if (pos >= this.data.size()) {
        } else {
            this.data.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void removeData(T entiy) {
        // Removes only the first equal element and notifies even when nothing was removed.
        this.data.remove(entiy);
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        // The previous list is cleared before being replaced, so a caller still holding it sees it
        // emptied; passing the same list skips clearing.
        if (this.data != null && this.data != data) {
            this.data.clear();
            this.data = null;
        }

        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Passing null stops click forwarding.
     */
    public void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
