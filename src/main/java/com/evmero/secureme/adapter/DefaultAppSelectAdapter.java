/*
 * Each outer item is one page holding its own grid RecyclerView. The caller slices the apps into
 * the pages list, and this adapter only maps a page index to its slice. The category name and
 * context pass unchanged to the inner adapter made for each page.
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

/**
 * Pager adapter of the default-app screen: one page per slice of the group's apps, each page a
 * four-column grid in which the group's default app is chosen.
 */
public class DefaultAppSelectAdapter extends RecyclerView.Adapter<DefaultAppSelectAdapter.PageViewHolder> {

    private final List<List<String>> pages;
    private final String categoryName;
    private final Context context;

    public DefaultAppSelectAdapter(List<List<String>> pages, String categoryName, Context context) {
        this.pages = pages;
        this.categoryName = categoryName;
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
        // A fresh inner adapter and layout manager are set on every bind, so a recycled page view
        // shows only its new slice and keeps nothing from the page it showed before.
        DefaultAppSelectInnerAppsAdapter adapter = new DefaultAppSelectInnerAppsAdapter(pages.get(position), categoryName, context);
        // With four columns, a slice of 10 apps takes three rows, the last holding two.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(holder.recyclerView.getContext(), 4));
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // One page per slice; an empty pages list gives no pages.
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
