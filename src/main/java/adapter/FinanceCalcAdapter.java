package adapter;

import android.content.Context;

import java.util.List;

import util.FinanceCalcee;

/**
 * The finance calculators grid: menu items whose taps go to the host.
 */
public class FinanceCalcAdapter extends MainMenuAdapter {

    public FinanceCalcAdapter(Context context, List<FinanceCalcee.FinanceData> calculators, OnMainMenuItemClickListener listener) {
        super(context, calculators, listener);
    }
}
