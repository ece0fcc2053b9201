// Stand-in for com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter:
// only its full-screen loader interface is used.
package com.etiennelawlor.imagegallery.library.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullScreenImageGalleryAdapter {

    public interface FullScreenImageLoader {
        void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bglinearLayout);
    }
}
