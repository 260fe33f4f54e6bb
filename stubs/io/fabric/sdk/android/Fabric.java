// Stand-in for Fabric (a stand-in, not the real library): it logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/** Fabric の初期化. */
public final class Fabric {
    private static final String TAG = Fabric.class.getSimpleName();

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Log.d(TAG, "with " + Arrays.toString(kits));
        return INSTANCE;
    }
}
