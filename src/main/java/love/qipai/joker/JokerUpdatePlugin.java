package love.qipai.joker;

import android.content.Context;
import android.content.SharedPreferences;
import android.system.Os;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.ProcessedRoute;
import com.getcapacitor.RouteProcessor;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

// Self-update plugin: installs web bundles under files/joker-bundles and
// decides which bundle is served. Files a bundle takes unchanged from the apk
// are served from the apk assets, everything else from the bundle directory.
@CapacitorPlugin(name = "JokerUpdate")
public class JokerUpdatePlugin extends Plugin {

  /** Highest bundle api this plugin accepts. */
  static final int API = 1;

  private static final String PREFS = "JokerUpdate";

  private static final String DIR = "joker-bundles";

  /** Keys Capacitor keeps in its CapWebViewSettings prefs. */
  private static final String CAP_LAST_NAME = "lastBinaryVersionName";
  private static final String CAP_LAST_CODE = "lastBinaryVersionCode";

  /** How many rejected bundle ids are remembered. */
  private static final int MAX_BAD = 20;

  /** Per bundle: the files it takes unchanged from the apk, with their sha256. */
  private static final String APK_LIST = "apk.json";

  public static RouteProcessor routes() {
    return JokerUpdatePlugin::routeFor;
  }

  /** The bundle being served: its base path (empty for the apk) and the files
   * it leaves to the apk. */
  private static volatile ServedBundle served = new ServedBundle("", new HashSet<>());

