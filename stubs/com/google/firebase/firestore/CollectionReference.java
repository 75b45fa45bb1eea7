// A stand-in for Firebase's com.google.firebase.firestore.CollectionReference (no registry serves
// the Firebase SDK), so the app's code runs here: a folder of the local store FirebaseFirestore
// describes.
package com.google.firebase.firestore;

import java.io.File;

public class CollectionReference {

    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(new File(folder, documentPath + ".json"));
    }
}
