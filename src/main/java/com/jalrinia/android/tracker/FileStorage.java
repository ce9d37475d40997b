/*
 * Manages files under an NUCache folder in the app's cache directory, which is created on
 * construction. Callers get a file or subfolder path, created on demand, then check or delete it
 * by name. Name matching looks only at the direct entries of NUCache.
 */
package com.jalrinia.android.tracker;

import android.content.Context;

import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;

public final class FileStorage {

    private File cacheDir;

    public FileStorage(Context context) {
        cacheDir = new File(context.getCacheDir(), "NUCache");
        ensureDirectory(cacheDir);
    }

    public final File getCacheFile(String folderName, String fileName) {
        File file;
        if (!StringUtil.isEmpty(folderName)) {
            file = new File(cacheDir, folderName);
            ensureDirectory(file);
        } else {
            file = cacheDir;
        }
        // An empty fileName returns the folder itself, e.g. getCacheFile("img", "") gives
        // NUCache/img.
        return StringUtil.isEmpty(fileName) ? file : new File(file, fileName);
    }

    public final boolean hasContent(File imageFile) {
        // True only if the file exists, NUCache can be listed and the file's length is nonzero; an
        // empty match array still counts as non-null.
        return listMatchingFiles(imageFile) != null && imageFile.length() > 0;
    }

    public final void deleteFiles(File imageFile) {
        File[] matchingFiles = listMatchingFiles(imageFile);
        if (matchingFiles == null) {
            return;
        }
        for (File file : matchingFiles) {
            file.delete();
        }
    }

    /**
     * Only files are deleted, at every depth; fileOrDirectory and its subfolders remain, emptied.
     */
    public final void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            File[] childFiles = fileOrDirectory.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * Matches by name among NUCache's top-level entries, not in the file's own parent, so a file
     * in a subfolder matches a same-named top-level entry.
     */
    private File[] listMatchingFiles(final File file) {
        if (file != null && file.exists()) {
            return cacheDir.listFiles(new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String filename) {
                    return filename.equals(file.getName());
                }
            });
        }
        return null;
    }

    public static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }
}
