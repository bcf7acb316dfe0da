/*
 * Installs the static camera-update delegate in b_2 and passes creator.zze() to model.b_2.a. It
 * returns 0 on success or when already done, or the error code of
 * GooglePlayServicesNotAvailableException. Because the method is synchronized, concurrent callers
 * install only once.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class e {
    private static boolean a = false;

    private e() {
    }

    public static synchronized int a(Context context) {
        Preconditions.checkNotNull(context, "Context is null");
        if (a) {
            return 0;
        }
        com.google.android.gms.maps.internal.zze creator;
        try {
            creator = com.google.android.gms.maps.internal.e.a(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            return e.errorCode;
        }
        try {
            b_2.a(creator.zzd());
            com.google.android.gms.maps.model.b_2.a(creator.zze());
        } catch (RemoteException e2) {
            throw new RuntimeRemoteException(e2);
        }
        // Set only after both installs succeed, so a RemoteException leaves it false and a later
        // call retries.
        a = true;
        return 0;
    }
}
