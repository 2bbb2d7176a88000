/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, the token-refresh service base
 * of older firebase-iid releases. No served firebase-iid holds it any more (token refresh moved to
 * FirebaseMessagingService.onNewToken); this plain Service base only lets
 * MyFirebaseInstanceIdService compile and start. It binds nothing.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
