// Stand-in for the Play billing service (com.android.vending's InAppBillingService): a plain
// stand-in that answers unpaid; only a test's own markPaid() call makes a purchase paid.
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play 課金サービスの代替品. 購入は支払われないまま (キャンセル) で終わる.
 * テストが markPaid() を呼んだときだけ、最後の getBuyIntent の購入が支払い済みになる.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = PlayBillingStandIn.class.getSimpleName();

    private final Context context;
    private final Map<String, Integer> products = new LinkedHashMap<>();
    private final Set<String> paidTokens = new HashSet<>();
    private final List<String> consumed = new ArrayList<>();
    private boolean billingSupported = true;

    /** 最後の getBuyIntent の購入: sku, developerPayload, orderId, purchaseToken. */
    private String[] pending;
    /** markPaid() 後の購入データ (未払いなら null). */
    private String paidData;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, int priceYen) {
        products.put(sku, priceYen);
    }

    /** false: Google アカウントがない (isBillingSupported が 3 を返す). */
    public synchronized void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    /** テストだけが呼ぶ: 最後の購入を支払い済みにする. */
    public synchronized void markPaid() {
        if (pending == null) {
            throw new IllegalStateException("no pending purchase");
        }
        try {
            paidData = new JSONObject()
                    .put("orderId", pending[2])
                    .put("packageName", context.getPackageName())
                    .put("productId", pending[0])
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", pending[1])
                    .put("purchaseToken", pending[3])
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        paidTokens.add(pending[3]);
    }

    /** 購入画面が返す結果コード. */
    public synchronized int purchaseResultCode() {
        return paidData != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** 購入画面が返すデータ. */
    public synchronized Intent purchaseResultData() {
        Intent data = new Intent();
        if (paidData == null) {
            return data.putExtra("RESPONSE_CODE", 1);
        }
        return data.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", paidData)
                .putExtra("INAPP_DATA_SIGNATURE", sign(paidData));
    }

    /** アプリが消費を求めたトークン (順に、成否を問わず). */
    public synchronized List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return billingSupported ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            result.putInt("RESPONSE_CODE", 5);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                Integer yen = products.get(sku);
                if (yen != null) {
                    // Every known sku is reported as type inapp, priced in yen in Japanese format,
                    // whatever type was asked for. Play uses the product's own type and the user's
                    // currency.
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", "inapp")
                            .put("price", String.format(Locale.JAPAN, "¥%,d", yen))
                            .put("price_amount_micros", yen * 1000000L)
                            .put("price_currency_code", "JPY")
                            .toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        if (!billingSupported) {
            result.putInt("RESPONSE_CODE", 3);
        } else if (!products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);
        } else {
            pending = new String[] { sku, developerPayload, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString() };
            paidData = null;
            // Play's buy intent opens Play's purchase screen. This one targets the app's own
            // standin.PLAY_PURCHASE activity, and the outcome comes only from purchaseResultCode
            // and purchaseResultData.
            Intent intent = new Intent("standin.PLAY_PURCHASE").setPackage(context.getPackageName());
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        Log.d(TAG, "getBuyIntent " + sku + " -> " + result.getInt("RESPONSE_CODE"));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumed.add(purchaseToken);
        return paidTokens.remove(purchaseToken) ? 0 : 8;
    }

    /** 購入データの署名: SHA-256 の Base64 (NO_WRAP). */
    static String sign(String data) {
        try {
            // Play signs purchase data with the developer's RSA key. This signature is only the
            // Base64 SHA-256 digest of the data, with no key involved.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
