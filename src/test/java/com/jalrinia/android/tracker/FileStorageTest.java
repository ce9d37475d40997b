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
}
