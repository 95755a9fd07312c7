// Stand-in for Play services' precondition check.
package util;

public final class Logger {
    private Logger() {}

    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
