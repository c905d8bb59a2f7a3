/*
 * Splits a long app list into pages: each item is a page holding a nested four-column grid, built
 * by DetailScreenInnerAppsAdapter from one sublist of pages. A select-all request goes to the
 * inner adapter of the page bound most recently, and that adapter works on selection state kept in
 * preferences.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.listener.SelectAllListener;

import java.util.List;

public class DetailScreenAppsAdapter extends RecyclerView.Adapter<DetailScreenAppsAdapter.PageViewHolder> {
    private List<List<String>> pages;
    private Context context;
    private final String categoryName;
    /**
     * Replaced on every page bind, so it holds the adapter of the page bound last; it is null
     * until any page is bound.
     */
    private DetailScreenInnerAppsAdapter appsAdapter;

    private SelectAllListener selectAllListener;

    public DetailScreenAppsAdapter(List<List<String>> pages, String categoryName, Context context, SelectAllListener selectAllListener) {
        this.pages = pages;
        this.context = context;
        this.categoryName = categoryName;
        this.selectAllListener = selectAllListener;
    }



    /**
     * Does nothing before any page is bound. Otherwise the inner adapter toggles the stored
     * selection, and every page is rebound so each grid builds a fresh adapter from the stored
     * set.
     */
    public void selectAll() {
        if (appsAdapter != null) {
            appsAdapter.selectAll();
            notifyDataSetChanged();
        }
    }


    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_layout, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {

        appsAdapter = new DetailScreenInnerAppsAdapter(pages.get(position), categoryName, context, selectAllListener);
        holder.recyclerView.setAdapter(appsAdapter);
        // With four columns, a page of 10 apps lays out as rows of 4, 4 and 2.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(holder.recyclerView.getContext(), 4));

    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
