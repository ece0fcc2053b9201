// Stand-in for com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter: only its
// thumbnail loader interface is used.
package com.etiennelawlor.imagegallery.library.adapters;

import android.widget.ImageView;

public class ImageGalleryAdapter {

    public interface ImageThumbnailLoader {
        void loadImageThumbnail(ImageView iv, String imageUrl, int dimension);
    }
}
