// Stands in for Firebase's com.google.firebase.iid.FirebaseInstanceId: hands out this installation's token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A random value for each process and never null, unlike Firebase's stored token.
     */
    public String getToken() {
        return token;
    }
}
