// A stand-in for Firebase's com.google.firebase.firestore.DocumentSnapshot (no registry serves the
// Firebase SDK), so the app's code runs here: the fields of one document of the local store
// FirebaseFirestore describes, or none when the document does not exist.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    /** The field's value, or null when the document or the field is missing. */
    public String getString(String field) {
        if (fields == null || fields.isNull(field)) {
            return null;
        }
        return fields.optString(field);
    }
}
