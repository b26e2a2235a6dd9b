package adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import util.MyGridView;

/**
 * util.MyGridView, the grid that grows to show all its rows while its height wraps its content,
 * under the name FamilyProtector uses.
 */
public class GridViewAdapter extends MyGridView {

    public GridViewAdapter(Context context) {
        super(context);
    }

    public GridViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Expanded: all rows shown (height wraps the content); else it fills its parent and scrolls. */
    public void setExpanded(boolean expanded) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }
}
