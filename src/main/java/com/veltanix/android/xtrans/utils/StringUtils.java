package com.veltanix.android.xtrans.utils;

import android.util.Patterns;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    /**
     * A whole-rupiah amount with '.' grouping, e.g. "150000" gives "Rp 150.000". Text that is not a
     * number is shown after the prefix as it is.
     */
    public static String toRupiahFormat(String amount) {
        try {
            return toRupiahFormat(Long.parseLong(amount.trim()));
        } catch (NumberFormatException e) {
            return "Rp " + amount;
        }
    }

    public static String toRupiahFormat(int amount) {
        return toRupiahFormat((long) amount);
    }

    private static String toRupiahFormat(long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return "Rp " + new DecimalFormat("#,##0", symbols).format(amount);
    }

    /**
     * True when the field holds more than blanks.
     */
    public static boolean validateText(EditText editText) {
        return !editText.getText().toString().trim().isEmpty();
    }

    public static boolean validateEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches();
    }
}
