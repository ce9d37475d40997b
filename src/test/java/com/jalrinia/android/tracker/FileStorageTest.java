/*
 * Checks FileStorage's cache layout under the app cache folder. getCacheFile creates the parent
 * folder, and hasContent is false for missing and empty files. deleteFiles removes only the named
 * file and tolerates a missing one, while deleteRecursively removes every file in a tree but
 * leaves its folders.
 */
package com.jalrinia.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrinia.android.util.IOUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    @Test
    public void filesLiveInFoldersUnderNUCache() throws Exception {
        FileStorage storage = new FileStorage(RuntimeEnvironment.getApplication());
        File file = storage.getCacheFile("InAppMessages", "iams_json");
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "NUCache/InAppMessages/iams_json"), file);
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(storage.hasContent(file));
        IOUtil.writeToFile(file, "[]");
        assertTrue(storage.hasContent(file));
        IOUtil.writeToFile(file, "");
        assertFalse("an empty file holds nothing", storage.hasContent(file));
    }

    @Test
    public void deletingRemovesFilesAndKeepsFolders() throws Exception {
        FileStorage storage = new FileStorage(RuntimeEnvironment.getApplication());
        // Empty folder and file names give the NUCache root itself, which is then used as the base
        // for plain File paths.
        File root = storage.getCacheFile("", "");
        File kept = storage.getCacheFile("", "b");
        IOUtil.writeToFile(storage.getCacheFile("", "a"), "x");
        IOUtil.writeToFile(kept, "x");
        storage.deleteFiles(new File(root, "a"));
        // Deleting a file that does not exist must not throw.
        storage.deleteFiles(new File(root, "missing"));
        assertFalse(new File(root, "a").exists());
        assertTrue(kept.exists());
        File inner = storage.getCacheFile("Images", "c");
        IOUtil.writeToFile(inner, "x");
        storage.deleteRecursively(root);
        assertFalse(kept.exists() || inner.exists());
        // The folders survive the recursive delete, so later writes into them need no new folders.
        assertTrue(inner.getParentFile().isDirectory() && root.isDirectory());
    }
}
