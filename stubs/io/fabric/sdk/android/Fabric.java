// Stand-in for Fabric (a stand-in, not the real library): it logs and records the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fabric の初期化. */
public final class Fabric {
    private static final String TAG = Fabric.class.getSimpleName();

    private static final List<Kit> KITS = new ArrayList<>();

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Log.d(TAG, "with " + Arrays.toString(kits));
        KITS.addAll(Arrays.asList(kits));
        return INSTANCE;
    }

    /** with に渡されたキット (順に). */
    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(KITS);
    }

    /** 記録を消す. */
    public static synchronized void reset() {
        KITS.clear();
    }
}
