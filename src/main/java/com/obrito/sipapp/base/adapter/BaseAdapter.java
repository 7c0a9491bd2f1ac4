/*
 * Every row inflates the same layout, and subclasses fill rows in onBind. onCreateViewHolder
 * inflates layoutId into a BaseHolder, and onBindViewHolder hands that holder the item at its
 * position. getItemCount reports 0 for a null list, so nothing is bound until setDataSet supplies
 * a list and the caller notifies the change.
 */
package com.obrito.sipapp.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over one item layout and a list that may be null (no rows then).
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context context;
    private final int layoutId;
    private List<T> dataSet;

    public BaseAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseAdapter(Context context, int layoutId, List<T> dataSet) {
        this.context = context;
        this.layoutId = layoutId;
        this.dataSet = dataSet;
    }

    /**
     * Replaces the list; the caller notifies the change.
     */
    public void setDataSet(List<T> dataSet) {
        this.dataSet = dataSet;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // Only reached for positions below getItemCount, so a null list never gets here.
        onBind(holder, dataSet.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataSet == null ? 0 : dataSet.size();
    }

    protected abstract void onBind(BaseHolder holder, T item, int position);
}
