/*
 * Keeps serialized objects on disk, one file per key in a SimpleCache folder under the context's
 * cache directory, all reached through the single shared instance that get returns. A key maps to
 * the file named by its hashCode, so put and getAsObject agree on the file, and every public
 * method synchronizes on that instance.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small disk cache of objects by key, kept in the app's cache folder, one file a key.
 */
public class SimpleCache {

    private static SimpleCache instance;
    private final File dir;

    private SimpleCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized SimpleCache get(Context context) {
        File dir = new File(context.getCacheDir(), "SimpleCache");
        // A new instance is made only on first use or when the context's cache directory resolves
        // to another path.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new SimpleCache(dir);
        }
        return instance;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, Serializable value) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write deletes the partial file, so a later read finds nothing instead of a
            // broken stream.
            file(key).delete();
        }
    }

    /** The object stored under {@code key}, or null. */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Forgets everything stored. */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
