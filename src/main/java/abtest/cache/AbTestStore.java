/*
 * Keeps A/B answers as UTF-8 text files, one per key, in a folder under the app's files directory.
 * getInstance makes sure the folder exists before any read or write, and getValue and putValue
 * both turn a key into a file name through file().
 */
package abtest.cache;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The A/B answers kept on disk: one file per key under filesDir/abtest.
 */
public class AbTestStore {
    private final File folder;

    private AbTestStore(File folder) {
        this.folder = folder;
    }

    public static AbTestStore getInstance(Context context) throws FileNotFoundException {
        File folder = new File(context.getFilesDir(), "abtest");
        // Fails only when the folder is absent and cannot be created; an existing folder is
        // reused.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new FileNotFoundException(folder.getPath());
        }
        return new AbTestStore(folder);
    }

    /** The text stored under key, null when there is none. */
    public String getValue(String key) {
        try {
            return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file and a read error both give null, so callers can't tell them apart.
            return null;
        }
    }

    public void putValue(String key, String value) {
        try {
            // Replaces any earlier value; a write error is dropped silently.
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }

    private File file(String key) {
        // The file name is the key's hashCode in hex, e.g. a key hashing to 255 is stored in "ff".
        return new File(folder, Integer.toHexString(key.hashCode()));
    }
}
