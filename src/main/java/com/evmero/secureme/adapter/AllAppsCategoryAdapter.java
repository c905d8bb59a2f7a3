/*
 * A RecyclerView adapter that shows category names, each with a checkbox, and keeps the ticked
 * names in the public set checkLists. A tap on a row's checkbox goes through ViewHolder.onClick to
 * the ItemClickListener set at bind time, which adds or removes that row's name. Binding re-ticks
 * any row whose name is in the set. getFilter narrows the shown list by case-insensitive substring
 * match against the full list, then swaps it in and redraws.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.listener.AllAppsListener;
import com.evmero.secureme.listener.ItemClickListener;
import com.evmero.secureme.model.AppCategoryModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AllAppsCategoryAdapter extends RecyclerView.Adapter<AllAppsCategoryAdapter.ViewHolder> implements Filterable {

    private Context context;
    private List<String> appCategoryModelList = new ArrayList<>();
    /**
     * Points at the list passed to the constructor and is never reassigned, so every query is
     * matched against all names, whatever the current filter shows.
     */
    private List<String> mArrayList;
    private List<AppCategoryModel> listOfAllApps = new ArrayList<>();
    private String category;
    private List<String> selectedCategoryList;
    private AllAppsListener allAppsListener;
    /**
     * Holds names rather than positions, so a tick stays tied to its category after filtering
     * reorders rows; being a set, a repeated tick adds nothing.
     */
    public HashSet<String> checkLists = new HashSet<>();

    public HashSet<String> storeLists=new HashSet<>();
    public AllAppsCategoryAdapter(Context context, List<String> appCategoryModelList, AllAppsListener allAppsListener, List<AppCategoryModel> listOfAllApps, List<String> selectedCategoryList) {
        this.context = context;
        this.allAppsListener = allAppsListener;
        this.appCategoryModelList = appCategoryModelList;
        this.listOfAllApps = listOfAllApps;
        this.mArrayList = appCategoryModelList;
        this.selectedCategoryList = selectedCategoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.allappscategory_recycler_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads from the current, possibly filtered, list, so position indexes the rows as shown.
        holder.appsCategory.setText(this.appCategoryModelList.get(position));
        holder.checkBox.setTag(this.appCategoryModelList.get(position));

        // A new listener is attached on each bind and captures this bind's position, which it uses
        // to look up the name to add or remove.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {

                    checkLists.add(appCategoryModelList.get(position));

                } else if (!checkBox.isChecked()) {
                    checkLists.remove(appCategoryModelList.get(position));
                }
                Log.e("~~~~List~~~~~~~~",": "+selectedCategoryList.size());
            }
        });

        if (checkLists != null) {
            Log.e("selectedCategoryList", "~~~" + selectedCategoryList.toString());
            // Detaching any change listener first keeps the setChecked calls below from firing
            // one.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Linear scan of the ticked names; e.g. with {Games, Tools} ticked, the Tools row is
            // checked and a Social row is left as inflated.
            for (String selectedCategory : checkLists) {
                Log.e("selectedCategory", "~~~" + selectedCategory);
                Log.e("position", "~~~ " + appCategoryModelList.get(position));
                // A row is checked when a stored entry equals its name.
                if (selectedCategory.equals(appCategoryModelList.get(position))) {
                    Log.e("selectedCategoryTrue", "~~~" + selectedCategory);
                    holder.checkBox.setChecked(true);
                }
            }
        }
        else {
            Log.e("categoryFalse", "~~~" + category);
            holder.checkBox.setChecked(false);
            checkLists.remove(category);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView appsCategory;
        private CheckBox checkBox;
        private ItemClickListener itemClickListener;

        public ViewHolder(View v) {
            super(v);
            appsCategory = v.findViewById(R.id.appsCategory);
            checkBox = v.findViewById(R.id.check_box);
            checkBox.setOnClickListener(this);
            // Keeping holders out of the recycled pool means each bound row starts with the
            // layout's own checkbox state, which matters because the matching loop above only ever
            // sets boxes to checked.
            setIsRecyclable(false);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // The position passed here is ignored by the listener set at bind time, which uses the
            // position it captured.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return (null != appCategoryModelList ? appCategoryModelList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<String> resultList;
                // An empty query returns the full list itself; e.g. with [Games, Social, Tools],
                // "O" keeps Social and Tools, and "" keeps all three.
                if (charString.isEmpty()) {
                    resultList = mArrayList;
                } else {
                    List<String> filteredList = new ArrayList<>();
                    for (String data : mArrayList) {
                        if (data.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // When the query is empty this is the constructor's list, so the cast needs that
                // list to be an ArrayList.
                appCategoryModelList = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
