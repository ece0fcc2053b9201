/*
 * Runs the signed-in home screen: a toolbar, a navigation drawer built from a server-supplied
 * sidebar list that is also cached in a local table, and one container that shows one section
 * fragment at a time. onCreate reads the session and theme values from shared preferences, draws
 * the cached menu at once, and queues the version, user-status and sidebar requests through the
 * shared Singleton queue. Choosing a drawer item only records the target and some flags; the
 * drawer-closed listener then swaps the fragment, starts another activity or signs out. The static
 * Constants.flag_close_app decides whether back goes home or finishes.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.orm.query.Select;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.CalendarFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.DocumentsFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.HomeFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.InstituteInfoFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.LinksFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.PhotosFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.SettingsFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.VideosFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.MobileSideBarDataResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.MobileSideBarPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.UserCheckStatusPojo;
import com.mivenix.colegiovasconcelos.AfterLoginModules.VersionControl.VersionResponsePojo;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Registration.MainActivity;
import com.mivenix.colegiovasconcelos.UserSupportActivity;
import com.mivenix.colegiovasconcelos.Utils.Constants;
import com.mivenix.colegiovasconcelos.Utils.CustomTypefaceSpan;
import com.mivenix.colegiovasconcelos.Utils.Singleton;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity hosts every section as a fragment in R.id.container. Support and the two attendance
 * screens run as separate activities, started from the drawer-closed listener rather than from the
 * selection handler.
 */
