// Stand-in for Play services' precondition check.
package playservices;

public final class Preconditions {
    private Preconditions() {}

    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
