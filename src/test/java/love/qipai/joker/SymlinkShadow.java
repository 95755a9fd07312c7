/*
 * Robolectric shadow of Os.symlink that creates a real link on the host file system, so symlinks
 * the app makes exist on disk during tests.
 */
package love.qipai.joker;

import android.system.ErrnoException;
import android.system.Os;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host glue: Os.symlink makes a real symbolic link under Robolectric, whose own does nothing. */
@Implements(Os.class)
public class SymlinkShadow {
  @Implementation
  public static void symlink(String oldPath, String newPath) throws ErrnoException {
    try {
      Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
    } catch (IOException e) {
      // Any host failure surfaces as an ErrnoException with errno 17 and the cause in its message.
      throw new ErrnoException("symlink " + newPath + ": " + e, 17);
    }
  }
}
