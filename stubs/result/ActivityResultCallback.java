// Stand-in for Capacitor's result callback of a plugin's permission or activity request.
package result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
