/*
 * Splits an app list into pages for the group-naming screen: each item is a page whose nested
 * four-column grid shows one sublist through EnterGroupNameInnerAppsAdapter.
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

import java.util.List;

public class EnterGroupNameScreenAppsAdapter extends RecyclerView.Adapter<EnterGroupNameScreenAppsAdapter.PageViewHolder> {
    private List<List<String>> pages;
    private Context context;


    public EnterGroupNameScreenAppsAdapter(List<List<String>> pages, Context context) {
        this.pages = pages;
        this.context = context;
    }


    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_layout, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // A new inner adapter is set on every bind, so a recycled page view shows the sublist for
        // its current position instead of the one it showed before.
        EnterGroupNameInnerAppsAdapter appsAdapter = new EnterGroupNameInnerAppsAdapter(pages.get(position), context);
        holder.recyclerView.setAdapter(appsAdapter);
        // With four columns, a page of 9 apps fills rows of 4, 4 and 1.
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
