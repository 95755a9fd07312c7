/*
 * Holds the load token recorded at the moment an ad is stored.
 */
package nativeads;

/** The ad loaded for one load id, known by the token of the load that brought it. */
public final class LoadState {
  public final Object token;

  public LoadState(Object token) {
    this.token = token;
  }
}
