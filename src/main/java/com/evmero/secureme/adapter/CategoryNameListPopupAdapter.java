package com.evmero.secureme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CloseDialog;
import com.evmero.secureme.model.CategoryData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Group picker of the apps screen: one row per group. Tapping a group adds the selected packages
 * to the apps it already has, saves the list and count, and then calls the screen's
 * CloseDialog.closeDialog (AppsActivity's opens its category picker next).
 */
public class CategoryNameListPopupAdapter extends RecyclerView.Adapter<CategoryNameListPopupAdapter.ViewHolder> {

    private final Context context;
    private final Set<String> selectedAppsSet;
    private final List<CategoryData> categoryList;

    public CategoryNameListPopupAdapter(Context context, Set<String> selectedAppsSet, List<CategoryData> categoryList) {
        this.context = context;
        this.selectedAppsSet = selectedAppsSet;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_category_names_popup_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String categoryName = categoryList.get(position).getCategoryName();
        holder.categoryName.setText(categoryName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAppsToGroup(categoryName);
                if (context instanceof CloseDialog) {
                    ((CloseDialog) context).closeDialog();
                }
            }
        });
    }

    /**
     * The stored list looks like "[com.a, com.b]"; brackets and spaces are stripped, the selection
     * is added, and the union is saved in the same form with its size as the count.
     */
    private void addAppsToGroup(String categoryName) {
        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
        Set<String> groupAppsSet = new HashSet<>();
        String appsColum = categoryDbAccess.getAppsList(categoryName);
        if (appsColum != null) {
            for (String app : appsColum.split(",")) {
                String packageName = app.replace("[", "").replace("]", "").replace(" ", "");
                if (!packageName.isEmpty()) {
                    groupAppsSet.add(packageName);
                }
            }
        }
        groupAppsSet.addAll(selectedAppsSet);
        CategoryData categoryData = new CategoryData();
        categoryData.setCategoryApps(groupAppsSet.toString());
        categoryData.setCategoryAppsCount(groupAppsSet.size());
        // updateAppsCountCol keeps the group's name; updateAppsColum would also write the name.
        categoryDbAccess.updateAppsCountCol(categoryData, categoryName);
        Toast.makeText(context, context.getString(R.string.updateSuccessfully), Toast.LENGTH_LONG).show();
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryName;

        ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }
}
