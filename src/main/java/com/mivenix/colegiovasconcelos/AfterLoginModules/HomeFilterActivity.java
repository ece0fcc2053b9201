/*
 * Shows a filter screen where the user picks one content type and one time range, then returns
 * both to the calling activity as a result. getRef binds the views and seeds two maps, one for the
 * six types and one for the three day ranges, with every entry false. Each row tap marks its key
 * as the only true entry in its map and moves a check image to that row. Picking a type before any
 * day range switches to the days tab, and the apply button is enabled only once both a type and a
 * day range have been picked. Apply reads the true key from each map into the "type" and "days"
 * extras and finishes with RESULT_OK.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivenix.colegiovasconcelos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the selection state in the two maps and two flags, which the row click listeners update
 * and the apply listener reads.
 */
public class HomeFilterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ArrayList<String> arrayList;
    private RecyclerView mRecyclerView;
    ArrayAdapter<String> adapter;
    private Button btn_days, btn_type,btn_apply_filter;
    private RelativeLayout rl_videos,rl_last_30_days,rl_last_10_days,rl_docs,rl_links,rl_album,rl_calendar,rl_messages,rl_last_7_days;
    private LinearLayout ll_days,ll_type;

    private ArrayList<String> type_arrayList;
    private ArrayList<String> days_arrayList;


    /**
     * Keyed by the six type constants below; setHashMapFalse leaves at most one of them true, and
     * that key becomes the "type" extra.
     */
    private HashMap<String,Boolean> type_hHashMap;
    /**
     * Keyed by the three day constants; setHashMapFalseForDays leaves at most one true, and that
     * key becomes the "days" extra.
     */
    private HashMap<String,Boolean> days_hashMap;

    // Those are keys for HashMaps....
    private static final String links = "links";
    private static final String videos = "videos";
    private static final String messages = "messages";
    private static final String docs = "docs";
    private static final String calendar = "calendar";
    private static final String album = "album";

    /**
     * Day range keys hold the day count as text, so the caller receives "7", "10" or "30" as the
     * "days" extra.
     */
    private static final String last_7_days = "7";
    private static final String last_10_days = "10";
    private static final String last_30_days = "30";

    /**
     * Set on the first tap in each group and never cleared; together they decide when
     * enableApplyButton runs.
     */
    private boolean is_selected_type;
    private boolean is_selected_days;

    private ImageView iv_last_7_days,iv_last_30_days,iv_last_10_days,iv_videos,iv_messages,iv_links,iv_docs,iv_album,iv_calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_filter);
        // Must run before any listener is attached below, because it assigns every button, row,
        // image and map those listeners use.
        getRef();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        btn_apply_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stay null if no entry in a map is true, but apply is only enabled after
                // both groups have a selection, so by then each map holds one true key.
                String type = null,days = null;

                // Because setHashMapFalse keeps at most one value true, the last assignment in
                // this loop is the single selected type whatever the hash order is.
                Iterator it = type_hHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry pair = (HashMap.Entry)it.next();
                    System.out.println(pair.getKey() + " = " + pair.getValue());
                    if((Boolean) pair.getValue()) {
                        type = pair.getKey().toString();
                    }
                    // Each entry is removed once it has been read, so type_hHashMap is empty when
                    // the loop ends; the activity finishes right after.
                    it.remove();
                }

                // Same scan over the day ranges; for example, after tapping "Last 10 days", only
                // the key "10" is true, so days becomes "10".
                for (Map.Entry<String, Boolean> entry : days_hashMap.entrySet()) {
                    System.out.println(entry.getKey() + " = " + entry.getValue());
                    if (entry.getValue()) {
                        days = entry.getKey().toString();
                    }
                }


                // The caller reads the chosen values from these two string extras, for example
                // type "videos" and days "10".
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("days", days);
                System.out.println("type is " + type + " days is " + days);
                // The result has to be set before finish so that it reaches the caller along with
                // RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_down,
                        R.anim.slide_out_down);
            }
        });

        // Tab toggle: colours the days button, restores the type button and shows only the days
        // list; switch_layouts applies the same styling.
        btn_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_days.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.right_rounded_button_home_colored));
                btn_type.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.left_rounded_button_home));

                btn_days.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.white));
                btn_type.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.colorPrimary));
                ll_days.setVisibility(View.VISIBLE);
                ll_type.setVisibility(View.GONE);
            }
        });

        // Mirror of the days tab handler: colours the type button and shows only the type list.
        btn_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_days.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.right_rounded_button_home));
                btn_type.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.left_rounded_button_home_colored));

                btn_days.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.colorPrimary));
                btn_type.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.white));

                ll_type.setVisibility(View.VISIBLE);
                ll_days.setVisibility(View.GONE);
            }
        });


        // Every type row follows one pattern: record that a type was picked, select this key if it
        // is not already selected, then either move to the days tab or, if a day range is already
        // set, enable apply.
        rl_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_type = true;
                // Tapping the type that is already selected skips the reset, so the maps and check
                // images stay as they are.
                if(!type_hHashMap.get(videos)) {
                    hide_type_imageviews(iv_videos,false);
                    setHashMapFalse(videos);
                }
                // First time through, moving straight to the days tab leads the user from the type
                // choice to the day range.
                if(!is_selected_days) {
                    switch_layouts();
                }else{
                    enableApplyButton();
                }
            }
        });

        rl_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_type = true;
                    if(!type_hHashMap.get(messages)) {
                        hide_type_imageviews(iv_messages,false);
                        type_hHashMap.put(messages,true);
                        setHashMapFalse(messages);
                    }
                    if(!is_selected_days) {
                        switch_layouts();
                    }else {
                        enableApplyButton();
                    }
            }
        });

        rl_links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                is_selected_type = true;
                    if(!type_hHashMap.get(links)) {
                        hide_type_imageviews(iv_links,false);
                        setHashMapFalse(links);
                    }

                    if(!is_selected_days) {
                        switch_layouts();
                    }else {
                        enableApplyButton();
                    }
            }
        });

        rl_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_type = true;
                    if(!type_hHashMap.get(album)) {
                        hide_type_imageviews(iv_album,false);
                        setHashMapFalse(album);
                    }

                    if(!is_selected_days) {
                        switch_layouts();
                    }else {
                        enableApplyButton();
                    }
            }
        });

        rl_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_type = true;
                    if(!type_hHashMap.get(calendar)) {
                        hide_type_imageviews(iv_calendar,false);
                        setHashMapFalse(calendar);
                    }

                    if(!is_selected_days) {
                        switch_layouts();
                    }else {
                        enableApplyButton();
                    }
            }
        });

        rl_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_type = true;
                    if(!type_hHashMap.get(docs)) {
                        hide_type_imageviews(iv_docs,false);
                        setHashMapFalse(docs);
                    }

                    if(!is_selected_days) {
                        switch_layouts();
                    }else {
                        enableApplyButton();
                    }
            }
        });
        /****************Days *****************/

        rl_last_7_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day rows follow the type pattern but never switch tabs; they only enable apply
                // once a type has also been picked.
                is_selected_days = true;

                    if(!days_hashMap.get(last_7_days)) {
                        hide_days_imageviews(iv_last_7_days,false);
                        setHashMapFalseForDays(last_7_days);
                    }
                    // For example, tapping "Last 30 days" first leaves apply disabled; a later
                    // type tap then sees is_selected_days true and enables it.
                    if(is_selected_type){
                        enableApplyButton();
                    }

            }
        });

        rl_last_10_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_days = true;

                if(!days_hashMap.get(last_10_days)) {
                    hide_days_imageviews(iv_last_10_days,false);
                    setHashMapFalseForDays(last_10_days);
                }
                if(is_selected_type){
                    enableApplyButton();
                }
            }
        });

        rl_last_30_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_selected_days = true;

                if(!days_hashMap.get(last_30_days)) {
                    hide_days_imageviews(iv_last_30_days,false);
                    setHashMapFalseForDays(last_30_days);
                }
                    if(is_selected_type){
                    enableApplyButton();
                    }

            }
        });
    }

    /**
     * Resets both flags, binds every view by id, and seeds both maps with all keys false so the
     * get calls in the click handlers find an entry for each key.
     */
    private void getRef() {
        is_selected_days = false;
        is_selected_type = false;
        arrayList = new ArrayList<>();
        arrayList.add("Links");
        arrayList.add("Documents");
        arrayList.add("Album");
        arrayList.add("Messages");
        arrayList.add("Videos");
        arrayList.add("Calendar");
        btn_days = (Button)findViewById(R.id.btn_days_home_filter);
        btn_type = (Button)findViewById(R.id.btn_type_home_filter);
        btn_apply_filter = (Button)findViewById(R.id.btn_apply_filter);
        // Apply starts grey, disabled and translucent until enableApplyButton runs.
        btn_apply_filter.setBackgroundColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.grey));
        btn_apply_filter.setEnabled(false);
        btn_apply_filter.setAlpha(0.6f);

        ll_days = (LinearLayout)findViewById(R.id.ll_days);
        ll_type = (LinearLayout)findViewById(R.id.ll_type);

        rl_album = (RelativeLayout) findViewById(R.id.rl_album);
        rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        rl_docs = (RelativeLayout) findViewById(R.id.rl_documents);
        rl_links = (RelativeLayout) findViewById(R.id.rl_links);
        rl_messages = (RelativeLayout) findViewById(R.id.rl_messages);
        rl_videos = (RelativeLayout) findViewById(R.id.rl_videos);

        rl_last_7_days = (RelativeLayout) findViewById(R.id.rl_last_7_days);
        rl_last_30_days = (RelativeLayout) findViewById(R.id.rl_last_30_days);
        rl_last_10_days = (RelativeLayout) findViewById(R.id.rl_last_10_days);


        iv_album = (ImageView) findViewById(R.id.iv_album_filter);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar_filter);
        iv_docs = (ImageView) findViewById(R.id.iv_doc_filter);
        iv_links = (ImageView) findViewById(R.id.iv_links_filter);
        iv_messages = (ImageView) findViewById(R.id.iv_messages_filter);
        iv_videos = (ImageView) findViewById(R.id.iv_videos_filter);

        iv_last_10_days = (ImageView) findViewById(R.id.iv_last_10_days_filter);
        iv_last_30_days = (ImageView) findViewById(R.id.iv_last_30_days_filter);
        iv_last_7_days = (ImageView) findViewById(R.id.iv_last_7_days_filter);

        // Each type key must be present here, because the click handlers unbox get(key) directly.
        type_hHashMap = new HashMap<String,Boolean>();
        type_hHashMap.put(links,false);
        type_hHashMap.put(videos,false);
        type_hHashMap.put(messages,false);
        type_hHashMap.put(docs,false);
        type_hHashMap.put(calendar,false);
        type_hHashMap.put(album,false);

        days_hashMap = new HashMap<String,Boolean>();
        days_hashMap.put(last_7_days,false);
        days_hashMap.put(last_10_days,false);
        days_hashMap.put(last_30_days,false);
    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED and no extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_down,
                R.anim.slide_out_down);
    }

    /**
     * Hides all six type check images, then shows the given one when isVisible is false, which is
     * what every caller passes, so exactly one type row shows a check.
     */
    private void hide_type_imageviews( ImageView imageView,boolean isVisible){
        iv_videos.setVisibility(View.GONE);
        iv_messages.setVisibility(View.GONE);
        iv_links.setVisibility(View.GONE);
        iv_album.setVisibility(View.GONE);
        iv_docs.setVisibility(View.GONE);
        iv_calendar.setVisibility(View.GONE);
        if(!isVisible){
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Day range counterpart: hides the three day check images, then shows the given one when
     * isVisible is false.
     */
    private void hide_days_imageviews( ImageView imageView,boolean isVisible){
        iv_last_7_days.setVisibility(View.GONE);
        iv_last_10_days.setVisibility(View.GONE);
        iv_last_30_days.setVisibility(View.GONE);
        if(!isVisible){
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all six type keys and then sets only the given one to true, which keeps the
     * single-selection rule the apply loop relies on.
     */
    private void setHashMapFalse(String type){
            type_hHashMap.put(links,false);
            type_hHashMap.put(videos,false);
            type_hHashMap.put(messages,false);
            type_hHashMap.put(docs,false);
            type_hHashMap.put(calendar,false);
            type_hHashMap.put(album,false);
            type_hHashMap.put(type,true);
    }

    /**
     * Clears the three day keys and then sets only the given one to true, so the days map holds at
     * most one true entry.
     */
    private void setHashMapFalseForDays(String days){
        days_hashMap.put(last_7_days,false);
        days_hashMap.put(last_10_days,false);
        days_hashMap.put(last_30_days,false);
        days_hashMap.put(days,true);
    }

    /**
     * Applies the same styling as the days tab handler so that the tab buttons match the list
     * being shown.
     */
    private void switch_layouts(){
        btn_days.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.right_rounded_button_home_colored));
        btn_type.setBackground(ContextCompat.getDrawable(HomeFilterActivity.this,R.drawable.left_rounded_button_home));

        btn_days.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.white));
        btn_type.setTextColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.colorPrimary));
        ll_days.setVisibility(View.VISIBLE);
        ll_type.setVisibility(View.GONE);

    }

    /**
     * Reverses the disabled styling from getRef: primary colour, enabled, and full opacity.
     */
    private void enableApplyButton(){
        btn_apply_filter.setBackgroundColor(ContextCompat.getColor(HomeFilterActivity.this , R.color.colorPrimary));
        btn_apply_filter.setEnabled(true);
        btn_apply_filter.setAlpha(1.0f);
    }
}
