/*
 * Holds the connection to Google Play's billing service for MainActivity. The ServiceConnection
 * from getServiceConnection sets the service on connect and clears it on disconnect. getService
 * returns the current binder interface, or null. On connect it also asks whether in-app billing is
 * supported, and shows the no-account dialog when it is not.
 */
package jp.selvonia.himawari.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import jp.selvonia.himawari.MainActivity;
import jp.selvonia.himawari.util.LogUtil;

/**
 * Google Play 課金サービスとの接続.
 */
public final class IabService {

    /** ログ用タグ. */
    private static final String TAG = IabService.class.getSimpleName();

    private final MainActivity activity;

    /** 接続中の課金サービス. 未接続のときはnull */
    private IInAppBillingService service;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.d(TAG, "onServiceConnected");
            // The service is stored before the support check, so it stays available even when the
            // check fails or throws.
            service = IInAppBillingService.Stub.asInterface(binder);
            try {
                // 課金できるか確認(Googleアカウントが無いなど)
                int response = service.isBillingSupported(3, activity.getPackageName(), "inapp");
                if (response != 0) {
                    LogUtil.w(TAG, "isBillingSupported : response=" + response);
                    activity.showDialog(MainActivity.DIALOG_NO_GOOGLE_ACCOUNT);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, e.getClass().getName());
                LogUtil.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "onServiceDisconnected");
            service = null;
        }
    };

    /**
     * コンストラクタ.
     * @param activity MainActivity
     */
    public IabService(MainActivity activity) {
        this.activity = activity;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public IInAppBillingService getService() {
        return service;
    }
}
