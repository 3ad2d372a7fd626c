package com.dalvomex.calculator.discount.exchange.rate;

import c.a.a.a0;
import c.a.a.w;
import c.a.a.x;

/**
 * Evaluates calculator expressions and reports the outcome to a listener.
 */
public class ExpressionEvaluator {

    public interface ResultListener {
        /**
         * Called with the ascii expression and either a localized result or an error string id;
         * values that do not apply are null or -1.
         */
        void onResult(String expression, String result, int errorId);
    }

    private final SymbolMapper symbols;

    private final w engine = new w();

    // Rounding digits passed to the result formatter.
    private static final int PRECISION = 5;

    public ExpressionEvaluator(SymbolMapper symbols) {

        this.symbols = symbols;
    }


    /**
     * Converts to String and delegates to the String overload.
     */
    public void evaluate(CharSequence expr, ResultListener result) {
        evaluate(expr.toString(), result);
    }


    /**
     * Evaluates an expression.  Empty input and plain numbers are reported back unchanged.
     */
    public void evaluate(String q, ResultListener result) {

        // Strip trailing operators.
        q = symbols.toAscii(q);
        // For example, "12+3*" becomes "12+3", and "+" alone becomes "".
        while (q.length() > 0 && "+-/*".indexOf(q.charAt(q.length() - 1)) != -1) {
            q = q.substring(0, q.length() - 1);
        }

        try {
            // Double.valueOf never returns null, so this holds whenever q parses as a number,
            // including "1e5", "NaN" and "Infinity". Such input is reported with no result and no
            // error.
            if (q.length() == 0 || Double.valueOf(q) != null) { // throws NumberFormatException
                result.onResult(q, null, -1);
                return;
            }
        } catch (NumberFormatException e) {
        }


        // Evaluate the expression and report the result, NaN or a syntax error.
        double value;
        try {
            value = engine.b(q);
            // A NaN value gives error_nan instead of a formatted number. A thrown x gives
            // error_syntax.
            if (Double.isNaN(value)) {
                result.onResult(q, null, R.string.error_nan);
            } else {
                result.onResult(q, symbols.toLocal(a0.a(value, 12, PRECISION)), -1);
            }
        } catch (x e) {
            result.onResult(q, null, R.string.error_syntax);
        }
    }

}
