// Stand-in for com.google.firebase.iid (firebase-iid, replaced here): the result of
// FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
