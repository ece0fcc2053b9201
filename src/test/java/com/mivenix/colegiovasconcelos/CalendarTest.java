/*
 * Robolectric tests for the app's calendar screens: the month view, the day list, event details,
 * the search and its filter popups, and the add form. Each test logs in through home(), taps real
 * views, and reads the Intent each tap starts with nextStarted(). It then builds the next activity
 * from that Intent, so every chain of screens is driven by hand, one activity at a time. Popup
 * results go back to the screen that opened them only through giveResult(), so popups must be
 * confirmed before their caller reads them. Expected values are fetched from the same backend with
 * http(), month() and find(), so the screens are checked against what the server answers for that
 * user.
 */
package com.mivenix.colegiovasconcelos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jmavarez.materialcalendar.CalendarView;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddEventsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventFilterPopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventSearchActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventTypeMultiSelectPopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventTypePopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.GroupsListViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.GroupsPopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.TodaysEventActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calendar and events: the month, the day's events, details, search with its filter, adding an event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest extends AppTest {
    /**
     * Indexed by month value minus one to build the toolbar title; March has month value 3, so it
     * reads index 2, "Marzo".
     */
    static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
            "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * A parent sees the month's events for their own children, in the backend's order, with a dot
     * on the day. Paging forward reloads the next month.
     */
    @Test
    public void monthListsParentsEventsForTheirChildrenAndPagingReloads() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "calendar");
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());
        LocalDate exam = LocalDate.now().minusDays(2);  // seeded "Examen de matemáticas", for Ana's and Luis's groups
        showMonth(home, exam);
        TextView title = home.findViewById(R.id.tv_toolbar_title);
        assertEquals(MESES[exam.getMonthValue() - 1] + " " + exam.getYear(), title.getText().toString());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        List<String> shown = month(home, exam);
        // The list fills asynchronously after the month request, so this polls until the rows
        // equal the backend's distinct titles.
        waitFor(() -> titles(list).equals(shown));
        CalendarView cv = home.findViewById(R.id.calendarView);
        assertTrue(dotOn(cv, exam.getDayOfMonth()));
        row(list, "Examen de matemáticas").performClick();
        Intent details = nextStarted(home);
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details Intent carries the children's names joined with ", ", and the details screen
        // prefixes them with "Para: ".
        assertEquals("Ana, Luis", details.getStringExtra("str_for"));
        EventDetailsActivity eda = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        assertEquals("Para: Ana, Luis", text(eda, R.id.tv_groups));

        // Only the month and year of next are used; child 2 of the calendar header is the forward
        // arrow, the same one showMonth clicks for positive deltas.
        LocalDate next = exam.withDayOfMonth(1).plusMonths(1);
        ((ViewGroup) cv.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(MESES[next.getMonthValue() - 1] + " " + next.getYear(), title.getText().toString());
        List<String> expected = month(home, next);
        // The next month may hold no events, in which case the empty label must show instead of a
        // row list.
        waitFor(() -> expected.isEmpty() ? home.findViewById(R.id.tv_no_events).getVisibility() == View.VISIBLE : titles(list).equals(expected));
    }

    /**
     * A staff user opens a day from its calendar cell, then the event details, its group list, and
     * the device calendar insert.
     */
    @Test
    public void dayListsItsEventsWhoseDetailsOpenGroupsAndDeviceCalendar() {
        HomeScreenActivity home = home(STAFF_EMAIL, STAFF_PASSWORD);
        pickDrawer(home, "calendar");
        LocalDate meeting = LocalDate.now().plusDays(3);  // seeded "Reunión de padres", 1º A, 18:00-19:30
        showMonth(home, meeting);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> titles(list).contains("Reunión de padres"));
        // Tapping a cell starts the day screen with a "d/MM/yyyy" date: the day is not padded and
        // the month is. Day 5 of month 3 gives "5/03/" followed by the year.
        cell(home.findViewById(R.id.calendarView), meeting.getDayOfMonth()).performClick();
        Intent dayIntent = nextStarted(home);
        assertEquals(meeting.getDayOfMonth() + "/" + String.format("%02d/%d", meeting.getMonthValue(), meeting.getYear()), dayIntent.getStringExtra("date"));
        TodaysEventActivity day = Robolectric.buildActivity(TodaysEventActivity.class, dayIntent).setup().get();
        RecyclerView rows = day.findViewById(R.id.recycler_view);
        waitFor(() -> titles(rows).contains("Reunión de padres"));
        screenshot(day, "calendar-day");

        row(rows, "Reunión de padres").performClick();
        EventDetailsActivity eda = Robolectric.buildActivity(EventDetailsActivity.class, nextStarted(day)).setup().get();
        assertEquals("Reunión de padres", text(eda, R.id.tv_title_event_details));
        assertEquals("Entrega de calificaciones del bimestre.", text(eda, R.id.tv_description_event_details));
        // The details screen shows ISO dates, the same text LocalDate.toString() gives.
        assertEquals(meeting.toString(), text(eda, R.id.tv_start_date_event_details));
        assertEquals(meeting.toString(), text(eda, R.id.tv_end_date_event_details));
        // Times come back with seconds, so 18:00 shows as "18:00:00".
        assertEquals("18:00:00", text(eda, R.id.tv_start_time_event_details));
        assertEquals("19:30:00", text(eda, R.id.tv_end_time_event_details));
        assertEquals("1 grupo", text(eda, R.id.tv_groups));
        screenshot(eda, "event-details");

        eda.findViewById(R.id.tv_groups).performClick();
        GroupsListViewActivity groups = Robolectric.buildActivity(GroupsListViewActivity.class, nextStarted(eda)).setup().get();
        ListView names = groups.findViewById(R.id.list);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("1º A", names.getAdapter().getItem(0));

        // The save button starts an ACTION_EDIT Intent for the device calendar. Begin and end go
        // in epoch milliseconds in the device's zone, which millis() computes the same way.
        eda.findViewById(R.id.btn_save_event).performClick();
        Intent insert = nextStarted(eda);
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals(millis(meeting.atTime(18, 0)), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(meeting.atTime(19, 30)), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The default passed is true, so this proves the extra was explicitly set to false.
        assertFalse(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        assertEquals("Reunión de padres", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Salón de actos", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    /**
     * The calendar must open, with the add icon hidden, even when the stored login has no role. A
     * second day opened after the first must show only its own events.
     */
    @Test
    public void calendarOpensWithoutAStoredRoleAndADayStartsFromItsOwnEvents() {
        HomeScreenActivity home = home(STAFF_EMAIL, STAFF_PASSWORD);
        // The role is removed after login, so only the calendar's own handling of a missing role
        // is exercised.
        prefs().edit().remove("role_id").commit();  // a login stored without its role
        pickDrawer(home, "calendar");
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());
        LocalDate meeting = LocalDate.now().plusDays(3);  // seeded "Reunión de padres", 1º A
        showMonth(home, meeting);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> titles(list).contains("Reunión de padres"));
        // This walks forward from day 1 of the meeting's month, asking the backend for each day,
        // until one answers an empty data array. If days 1 and 2 have events, free becomes day 3.
        LocalDate free = meeting.withDayOfMonth(1);
        while (http("POST", "/api/event/event_date", "{\"event_date\":\"" + free + "\"}", prefsToken()).optJSONArray("data").length() > 0)
            free = free.plusDays(1);
        CalendarView cv = home.findViewById(R.id.calendarView);
        // The meeting day is opened first and its Intent discarded, so the empty day that follows
        // is opened right after a day that had events.
        cell(cv, meeting.getDayOfMonth()).performClick();
        nextStarted(home);
        cell(cv, free.getDayOfMonth()).performClick();
        // The day screen is built only through create(), and its empty label must already be
        // visible.
        TodaysEventActivity day = Robolectric.buildActivity(TodaysEventActivity.class, nextStarted(home)).create().get();
        assertEquals(View.VISIBLE, day.findViewById(R.id.tv_no_events).getVisibility());
    }

    /**
     * A holiday row drawn into a view that a timed row used before must not keep that row's times.
     * This holds both in the day list and in the search list.
     */
    @Test
    public void holidayRowsTakenOverFromTimedRowsShowNoTimes() {
        // Only the admin's stored token is needed, so the home screen is closed at once.
        home(ADMIN_EMAIL, ADMIN_PASSWORD).finish();
        // The day is far ahead, so the 21 events added here are the only ones on it.
        LocalDate day = LocalDate.now().plusDays(200);
        // Adds twenty timed events to group 3. h = 7 gives 07:00 to 07:30, so they sort ahead of
        // the holiday, which becomes the last of the 21 rows.
        for (int h = 1; h <= 20; h++)
            http("POST", "/api/event/add", "{\"title\":\"Tutoría " + h + "\",\"event_type_id\":\"1\",\"start_date\":\"" + day + "\",\"end_date\":\"" + day
                    + "\",\"start_time\":\"" + String.format("%02d:00", h) + "\",\"end_time\":\"" + String.format("%02d:30", h) + "\",\"group_add_id\":[\"3\"]}", prefsToken());
        // Type 4 with no start or end time, so its row must show empty time fields.
        http("POST", "/api/event/add", "{\"title\":\"Asueto\",\"event_type_id\":\"4\",\"start_date\":\"" + day + "\",\"end_date\":\"" + day + "\",\"group_add_id\":[\"3\"]}", prefsToken());

        Intent intent = new Intent(app(), TodaysEventActivity.class).putExtra("date", day.getDayOfMonth() + String.format("/%02d/%d", day.getMonthValue(), day.getYear()));
        TodaysEventActivity dayScreen = Robolectric.buildActivity(TodaysEventActivity.class, intent).setup().get();
        View row = lastOf21(dayScreen.findViewById(R.id.recycler_view), "Asueto");
        assertEquals("", ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_event_end_time)).getText().toString());

        // The search from that day to itself lists the same 21 events and is checked the same way.
        row = lastOf21(search(day, day).findViewById(R.id.recycler_view), "Asueto");
        assertEquals("", ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_event_end_time)).getText().toString());
    }

    /**
     * A child linked to the parent only in the backend's stored state, after login, is absent from
     * the device's saved children. An event for that child's group must then name nobody, rather
     * than another child.
     */
    @Test
    public void eventOfAChildNotStoredOnTheDeviceNamesNoOtherChild() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        // Pablo, in 5º C, is linked to the parent's account after this login
        JsonObject parent = null;
        // Finds the parent's user record by email so the new student id can be appended to its
        // list.
        for (JsonObject u : stored("users")) if (PARENT_EMAIL.equals(u.get("email").getAsString())) parent = u;
        JsonArray students = storedState().getAsJsonArray("students");
        JsonObject pablo = JsonParser.parseString("{\"user_id\":104,\"first_name\":\"Pablo\",\"middle_name\":\"\",\"last_name\":\"López\",\"group_ids\":[3]}").getAsJsonObject();
        parent.getAsJsonArray("students").add(104);
        students.add(pablo);
        // Everything added to the stored state is removed in finally, even if an assertion fails,
        // so later tests see the seeded data.
        try {
            LocalDate meeting = LocalDate.now().plusDays(3);  // seeded "Reunión de padres" for Ana's 1º A, 18:00
            // The event is added with the admin's token, while the device stays logged in as the
            // parent.
            String admin = login(ADMIN_EMAIL, ADMIN_PASSWORD).optString("api_token");
            http("POST", "/api/event/add", "{\"title\":\"Torneo de ajedrez\",\"event_type_id\":\"1\",\"start_date\":\"" + meeting + "\",\"end_date\":\"" + meeting
                    + "\",\"start_time\":\"23:00\",\"end_time\":\"23:30\",\"group_add_id\":[\"3\"]}", admin);

            pickDrawer(home, "calendar");
            showMonth(home, meeting);
            RecyclerView list = home.findViewById(R.id.recycler_view);
            waitFor(() -> titles(list).contains("Torneo de ajedrez"));
            row(list, "Torneo de ajedrez").performClick();
            // The event belongs only to the unsaved child's group, so no stored child matches and
            // the names list stays empty.
            assertEquals("", nextStarted(home).getStringExtra("str_for"));

            EventSearchActivity search = search(meeting, meeting);
            RecyclerView found = search.findViewById(R.id.recycler_view);
            waitFor(() -> titles(found).contains("Torneo de ajedrez"));
            row(found, "Torneo de ajedrez").performClick();
            assertEquals("", nextStarted(search).getStringExtra("str_for"));
        } finally {
            // Removes the last id from the list, which is the 104 appended above.
            parent.getAsJsonArray("students").remove(parent.getAsJsonArray("students").size() - 1);
            students.remove(pablo);
        }
    }

    /**
     * A day whose events answer is empty shows the empty label and hides the list.
     */
    @Test
    public void dayWithoutEventsShowsNoEvents() {
        home(ADMIN_EMAIL, ADMIN_PASSWORD).finish();
        Intent intent = new Intent(app(), TodaysEventActivity.class).putExtra("date", "1/01/2020");
        TodaysEventActivity day = Robolectric.buildActivity(TodaysEventActivity.class, intent).setup().get();
        assertEquals("1/01/2020", text(day, R.id.tv_date));
        // Waits until a dialog has been shown and dismissed, then idles the main looper so the
        // visibility changes posted after the answer have run.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, day.findViewById(R.id.tv_no_events).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.recycler_view).getVisibility());
    }

    /**
     * recreate() destroys and rebuilds each screen; the rebuilt list must still have a
     * LinearLayoutManager.
     */
    @Test
    public void dayAndSearchKeepTheirListWhenReCreated() {
        home(PARENT_EMAIL, PARENT_PASSWORD).finish();
        Intent intent = new Intent(app(), TodaysEventActivity.class).putExtra("date", "1/01/2020");
        TodaysEventActivity day = Robolectric.buildActivity(TodaysEventActivity.class, intent).setup().recreate().get();
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().recreate().get();
        assertTrue(((RecyclerView) day.findViewById(R.id.recycler_view)).getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(((RecyclerView) search.findViewById(R.id.recycler_view)).getLayoutManager() instanceof LinearLayoutManager);
    }

    /**
     * From the filter popup, a date range and two event types narrow the search to the one seeded
     * exam.
     */
    @Test
    public void searchFiltersByDatesAndTypes() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "calendar");
        home.findViewById(R.id.iv_search).performClick();
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class, nextStarted(home)).setup().get();
        Intent filterIntent = nextStarted(search);
        EventFilterPopupActivity filter = Robolectric.buildActivity(EventFilterPopupActivity.class, filterIntent).setup().get();
        // The range covers the exam two days back but not the seeded visit ten days ahead, so only
        // the type filter and the range together leave one title.
        LocalDate from = LocalDate.now().minusDays(7), to = LocalDate.now().plusDays(5);  // not the museum visit at +10
        filter.findViewById(R.id.et_from_date).performClick();
        pickDate(from);
        filter.findViewById(R.id.et_to_date).performClick();
        pickDate(to);
        filter.findViewById(R.id.et_event_type).performClick();
        Intent typesIntent = nextStarted(filter);
        EventTypeMultiSelectPopupActivity types = Robolectric.buildActivity(EventTypeMultiSelectPopupActivity.class, typesIntent).setup().get();
        ListView typeList = types.findViewById(R.id.list);
        waitFor(() -> typeList.getCount() == 4);
        check(typeList, "Examen");
        check(typeList, "Excursión");
        types.findViewById(R.id.btn_confirm_popup).performClick();
        // Results are replayed from the innermost popup outward: first the types back to the
        // filter, then the filter back to the search.
        giveResult(filter, typesIntent, types);
        // With two types checked, the field shows a count rather than the names.
        assertEquals("2 tipos seleccionados", text(filter, R.id.et_event_type));
        filter.findViewById(R.id.btn_confirm_popup).performClick();
        giveResult(search, filterIntent, filter);

        RecyclerView list = search.findViewById(R.id.recycler_view);
        waitFor(() -> titles(list).equals(List.of("Examen de matemáticas")));
        screenshot(search, "event-search");
    }

    /**
     * A range three years back matches nothing, and cancelling the filter closes the search screen
     * itself.
     */
    @Test
    public void searchWithoutMatchesShowsNoEventsAndCancelCloses() {
        home(PARENT_EMAIL, PARENT_PASSWORD).finish();
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        Intent filterIntent = nextStarted(search);
        EventFilterPopupActivity filter = Robolectric.buildActivity(EventFilterPopupActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.et_from_date).performClick();
        pickDate(LocalDate.now().minusYears(3));
        filter.findViewById(R.id.et_to_date).performClick();
        pickDate(LocalDate.now().minusYears(3).plusDays(5));
        filter.findViewById(R.id.btn_confirm_popup).performClick();
        giveResult(search, filterIntent, filter);
        waitFor(() -> search.findViewById(R.id.tv_no_events).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.recycler_view).getVisibility());

        // A fresh search screen opens its filter popup on start, which is cancelled here instead
        // of confirmed.
        EventSearchActivity again = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        Intent second = nextStarted(again);
        EventFilterPopupActivity cancelled = Robolectric.buildActivity(EventFilterPopupActivity.class, second).setup().get();
        cancelled.findViewById(R.id.btn_cancel_popup).performClick();
        giveResult(again, second, cancelled);
        assertTrue(again.isFinishing());
    }

    /**
     * An admin adds an event through the form; the backend stores the picked fields, and a parent
     * of the chosen group sees it in day, month and home feed answers.
     */
    @Test
    @Config(qualifiers = "es-rMX")  // a device in Spanish: the picked times still reach the backend
    public void addedEventShowsForTheGroupsParents() {
        HomeScreenActivity home = home(ADMIN_EMAIL, ADMIN_PASSWORD);
        pickDrawer(home, "calendar");
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_add).getVisibility());
        home.findViewById(R.id.iv_add).performClick();
        AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class, nextStarted(home)).setup().get();
        LocalDate day = LocalDate.now().plusDays(20);
        // The nanoTime suffix makes the title unique, so find(), which returns the first match,
        // picks this run's event.
        String name = "Feria de ciencias " + System.nanoTime();
        fill(add, name, day, day);
        ((EditText) add.findViewById(R.id.et_location_add_events)).setText("Patio");
        ((EditText) add.findViewById(R.id.et_days)).setText("1");
        add.findViewById(R.id.btn_add_event).performClick();
        waitFor(add::isFinishing);
        assertEquals("Evento agregado correctamente", ShadowToast.getTextOfLatestToast());

        String parent = login(PARENT_EMAIL, PARENT_PASSWORD).optString("api_token");
        // Queried with the parent's token, so a result proves the parent can see the event.
        JSONObject e = find(http("POST", "/api/event/event_date", "{\"event_date\":\"" + day + "\"}", parent), name);
        // fill() picks 10:00 and 11:30; they must reach the backend as "HH:mm:ss" even on the
        // Spanish-locale device.
        assertEquals("10:00:00", e.optString("start_time"));
        assertEquals("11:30:00", e.optString("end_time"));
        assertEquals("Patio", e.optString("location"));
        assertEquals("Coro", e.optJSONArray("groups").optJSONObject(0).optString("group_name"));
        assertEquals(101, e.optInt("user_id"));
        // The monthwise request takes a zero-based month: month value 7 is sent as "6".
        assertTrue(find(http("POST", "/api/event/monthwise", "{\"year\":\"" + day.getYear() + "\",\"month\":\"" + (day.getMonthValue() - 1) + "\"}", parent), name) != null);

        HomeScreenActivity parentHome = home(PARENT_EMAIL, PARENT_PASSWORD);
        RecyclerView feed = parentHome.findViewById(R.id.recycler_view);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // The feed creates rows only once laid out, so it is measured 480 wide and up to 4000 tall
        // before its children are read.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        feed.layout(0, 0, 480, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView t = feed.getChildAt(i).findViewById(R.id.tv_title_home_events);
            // Children without the home title view are skipped.
            if (t != null) shown.add(t.getText().toString());
        }
        assertTrue(shown.toString(), shown.contains(name));
    }

    /**
     * Three incomplete or inconsistent forms are refused, and the backend's event count stays
     * unchanged.
     */
    @Test
    public void addEventRejectsMissingOrMisorderedFields() {
        HomeScreenActivity home = home(ADMIN_EMAIL, ADMIN_PASSWORD);
        String token = prefsToken();
        // A baseline count from an empty daterange request, compared again at the end to prove
        // none of the three attempts stored an event.
        int before = http("POST", "/api/event/daterange", "{}", token).optJSONArray("data").length();
        LocalDate day = LocalDate.now().plusDays(21);

        AddEventsActivity noTitle = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
        fill(noTitle, "", day, day);
        noTitle.findViewById(R.id.btn_add_event).performClick();
        // The empty title is rejected by the server, whose message arrives as a toast after the
        // request, hence the wait.
        waitFor(() -> "Falta el campo title".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(noTitle.isFinishing());

        AddEventsActivity late = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
        fill(late, "Fin antes del inicio", day, day.minusDays(1));
        late.findViewById(R.id.btn_add_event).performClick();
        // Asserted right after the click, so this check runs on the device before any request is
        // sent.
        assertEquals("Start date should be less than end date", ShadowToast.getTextOfLatestToast());

        AddEventsActivity noDates = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
        ((EditText) noDates.findViewById(R.id.et_title_add_events)).setText("Sin fechas");
        noDates.findViewById(R.id.btn_add_event).performClick();
        // Runs anything the click posted, so a late finish or toast would be caught by the asserts
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noDates.isFinishing());
        assertEquals(before, http("POST", "/api/event/daterange", "{}", token).optJSONArray("data").length());
    }

    /**
     * Staff cannot pick the holiday type. An admin's holiday event hides the group and time fields
     * and is stored for every group.
     */
    @Test
    public void holidayTypeIsHiddenFromStaffAndGoesToEveryGroup() {
        home(STAFF_EMAIL, STAFF_PASSWORD).finish();
        EventTypePopupActivity staffTypes = Robolectric.buildActivity(EventTypePopupActivity.class).setup().get();
        ListView list = staffTypes.findViewById(R.id.list);
        // Waits for the staff type list to load, then checks that none of its 3 entries is the
        // holiday type.
        waitFor(() -> list.getCount() == 3);
        for (int i = 0; i < list.getCount(); i++) assertNotEquals("Día festivo", list.getItemAtPosition(i));

        home(ADMIN_EMAIL, ADMIN_PASSWORD).finish();
        AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
        LocalDate day = LocalDate.now().plusDays(22);
        String name = "Puente " + System.nanoTime();
        ((EditText) add.findViewById(R.id.et_title_add_events)).setText(name);
        add.findViewById(R.id.et_type_add_events).performClick();
        pickType(add, "Día festivo");
        // Choosing the holiday type hides the group and time fields, since the event needs
        // neither.
        assertEquals(View.GONE, add.findViewById(R.id.et_groups_add_events).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.et_start_time_add_events).getVisibility());
        add.findViewById(R.id.et_start_date_add_events).performClick();
        pickDate(day);
        add.findViewById(R.id.et_end_date_add_events).performClick();
        pickDate(day);
        add.findViewById(R.id.btn_add_event).performClick();
        waitFor(add::isFinishing);
        // Another parent, with no earlier part in this test, must also see the holiday, stored
        // with five groups.
        String other = login("jorge.perez@correo.test", PARENT_PASSWORD).optString("api_token");
        JSONObject e = find(http("POST", "/api/event/event_date", "{\"event_date\":\"" + day + "\"}", other), name);
        assertEquals("PH", e.optString("event_code"));
        assertEquals(5, e.optJSONArray("groups").length());
    }

    // ---------- helpers ----------

    /** Pages the calendar (its arrows) to the month of day, waiting for each reload. */
    static void showMonth(HomeScreenActivity home, LocalDate day) {
        // Clicks one arrow per month between the current month and day's month.
        CalendarView cv = home.findViewById(R.id.calendarView);
        // Set to day 1 because only the year and month enter the delta.
        LocalDate now = LocalDate.now().withDayOfMonth(1);
        // Counts whole months between the two. With the current month 11 of a year and day in
        // month 2 of the next year, 12 + 2 - 11 = 3 forward clicks.
        int delta = (day.getYear() - now.getYear()) * 12 + day.getMonthValue() - now.getMonthValue();
        ViewGroup header = (ViewGroup) cv.getChildAt(0);
        // Header child 0 is the back arrow and child 2 the forward arrow, chosen by the sign of
        // delta.
        for (int i = 0; i < Math.abs(delta); i++) header.getChildAt(delta < 0 ? 0 : 2).performClick();
    }

    /** The day cell of the shown month in the calendar stand-in's grid. */
    static LinearLayout cell(CalendarView cv, int day) {
        // Child 2 of the calendar is the grid of week rows. Each cell is a LinearLayout whose
        // child 0 holds the day number and child 1 the event dot read by dotOn().
        ViewGroup grid = (ViewGroup) cv.getChildAt(2);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                LinearLayout cell = (LinearLayout) row.getChildAt(c);
                // Hidden cells are skipped, and the text must equal the bare number, so day 7
                // matches "7".
                if (cell.getVisibility() == View.VISIBLE && ((TextView) cell.getChildAt(0)).getText().toString().equals("" + day))
                    return cell;
            }
        }
        // Fails the test when the shown month has no visible cell for that day.
        throw new AssertionError("no day " + day);
    }

    /**
     * True when the dot under the day number is visible, meaning the day has events.
     */
    static boolean dotOn(CalendarView cv, int day) {
        return cell(cv, day).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** The titles of the event rows a list shows (laid out first, as on screen). */
    static List<String> titles(RecyclerView list) {
        // A RecyclerView creates its row views only on layout, so it is measured and laid out
        // first. Rows beyond 4000 pixels are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<String> r = new ArrayList<>();
        // A hidden list yields no titles, so a list hidden behind the empty label never matches an
        // expected non-empty list.
        if (list.getVisibility() != View.VISIBLE) return r;
        for (int i = 0; i < list.getChildCount(); i++)
            r.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_event)).getText().toString());
        return r;
    }

    /** Opens the search screen and searches the events from one date to another. */
    static EventSearchActivity search(LocalDate from, LocalDate to) {
        // The search screen starts its filter popup on create, and nextStarted() captures that
        // Intent.
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        Intent filterIntent = nextStarted(search);
        EventFilterPopupActivity filter = Robolectric.buildActivity(EventFilterPopupActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.et_from_date).performClick();
        pickDate(from);
        filter.findViewById(R.id.et_to_date).performClick();
        pickDate(to);
        filter.findViewById(R.id.btn_confirm_popup).performClick();
        giveResult(search, filterIntent, filter);
        return search;
    }

    /** Shows a list of 21 rows a few rows high, scrolls it down to its last row, and returns that row. */
    static View lastOf21(RecyclerView list, String title) {
        // Waits for the 20 timed events and the holiday of the test above to load.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Only 300 pixels tall, so few rows fit and scrolling rebinds recycled row views, some of
        // which showed timed events before.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        while (list.canScrollVertically(1)) list.scrollBy(0, 50);
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_event)).getText().toString())) return list.getChildAt(i);
        // The titled row is not among the laid-out children after scrolling to the end.
        throw new AssertionError("no row " + title);
    }

    /**
     * Children are read in the same order titles() returns them, so a title's index is also its
     * child index.
     */
    static View row(RecyclerView list, String title) {
        int i = titles(list).indexOf(title);
        if (i < 0) throw new AssertionError("no row " + title);
        return list.getChildAt(i);
    }

    /**
     * Reads the text of a TextView, or a subclass such as EditText, in an activity.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The token stored by the app's login, or null if there is none.
     */
    static String prefsToken() {
        return prefs().getString("accessToken", null);
    }

    /** The distinct event titles the backend answers this user for the month of day, in its order. */
    static List<String> month(Activity a, LocalDate day) {
        JSONArray data = http("POST", "/api/event/monthwise", "{\"year\":\"" + day.getYear() + "\",\"month\":\"" + (day.getMonthValue() - 1) + "\"}", prefsToken()).optJSONArray("data");
        // An event_id seen before is skipped and keeps its first position, so ids 5, 7, 5 give two
        // titles in that order.
        List<String> r = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++)
            if (!ids.contains(data.optJSONObject(i).optInt("event_id"))) {
                ids.add(data.optJSONObject(i).optInt("event_id"));
                r.add(data.optJSONObject(i).optString("title"));
            }
        return r;
    }

    /**
     * Returns the first entry in data with exactly this title, or null when none matches.
     */
    static JSONObject find(JSONObject answer, String title) {
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; i < data.length(); i++) if (title.equals(data.optJSONObject(i).optString("title"))) return data.optJSONObject(i);
        return null;
    }

    /**
     * Uses the device's default zone, matching the begin and end times that the details screen
     * puts in its insert Intent.
     */
    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Sets the date in the date picker just opened and presses OK. */
    static void pickDate(LocalDate d) {
        // Reads the dialog that the field's click just opened; it must be a DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month value 3 is passed as 2.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the OK listener's update of the field has run before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the time picker just opened and presses OK; the hour is on a 24-hour clock, so 11:30 is
     * passed as 11 and 30.
     */
    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with this text in a choice list. */
    static void check(ListView list, String name) {
        // Compares each item to the name with equals, so list items must be the plain strings
        // shown.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i))) {
                // The shadow's item click fires the list's item click listener as a tap would.
                shadowOf(list).performItemClick(i);
                return;
            }
        throw new AssertionError("no row " + name);
    }

    /** Hands the result that a finished activity set back to the activity that started it. */
    static void giveResult(Activity caller, Intent started, Activity finished) {
        // The popup must have finished; only then are its result code and Intent handed to the
        // caller.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Picks a type in EventTypePopupActivity, opened by the add form. */
    static void pickType(AddEventsActivity add, String type) {
        // The add form starts the type popup when its type field is clicked, so the caller must
        // click the field first.
        Intent intent = nextStarted(add);
        EventTypePopupActivity types = Robolectric.buildActivity(EventTypePopupActivity.class, intent).setup().get();
        ListView list = types.findViewById(R.id.list);
        // The types load asynchronously, so the list is polled until it is non-empty.
        waitFor(() -> list.getCount() > 0);
        check(list, type);
        types.findViewById(R.id.btn_confirm_popup).performClick();
        giveResult(add, intent, types);
    }

    /** Fills the add form: title, description, group Coro, type Reunión, the dates, 10:00 to 11:30. */
    static void fill(AddEventsActivity add, String title, LocalDate start, LocalDate end) {
        ((EditText) add.findViewById(R.id.et_title_add_events)).setText(title);
        ((EditText) add.findViewById(R.id.et_description_add_events)).setText("Proyectos de los alumnos.");
        // The group popup is confirmed and its result given back before the next field is touched,
        // because nextStarted() reads each Intent in order.
        add.findViewById(R.id.et_groups_add_events).performClick();
        Intent groupsIntent = nextStarted(add);
        GroupsPopupActivity groups = Robolectric.buildActivity(GroupsPopupActivity.class, groupsIntent).setup().get();
        ListView list = groups.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        check(list, "Coro");
        groups.findViewById(R.id.btn_confirm_popup).performClick();
        giveResult(add, groupsIntent, groups);
        // Confirms the form took the group result before moving on to the type.
        assertEquals("1 group selected", text(add, R.id.et_groups_add_events));
        add.findViewById(R.id.et_type_add_events).performClick();
        pickType(add, "Reunión");
        add.findViewById(R.id.et_start_date_add_events).performClick();
        pickDate(start);
        add.findViewById(R.id.et_end_date_add_events).performClick();
        pickDate(end);
        add.findViewById(R.id.et_start_time_add_events).performClick();
        // pickTime runs against the time dialog opened by the click just before it, as pickDate
        // does for dates.
        pickTime(10, 0);
        add.findViewById(R.id.et_end_time_add_events).performClick();
        pickTime(11, 30);
    }
}
