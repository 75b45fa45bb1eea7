// A stand-in for Firebase's com.google.firebase.firestore.FirebaseFirestore (no registry serves the
// Firebase SDK that the app's build used, and there is no Firebase project here), so the app's code
// runs here. Documents are read from a local store the app can be given: the JSON file
// <app files dir>/firestore/<collection>/<document>.json, a flat object of string fields.
// getInstance() takes no Context, as Firebase's does; the stand-in finds the application through
// android.app.ActivityThread.currentApplication() by reflection, a hidden framework call that is
// acceptable for a stand-in only. The store is looked up on each collection() call, so it follows
// the current application (Robolectric gives each test its own application and files dir).
package com.google.firebase.firestore;

import android.content.Context;

import java.io.File;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        File root = new File(currentApplication().getFilesDir(), "firestore");
        return new CollectionReference(new File(root, collectionPath));
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the local Firestore store from", e);
        }
    }
}
