// Stand-in for the billing library's immutable list: i the empty one, i(list) a copy.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class s_2 {
    public static final p_2 i = new p_2<>();

    private s_2() {}

    public static <E> List<E> i(Collection<? extends E> items) {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
