/*
 * Shows one zoomable photo per page, taking each URL from the shared static list
 * Constants.photoGridDataResponsePojos, which also sets the page count. Each page inflates
 * view_pager_album, shows its spinner, and asks Picasso to load the large image into it. On
 * success a callback attaches a PhotoViewAttacher to make that image zoomable and hides the
 * spinner. Pages are added to and removed from the ViewPager directly, and the inflated page view
 * itself is the key object the pager gets back.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumImagePagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the attacher of the image that loaded most recently; each successful load
     * replaces it.
     */
    private PhotoViewAttacher mAttacher;

    public AlbumImagePagerAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Reassigned for each page; each Picasso request gets the callback built just before it.
     */
    private Callback imageLoadedCallback;

    @Override
    public int getCount() {
        System.out.println("Size is "+ Constants.photoGridDataResponsePojos.size());
        return Constants.photoGridDataResponsePojos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast assumes the root of view_pager_album is a RelativeLayout, since instantiateItem
        // returns the inflated root as the key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        View itemView = layoutInflater.inflate(R.layout.view_pager_album, container, false);

        final ImageView photoImageView = (ImageView) itemView.findViewById(R.id.album_pager_image);

        final ProgressBar progressBar;
        if (itemView != null) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar = null;
        }

        // Once the image is loaded, make it zoomable and hide the progress bar
        imageLoadedCallback = new ImageLoadedCallback(progressBar) {
            @Override
            public void onSuccess() {
                if ( mAttacher != null ){
                    mAttacher=new PhotoViewAttacher(photoImageView);
                    mAttacher.setZoomable(true);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    mAttacher=new PhotoViewAttacher(photoImageView);
                    mAttacher.setZoomable(true);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        String url = Constants.photoGridDataResponsePojos.get(position).getLarge_image();
        // Only spaces are encoded: a name like "my photo.jpg" becomes "my%20photo.jpg", and other
        // characters pass through unchanged.
        url = url.replaceAll(" ", "%20");
        // fit() sizes the image to the view once it is measured, and centerInside keeps the whole
        // photo visible without cropping.
        Picasso.get()
                .load(url)
                .fit()
                .centerInside()
                .into(photoImageView,imageLoadedCallback);

        ((ViewPager) container).addView(itemView);

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onSuccess() {

        }

        /**
         * The anonymous subclass overrides only onSuccess, so a failed load leaves that page's
         * spinner showing.
         */
        @Override
        public void onError(Exception e) {

        }
    }
}
