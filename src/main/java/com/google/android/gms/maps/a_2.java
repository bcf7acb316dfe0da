/*
 * Holds a non-null IObjectWrapper, rejecting null at construction, and returns that same reference
 * from a().
 */
package com.google.android.gms.maps;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class a_2 {
    private final IObjectWrapper a;

    a_2(IObjectWrapper wrapper) {
        this.a = Preconditions.checkNotNull(wrapper);
    }

    public final IObjectWrapper a() {
        return this.a;
    }
}
