// A stand-in for Firebase's com.google.firebase.firestore.DocumentReference (no registry serves the
// Firebase SDK), so the app's code runs here: one JSON file of the local store FirebaseFirestore
// describes. get() answers with the real play-services Task; as with Firebase, its listeners run
// later on the main thread. No file means a snapshot that does not exist; a file that cannot be
// read or parsed fails the task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DocumentReference {

    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    public Task<DocumentSnapshot> get() {
        if (!file.isFile()) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return Tasks.forResult(new DocumentSnapshot(new JSONObject(new String(bytes, StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
