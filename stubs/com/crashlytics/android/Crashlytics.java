// Stand-in for Crashlytics (a stand-in, not the real library): a Kit that does nothing itself.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** クラッシュ報告のキット. */
public class Crashlytics extends Kit {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
