// Stand-in for com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity:
// only the static loader setter is used (the gallery screen itself is never started).
package com.etiennelawlor.imagegallery.library.activities;

import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;

public class FullScreenImageGalleryActivity {

    /**
     * The loader is dropped here; the library keeps it and uses it to load full-screen images.
     */
    public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader loader) {
    }
}
