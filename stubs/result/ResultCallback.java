// Stand-in for the activity result callback that Capacitor's web view registers.
package result;

public interface ResultCallback {
    void onResult(ActivityResultData result);
}
