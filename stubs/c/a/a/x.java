package c.a.a;

/**
 * Stand-in for the arithmetic engine's syntax error (the engine is not served here).
 */
public class x extends Exception {

    public x(String message) {
        super(message);
    }
}
