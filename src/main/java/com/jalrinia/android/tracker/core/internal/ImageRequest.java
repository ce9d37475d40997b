/*
 * Plain mutable holder filled field by field; besides the url and size it carries padding and the
 * circular and roundCorners flags.
 */
package com.jalrinia.android.tracker.core.internal;

/**
 * An image to load from url, decoded to the given size in pixels (0 keeps the image's own).
 */
public final class ImageRequest {
    public String url;
    public int width;
    public int height;
    public int padding;
    public boolean circular;
    public boolean roundCorners;
}
