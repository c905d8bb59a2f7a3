/*
 * Pages a grid of apps. Each outer item is one page that holds its own RecyclerView. Binding a
 * page gives that RecyclerView a new GroupPermissionsInnerAppsAdapter for the page's package
 * names, laid out in a four-column grid.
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

public class GroupPermissionsAdapter extends RecyclerView.Adapter<GroupPermissionsAdapter.PageViewHolder> {

    /**
     * Outer index is the page; each inner list holds the package names shown on that page.
     */
    private List<List<String>> pages;
    private Context context;

    public GroupPermissionsAdapter(List<List<String>> pages, Context context) {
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
        // A new inner adapter and layout manager are made on every bind. A recycled page holder
        // therefore shows the newly bound page's packages, not those of the page it last held.
        GroupPermissionsInnerAppsAdapter adapter = new GroupPermissionsInnerAppsAdapter(pages.get(position),context);
        holder.recyclerView.setAdapter(adapter);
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
