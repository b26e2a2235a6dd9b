package adapter;

import android.content.Context;

/**
 * A spinner of labels, each with its own icon (icons[i] beside labels[i]).
 */
public class CustomSpinnerAdapter extends FamilyProtectorSpinnerAdapter {

    private final int[] Icons;

    public CustomSpinnerAdapter(Context context, int[] icons, String[] labels) {
        super(context, labels);
        Icons = icons;
    }

    @Override
    protected int IconAt(int position) {
        return Icons[position];
    }
}
