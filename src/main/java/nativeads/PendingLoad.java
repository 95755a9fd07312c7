/*
 * Holds the plugin call and feed id of one load request, plus a token created fresh for each
 * instance so that listeners can tell this request apart from later ones under the same id.
 * Because a plain Object equals only itself, two separately built instances never compare equal,
 * even with the same call and feedId.
 */
package nativeads;

import com.getcapacitor.PluginCall;

import java.util.Objects;

public final class PendingLoad {
  public final PluginCall call;
  public final String feedId;
  public final Object token = new Object();

  public PendingLoad(PluginCall call, String feedId) {
    this.call = call;
    this.feedId = feedId;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PendingLoad)) {
      return false;
    }
    PendingLoad that = (PendingLoad) other;
    if (!Objects.equals(this.call, that.call)) {
      return false;
    }
    if (!Objects.equals(this.feedId, that.feedId)) {
      return false;
    }
    if (!Objects.equals(this.token, that.token)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int result = this.call.hashCode() * 31;
    result = (this.feedId.hashCode() + result) * 31;
    return this.token.hashCode() + result;
  }

  @Override
  public final String toString() {
    return "PendingLoad(call=" + this.call + ", feedId=" + this.feedId + ", token=" + this.token + ")";
  }
}
