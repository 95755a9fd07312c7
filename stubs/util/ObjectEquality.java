// Stand-in for the Kotlin runtime's null check of an argument.
package util;

public final class ObjectEquality {
    private ObjectEquality() {}

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
