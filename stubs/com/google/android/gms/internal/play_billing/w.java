// Stand-in for the billing library's empty purchase list.
package com.google.android.gms.internal.play_billing;

import java.util.List;

public final class w {
    public static final List l = s_2.i;

    private w() {}
}