public class HomeScreenActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Session values read once in onCreate from the "colegiovasconcelos" preferences with null
     * defaults, so any of them is null when its key was never written. api_token goes unchanged
     * into the Authorization header of every request built here.
     */
    private String api_token, image_url, role_id, first_name, last_name, middle_name;
    private TextView tv_title, tv_name;
    /**
     * Drawer intent flags. Each drawer choice and the header click leave at most one of
     * signout_flag, is_activity and is_support true. onDrawerClosed reads them, with is_support
     * checked first and is_activity second, to choose between support, attendance, sign-out or a
     * plain fragment swap.
     */
    private boolean signout_flag = false, flag_nav_view = false, is_activity = false, is_support = false;
    private FragmentManager fragmentManager;
    /**
     * The fragment that onDrawerClosed puts into the container. Drawer choices and the header
     * click store a new instance here before closing the drawer, so the visible swap happens only
     * once the close has finished.
     */
    private Fragment fragment;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private ImageView img_avtar;
    private Intent intent;
    private Singleton singleton;
    /**
     * Theme colours from preferences. color_secondary is passed to Color.parseColor for the drawer
     * header, so whatever string is stored must be a colour that parser accepts.
     */
    private String email_address, color_primary, color_secondary;
    /**
     * Sidebar entries used to turn a selected menu item back into an action. Items are added with
     * their sort value as the item id, so the selection handler matches on getSort(). The list
     * starts from the local table and is replaced by the server list after a successful sidebar
     * call.
     */
    private List<MobileSideBarDataResponsePojo> finalMobileSideBarDataResponsePojoList;
    /**
     * Becomes true once the forced-update dialog has been shown. From then on, onResume asks the
     * version endpoint again each time the activity returns to the foreground.
     */
    private boolean flagforceupdate = false;
    private LinearLayout ll_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Every read here uses a null default. Names, role_id and image_url are null-checked
        // further down before use, while api_token and email_address go straight into requests.
        sharedPreferences = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken", null);
        image_url = sharedPreferences.getString("image_url", null);
        first_name = sharedPreferences.getString("first_name", null);
        last_name = sharedPreferences.getString("last_name", null);
        middle_name = sharedPreferences.getString("middle_name", null);
        role_id = sharedPreferences.getString("role_id", null);
        email_address = sharedPreferences.getString("email_id", null);
        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_toolbar_title);
        tv_title.setText(R.string.home_screen_title);
        setSupportActionBar(toolbar);
        // The title is drawn by the custom tv_toolbar_title view, so the action bar's own title is
        // hidden to avoid showing two.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        singleton = Singleton.getInstance();
        // Must exist before initNavigationDrawer runs, because that method calls clear() on this
        // field and would fail on null.
        finalMobileSideBarDataResponsePojoList = new ArrayList<>();
        drawerLayout = findViewById(R.id.drawer);
        // Loads color_secondary, which the header background parse further down needs. Called
        // before that parse so Color.parseColor never receives an unset value.
        getDataFromSharedPreference();
        navView = findViewById(R.id.navigation_view);
        // A null tint list keeps each menu icon in its drawable's own colours instead of the
        // navigation view's default tint.
        navView.setItemIconTintList(null);
        img_avtar = navView.getHeaderView(0).findViewById(R.id.img_avtar);
        ll_header = navView.getHeaderView(0).findViewById(R.id.ll_header);
        tv_name = navView.getHeaderView(0).findViewById(R.id.tv_student_name);
        // Installs the item-selection listener and the toolbar toggle only. The menu items
        // themselves are added later in onCreate from the cached table, and again when the sidebar
        // request succeeds.
        initNavigationDrawer();
        // The result is ignored here. On API 23 and up, when the permission is missing, this opens
        // the system request now. Sign-out later needs the permission to read the device id, and
        // does nothing without it.
        checkReadPhoneState();
        // Both requests are queued and answered asynchronously. Their response parsing runs on
        // Volley's worker thread, which is why each one posts UI and table work through
        // runOnUiThread.
        callVersionApi();
        callUserCheckStatus();

        // The optional "type" extra chooses the first screen. It is trimmed and compared ignoring
        // case. message, link, document and video open that section with flag_close_app false, so
        // back returns to home first. Any other value, no extra or no intent opens home, where
        // back closes the app. A re-created activity adds none: the fragment manager restores it.
        intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("type") != null) {
                String type = intent.getStringExtra("type");
                if (type.trim().equalsIgnoreCase("message")) {
                    tv_title.setText(getString(R.string.messages));
                    // fragmentManager is assigned on every path through this block. onBackPressed
                    // and onDrawerClosed use it without a null check, so any new branch must set
                    // it as well.
                    fragmentManager = getSupportFragmentManager();
                    fragment = new NotificationFragment();
                    if (savedInstanceState == null) {
                        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    }
                    Constants.flag_close_app = false;
                } else if(type.trim().equalsIgnoreCase("link")) {
                    tv_title.setText(getString(R.string.links));
                    fragmentManager = getSupportFragmentManager();
                    fragment = new LinksFragment();
                    if (savedInstanceState == null) {
                        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    }
                    Constants.flag_close_app = false;
                } else if(type.trim().equalsIgnoreCase("document")) {
                    tv_title.setText(getString(R.string.documents));
                    fragmentManager = getSupportFragmentManager();
                    fragment = new DocumentsFragment();
                    if (savedInstanceState == null) {
                        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    }
                    Constants.flag_close_app = false;
                } else if(type.trim().equalsIgnoreCase("video")) {
                    tv_title.setText(getString(R.string.videos));
                    fragmentManager = getSupportFragmentManager();
                    fragment = new VideosFragment();
                    if (savedInstanceState == null) {
                        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    }
                    Constants.flag_close_app = false;
                } else {
                    fragmentManager = getSupportFragmentManager();
                    fragment = new HomeFragment();
                    if (savedInstanceState == null) {
                        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    }
                    Constants.flag_close_app = true;
                }
            } else {
                fragmentManager = getSupportFragmentManager();
                fragment = new HomeFragment();
                if (savedInstanceState == null) {
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                }
                Constants.flag_close_app = true;
            }
        } else {
            fragmentManager = getSupportFragmentManager();
            fragment = new HomeFragment();
            if (savedInstanceState == null) {
                fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
            }
            Constants.flag_close_app = true;
        }

        // Tapping the drawer header acts like a drawer choice. It stores the settings fragment,
        // clears all three flags and closes the drawer, and onDrawerClosed then performs the swap.
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null role_id does nothing, and so do "1", "2" and "3". Any other value opens
                // settings; for example, role "4" shows SettingsFragment once the drawer has
                // closed.
                if (role_id != null) {
                    if (!role_id.equals("1") && !role_id.equals("2")  && !role_id.equals("3")) {
                        fragment = new SettingsFragment();
                        tv_title.setText(getString(R.string.settings));
                        drawerLayout.closeDrawers();
                        is_activity = false;
                        is_support = false;
                        signout_flag = false;
                        Constants.flag_close_app = false;
                    }
                }
            }
        });

        // Each name part has its first character upper-cased. For example, "maria" becomes
        // "Maria", while null values are skipped and stay null.
        if (first_name != null) {
            first_name = capitalizeFirstLetter(first_name);
        }

        if (middle_name != null) {
            middle_name = capitalizeFirstLetter(middle_name);
        }

        if (last_name != null) {
            last_name = capitalizeFirstLetter(last_name);
        }

        // fit() sizes the image to the ImageView's measured bounds and centerCrop() fills them.
        // ic_others appears if the load fails. With no stored URL, the layout's own image stays in
        // place.
        if (image_url != null) {
            Picasso.get()
                    .load(image_url)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_others)
                    .into(img_avtar);
        }

        if (middle_name != null) {
            tv_name.setText(first_name + " " + middle_name);
        }

        // Only the three-part case puts spaces between the parts, e.g. "Ana Maria Lopez". With no
        // middle name, first and last names are joined as they are. Every other case shows the
        // first name alone.
        if (middle_name != null && last_name != null) {
            tv_name.setText(first_name + " " + middle_name + " " + last_name);
        } else if (middle_name == null && last_name != null) {
            tv_name.setText(first_name + last_name);
        } else {
            tv_name.setText(first_name);
        }

        // The navigation view's first child is cast to its internal menu list to hide that list's
        // scrollbar. The null check covers a view that has no child yet.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navView.getChildAt(0);
        if (navigationMenuView != null) {
            navigationMenuView.setVerticalScrollBarEnabled(false);
        }

        // Uses the colour loaded by getDataFromSharedPreference, with "#31498F" as the default
        // when nothing is stored.
        ll_header.setBackgroundColor(Color.parseColor(color_secondary));

        // Only onDrawerClosed does real work; the slide, open and state overrides just call super.
        // This listener is added alongside the toggle that initNavigationDrawer registered, and
        // both receive every drawer event.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Deciding here rather than in the selection handler lets the drawer finish its
                // closing animation before the fragment changes or a new activity appears. Support
                // is checked first, then attendance, then sign-out, and finally a plain fragment
                // swap.
                super.onDrawerClosed(drawerView);
                // uuid keeps the empty string and flag stays false unless the device id is read
                // successfully, so every failure path below skips the sign-out request.
                String uuid = "";
                boolean flag = false;
                if (is_support) {
                    Intent intent = new Intent(HomeScreenActivity.this, UserSupportActivity.class);
                    startActivity(intent);
                    // Reset after starting support, so the next close falls through to the other
                    // checks.
                    is_support = false;
                } else {
                    if (!is_activity) {
                        if (signout_flag) {
                            try {
                                // Without the permission, checkReadPhoneState opens the system
                                // request and returns false. flag then stays false, and this close
                                // sends no sign-out.
                                if (checkReadPhoneState()) {
                                    TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                                    // The platform's own permission check directly before
                                    // getDeviceId. Returning here ends the listener with no
                                    // request sent and the flags left as they are.
                                    if (ActivityCompat.checkSelfPermission(HomeScreenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    // getDeviceId may return null. callSignoutApi then falls back
                                    // to the ANDROID_ID secure setting, so a null value still
                                    // produces an identifier.
                                    uuid = telephonyManager.getDeviceId();
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            } catch (Exception e) {
                                // Any exception while reading the id lands here. flag is still
                                // false, so the user sees only this toast and stays signed in.
                                Toasty.info(HomeScreenActivity.this, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();
                            }
                            if (flag) {
                                callSignoutApi(uuid);
                            }
                        } else {
                            // The plain path: replace the container with whatever fragment was
                            // stored last, either by a drawer choice, the header click or
                            // onCreate.
                            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    } else {
                        // Role "4" opens the parent attendance view, and any other non-null role
                        // opens AttendanceActivity. With a null role no activity starts, but
                        // is_activity is still reset.
                        if (role_id != null) {
                            if(role_id.equals("4")) {
                                Intent intent = new Intent(HomeScreenActivity.this, AttendanceParentViewActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(HomeScreenActivity.this, AttendanceActivity.class);
                                startActivity(intent);
                            }
                        }
                        is_activity = false;
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        });

        // Draws the drawer from the locally cached sidebar rows so the menu appears before the
        // network answers. With an empty table the menu stays empty until callSideBarApi succeeds.
        if (MobileSideBarDataResponsePojo.count(MobileSideBarDataResponsePojo.class) != 0) {
            // Each row becomes one item: the id is its sort value, the order is its position i,
            // and the title is its display name. For example, a row at position 2 with sort 7 and
            // action "link" adds item id 7, order 2, with the links icon.
            for (int i = 0; i < MobileSideBarDataResponsePojo.count(MobileSideBarDataResponsePojo.class); i++) {
                MobileSideBarDataResponsePojo mobileSideBarDataResponsePojo = Select.from(MobileSideBarDataResponsePojo.class).list().get(i);
                int sort = Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getSort();
                // An action with no case here adds no item, so it can never be selected.
                switch (mobileSideBarDataResponsePojo.getAction()) {
                    case "calendar":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.calendar);
                        break;
                    case "home":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.home);
                        break;
                    case "album":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.photos);
                        break;
                    case "document":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.documents);
                        break;
                    case "link":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.links);
                        break;
                    case "video":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.videos);
                        break;
                    case "messages":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.notifications);
                        break;
                    case "sign_out":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.signoutblack);
                        break;
                    case "setting":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.settings);
                        break;
                    case "support":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.help);
                        break;
                    case "attendance":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.ic_attendance);
                        break;
                    case "institute_info":
                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.information);
                        break;
                }
            }

            // Fonts are applied only after all items exist, because add() takes the plain
            // display-name title and applyFontToMenuItem rewrites it as a styled span.
            Menu menu = navView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                applyFontToMenuItem(menuItem);
            }
        }

        // The cached menu is already on screen. This request rebuilds the menu, the table and the
        // lookup list only when the server returns a non-empty list.
        callSideBarApi();
    }

    /**
     * Both colours fall back to "#31498F" when their key is missing. The preferences object is
     * fetched again here, under the same file name used in onCreate.
     */
    private void getDataFromSharedPreference() {
        sharedPreferences = getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
        color_primary = sharedPreferences.getString("primary_color", "#31498F");
        color_secondary = sharedPreferences.getString("secondary_color", "#31498F");
    }

    /**
     * The views are looked up by id instead of through the fields. R.id.navigation_view and
     * R.id.drawer are the same views that onCreate stored in navView and drawerLayout.
     */
    private void initNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        DrawerLayout drawer = findViewById(R.id.drawer);
        List<MobileSideBarDataResponsePojo> mobileSideBarDataResponsePojoArrayList = new ArrayList<>();
        mobileSideBarDataResponsePojoArrayList = Select.from(MobileSideBarDataResponsePojo.class).list();
        finalMobileSideBarDataResponsePojoList.clear();
        // From here the lookup list is whatever the table query returned. It is not linked to the
        // menu, so the menu and this list must be refreshed together, as callSideBarApi does.
        finalMobileSideBarDataResponsePojoList = mobileSideBarDataResponsePojoArrayList;

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Item ids are sort values, so this id is matched against getSort() of the stored
                // entries.
                int id = menuItem.getItemId();
                System.out.println("item selected is " + id);
                String action = "";
                String title = "";
                // A linear scan with no break: if two entries share a sort value, the last one
                // wins. With no match, action stays empty, no case below applies, and the drawer
                // stays open.
                for (int i = 0; i < finalMobileSideBarDataResponsePojoList.size(); i++) {
                    if (id == finalMobileSideBarDataResponsePojoList.get(i).getSort()) {
                        action = finalMobileSideBarDataResponsePojoList.get(i).getAction();
                        title = finalMobileSideBarDataResponsePojoList.get(i).getDisplay_name();
                    }
                }
                // Each fragment case stores a new fragment, sets the title to the server's display
                // name and the back behaviour, then closes the drawer. Only home sets
                // flag_close_app to true, so back from any other section returns home first.
                switch (action) {
                    case "home":
                        is_support = false;
                        is_activity = false;
                        signout_flag = false;
                        fragment = new HomeFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = true;
                        System.out.println("Home clicked");
                        drawer.closeDrawers();
                        break;
                    case "document":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Document clicked");
                        fragment = new DocumentsFragment();
                        Constants.flag_close_app = false;
                        tv_title.setText(title);
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "link":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Link clicked");
                        fragment = new LinksFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "album":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Album/photos clicked");
                        fragment = new PhotosFragment();
                        Constants.flag_close_app = false;
                        tv_title.setText(title);
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "messages":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Messages/notification clicked");
                        fragment = new NotificationFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "video":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Videos clicked");
                        fragment = new VideosFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "calendar":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Calendar clicked");
                        fragment = new CalendarFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    case "setting":
                        is_support = false;
                        is_activity = false;
                        System.out.println("Settings clicked");
                        fragment = new SettingsFragment();
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        tv_title.setText(title);
                        drawer.closeDrawers();
                        break;
                    // The fragment is left unchanged. onDrawerClosed sees signout_flag, checks the
                    // phone-state permission and only then sends the sign-out request.
                    case "sign_out":
                        is_support = false;
                        is_activity = false;
                        signout_flag = true;
                        System.out.println("Signout clicked");
                        drawer.closeDrawers();
                        break;
                    // is_support is checked first in onDrawerClosed, so the support screen opens
                    // whatever the other flags hold.
                    case "support":
                        is_activity = false;
                        is_support = true;
                        signout_flag = false;
                        drawer.closeDrawers();
                        break;
                    // No fragment is stored. onDrawerClosed picks the attendance activity by
                    // role_id and resets is_activity afterwards.
                    case "attendance":
                        is_support = false;
                        is_activity = true;
                        signout_flag = false;
                        System.out.println("Attendance clicked");
                        drawer.closeDrawers();
                        break;
                    case "institute_info":
                        is_support = false;
                        is_activity = false;
                        fragment = new InstituteInfoFragment();
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        tv_title.setText(title);
                        System.out.println("Institute info clicked");
                        drawer.closeDrawers();
                        break;
                }
                // Returning true marks the tapped item as the selected item in the drawer, even
                // when the action matched no case.
                return true;
            }
        });

        // Links the toolbar's navigation button to the drawer; the two overrides only call super.
        // syncState() sets the button icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(HomeScreenActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Fetches the sidebar list. The JSON body is parsed in parseNetworkResponse on Volley's worker
     * thread, and the menu and table are rebuilt through runOnUiThread. The response listener
     * itself only logs.
     */
    private void callSideBarApi() {
        System.out.println("Api called");
        Map<String, String> params = new HashMap<>();
        // A GET with a JSON body built from an empty map; the endpoint receives no parameters.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.school-portal.example/api/mobile/sidebar", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response on sidebar", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When no HTTP response arrived at all, nothing is shown to the user.
                if (error.networkResponse != null) {
                    // 403 and 406 are treated as an ended session: the stored token is removed and
                    // MainActivity starts. This activity is not finished, so it stays below
                    // MainActivity in the back stack.
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Writing null for accessToken removes that key. commit() writes
                                // synchronously before the next screen is started.
                                editor = HomeScreenActivity.this.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                editor.putString("accessToken", null);
                                editor.commit();
                                Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toasty.error(HomeScreenActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        // Defaults to the network message, and only a ServerError switches it to
                        // the server message.
                        String toastMessage = getString(R.string.network_error_message);
                        System.out.println("Error is color " + error.getMessage());
                        if (error instanceof NetworkError) {
                            toastMessage = getString(R.string.network_error_message);
                        } else if (error instanceof ServerError) {
                            toastMessage = getString(R.string.server_error_message);
                        }
                        Toast.makeText(HomeScreenActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends the same three headers; the Authorization
                // value is the stored token with no prefix.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Only a 200 status is handled here. The table and menu change on the UI thread,
                // while the lookup list is reassigned directly on this worker thread.
                if (response != null) {
                    try {
                        String json = new String(response.data, "UTF-8");
                        System.out.println("status code is " + response.statusCode + " and response is " + json);
                        if (response.statusCode == 200) {
                            Gson gson = new Gson();
                            MobileSideBarPojo mobileSideBarPojo = gson.fromJson(json, MobileSideBarPojo.class);
                            if (mobileSideBarPojo != null) {
                                // An empty list leaves the current menu, lookup list and table
                                // unchanged, so a blank server answer never clears the drawer.
                                if (mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().size() != 0) {
                                    finalMobileSideBarDataResponsePojoList.clear();
                                    // The lookup list is now the server's list, so selections
                                    // match against the new sort values.
                                    finalMobileSideBarDataResponsePojoList = mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (navView.getMenu() != null) {
                                                // Old items are removed first; otherwise add() would
                                                // place the new items beside the ones built from the
                                                // cache.
                                                navView.getMenu().clear();
                                            }
                                            // The table is emptied and then refilled in the loop
                                            // below, so the next onCreate draws exactly this list
                                            // from cache.
                                            MobileSideBarDataResponsePojo.deleteAll(MobileSideBarDataResponsePojo.class);
                                            // Sorted by the entries' own Comparable order before
                                            // saving. Position i then gives both the row order in
                                            // the table and the menu order value.
                                            Collections.sort(mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList());
                                            for (int i = 0; i < mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().size(); i++) {
                                                mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).save();
                                                int sort = mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).getSort();
                                                switch (mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).getAction()) {

                                                    case "support":
                                                        // The title is read back from the stored table at
                                                        // position i, after this entry has been saved in the
                                                        // same loop pass.
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.help);
                                                        break;
                                                    case "home":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.home);
                                                        break;
                                                    case "document":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.documents);
                                                        break;
                                                    case "link":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.links);
                                                        break;
                                                    case "album":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.photos);
                                                        break;
                                                    case "messages":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.notifications);
                                                        break;
                                                    case "video":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.videos);
                                                        break;
                                                    case "calendar":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.calendar);
                                                        break;
                                                    case "setting":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.settings);
                                                        break;
                                                    case "institute_info":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.information);
                                                        break;
                                                    case "attendance":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.ic_attendance);
                                                        break;
                                                    case "sign_out":
                                                        navView.getMenu().add(0, sort, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.signoutblack);
                                                        break;
                                                }
                                            }


                                            // Fonts are applied after the rebuild, for the same
                                            // reason as in onCreate: add() takes a plain title.
                                            Menu menu = navView.getMenu();
                                            for (int i = 0; i < menu.size(); i++) {
                                                MenuItem menuItem = menu.getItem(i);
                                                applyFontToMenuItem(menuItem);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Volley's own JSON parse still runs on the same bytes, so the listener receives
                // the body as a JSONObject whatever happened above.
                return super.parseNetworkResponse(response);
            }
        };

        // 60000 ms timeout with one retry. With Volley's default multiplier of 1, the retry waits
        // 60000 + 60000 × 1 = 120000 ms, so a request can take about three minutes before the
        // error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are not stored in Volley's cache, so each call reaches the server.
        jsonObjectRequest.setShouldCache(false);
        singleton.
                addToRequestQueue(jsonObjectRequest, "side bar api calling");

    }

    /**
     * Sends the sign-out request for this device. On success it removes the stored token, opens
     * MainActivity and finishes this screen. Errors are handled the same way as the sidebar
     * request.
     */
    private void callSignoutApi(String UUID) {
        System.out.println("Api called");
        String uuid;
        if (UUID != null) {
            uuid = UUID;
        } else {
            // A null id, such as from getDeviceId, is replaced by the ANDROID_ID secure setting.
            // An empty string is sent as it is.
            uuid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        System.out.println("UUID is " + uuid);
        Map<String, String> params = new HashMap<>();
        // The body carries one field, device_uuid, with the chosen identifier.
        params.put("device_uuid", uuid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-portal.example/api/user/signout", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response on sidebar", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    // The same session-ended handling as the sidebar request: remove the token and
                    // start MainActivity, while this activity stays open.
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editor = HomeScreenActivity.this.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                editor.putString("accessToken", null);
                                editor.commit();
                                Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toasty.error(HomeScreenActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        String toastMessage = getString(R.string.network_error_message);
                        System.out.println("Error is color " + error.getMessage());
                        if (error instanceof NetworkError) {
                            toastMessage = getString(R.string.network_error_message);
                        } else if (error instanceof ServerError) {
                            toastMessage = getString(R.string.server_error_message);
                        }
                        Toast.makeText(HomeScreenActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    try {
                        String json = new String(response.data, "UTF-8");
                        System.out.println("status code is " + response.statusCode + " and response is " + json);
                        // Only 200 or 304 ends the session here; any other status leaves the token
                        // in place.
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editor = HomeScreenActivity.this.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                    editor.putString("accessToken", null);
                                    editor.commit();
                                    Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the home screen, so back from MainActivity
                                    // does not return to a signed-out home.
                                    finish();
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);
        singleton.
                addToRequestQueue(jsonObjectRequest, "signout api calling");
    }

    /**
     * Upper-cases only the first character, using the default locale; the rest is kept as given,
     * so "mARIA" becomes "MARIA". Null and empty input are returned unchanged.
     */
    public String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * Applies the light font to one menu item by wrapping its whole title in a CustomTypefaceSpan.
     * An empty title gets a span from 0 to 0.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        // The typeface is created from the asset on each call, which means once for every menu
        // item during a rebuild.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Light.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Back finishes the activity only while flag_close_app is true. Otherwise it shows home and
     * sets the flag, so the second back press exits. For example, Documents → back → Home → back →
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (Constants.flag_close_app) {
            this.finish();
        } else {
            fragment = new HomeFragment();
            // fragmentManager was set on every path in onCreate, so it is always assigned here.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            Constants.flag_close_app = true;
            // The title reverts to the fixed home string, which can differ from the display name
            // that the drawer's home item sets.
            tv_title.setText(getString(R.string.home_screen_title));
        }
    }

    /**
     * Asks the server whether the stored account is still valid and refreshes the stored student
     * rows from its answer. 403 or 406 ends the session in the same way as the other requests.
     */
    private void callUserCheckStatus() {
        System.out.println("Api called");
        Map<String, String> params = new HashMap<>();
        // The body carries email_address exactly as read from preferences, which may be null when
        // it was never stored.
        params.put("email_id", email_address);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.school-portal.example/api/user/check/valid", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response on user check", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editor = HomeScreenActivity.this.getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE).edit();
                                editor.putString("accessToken", null);
                                editor.commit();
                                Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toasty.error(HomeScreenActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        String toastMessage = getString(R.string.network_error_message);
                        System.out.println("Error is color " + error.getMessage());
                        if (error instanceof NetworkError) {
                            toastMessage = getString(R.string.network_error_message);
                        } else if (error instanceof ServerError) {
                            toastMessage = getString(R.string.server_error_message);
                        }
                        Toast.makeText(HomeScreenActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    try {
                        String json = new String(response.data, "UTF-8");
                        System.out.println("status code is " + response.statusCode + " and response is " + json);
                        Gson gson = new Gson();
                        // Gson runs before the status check. A malformed body throws into the
                        // generic catch below, and nothing is stored.
                        UserCheckStatusPojo userCheckStatusPojo = gson.fromJson(json, UserCheckStatusPojo.class);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (userCheckStatusPojo != null) {
                                        if (userCheckStatusPojo.getUserCheckStatusDataResponsePojo() != null) {
                                            if (userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList() != null) {
                                                // Only a non-empty list replaces the stored
                                                // students: all rows are deleted, then each new one
                                                // is saved. A missing or empty list keeps the rows
                                                // that were already stored.
                                                if (userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().size() != 0) {
                                                    // The before and after counts are printed to the log
                                                    // so a replacement can be checked.
                                                    System.out.println("kids before update " + StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).size());
                                                    StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
                                                    for (int i = 0; i < userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().size(); i++) {
                                                        userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().get(i).save();
                                                    }
                                                    System.out.println("kids after update " + StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).size());
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };

        // Same timing as the sidebar request: 60 s for the first try and 120 s for the single
        // retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);
        singleton.
                addToRequestQueue(jsonObjectRequest, "check user status api calling");
    }

    /**
     * Reads the server's version record and hands it to checkForcedUpdate on the UI thread. Unlike
     * the other requests, this one keeps Volley's default retry policy and cache setting.
     */
    private void callVersionApi() {
        Map<String, String> params = new HashMap<>();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://api.school-portal.example/api/version", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
                if (response != null) {
                    // Logs the status and the byte array object; the body text is logged later as
                    // a string.
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data);
                }
                if (response != null) {
                    if (response.statusCode == 200 || response.statusCode == 304) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                String json = null;
                                try {
                                    // If decoding fails, json stays null and Gson returns null for
                                    // it, so checkForcedUpdate receives null and shows nothing.
                                    json = new String(response.data, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                System.out.println("Response from parse Network response is " + json);
                                VersionResponsePojo versionResponsePojo = gson.fromJson(json, VersionResponsePojo.class);
                                // The installed version is fixed at 2 in this code and compared
                                // with the server's android_version. A newer build must change
                                // this number, or every user keeps being prompted.
                                int currentapiVersion = 2;
                                checkForcedUpdate(versionResponsePojo, currentapiVersion);
                            }
                        });
                    }
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Only logs the error body and status, then hands back the usual VolleyError to
                // the error listener.
                String json = "";
                if (volleyError.networkResponse != null) {
                    try {
                        json = new String(volleyError.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + volleyError.networkResponse.statusCode + json);
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "YOUR_CLIENT_ID");
                headers.put("Authorization", api_token);
                return headers;
            }
        };

        singleton.addToRequestQueue(jsonObjectRequest, "Version api calling");
    }

    /**
     * Returns true when READ_PHONE_STATE is granted, and always returns true below API 23. On API
     * 23 and up, when it is missing, it starts the system request with request code 1 and returns
     * false straight away, without waiting for the user's answer.
     */
    private boolean checkReadPhoneState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(VolleyLog.TAG, "Permission is granted");
                return true;
            } else {

                Log.v(VolleyLog.TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(VolleyLog.TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Shows an update prompt only when the server version is above currentVersion. Force flag 0
     * shows an optional dialog; 1 shows one that cannot be dismissed. Example: server version 3
     * with flag 1 against 2 shows the forced dialog. Server version 2, or any other flag value,
     * shows nothing.
     */
    private void checkForcedUpdate(final VersionResponsePojo versionResponsePojo, int currentVersion) {
        if (versionResponsePojo != null) {
            if (versionResponsePojo.getVersionDataResponsePojo() != null) {
                if (currentVersion < versionResponsePojo.getVersionDataResponsePojo().getAndroid_version() && versionResponsePojo.getVersionDataResponsePojo().getAndroid_force_update() == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("Update App")
                            .setMessage("Do you want to update the application?")
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        // Opens the store app's page first. If no activity can
                                        // handle that scheme, it falls back to the web page for
                                        // the same package.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                } else if (currentVersion < versionResponsePojo.getVersionDataResponsePojo().getAndroid_version() && versionResponsePojo.getVersionDataResponsePojo().getAndroid_force_update() == 1) {
                    // Recorded so onResume checks the version again after the user comes back from
                    // the store.
                    flagforceupdate = true;
                    // setCancelable(false) blocks back and outside taps, and the only button is
                    // Update. Pressing it dismisses the dialog, and the next onResume repeats the
                    // check.
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("Update App")
                            .setMessage("Please update to continue using the application. This should only take a few moments.")
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
        }
    }

    /**
     * onResume also runs right after onCreate. flagforceupdate is still false then, so the version
     * request is not sent twice at startup. After a forced prompt, each return repeats the
     * request, and the dialog comes back while the server still reports a newer version.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (flagforceupdate) {
            callVersionApi();
        } else {
            flagforceupdate = false;
        }
    }
}
