/*
 * Processes the server's verdict on one Google Play purchase. On a maintenance reply it shows the
 * maintenance page. When the body's result is true, it consumes the purchase through the bound
 * billing service and shows the finish page for the order. Every other outcome (bad JSON, a false
 * result, a failed consume or a RemoteException) ends on the error page. The purchase fields are
 * kept only for consuming and for logging.
 */
package jp.selvonia.himawari.net;

import android.os.RemoteException;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;

import jp.selvonia.himawari.MainActivity;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入処理(サーバー側)のレスポンス受信.
 * 成功したら購入を消費して完了ページ、失敗したらエラーページを表示する.
 */
public final class PurchaseHttpResponder implements HttpResponder {

    /** ログ用タグ. */
    private static final String TAG = PurchaseHttpResponder.class.getSimpleName();

    private final MainActivity activity;
    private final String purchaseData;
    private final String signature;
    private final String purchaseToken;
    private final String productIdentifier;
    private final String orderId;

    /**
     * コンストラクタ.
     *
     * @param activity MainActivity
     * @param purchaseData 購入データ
     * @param signature 署名
     * @param purchaseToken 購入トークン(消費に使う)
     * @param productIdentifier 商品ID
     * @param orderId 注文ID(無いときはnull)
     */
    public PurchaseHttpResponder(MainActivity activity, String purchaseData, String signature,
            String purchaseToken, String productIdentifier, String orderId) {
        this.activity = activity;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.productIdentifier = productIdentifier;
        this.orderId = orderId;
    }

    @Override
    public void onFinish(String result, boolean maintenance) {
        LogUtil.d(TAG, "onFinish : isMaintenance=" + maintenance);
        WebView webView = activity.webView().getWebView();

        // メンテナンス
        if (maintenance) {
            LogUtil.w(TAG, "メンテナンス中");
            ServerApiUtil.showMaintenance(activity, webView);
            return;
        }

        try {
            // The && short-circuits, so the purchase is consumed only after the server confirms
            // it; a missing result counts as false.
            if (new JSONObject(result).optBoolean("result") && consume()) {
                LogUtil.d(TAG, "購入処理完了 : productIdentifier=" + productIdentifier + ", orderId=" + orderId);
                ServerApiUtil.purchaseFinish(activity, webView, orderId);
                return;
            }
            LogUtil.e(TAG, "onFinish : result=" + result + ", purchaseData=" + purchaseData
                    + ", signature=" + signature);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        }
        // Each non-success path falls through to this single error call.
        ServerApiUtil.purchaseError(activity, webView, orderId);
    }

    /**
     * Google Play 上で購入を消費する.
     * @return 消費できたらtrue
     */
    private boolean consume() throws RemoteException {
        // Null means the billing service is not bound or was disconnected, and consuming is then
        // reported as failed.
        IInAppBillingService service = activity.iabService().getService();
        if (service == null) {
            LogUtil.e(TAG, "consume : service=null");
            return false;
        }
        // Billing API version 3 is passed. A response code of 0 is the billing API's OK value, and
        // any other code means the purchase was not consumed.
        int response = service.consumePurchase(3, activity.getPackageName(), purchaseToken);
        LogUtil.d(TAG, "consumePurchase : response=" + response);
        return response == 0;
    }
}
