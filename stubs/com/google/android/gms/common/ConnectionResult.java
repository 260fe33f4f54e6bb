// Stand-in for Google Play services' ConnectionResult (a stand-in, not the real library).
package com.google.android.gms.common;

/** Play services の状態コード. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
