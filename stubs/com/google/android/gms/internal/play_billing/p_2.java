// Stand-in for the billing library's empty immutable list.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class p_2<E> extends AbstractList<E> {
    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException("empty list: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
