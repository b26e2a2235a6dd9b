package adapter;

import java.util.List;

import util.BuyApp;

/**
 * The licence options list: menu items whose taps go to the host.
 */
public class BuyOptionsAdapter extends MainMenuAdapter {

    public BuyOptionsAdapter(List<BuyApp.BuyAppData> options, OnMainMenuItemClickListener listener) {
        super(null, options, listener);
    }
}
