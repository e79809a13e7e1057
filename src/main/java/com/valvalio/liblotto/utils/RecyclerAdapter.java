/*
 * Adapter over an in-memory GameData list that callers change directly through getArrayList and
 * then notify. View holders come from a GetViewHolder factory, and each must be a
 * RecyclerItemViewHolder, because binding casts to that type and hands it its item.
 */
package com.valvalio.liblotto.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<GameData> items = new ArrayList<GameData>();
    private final GetViewHolder viewHolderFactory;

    public RecyclerAdapter(GetViewHolder viewHolderFactory) {
        this.viewHolderFactory = viewHolderFactory;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecyclerItemViewHolder) holder).setItem(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.getViewHolder(parent);
    }

    /**
     * Returns the live list; changes show only after a notify call.
     */
    public List<GameData> getArrayList(){
        return items;
    }

    public interface GetViewHolder {
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent);
    }
}
