package c.a.a;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stand-in for the arithmetic engine's result formatter (the engine is not served here).
 */
public class a0 {

    // Significant decimal digits that a double carries.
    private static final int DOUBLE_DIGITS = 17;

    /**
     * Writes value in at most maxLength characters, first dropping roundingDigits of its
     * significant digits so that 0.1+0.2 shows as 0.3, then as many more as the length needs.
     * Whole numbers have no decimal point; Infinity and NaN are written as Java writes them.
     */
    public static String a(double value, int maxLength, int roundingDigits) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return Double.toString(value);
        }
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(DOUBLE_DIGITS - roundingDigits));
        String text = "";
        for (int digits = rounded.precision(); digits > 0; digits--) {
            BigDecimal shorter = rounded.round(new MathContext(digits)).stripTrailingZeros();
            text = shorter.toPlainString();
            if (text.length() <= maxLength) {
                return text;
            }
            text = shorter.toString().replace("E+", "E");
            if (text.length() <= maxLength) {
                return text;
            }
        }
        return text;
    }
}
