// Stand-in for Capacitor's result callback of a plugin's permission or activity request.
package com.getcapacitor;

public interface k_2 {
    void e(Object result);
}
