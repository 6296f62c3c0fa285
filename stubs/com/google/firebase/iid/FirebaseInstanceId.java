// Stand-in for Firebase's FirebaseInstanceId: the real token comes only from Google's servers,
// which this machine does not reach, so this one makes a token locally, once per app instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
