// Stand-in for Capacitor's PermissionHelper: which permissions the app's manifest declares.
package permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the package's requested permissions and returns those absent; if the package info cannot
 * be read, no permission counts as declared.
 */
public final class PermissionChecks {
    private PermissionChecks() {}

    public static boolean isDeclared(Context ctx, String permission) {
        return getUndeclared(ctx, new String[] {permission}).length == 0;
    }

    public static String[] getUndeclared(Context ctx, String[] permissions) {
        List<String> declared = new ArrayList<>();
        try {
            String[] requested = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                declared.addAll(Arrays.asList(requested));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No package info: nothing counts as declared.
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
