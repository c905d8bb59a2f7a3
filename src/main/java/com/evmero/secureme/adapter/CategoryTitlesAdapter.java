/*
 * Displays each title string as a row whose cancel icon deletes that title in place. The field
 * keeps the caller's list itself, not a copy, so each removal here also shortens the caller's
 * list, and the listener gets that same list back. A null list shows no rows.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.listener.CancelCategoryListener;

import java.util.List;

/**
 * Chips of the chosen app categories, each with a cancel icon. Cancelling removes the title from
 * the caller's own list and hands that list to the listener, which reloads the apps.
 */
public class CategoryTitlesAdapter extends RecyclerView.Adapter<CategoryTitlesAdapter.ViewHolder> {

    private final Context context;
    private final List<String> categoryTitlesList;
    private final CancelCategoryListener cancelCategoryListener;

    public CategoryTitlesAdapter(Context context, List<String> categoryTitlesList, CancelCategoryListener cancelCategoryListener) {
        this.context = context;
        this.categoryTitlesList = categoryTitlesList;
        this.cancelCategoryListener = cancelCategoryListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_category_titles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.categoryNameTxt.setText(categoryTitlesList.get(position));
        holder.cancelCategoryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed to onBindViewHolder goes stale after earlier removals, so
                // the current one is read at tap time. With titles [A, B, C], cancelling A moves
                // B's row from 1 to 0; removing at 1 would then drop C.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION comes back while the row is leaving the list, for example on a
                // second tap during the removal, and such a tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                categoryTitlesList.remove(adapterPosition);
                // This is called after the remove so that the item count already matches; the
                // later rows shift up by one.
                notifyItemRemoved(adapterPosition);
                // The listener sees the list without the cancelled title, and it is empty once the
                // last title is cancelled.
                cancelCategoryListener.cancelCategoryListener(categoryTitlesList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // onBindViewHolder is never reached for a null list, because the count is zero.
        return categoryTitlesList == null ? 0 : categoryTitlesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryNameTxt;
        private final ImageView cancelCategoryImg;

        ViewHolder(View itemView) {
            super(itemView);
            categoryNameTxt = itemView.findViewById(R.id.categoryNameTxt);
            cancelCategoryImg = itemView.findViewById(R.id.cancelCategoryImg);
        }
    }
}
