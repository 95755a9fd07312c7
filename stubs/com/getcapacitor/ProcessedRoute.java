// Stand-in for Capacitor's ProcessedRoute: where the local server reads a requested page from.
package com.getcapacitor;

public class ProcessedRoute {
    private String path;
    private boolean asset;
    private boolean ignoreAssetPath;

    public void setPath(String path) {
        this.path = path;
    }

    public void setAsset(boolean asset) {
        this.asset = asset;
    }

    public void setIgnoreAssetPath(boolean ignoreAssetPath) {
        this.ignoreAssetPath = ignoreAssetPath;
    }

    /** The asset name when asset is set (under public/ unless ignoreAssetPath), else the file path. */
    String source() {
        return asset && !ignoreAssetPath ? "public" + path : path;
    }

    boolean isAsset() {
        return asset;
    }
}
