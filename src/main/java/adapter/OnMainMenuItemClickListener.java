package adapter;

import util.MenuData;

/**
 * Receives the item tapped in a menu grid.
 */
public interface OnMainMenuItemClickListener {
    void OnItemClicked(MenuData.Data data);
}
