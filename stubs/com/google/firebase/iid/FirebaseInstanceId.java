// Stand-in for Firebase's FirebaseInstanceId (a stand-in, not the real library):
// the push token is made once per process from a random UUID.
package com.google.firebase.iid;

import java.util.UUID;

/** プッシュトークンの入手先. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "standin-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
