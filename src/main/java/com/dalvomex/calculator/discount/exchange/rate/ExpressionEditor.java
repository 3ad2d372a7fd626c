package com.dalvomex.calculator.discount.exchange.rate;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * Text editing logic which filters digits, operators and decimal points appended to an equation.
 */
public class ExpressionEditor extends SpannableStringBuilder {

    private final SymbolMapper mapper;

    /**
     * False until the first edit. While false, appended input replaces the whole text instead of
     * extending it.
     */
    private boolean edited;

    // Operator characters, in ascii form.
    private static final String OPERATORS = "+-*/";


    public ExpressionEditor(CharSequence text, SymbolMapper mapper, boolean edited) {
        super(text);
        this.mapper = mapper;
        this.edited = edited;
    }


    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart,
                                          int tbend) {
        // Only appends at the end are filtered; edits elsewhere pass through unchanged.
        if (start == length() && end == length()) {
            // Appending at the end: filter single-character input against the current text.
            String suf = mapper.toAscii(tb.subSequence(tbstart, tbend).toString());
            if (suf.length() == 1) {
                String buffer = mapper.toAscii(this.toString());
                switch (suf.charAt(0)) {
                    case '.':
                        // Disallow a second decimal point in the same number.
                        int dot = buffer.lastIndexOf('.');
                        // Drops the dot when only digits follow the last '.'. For example, "12.5"
                        // + "." is refused, and so is "3." + "." since an empty tail counts as
                        // digits. "1.5+2" + "." is allowed because "5+2" contains '+'.
                        if (dot != -1 && TextUtils.isDigitsOnly(buffer.substring(dot + 1, start))) suf = "";
                        break;
                    case '/':
                    case '*':
                    case '+':
                        // No leading operator; otherwise replace any trailing operators.
                        if (start == 0) {
                            suf = "";
                            break;
                        }
                        // Steps back over all trailing operators, so "5*-" + "+" becomes "5+".
                        // Then falls through into the '-' case.
                        while (start > 0 && OPERATORS.indexOf(buffer.charAt(start - 1)) != -1) {
                            start--;
                        }
                    case '-':
                        // Replaces only a trailing + or -, so "5+" + "-" becomes "5-", while "5*"
                        // + "-" gives "5*-" for a negative operand.
                        if (start > 0 && "+-".indexOf(buffer.charAt(start - 1)) != -1) start--;
                        edited = true;
                    default:
                        break;
                }
            }

            // Until the first edit, new input replaces the whole text.
            if (!edited && suf.length() > 0) {
                edited = true;
                start = 0;
            }
            // Filtering works on ascii; the result goes back to local form only here.
            suf = mapper.toLocal(suf);
            super.replace(start, end, suf, 0, suf.length());

        } else {
            // Any other edit: later input is appended instead of replacing the text.
            edited = true;
            super.replace(start, end, tb, tbstart, tbend);
        }
        return this;
    }
}
