// Stand-in for Capacitor's RouteProcessor: maps a page request to a file or an asset.
package com.getcapacitor;

public interface RouteProcessor {
    ProcessedRoute process(String basePath, String path);
}
