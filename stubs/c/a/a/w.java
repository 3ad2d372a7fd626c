package c.a.a;

/**
 * Stand-in for the arithmetic engine (the engine is not served here). b() evaluates an ascii
 * expression: decimal numbers, + - * /, unary minus, parentheses, and the functions sin, cos, tan
 * (radians), ln and log (base 10). Division follows double arithmetic, so 1/0 is Infinity and 0/0
 * NaN; anything else throws x.
 */
public class w {

    private String text;
    private int pos;

    public double b(String expression) throws x {
        text = expression;
        pos = 0;
        double value = sum();
        if (pos != text.length()) {
            throw new x("Unexpected '" + text.charAt(pos) + "' at " + pos);
        }
        return value;
    }

    private boolean take(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private double sum() throws x {
        double value = product();
        while (true) {
            if (take('+')) {
                value += product();
            } else if (take('-')) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    private double product() throws x {
        double value = factor();
        while (true) {
            if (take('*')) {
                value *= factor();
            } else if (take('/')) {
                value /= factor();
            } else {
                return value;
            }
        }
    }

    private double factor() throws x {
        if (take('-')) {
            return -factor();
        }
        if (take('(')) {
            double value = sum();
            if (!take(')')) {
                throw new x("Missing ')' at " + pos);
            }
            return value;
        }
        int start = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            pos++;
        }
        if (pos > start) {
            String name = text.substring(start, pos);
            double argument = factor();
            switch (name) {
                case "sin":
                    return Math.sin(argument);
                case "cos":
                    return Math.cos(argument);
                case "tan":
                    return Math.tan(argument);
                case "ln":
                    return Math.log(argument);
                case "log":
                    return Math.log10(argument);
                default:
                    throw new x("Unknown function '" + name + "' at " + start);
            }
        }
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        try {
            return Double.parseDouble(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new x("Expected a number at " + start);
        }
    }
}
