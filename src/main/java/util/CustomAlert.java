/*
 * Builds and shows modal dialogs and short toasts on a given Context. Both dialogs are
 * non-cancelable, so only a button press closes them. In the withdrawal dialog, Ok opens the
 * Withdrawal_planlist activity from the same Context instead of closing.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.velberio.bliss_norvorix.Withdrawal_planlist;

public class CustomAlert {

    /**
     * Shows msg with a single Ok button. setCancelable(false) means back or an outside tap will
     * not dismiss it; only Ok, which cancels the dialog, does.
     */
    public static void getAlert(String msg, Context ct) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ct);
        builder.setTitle("BLISS TAB PLUS");
        builder.setMessage(msg).setCancelable(false)

                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showToast(String msg, Context ct) {
        Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * ct is final so the anonymous Ok listener can capture it and use it to start
     * Withdrawal_planlist when pressed. Cancel only closes the dialog.
     */
    public static void getWithdrawAlert(final Context ct) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ct);
        builder.setTitle("BLISS TAB PLUS");
        builder.setMessage("This product is withdrawal, Please go to Withdrawal plan list...").setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ct, Withdrawal_planlist.class);
                        ct.startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
