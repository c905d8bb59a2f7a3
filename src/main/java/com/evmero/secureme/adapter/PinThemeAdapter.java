/*
 * Shows the PIN theme images in the shared theme row layout and lets the user mark at most one of
 * them. The chosen position is kept as a decimal string in a string set under the "Themes" key of
 * the "Preference" shared preferences. Binding uses that set to show or hide each row's check
 * mark, and a tap rewrites it and rebinds all rows. PatternThemeAdapter uses the same file and
 * key, so a choice made in one adapter is what the other reads.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.model.PinThemesDataModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PinThemeAdapter extends RecyclerView.Adapter<PinThemeAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero and taps are ignored.
     */
    private List<PinThemesDataModel> pinThemesDataModels;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Single editor created in the constructor and reused for all writes, each committed with
     * apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Reused buffer for writes, cleared each time so it holds at most one position string.
     */
    private Set<String> themeSelection = new HashSet<>();
    /**
     * Last set read from preferences; it is overwritten on each bind and click and is null when
     * nothing has been saved.
     */
    private Set<String> selectedTheme = new HashSet<>();

    public PinThemeAdapter(Context context, List<PinThemesDataModel> pinThemesData) {
        this.context = context;
        this.pinThemesDataModels = pinThemesData;
        this.sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_pin_themes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PinThemesDataModel pinThemesDataModel = pinThemesDataModels.get(position);
        holder.imageView.setImageResource(pinThemesDataModel.imageId);

        // Read fresh on each bind so a selection written by a tap appears after the rebind. If no
        // set exists, the check mark's visibility is left as it was.
        selectedTheme = sharedPreferences.getStringSet("Themes", null);
        if (selectedTheme != null) {
            if (selectedTheme.contains(String.valueOf(position))) {
                holder.checkBoxImageView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxImageView.setVisibility(View.GONE);
            }
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinThemesDataModels != null) {
                    // Read again at tap time, since another row may have changed the selection
                    // after this row was bound; apply has already updated the in-memory values.
                    selectedTheme = sharedPreferences.getStringSet("Themes", null);
                    if (selectedTheme != null) {
                        // Tapping a row that is not selected makes it the only selection; tapping
                        // the selected row saves an empty set. Example: stored {"1"}, tapping row
                        // 3 stores {"3"}, and tapping row 1 stores {}.
                        if (!selectedTheme.contains(String.valueOf(position))) {
                            themeSelection.clear();
                            themeSelection.add(String.valueOf(position));
                            editor.putStringSet("Themes", themeSelection);
                            editor.apply();
                            Toast.makeText(context, "Theme Applied", Toast.LENGTH_LONG).show();
                        } else {
                            themeSelection.clear();
                            editor.putStringSet("Themes", themeSelection);
                            editor.apply();
                        }
                    } else {
                        themeSelection.clear();
                        themeSelection.add(String.valueOf(position));
                        editor.putStringSet("Themes", themeSelection);
                        editor.apply();
                        Toast.makeText(context, "Theme Applied", Toast.LENGTH_LONG).show();
                    }
                    // Every row is rebound so the old selection's check mark disappears too.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pinThemesDataModels == null ? 0 : pinThemesDataModels.size();
    }

    /**
     * Finds the card that takes taps, the theme image and the check mark overlay once per inflated
     * row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CardView layout;
        private ImageView imageView;
        private ImageView checkBoxImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.theme);
            checkBoxImageView = itemView.findViewById(R.id.check_box);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
