/*
 * Holds, in final fields, a bundle's base path and the file names served from the apk instead.
 */
package love.qipai.joker;

import java.util.Set;

/** The bundle being served: its base path (empty for the apk) and the files it leaves to the apk. */
final class ServedBundle {
  final String basePath;
  final Set<String> apkFiles;

  ServedBundle(String basePath, Set<String> apkFiles) {
    this.basePath = basePath;
    this.apkFiles = apkFiles;
  }
}
