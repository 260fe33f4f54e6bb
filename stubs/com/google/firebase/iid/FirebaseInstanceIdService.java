// Stand-in for Firebase's FirebaseInstanceIdService (a stand-in, not the real library).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** プッシュトークン更新を受けるサービスの基底. この代替品が onTokenRefresh を呼ぶことはない. */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** トークンが新しくなったときに呼ばれる. */
    public void onTokenRefresh() {
    }
}
