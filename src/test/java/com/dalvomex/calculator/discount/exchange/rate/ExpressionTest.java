/*
 * Tests the expression pieces without the calculator screen. ExpressionEvaluator reports through a
 * listener, ExpressionEditor filters appended keypad input, and HistoryDao stores and looks up
 * results. The evaluator and editor share one SymbolMapper built on the Robolectric application.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {

    private final SymbolMapper mapper = new SymbolMapper(RuntimeEnvironment.getApplication());

    private String expression;
    private String result;
    private int errorId;

    /**
     * The fields are asserted right after evaluate returns, so the test expects the listener to be
     * called before it returns.
     */
    private void evaluate(String text) {
        new ExpressionEvaluator(mapper).evaluate(text, new ExpressionEvaluator.ResultListener() {
            @Override
            public void onResult(String expr, String value, int error) {
                expression = expr;
                result = value;
                errorId = error;
            }
        });
    }

    @Test
    public void evaluatorReportsLocalizedResultsAndErrorIds() {
        // A trailing operator is dropped from the reported expression, and an error of -1 means no
        // error.
        evaluate("12+3×");
        assertEquals("12+3", expression);
        assertEquals("15", result);
        assertEquals(-1, errorId);

        evaluate("0÷0");
        assertNull(result);
        assertEquals(R.string.error_nan, errorId);

        evaluate("2×(3");
        assertNull(result);
        assertEquals(R.string.error_syntax, errorId);

        // A lone number gives no result, yet it is not an error.
        evaluate("42");
        assertEquals("42", expression);
        assertNull(result);
        assertEquals(-1, errorId);

        // Results use the display minus sign. Rounding turns 0.1+0.2 into 0.3 and 1÷3 into ten
        // decimals.
        evaluate("2−5");
        assertEquals("−3", result);
        evaluate("0.1+0.2");
        assertEquals("0.3", result);
        evaluate("1÷3");
        assertEquals("0.3333333333", result);
        evaluate("1÷0");
        assertEquals("∞", result);
        evaluate("log(100)+sin(0)");
        assertEquals("2", result);
    }

    private String append(String text, boolean edited, String input) {
        return new ExpressionEditor(text, mapper, edited).append(input).toString();
    }

    @Test
    public void editorFiltersAppendedInput() {
        // An unedited 0 is replaced by the first digit. An operator cannot start an empty
        // expression and replaces a trailing one, except that − may follow ×. A second dot within
        // one number is dropped.
        assertEquals("7", append("0", false, "7"));
        assertEquals("", append("", true, "+"));
        assertEquals("5×", append("5+", true, "×"));
        assertEquals("5×−", append("5×", true, "−"));
        assertEquals("5+", append("5×−", true, "+"));
        assertEquals("12.5", append("12.5", true, "."));
        assertEquals("1.5+2.", append("1.5+2", true, "."));
    }

    @Test
    public void historyFindsStoredEntriesByDisplayText() {
        HistoryDao dao = new HistoryDao(Robolectric.buildActivity(MainActivity.class).create().get());
        // insertEntry is expected to return a positive id, and containsDisplay matches only the
        // exact display text.
        assertTrue(dao.insertEntry(new HistoryEntry(0, "", 0, "12+3", "15", 0)) > 0);
        assertTrue(dao.containsDisplay("12+3"));
        assertFalse(dao.containsDisplay("12+4"));
    }
}
