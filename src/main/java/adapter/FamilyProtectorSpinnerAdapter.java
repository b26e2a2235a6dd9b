/*
 * Adapts a label array to a Spinner, drawing both the closed spinner and its drop-down rows from
 * the same item_family_spinner layout. Each row takes its icon from IconAt, which returns the one
 * shared icon here and which a subclass can override to give each row its own.
 */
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
 * A spinner of names (families, members, plan types), all with the same icon, or none;
 * CustomSpinnerAdapter gives each its own.
 */
public class FamilyProtectorSpinnerAdapter extends ArrayAdapter<String> {

    private final int Icon;

    public FamilyProtectorSpinnerAdapter(Context context, String[] labels, int icon) {
        super(context, R.layout.item_family_spinner, labels);
        Icon = icon;
    }

    public FamilyProtectorSpinnerAdapter(Context context, String[] labels) {
        // An icon of 0 means no icon: getView then hides the ImageView instead of setting an
        // image.
        this(context, labels, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // convertView is reused when given, so a recycled row may still carry another row's icon
        // state. The visibility and image are therefore set again on every call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_family_spinner, parent, false);
        ((TextView) row.findViewById(R.id.SpinnerText)).setText(getItem(position));
        ImageView icon = row.findViewById(R.id.SpinnerIcon);
        int image = IconAt(position);
        icon.setVisibility(image == 0 ? View.GONE : View.VISIBLE);
        if (image != 0)
            icon.setImageResource(image);
        return row;
    }

    /** The icon beside the label at position; 0 for none. */
    protected int IconAt(int position) {
        return Icon;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows are built by getView, so they look the same as the closed spinner.
        return getView(position, convertView, parent);
    }
}
