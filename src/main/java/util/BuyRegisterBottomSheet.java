/*
 * The listener is taken from the context the fragment attaches to. Each button dismisses the sheet
 * and then, if a listener exists, calls it. A host that does not implement BuyRegisterListener
 * therefore gets a sheet whose buttons only close it. getTheme supplies the bottom-sheet style for
 * every showing.
 */
package util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velberio.bliss_norvorix.R;

/**
 * The sheet an app that is not registered gets for a plan: buy a licence or register. The host
 * activity answers the two buttons (BuyRegisterListener).
 */
public class BuyRegisterBottomSheet extends BottomSheetDialogFragment {

    public interface BuyRegisterListener {
        void OnBuyClicked();
        void OnRegisterClicked();
    }

    private BuyRegisterListener Listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, Listener stays null.
        if (context instanceof BuyRegisterListener) {
            Listener = (BuyRegisterListener) context;
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_register_sheet, container, false);
        view.findViewById(R.id.buyButton).setOnClickListener(v -> {
            // In both buttons the sheet is dismissed before the callback, and the null check lets
            // the button still close the sheet without a listener.
            dismiss();
            if (Listener != null) Listener.OnBuyClicked();
        });
        view.findViewById(R.id.registerButton).setOnClickListener(v -> {
            dismiss();
            if (Listener != null) Listener.OnRegisterClicked();
        });
        return view;
    }
}
