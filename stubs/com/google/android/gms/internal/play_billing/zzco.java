// Stand-in for the immutable list of the Play Billing library: only the empty one is called for.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class zzco extends AbstractList<Object> {
    private static final zzco EMPTY = new zzco();

    public static zzco zzl() {
        return EMPTY;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
