// Stand-in for the WebP support library (com.badpx.webp.support), which no registry serves. It
// loaded a native WebP decoder for old Android versions; the platform decodes WebP itself, so
// there is nothing to set up.
package com.badpx.webp.support;

public final class WebpDecoder {
    private WebpDecoder() {
    }

    /** Sets up WebP decoding. */
    public static void init() {
    }
}
