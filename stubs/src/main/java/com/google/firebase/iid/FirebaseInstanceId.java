// Stand-in for the Firebase push service's instance id: no push servers are here to issue a
// token, so this install's token is made once, at random, and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike the library's getToken before registration.
     */
    public String getToken() {
        return token;
    }
}
