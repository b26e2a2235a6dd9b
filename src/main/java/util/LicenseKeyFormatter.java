package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Keeps a licence key field in the form that keys are issued in: capital letters and digits, at
 * most 25 of them. IsValidLicenseKey tells whether a key has that form and this app's prefix.
 */
public class LicenseKeyFormatter implements TextWatcher {

    private static final int KEY_LENGTH = 25;

    private final EditText field;
    private boolean formatting;

    public LicenseKeyFormatter(EditText field) {
        this.field = field;
    }

    public static boolean IsValidLicenseKey(String key) {
        return key != null && key.length() == KEY_LENGTH && key.matches("BTABP[A-Z0-9]+");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String key = s.toString().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
        if (key.length() > KEY_LENGTH) {
            key = key.substring(0, KEY_LENGTH);
        }
        if (!key.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), key);
            field.setSelection(s.length());
            formatting = false;
        }
    }
}
