package com.dalvomex.calculator.discount.exchange.rate;

import android.content.Context;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Manages substitution of ascii symbols with localized forms for display, and back.
 */
public class SymbolMapper {

    /**
     * Ascii key to localized form. toLocal replaces keys with values, and toAscii replaces values
     * with keys.
     */
    private final Map<String, String> symbolMap = new HashMap<String, String>();

    /**
     * Latin digits are used unless localized digits are enabled in the resources.
     */
    public SymbolMapper(Context context) {

        Locale loc = context.getResources().getConfiguration().locale;
        // The "nu"="latn" keyword forces Latin digits whatever numbering the locale would use.
        if (!context.getResources().getBoolean(R.bool.use_localized_digits)) {
            loc = new Locale.Builder().setLocale(loc).setUnicodeLocaleKeyword("nu", "latn").build();
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(loc);

        // Map 7-bit ascii to localized forms.
        char zero = dfs.getZeroDigit();
        symbolMap.put(".", String.valueOf(dfs.getDecimalSeparator()));
        // Digit d maps to the locale zero digit plus d. With a Latin zero, '0' to '9' map to
        // themselves.
        for (int digit = 0; digit <= 9; digit++) {
            symbolMap.put(Integer.toString(digit), String.valueOf((char) (digit + zero)));
        }

        // Operators from the app strings.
        symbolMap.put("/", context.getString(R.string.op_div));
        symbolMap.put("*", context.getString(R.string.op_mul));
        symbolMap.put("-", context.getString(R.string.op_sub));

        // Function names.
        symbolMap.put("cos", context.getString(R.string.fun_cos));
        symbolMap.put("ln", context.getString(R.string.fun_ln));
        symbolMap.put("log", context.getString(R.string.fun_log));
        symbolMap.put("sin", context.getString(R.string.fun_sin));
        symbolMap.put("tan", context.getString(R.string.fun_tan));

        symbolMap.put("Infinity", context.getString(R.string.inf));
    }


    /**
     * Replace all ascii symbols with local language Unicode forms.
     */
    public String toLocal(String text) {

        String ret = text;
        // Entries are applied in HashMap order, which is unspecified. Keep localized forms from
        // overlapping other keys or values so the result does not depend on that order.
        for (Map.Entry<String, String> mapping : symbolMap.entrySet()) {
            ret = ret.replace(mapping.getKey(), mapping.getValue());
        }
        return ret;
    }


    /**
     * Replace all local language forms with 7-bit ascii symbols.
     */
    public String toAscii(String expr) {

        String ret = expr;
        for (Map.Entry<String, String> mapping : symbolMap.entrySet()) {
            ret = ret.replace(mapping.getValue(), mapping.getKey());
        }
        return ret;
    }
}
