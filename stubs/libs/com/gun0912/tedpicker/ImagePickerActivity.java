// Stand-in for com.gun0912.tedpicker.ImagePickerActivity: lists the device's pictures, lets the
// user pick between Config's minimum and limit, and returns them under "image_uris" as plain
// path Uris (Uri.parse of the file path, as the callers expect).
package com.gun0912.tedpicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads image file paths from MediaStore, newest first, in onCreate and shows them in a
 * three-column grid built in code. The chosen paths are kept in selected, in tap order. A tap
 * removes a path that is already chosen, or adds it only while fewer than config's limit are
 * chosen; the grid is then redrawn and refresh enables Listo once the minimum is reached.
 * setConfig must run before the activity starts, because refresh reads the static config. Unlike
 * TedPicker, there is no camera capture, only pictures already on the device.
 */
public class ImagePickerActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE_URIS = "image_uris";

    private static Config config;

    private final List<String> paths = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private TextView tvCount;
    private Button btnDone;

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Seleccionar imágenes");
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                if (c.getString(0) != null) paths.add(c.getString(0));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return paths.size(); }
            public Object getItem(int i) { return paths.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) {
                ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImagePickerActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(6, 6, 6, 6);
                iv.setCropToPadding(true);
                iv.setBackgroundColor(selected.contains(paths.get(i)) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
                iv.setImageBitmap(thumbnail(paths.get(i), cell));
                return iv;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (selected.contains(path)) selected.remove(path);
            else if (selected.size() < config.selectionLimit) selected.add(path);
            adapter.notifyDataSetChanged();
            refresh();
        });
        tvCount = new TextView(this);
        tvCount.setPadding(24, 24, 24, 24);
        btnDone = new Button(this);
        btnDone.setText("Listo");
        btnDone.setOnClickListener(v -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : selected) uris.add(Uri.parse(path));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tvCount);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(btnDone);
        setContentView(root);
        refresh();
    }

    private void refresh() {
        tvCount.setText(paths.isEmpty() ? "No hay imágenes en el dispositivo"
                : "Seleccionadas: " + selected.size() + " (máx. " + config.selectionLimit + ")");
        btnDone.setEnabled(selected.size() >= config.selectionMin);
    }

    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= size && o.outHeight / (o.inSampleSize * 2) >= size) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return decode(path, o);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
