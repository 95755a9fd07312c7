// Stand-in for Play services' Task: a finished result or failure, handed to each listener.
package tasks;

public class Task {
    public interface Listener {
        void onComplete(Task task);
    }

    private final Object result;
    private final Exception exception;

    public Task(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task addOnCompleteListener(Listener listener) {
        // Runs the listener inline at once; Play services calls listeners on the main thread.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
