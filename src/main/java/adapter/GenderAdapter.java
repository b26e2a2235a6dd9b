/*
 * Adapts two parallel arrays, gender labels and icon resources, to a drop-down field; each row is
 * an item_gender view with a text and an icon. Its filter always returns every gender, so text
 * typed into the field never narrows the choices.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velberio.bliss_norvorix.R;

/**
 * Gender choices with an icon each, for a drop-down field.
 */
public class GenderAdapter extends ArrayAdapter<String> {

    private final String[] Genders;
    /**
     * Must be at least as long as genders, because getView reads Icons[position] for each label; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private final int[] Icons;

    public GenderAdapter(Context context, String[] genders, int[] icons) {
        super(context, R.layout.item_gender, genders);
        Genders = genders;
        Icons = icons;
    }

    /** The drop-down offers every gender whatever the field shows, so no filtering. */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults all = new FilterResults();
                all.values = Genders;
                all.count = Genders.length;
                return all;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws the views and does not replace the adapter's items, so the list
                // shown is always the array given to the constructor.
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_gender, parent, false);
        ((TextView) row.findViewById(R.id.genderText)).setText(getItem(position));
        ((ImageView) row.findViewById(R.id.genderIcon)).setImageResource(Icons[position]);
        return row;
    }
}
