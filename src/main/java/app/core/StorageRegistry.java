/*
 * Keeps one loaded JSON-backed StorageEntry per storage type, built from file paths registered
 * beforehand. registerPath must come first: ensureEntry can only create an entry for a type that
 * has a path, then loads it, adds it to entries, and writes its JSON to the path when no file
 * exists there yet. findEntry and hasEntry scan entries in order and stop at the first match.
 */
package app.core;

import com.unity3d.splash.services.core.device.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class StorageRegistry {

    public static final HashMap paths = new HashMap();
    public static final ArrayList entries = new ArrayList();

    /**
     * First registration wins; a later call for the same type is ignored, so a path cannot be
     * replaced.
     */
    public static synchronized void registerPath(StorageManager.StorageType type, String path) {
        if (!paths.containsKey(type)) {
            paths.put(type, path);
        }
    }

    public static StorageEntry findEntry(StorageManager.StorageType type) {
        if (entries != null) {
            for (Object item : entries) {
                StorageEntry storageEntry = (StorageEntry) item;
                if (storageEntry != null && storageEntry.type.equals(type)) {
                    return storageEntry;
                }
            }
        }
        return null;
    }

    public static boolean hasEntry(StorageManager.StorageType type) {
        if (entries != null) {
            for (Object item : entries) {
                StorageEntry storageEntry = (StorageEntry) item;
                if (storageEntry != null && storageEntry.type.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ensureEntry(StorageManager.StorageType type) {
        // An entry already present returns true at once, without reloading it or checking its
        // file.
        boolean hasEntry = hasEntry(type);
        if (hasEntry) {
            return true;
        }
        // If an entry exists at this point it is reloaded in place rather than added again.
        if (hasEntry(type)) {
            StorageEntry entry = findEntry(type);
            if (entry != null) {
                synchronized (entry) {
                    entry.load();
                    if (entry.json == null) {
                        entry.json = new JSONObject();
                    }
                }
            }
        } else {
            HashMap hashMap = paths;
            if (hashMap.containsKey(type)) {
                String path = (String) hashMap.get(type);
                StorageEntry entry = new StorageEntry();
                entry.path = path;
                entry.type = type;
                synchronized (entry) {
                    entry.load();
                    // An entry whose load leaves json null gets an empty object, so the file write
                    // below has content.
                    if (entry.json == null) {
                        entry.json = new JSONObject();
                    }
                }
                entries.add(entry);
            }
        }
        StorageEntry entry = findEntry(type);
        if (entry != null) {
            boolean exists;
            synchronized (entry) {
                exists = new File(entry.path).exists();
            }
            if (!exists) {
                synchronized (entry) {
                    File file = new File(entry.path);
                    if (entry.json != null) {
                        FileUtils.writeText(file, entry.json.toString());
                    }
                }
            }
        }
        // False only when no entry exists and no path was registered for the type, so none could
        // be made.
        if (entry == null) {
            return false;
        }
        return true;
    }
}
