/*
 * Shows the pattern theme images and lets the user mark at most one of them. The chosen item's
 * adapter position is stored as a decimal string inside a string set under the "Themes" key of the
 * "Preference" shared preferences. Each bind reads that set to decide whether a row shows its
 * check mark. A tap rewrites the set and then rebinds every row, so only the stored position stays
 * marked. PinThemeAdapter reads and writes the same file and key, so both adapters share one
 * stored selection.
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
import com.evmero.secureme.model.PatternThemesDataModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PatternThemeAdapter extends RecyclerView.Adapter<PatternThemeAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero and the click handler does nothing.
     */
    private List<PatternThemesDataModel> patternThemesDataModels;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is created in the constructor and reused for every write, and each write is
     * committed with apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Scratch set reused for each write: it is cleared, then holds zero or one position string
     * before being handed to putStringSet.
     */
    private Set<String> themeSelection = new HashSet<>();
    /**
     * Holds the last set read back from preferences; it is reassigned on each bind and click and
     * is null while nothing has been stored.
     */
    private Set<String> selectedTheme = new HashSet<>();

    public PatternThemeAdapter(Context context, List<PatternThemesDataModel> patternThemesData) {
        this.context = context;
        this.patternThemesDataModels = patternThemesData;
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
        PatternThemesDataModel patternThemesDataModel = patternThemesDataModels.get(position);
        holder.imageView.setImageResource(patternThemesDataModel.imageId);

        // Read on every bind, so a tap's write shows once notifyDataSetChanged rebinds the rows.
        // When no set is stored, the check mark's visibility is not touched here.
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
                if (patternThemesDataModels != null) {
                    // Reread at click time rather than reusing the bind-time value, because
                    // another row may have been tapped since. apply updates the in-memory
                    // preferences at once, so this read sees the latest choice.
                    selectedTheme = sharedPreferences.getStringSet("Themes", null);
                    if (selectedTheme != null) {
                        // Tapping an unmarked row replaces the stored set with just this position,
                        // while tapping the marked row stores an empty set, clearing the
                        // selection. Example: with {"2"} stored, tapping row 4 gives {"4"}, and
                        // tapping row 2 again gives {}.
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
                    // Rebinds all rows, because the previously marked row also needs its check
                    // mark hidden.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return patternThemesDataModels == null ? 0 : patternThemesDataModels.size();
    }

    /**
     * Looks up the tappable card, the theme image and the check mark overlay once from the
     * inflated row.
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
