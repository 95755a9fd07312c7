// Stand-in for the Play services version the client libraries require.
package playservices;

public final class PlayServicesVersion {
    public static final int versionCode = 12_451_000;

    private PlayServicesVersion() {}
}
