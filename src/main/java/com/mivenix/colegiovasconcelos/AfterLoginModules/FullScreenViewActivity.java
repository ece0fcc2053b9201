/*
 * Sets up a toolbar whose back arrow finishes the activity and whose custom title view shows the
 * caption, then gives the pager an AlbumImagePagerAdapter and moves it to the start page. All the
 * work happens once in onCreate. It reads two intent extras: "caption" for the title and
 * "position" for the first page to show.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.Adapters.AlbumImagePagerAdapter;
import com.mivenix.colegiovasconcelos.R;

/**
 * Shows the album's images full screen, one page each (see AlbumImagePagerAdapter), starting at
 * the tapped grid position. The toolbar shows the tapped image's caption.
 */
public class FullScreenViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_title;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom tv_toolbar_title view shows text.
        // getSupportActionBar() returns the toolbar here because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        // If the "caption" extra is missing, the layout's own text stays in place instead of being
        // replaced with null.
        if (getIntent().getStringExtra("caption") != null) {
            tv_title.setText(getIntent().getStringExtra("caption"));
        }

        // The position is an index into Constants.photoGridDataResponsePojos, the pager's pages.
        viewPager = (ViewPager) findViewById(R.id.view_pager_full_screen);
        viewPager.setAdapter(new AlbumImagePagerAdapter(this));
        // This call must come after setAdapter, because ViewPager ignores setCurrentItem while it
        // has no adapter. A missing "position" extra gives 0, the first image. For example,
        // tapping the third grid cell passes 2, so the pager opens on the third page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
