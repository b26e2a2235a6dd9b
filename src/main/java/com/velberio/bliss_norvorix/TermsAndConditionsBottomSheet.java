/*
 * A bottom-sheet dialog showing terms and conditions with accept, reject and close buttons. The
 * sheet opens fully expanded and cannot be dragged. Each button reports its choice to an optional
 * listener, sets a flag and dismisses. onDismiss reads that flag to report a rejection when the
 * sheet closes any other way, then clears it. The listener must be set through SetTcListener
 * before the user acts. If it is not set, every callback is skipped but the sheet still closes.
 */
package com.velberio.bliss_norvorix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

public class TermsAndConditionsBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "TermsAndConditionsBottomSheet";

    /**
     * This may stay null, which is why every call on it is guarded.
     */
    private TermsAndConditionsListener TcListener;
    /**
     * Set by every button and cleared in onDismiss, so onDismiss can tell a button dismissal from
     * a back press or an outside tap.
     */
    private boolean IsAcceptedOrRejected = false;

    /**
     * Interface for Terms and Conditions actions
     */
    public interface TermsAndConditionsListener {
        void OnTermsAccepted();
        void OnTermsRejected();
    }

    public void SetTcListener(TermsAndConditionsListener listener) {
        this.TcListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        
        // The sheet's container view only exists once the dialog is shown, so the behavior is set
        // up in the show listener. If the view is not found, the default behavior stays.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface)
                    .findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // Drag is turned off so the sheet cannot be swiped away, and it is forced to the
                // expanded state so the whole content is visible at once.
                behavior.setDraggable(false);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ImageButton closeButton = view.findViewById(R.id.closeButton);
        MaterialButton acceptButton = view.findViewById(R.id.acceptButton);
        MaterialButton rejectButton = view.findViewById(R.id.rejectButton);

        // Close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TcListener != null) {
                    // Closing through this button reports a rejection, the same as the reject
                    // button.
                    TcListener.OnTermsRejected();
                }
                // The flag is set before dismiss, so onDismiss does not send a second rejection on
                // top of the one just sent.
                IsAcceptedOrRejected = true;
                dismiss();
            }
        });

        // Accept button
        acceptButton.setOnClickListener(view1 -> {
            if (TcListener != null) {
                TcListener.OnTermsAccepted();
            }
            IsAcceptedOrRejected = true;
            dismiss();
        });

        // Reject button
        rejectButton.setOnClickListener(view1 -> {
            if (TcListener != null) {
                TcListener.OnTermsRejected();
            }
            IsAcceptedOrRejected = true;
            dismiss();
        });
    }

    /**
     * Factory method to create new instance
     */
    public static TermsAndConditionsBottomSheet newInstance() {
        // This returns a new sheet with no listener attached.
        return new TermsAndConditionsBottomSheet();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // If dismissed without accepting/rejecting, treat as rejection
        if (!IsAcceptedOrRejected && TcListener != null) {
            TcListener.OnTermsRejected();
        }
        // The flag is cleared after each dismissal, so a reused instance again treats a later back
        // press or outside tap as a rejection.
        IsAcceptedOrRejected = false;
    }
}
