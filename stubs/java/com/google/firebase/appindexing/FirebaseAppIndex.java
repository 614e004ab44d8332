/*
 * Stand-in for Firebase App Indexing's FirebaseAppIndex (the device's app index, part of the
 * store's services, which no registry serves): it only receives the entries the app hands it and
 * keeps them, one per URL as the index does, so that they can be read back.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> entries = new LinkedHashMap<String, Indexable>();

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /** Adds or replaces (same URL) each entry. */
    public synchronized void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            entries.put(indexable.getUrl(), indexable);
        }
    }

    /** The entries kept (stand-in only). */
    public synchronized List<Indexable> getIndexables() {
        return new ArrayList<Indexable>(entries.values());
    }
}
