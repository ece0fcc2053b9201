/*
 * Feeds a grid of album photo thumbnails. Each cell is a fixed-size square ImageView that Picasso
 * fills, and tapping a cell opens FullScreenViewActivity with that cell's position, address and
 * caption. The constructor also copies the whole list into the static
 * Constants.photoGridDataResponsePojos, so that shared list always matches the most recently built
 * adapter.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.FullScreenViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList;

    public ImageAdapter(Context mContext, ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList) {
        this.photoGridDataResponsePojoArrayList = photoGridDataResponsePojoArrayList;
        this.mContext = mContext;
        // Clears the shared static list before refilling it, so it holds exactly this adapter's
        // items with none left over from an earlier album.
        Constants.photoGridDataResponsePojos.clear();
        Constants.photoGridDataResponsePojos.addAll(photoGridDataResponsePojoArrayList);
    }

    public int getCount() {
        return photoGridDataResponsePojoArrayList.size();
    }

    /**
     * Every position gives a null item and an id of 0; clicks are handled by the listener set on
     * each view in getView instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {

            // Converts 165 dp to pixels with the system display density. At a density of 2.0 a
            // cell is 330 by 330 pixels.
            float px = 165 * (Resources.getSystem().getDisplayMetrics().density);
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) px, (int) px));
            imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            // A recycled cell drops its pending load and its image, so it starts out empty like a
            // new one. The image and click listener are set again below.
            imageView = (ImageView) convertView;
            Picasso.get().cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }

        // Both variables read the same thumbnail. finalTemp has spaces encoded as %20, is null
        // when there is no thumbnail, and is also the address sent to the full-screen screen.
        String img_url = photoGridDataResponsePojoArrayList.get(position).getThumbnail_image();
        String img_full_url = photoGridDataResponsePojoArrayList.get(position).getThumbnail_image();
        final String finalTemp = img_full_url != null ? img_full_url.replaceAll(" ", "%20") : null;
        URL url = null;
        if (finalTemp != null) {
            try {
                // A malformed address leaves url null, so no image is requested and the cell stays
                // empty.
                url = new URL(finalTemp);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // An image is requested only when the thumbnail is non-null, non-empty and parsed as a
        // URL. The album placeholder shows while loading and stays on error; the callback does
        // nothing on success or error.
        if (img_url != null) {
            if (!img_url.equalsIgnoreCase("")) {
                System.out.println("position is " + position + " ");
                if (url != null) {
                    Picasso.get().load(url.toString()).fit().centerCrop()
                            .error(R.drawable.placeholder_album)
                            .placeholder(R.drawable.placeholder_album)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            }
        }

        // The listener is set again on every call, so a recycled cell opens its current position,
        // not the one it showed before.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FullScreenViewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("url", finalTemp);
                intent.putExtra("caption",photoGridDataResponsePojoArrayList.get(position).getImage_name());
                // Sets the shared Constants.album_name to this photo's image name before the
                // full-screen screen starts.
                Constants.album_name= photoGridDataResponsePojoArrayList.get(position).getImage_name();
                mContext.startActivity(intent);
            }
        });

        return imageView;
    }
}
