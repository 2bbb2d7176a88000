/*
 * Declares an empty Firebase instance ID service subclass that adds nothing.
 */
package com.brinelio;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
}
