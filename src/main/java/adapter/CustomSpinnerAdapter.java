package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velberio.bliss_norvorix.R;

/**
 * A spinner of labels, each with its own icon (icons[i] beside labels[i]).
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private final int[] Icons;

    public CustomSpinnerAdapter(Context context, int[] icons, String[] labels) {
        super(context, R.layout.item_family_spinner, labels);
        Icons = icons;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_family_spinner, parent, false);
        ((TextView) row.findViewById(R.id.SpinnerText)).setText(getItem(position));
        ImageView icon = row.findViewById(R.id.SpinnerIcon);
        icon.setImageResource(Icons[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
