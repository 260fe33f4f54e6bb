/*
 * Binds the activity's billing service connection to the Play Store's in-app billing service,
 * addressed by explicit package, and shows the no-account dialog when the bind is refused.
 */
package jp.selvonia.himawari.util;

import android.content.Context;
import android.content.Intent;

import jp.selvonia.himawari.MainActivity;

/**
 * Google Play 課金サービスへの接続.
 */
public final class IabUtil {

    /** ログ用タグ. */
    private static final String TAG = IabUtil.class.getSimpleName();

    /**
     * 課金サービスにbindする. Playストアが無いときはダイアログを出す.
     * @param activity MainActivity
     */
    public static void bind(MainActivity activity) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound = activity.bindService(intent, activity.iabService().getServiceConnection(), Context.BIND_AUTO_CREATE);
        LogUtil.d(TAG, "bindService : " + bound);
        // bindService returns false when no service matches the intent, such as on a device
        // without the Play Store.
        if (!bound) {
            activity.showDialog(MainActivity.DIALOG_NO_GOOGLE_ACCOUNT);
        }
    }
}