  /** All installing and cleanup runs on this single thread. */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  /** Switches to the pending bundle now, if there is a usable one. */
  private void applyBundle(PluginCall call) {
    Context ctx = getContext();
    String path = waiting(ctx);
    Set<String> apk = path.isEmpty() ? null : usable(ctx, new File(path));
    JSObject out = new JSObject();
    out.put("applied", apk != null);
    if (apk == null) {
      call.resolve(out);
      return;
    }
    // The bundle gets a single try; ready() clears the flag once it works.
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("tried", true).commit();
    ctx.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE).edit()
        .putString("serverBasePath", path).commit();
    // Set before the bridge switches its base path, so routeFor already maps requests to the new
    // bundle and its apk files when the reload starts.
    served = new ServedBundle(path, apk);
    call.resolve(out);
    getBridge().setServerBasePath(path);
  }

  /** Downloads url into the given file, checking that its sha256 equals the
   * file name. Deflated content is raw deflate without a zlib header. */
  private static void fetch(URL url, boolean deflate, File dir)
      throws IOException, NoSuchAlgorithmException {
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setConnectTimeout(15000);
    conn.setReadTimeout(30000);
    // A stream given its own Inflater does not end it on close; the finally below does.
    Inflater inflater = new Inflater(true);
    try {
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException(url + ": HTTP " + conn.getResponseCode());
      }
      try (InputStream in =
          deflate
              ? new InflaterInputStream(conn.getInputStream(), inflater)
              : conn.getInputStream()) {
        store(in, dir, dir.getName());
      }
    } finally {
      inflater.end();
      conn.disconnect();
    }
  }

  /** Writes the stream to a .part file and renames it into place, so the
   * destination is either complete or absent. */
  private static void store(InputStream in, File dir, String sha)
      throws IOException, NoSuchAlgorithmException {
    // The .part file sits next to the destination. The delete in finally removes it after a
    // failure and does nothing after a successful rename.
    File part = new File(dir.getPath() + ".part");
    try {
      writeFile(in, part, sha);
      if (!part.renameTo(dir)) {
        throw new IOException("rename " + part);
      }
    } finally {
      part.delete();
    }
  }

  /** Accepts only relative paths without empty, "." or ".." parts. */
  private static String checkPath(String rel) throws IOException {
    if (rel.isEmpty() || rel.startsWith("/") || rel.contains("\\")) {
      throw new IOException("bad path " + rel);
    }
    // The limit -1 keeps trailing empty parts, so "a/" and "a//b" are rejected as well as "../x".
    for (String part : rel.split("/", -1)) {
      if (part.isEmpty() || part.equals(".") || part.equals("..")) {
        throw new IOException("bad path " + rel);
      }
    }
    return rel;
  }

  /** Copies the stream into the file; if sha is given, the content must have
   * that sha256. */
  private static void writeFile(InputStream in, File to, String sha)
      throws IOException, NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    byte[] buf = new byte[65536];
    int n;
    try (OutputStream out = new FileOutputStream(to)) {
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
        if (sha != null) {
          md.update(buf, 0, n);
        }
      }
    }
    if (sha != null) {
      StringBuilder hex = new StringBuilder();
      for (byte b : md.digest()) {
        // Lowercase hex, the same form object() requires.
        hex.append(String.format("%02x", b));
      }
      if (!hex.toString().equals(sha)) {
        throw new IOException(to.getName() + ": sha256 mismatch");
      }
    }
  }

  /** Removes a whole tree. */
  private static void deleteTree(File path) {
    File[] kids = path.listFiles();
    if (kids != null) {
      for (File kid : kids) {
        deleteTree(kid);
      }
    }
    path.delete();
  }

  private static void writeText(File file, String text) throws IOException {
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  private static boolean resolved;

  /** Picks the bundle to serve at start. A usable pending bundle gets one try;
   * if it was already tried or is unusable, it is marked bad, removed, and the
   * last good bundle is used instead. Also records the apk version in Capacitor's prefs. */
  public static void resolve(Context ctx) {
    // Runs once per process. Later calls keep the first choice.
    if (resolved) {
      return;
    }
    resolved = true;
    SharedPreferences plugin = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    SharedPreferences prefs = ctx.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE);
    String path = prefs.getString("serverBasePath", "");
    if (path == null) {
      path = "";
    }
    SharedPreferences.Editor patch = plugin.edit();
    String pending = plugin.getString("pending", "");
    if (!pending.isEmpty()) {
      if (!plugin.getBoolean("tried", false) && usable(ctx, new File(pending)) != null) {
        patch.putBoolean("tried", true);
        path = pending;
      } else {
        File bad = new File(pending);
        // The directory name is the bundle id, which state() parses back as a number.
        patch.putString("bad", addBad(plugin.getString("bad", ""), bad.getName()));
        deleteTree(bad);
        // good may be empty, which means the apk is served.
        path = plugin.getString("good", "");
        patch.remove("pending").remove("tried");
      }
    }
    Set<String> apk = path.isEmpty() ? null : usable(ctx, new File(path));
    // An unusable path falls back to the apk with no files left to the apk.
    served = new ServedBundle(apk != null ? path : "", apk != null ? apk : new HashSet<>());
    patch.commit();
    prefs
        .edit()
        .putString("serverBasePath", served.basePath)
        .putString(CAP_LAST_CODE, Integer.toString(1000017))
        .putString(CAP_LAST_NAME, "1.0.17")
        .commit();
  }

  private static File root(Context ctx) {
    return new File(ctx.getFilesDir(), DIR);
  }

  private static File objects(Context ctx) {
    return new File(root(ctx), "objects");
  }

  /** Objects are stored under their sha256. */
  private static File object(File root, String sha) throws IOException {
    if (!sha.matches("[0-9a-f]{64}")) {
      throw new IOException("bad hash " + sha);
    }
    return new File(root, sha);
  }

  /** The file for rel inside dir, with its parent directories created. */
  private static File target(File dir, String rel) throws IOException {
    File file = new File(dir, checkPath(rel));
    File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("mkdir " + parent);
    }
    return file;
  }

  /** The manifest of the bundle built into the apk. */
  private static JSONObject builtin;

  private static synchronized JSONObject builtin(Context ctx) {
    if (builtin == null) {
      try {
        // A missing or broken apk manifest gives an empty object: id 0 and no file matches the
        // apk.
        builtin = new JSONObject(readText(ctx.getAssets().open("public/bundle.json")));
      } catch (Exception e) {
        builtin = new JSONObject();
      }
    }
    return builtin;
  }

  private static String builtinSha(Context ctx, String rel) {
    JSONObject files = builtin(ctx).optJSONObject("files");
    return files == null ? "" : files.optString(rel, "");
  }

  /** Returns the files the bundle takes from the apk, or null if the bundle
   * is incomplete, made for a newer api, not newer than the built-in one, or
   * expects apk files that differ from this apk. */
  private static Set<String> usable(Context ctx, File path) {
    try {
      if (!new File(path, "index.html").isFile()) {
        return null;
      }
      JSONObject info = new JSONObject(readText(new FileInputStream(new File(path, "bundle.json"))));
      // A missing "api" or "id" throws and makes the bundle unusable. The id must be above the
      // built-in one, which counts as 0 when the apk has none.
      if (info.getInt("api") > API || info.getLong("id") <= builtin(ctx).optLong("id", 0)) {
        return null;
      }
      Set<String> apk = new HashSet<>();
      File list = new File(path, APK_LIST);
      if (list.isFile()) {
        JSONObject files = new JSONObject(readText(new FileInputStream(list)));
        Iterator<String> it = files.keys();
        while (it.hasNext()) {
          String rel = it.next();
          // A file the apk lacks compares against "" and fails. So after an apk update, a bundle
          // that relies on a changed apk file is rejected.
          if (!files.getString(rel).equals(builtinSha(ctx, rel))) {
            return null;
          }
          apk.add(rel);
        }
      }
      return apk;
    } catch (Exception e) {
      return null;
    }
  }

  /** Path of a pending bundle that has not been tried and is not already
   * served, or empty. */
  private static String waiting(Context ctx) {
    SharedPreferences plugin = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String path = plugin.getString("pending", "");
    // Equal to the served path means the pending bundle is already being served.
    if (path.isEmpty() || plugin.getBoolean("tried", false) || path.equals(served.basePath)) {
      return "";
    }
    return path;
  }

  /** Reads the whole stream as UTF-8 and closes it. */
  private static String readText(InputStream in) throws IOException {
    try (in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      return out.toString("UTF-8");
    }
  }

  @PluginMethod
  public void apply(PluginCall call) {
    worker.execute(() -> applyBundle(call));
  }

  /** Marks the served bundle as good. */
  @PluginMethod
  public void ready(PluginCall call) {
    // Read on the calling thread, so the bundle marked good is the one served when ready() was
    // called, even if apply() runs first on the worker.
    String path = served.basePath;
    worker.execute(() -> readyBundle(path, call));
  }

  /**
   * Builds bundle "id" in the background. Entries of "copy" are taken from the
   * served bundle or the apk, entries of "download" are fetched from "base"
   * by sha256. Files identical to the apk are only listed in apk.json; all
   * others are symlinks into the object store. "manifest" becomes
   * bundle.json. The bundle is built in a temporary directory, renamed into
   * place and then marked pending.
   */
  @PluginMethod
  public void install(PluginCall call) {
    long id = call.getData().optLong("id", 0);
    String base = call.getString("base", "");
    String manifest = call.getString("manifest", "");
    JSONArray copy = call.getData().optJSONArray("copy");
    JSONArray download = call.getData().optJSONArray("download");
    if (id <= 0 || !base.startsWith("https://") || manifest.isEmpty()
        || copy == null || download == null) {
      call.reject("bad arguments", null, null, null);
      return;
    }
    // The served bundle as of this call, used as source for copied files.
    String path = served.basePath;
    worker.execute(
        () -> {
          Context ctx = getContext();
          File tmp = new File(root(ctx), id + ".tmp");
          File dir = new File(root(ctx), Long.toString(id));
          try {
            // Clears a tmp left by an earlier failed attempt at this id.
            deleteTree(tmp);
            if (!tmp.mkdirs()) {
              throw new IOException("mkdir " + tmp);
            }
            File objs = objects(ctx);
            if (!objs.isDirectory() && !objs.mkdirs()) {
              throw new IOException("mkdir " + objs);
            }
            // Files served unchanged from the apk: path -> sha256.
            JSONObject kept = new JSONObject();
            for (int pass = 0; pass < 2; pass++) {
              JSONArray entries = pass == 0 ? copy : download;
              for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                String rel = checkPath(e.getString("path"));
                String sha = e.getString("sha256");
                // .html files are never left to the apk, so index.html is always a link in the
                // bundle and the check below can pass.
                if (!rel.endsWith(".html") && sha.equals(builtinSha(ctx, rel))) {
                  kept.put(rel, sha);
                  continue;
                }
                // object() accepts only 64 lowercase hex digits, so sha can never name a path
                // outside the object store.
                File object = object(objs, sha);
                // The store is content-addressed: an object already present from an earlier bundle
                // or pass is reused without copying or downloading.
                if (!object.isFile()) {
                  if (pass == 0) {
                    File old = new File(path, rel);
                    try (InputStream in =
                        !path.isEmpty() && old.isFile()
                            ? new FileInputStream(old)
                            : ctx.getAssets().open("public/" + rel)) {
                      // Copied content is not hashed. It is trusted to match sha because it comes
                      // from the served bundle or the apk.
                      store(in, object, null);
                    }
                  } else {
                    boolean deflate = e.optBoolean("deflate", false);
                    // The URL is base followed directly by the sha256, plus ".deflate" when
                    // deflated. The sha check applies to the inflated content.
                    fetch(
                        new URL(base + sha + (deflate ? ".deflate" : "")),
                        deflate,
                        object);
                  }
                }
                // A path listed twice fails here because the symlink already exists. That fails
                // the whole install instead of letting one entry replace another.
                Os.symlink(
                    object.getAbsolutePath(), target(tmp, rel).getAbsolutePath());
              }
            }
            writeText(new File(tmp, APK_LIST), kept.toString());
            writeText(new File(tmp, "bundle.json"), manifest);
            if (!new File(tmp, "index.html").isFile()) {
              throw new IOException("no index.html");
            }
            // Installing an id that already exists replaces that bundle's directory.
            deleteTree(dir);
            if (!tmp.renameTo(dir)) {
              throw new IOException("rename " + tmp);
            }
            // Marked pending only once the directory is complete, with tried cleared so the next
            // start or apply() gives it its one try.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("pending", dir.getAbsolutePath()).putBoolean("tried", false).commit();
            call.resolve();
          } catch (Exception e) {
            // Objects already stored stay. Later installs can reuse them, and the cleanup in
            // ready() removes unused ones.
            deleteTree(tmp);
            call.reject(e.toString(), null, null, null);
          }
        });
  }

  /** Reports the api, the rejected bundle ids and the pending bundle id. */
  @PluginMethod
  public void state(PluginCall call) {
    JSONArray bad = new JSArray();
    Context ctx = getContext();
    for (String name : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("bad", "").split(",")) {
      if (!name.isEmpty()) {
        bad.put(Long.parseLong(name));
      }
    }
    JSObject out = new JSObject();
    out.put("api", API);
    out.put("bad", bad);
    out.put("apply", true);
    String pending = waiting(getContext());
    // Bundle directories are named by their id, so the name parses back to it.
    out.put("pending", pending.isEmpty() ? null : Long.valueOf(Long.parseLong(new File(pending).getName())));
    call.resolve(out);
  }

  /** Records the bundle as good, then removes bundles and objects that
   * neither it nor a still pending bundle uses. */
  private void readyBundle(String good, PluginCall call) {
    Context ctx = getContext();
    SharedPreferences plugin = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor patch = plugin.edit().putString("good", good);
    String path = "";
    String pending = plugin.getString("pending", "");
    // A different pending bundle stays pending and keeps its directory and objects.
    if (pending.equals(good)) {
      patch.remove("pending").remove("tried");
    } else {
      path = pending;
    }
    patch.commit();
    File objs = objects(ctx);
    Set<String> keep = new HashSet<>();
    keep.add(objs.getAbsolutePath());
    keep.add(good);
    // path may be empty. An empty string never equals an absolute path, so it protects nothing.
    // Leftover .tmp directories are removed here. No install is running at this point because both
    // run on the single worker.
    keep.add(path);
    File[] entries = root(ctx).listFiles();
    if (entries != null) {
      for (File f : entries) {
        if (!keep.contains(f.getAbsolutePath())) {
          deleteTree(f);
        }
      }
    }
    try {
      // Objects still referenced by the kept bundles.
      Set<String> alive = new HashSet<>();
      for (String dir : new String[] {good, path}) {
        if (dir.isEmpty()) {
          continue;
        }
        // Objects are named by the sha256 values in the manifest's "files". If either manifest
        // cannot be read, the exception skips the object cleanup entirely, so no object still in
        // use is removed.
        JSONObject files =
            new JSONObject(readText(new FileInputStream(new File(dir, "bundle.json")))).getJSONObject("files");
        Iterator<String> it = files.keys();
        while (it.hasNext()) {
          alive.add(files.getString(it.next()));
        }
      }
      File[] stored = objs.listFiles();
      if (stored != null) {
        for (File f : stored) {
          if (!alive.contains(f.getName())) {
            deleteTree(f);
          }
        }
      }
    } catch (Exception e) {
      // Unused objects are left for a later cleanup.
    }
    call.resolve();
  }

  /** Appends name to the comma separated list, keeping the last MAX_BAD. */
  private static String addBad(String list, String name) {
    // An empty list splits into one empty part, which is skipped.
    ArrayList<String> kept = new ArrayList<>();
    for (String id : list.split(",")) {
      if (!id.isEmpty()) {
        kept.add(id);
      }
    }
    kept.add(name);
    // Drops the oldest ids first. With MAX_BAD 20, a 21st name pushes out the first.
    while (kept.size() > MAX_BAD) {
      kept.remove(0);
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < kept.size(); i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(kept.get(i));
    }
    return sb.toString();
  }

  /** Maps a request path to the served bundle or to the apk assets. */
  private static ProcessedRoute routeFor(String base, String rel) {
    ServedBundle bundle = served;
    ProcessedRoute route = new ProcessedRoute();
    // key has no leading slash, as used by apkFiles and the asset path. rel keeps it for joining
    // to basePath.
    String key = rel.startsWith("/") ? rel.substring(1) : rel;
    if (rel.startsWith("/_capacitor_")) {
      // Capacitor's own routes are passed through unchanged.
      route.setPath(rel);
      route.setAsset(false);
      return route;
    }
    if (!bundle.basePath.isEmpty() && !bundle.apkFiles.contains(key)) {
      // File of the served bundle.
      route.setPath(bundle.basePath + rel);
      route.setAsset(false);
      return route;
    }
    // No bundle served, or the file comes unchanged from the apk.
    route.setPath("public/" + key);
    route.setAsset(true);
    route.setIgnoreAssetPath(true);
    return route;
  }
}
