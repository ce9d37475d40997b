package com.jalrinia.android.tracker.core;

import android.graphics.Bitmap;

import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.ImageRequest;
import com.jalrinia.android.tracker.core.tasks.ImageDownloadTask;
import com.jalrinia.android.tracker.iam.view.helper.BitmapDecoder;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps downloaded images in the "Images" storage directory and decodes them from there.
 */
public class ImageLoader implements TrackerComponent {
    private static Logger log = LoggerFactory.getLogger(ImageLoader.class);

    private File imageDirectory;
    private FileStorage storage;

    public ImageLoader() {
    }


    /**
     * Used where no CoreContext is available. The directory is resolved but, unlike in start, not
     * prepared.
     */
    public ImageLoader(FileStorage storage) {
        this.storage = storage;
        imageDirectory = this.storage.getCacheFile("Images", null);
    }

    @Override
    public final void start(CoreContext context) {
        storage = context.storage;
        imageDirectory = storage.getCacheFile("Images", null);
        FileStorage.ensureDirectory(imageDirectory);
    }

    @Override
    public final void stop() {
    }

    /**
     * This method cannot be called on the UI thread! Use AsyncTask Instead.
     * <p>
     * Loads the specified bitmap from the given url.
     * Checks to see if the image has been downloaded to the local disk before making a
     * network call, and downloads only if necessary.
     *
     * @param request {@link ImageRequest}
     * @return bitmap instance of BitMap file
     */
    public final Bitmap loadBitmap(ImageRequest request) {
        // Returns null when the image is neither cached nor downloadable.
        File outputFile = resolveImageFile(request.url);
        if (outputFile == null) {
            return null;
        }
        return BitmapDecoder.decode(outputFile, request.width, request.height, request.circular);
    }

    private File resolveImageFile(String path) {
        // The file name is the URL's String.hashCode in decimal, possibly with a leading minus.
        // Each URL therefore maps to one fixed file, and an existing file is never downloaded
        // again.
        File outputFile = new File(imageDirectory, String.valueOf(path.hashCode()));
        if (storage.hasContent(outputFile)) {
            //1. Check local cache
            return outputFile; // don't bother if there's one in place already
        }
        try {
            //2. Download image from network
            if (!new ImageDownloadTask(outputFile, path).execute().isSuccess()) {
                return null;
            }
            return outputFile;
        } catch (Exception e) {
            // Download errors are logged and treated like a missing image.
            log.warn("ex:", e);
            return null;
        }
    }
}
