/*
 * Covers the attendance screens end to end: staff choose add or edit, a class group and a date,
 * then toggle pupils; parents pick a child, read the totals, filter by date and apply for leave.
 * Every popup is handled the same way. The intent a screen started for a result is taken, the
 * popup activity is built from it with Robolectric and used, and its result code and intent are
 * handed back through receiveResult, as the framework would deliver them. Outcomes are checked in
 * the UI (toasts, switches, counts) and in the backend's own records (status, stored,
 * storedState). Date pickers are answered with pickDate, which idles the looper so the date
 * listener's work has run before the next step.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceChoicePopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceDateFilterPopUpActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.ChildChoicePopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.GroupSinglePopupActivity;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.google.gson.JsonParser;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.LeaveApplicationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance: staff add and edit a class's day, parents see their child's days, and ask for leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest extends AppTest {

    /** Builds the activity that `from` started, as the framework would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        // Fails the test if the started screen is not the expected one.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Sets the date in the date picker just shown and confirms it. */
    static void pickDate(LocalDate d) {
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0 while LocalDate counts from 1, so month 3 is passed as
        // 2.
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // The positive button fires the date-set listener; idling then runs whatever that listener
        // posted.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Staff: opens attendance from the drawer, chooses add or edit, the class group and the date. */
    static AttendanceActivity staffAttendance(boolean add, LocalDate date) {
        HomeScreenActivity home = home(STAFF_EMAIL, STAFF_PASSWORD);
        pickDrawer(home, "attendance");
        Intent start = nextStarted(home);
        AttendanceActivity at = Robolectric.buildActivity(AttendanceActivity.class, start).setup().get();
        // The attendance screen opens the add-or-edit choice for a result as soon as it starts;
        // that intent is taken here.
        Intent choiceIntent = shadowOf(at).getNextStartedActivityForResult().intent;
        AttendanceChoicePopupActivity choice = Robolectric.buildActivity(AttendanceChoicePopupActivity.class, choiceIntent).setup().get();
        screenshot(choice, "attendance-choice");
        choice.findViewById(add ? R.id.btn_add_attendance_choice : R.id.btn_edit_attendance_choice).performClick();
        // Delivers the choice to the attendance screen's result handler, which decides add or edit
        // for the steps that follow.
        shadowOf(at).receiveResult(choiceIntent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        at.findViewById(R.id.et_groups_add_attendance).performClick();
        Intent groupIntent = shadowOf(at).getNextStartedActivityForResult().intent;
        GroupSinglePopupActivity groups = Robolectric.buildActivity(GroupSinglePopupActivity.class, groupIntent).setup().get();
        ListView list = groups.findViewById(R.id.list);
        // The group list is filled from a server answer, so the test waits for it before checking
        // and ticking the first group.
        waitFor(() -> list.getCount() > 0);
        assertEquals("1º A", list.getItemAtPosition(0));
        list.setItemChecked(0, true);
        groups.findViewById(R.id.btn_confirm_popup).performClick();
        shadowOf(at).receiveResult(groupIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        at.findViewById(R.id.et_date_add_attendance).performClick();
        pickDate(date);
        RecyclerView rv = at.findViewById(R.id.recycler_view);
        // Rows appear only after the day's list answer arrives. Measuring with spec 0
        // (unspecified) and laying out 480 by 2000 makes every row a bound child view, so row()
        // can find each one by index.
        waitFor(() -> rv.getChildCount() > 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return at;
    }

    /**
     * Returns the switch of the first row whose label starts with the name, so a shorter name can
     * match a longer one. Throws AssertionError when no row matches.
     */
    static SwitchCompat row(AttendanceActivity at, String name) {
        RecyclerView rv = at.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_attendance)).getText().toString().startsWith(name))
                return rv.getChildAt(i).findViewById(R.id.switch_compact);
        throw new AssertionError("no row for " + name);
    }

    static String status(int gid, LocalDate date, int uid) throws Exception {
        // Logs in as staff on every call to get a current token, and sends group_id as a string.
        // Returns the status of the record with this user id, or null when the day has no record
        // for that user.
        JSONArray r = http("POST", "/api/get/attendance/records", new JSONObject().put("group_id", "" + gid)
                .put("attendance_date", date.toString()).toString(), login(STAFF_EMAIL, STAFF_PASSWORD).getString("api_token")).getJSONArray("data");
        for (int i = 0; i < r.length(); i++) if (r.getJSONObject(i).getInt("user_id") == uid) return r.getJSONObject(i).getString("status");
        return null;
    }

    @Test
    public void staffAddsTheDaysAttendance() throws Exception {
        LocalDate today = LocalDate.now();
        AttendanceActivity at = staffAttendance(true, today);
        // On a new day every switch starts on. Toggling one row and saving stores that user as
        // absent and leaves the others present.
        assertTrue(row(at, "Ana").isChecked());
        assertTrue(row(at, "Sofía").isChecked());
        row(at, "Ana").performClick();
        at.findViewById(R.id.btn_add_attendance).performClick();
        waitFor(at::isFinishing);
        assertEquals(app().getString(R.string.attendance_message_success), ShadowToast.getTextOfLatestToast());
        // Group 1 and user ids 101 and 103 are the rows toggled and left as they were.
        assertEquals("absent", status(1, today, 101));
        assertEquals("present", status(1, today, 103));
    }

    @Test
    public void staffEditsAStoredDay() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1);
        AttendanceActivity at = staffAttendance(false, day);
        // Editing yesterday loads the stored statuses: one on and one off. Turning the off one on
        // makes both read present after saving.
        assertTrue(row(at, "Ana").isChecked());
        assertFalse(row(at, "Sofía").isChecked());
        row(at, "Sofía").performClick();
        at.findViewById(R.id.btn_add_attendance).performClick();
        waitFor(at::isFinishing);
        assertEquals(app().getString(R.string.attendance_edit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("present", status(1, day, 103));
        assertEquals("present", status(1, day, 101));
    }

    /** Parent: opens attendance from the drawer and picks the child by name. */
    static AttendanceParentViewActivity parentAttendance(String child) {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "attendance");
        AttendanceParentViewActivity apv = Robolectric.buildActivity(AttendanceParentViewActivity.class, nextStarted(home)).setup().get();
        pickChild(apv, child);
        return apv;
    }

    /** Answers the child choice that `from` asked for with the child of this name (null cancels it). */
    static void pickChild(Activity from, String child) {
        Intent childIntent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ChildChoicePopupActivity.class.getName(), childIntent.getComponent().getClassName());
        ChildChoicePopupActivity pick = Robolectric.buildActivity(ChildChoicePopupActivity.class, childIntent).setup().get();
        ListView list = pick.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals(child)) list.setItemChecked(i, true);
        pick.findViewById(child == null ? R.id.btn_cancel_popup : R.id.btn_confirm_popup).performClick();
        shadowOf(from).receiveResult(childIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    static String counts(AttendanceParentViewActivity apv) {
        // Joins present, absent, holidays and total with slashes, so "2/1/1/4" means 2 present, 1
        // absent, 1 holiday and 4 days in all.
        return ((TextView) apv.findViewById(R.id.tv_present_days)).getText() + "/" + ((TextView) apv.findViewById(R.id.tv_absent_days)).getText()
                + "/" + ((TextView) apv.findViewById(R.id.tv_holidays_value)).getText() + "/" + ((TextView) apv.findViewById(R.id.tv_total_days)).getText();
    }

    /** Runs the date filter popup: from, to when not null, then from again when given; returns once the list is reloaded. */
    static void filter(AttendanceParentViewActivity apv, LocalDate from, LocalDate to, LocalDate... laterFrom) {
        TextView total = apv.findViewById(R.id.tv_total_days);
        // Clearing the total lets the wait below tell when the reloaded answer has rewritten it;
        // with the old text still there, the wait would end at once.
        total.setText("");
        apv.findViewById(R.id.toolbar).findViewById(R.id.ib_search).performClick();
        Intent filterIntent = shadowOf(apv).getNextStartedActivityForResult().intent;
        AttendanceDateFilterPopUpActivity popup = Robolectric.buildActivity(AttendanceDateFilterPopUpActivity.class, filterIntent).setup().get();
        // The to-date field stays disabled until a from-date has been picked.
        assertFalse(popup.findViewById(R.id.et_to_date).isEnabled());
        popup.findViewById(R.id.et_from_date).performClick();
        pickDate(from);
        if (to != null) {
            popup.findViewById(R.id.et_to_date).performClick();
            pickDate(to);
        }
        // Each extra from-date is picked after the to-date, which moves the start of the range.
        for (LocalDate d : laterFrom) {
            popup.findViewById(R.id.et_from_date).performClick();
            pickDate(d);
        }
        popup.findViewById(R.id.btn_confirm_popup).performClick();
        // The filter's result reaches the parent screen here, which then reloads the list.
        shadowOf(apv).receiveResult(filterIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        waitFor(() -> total.getText().length() > 0);
    }

    @Test
    public void parentSeesTheChildsDaysAndFiltersThem() {
        // a day of Luis's whose date the server wrote in another form
        storedState().getAsJsonArray("attendance").add(JsonParser.parseString(
                "{\"group_id\": 2, \"date\": \"2019/12/30\", \"user_id\": 102, \"status\": \"present\"}"));
        // The extra row is added to the server's state before the screen loads, so it is among the
        // rows the screen fetches.
        AttendanceParentViewActivity apv = parentAttendance("Luis");
        TextView total = apv.findViewById(R.id.tv_total_days);
        waitFor(() -> total.getText().length() > 0);
        assertEquals("2/1/1/4", counts(apv));
        RecyclerView rv = apv.findViewById(R.id.recycler_view);
        assertEquals(4, rv.getAdapter().getItemCount());

        LocalDate today = LocalDate.now();
        // Four to three days ago gives one present day and one holiday; from two days ago with no
        // end gives one present day and one absent day.
        filter(apv, today.minusDays(4), today.minusDays(3));
        assertEquals("1/0/1/2", counts(apv));
        filter(apv, today.minusDays(2), null);
        assertEquals("1/1/0/2", counts(apv));
        // a from-date picked again, later than the to-date picked for the first: the range starts there
        filter(apv, today.minusDays(4), today.minusDays(3), today.minusDays(1));
        // Starting the range a day ago leaves a single present day.
        assertEquals("1/0/0/1", counts(apv));
        // the day whose date does not read is listed without a day name
        filter(apv, LocalDate.of(2019, 12, 20), LocalDate.of(2020, 1, 10));
        assertEquals("1/0/0/1", counts(apv));
        // Laid out so the one listed day is a bound child whose day-name text can be read.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        assertEquals(1, rv.getChildCount());
        assertEquals("", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_attendance_day)).getText().toString());
    }

    @Test
    public void aChoiceConfirmedWithNothingCheckedStaysOpen() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "attendance");
        AttendanceParentViewActivity apv = Robolectric.buildActivity(AttendanceParentViewActivity.class, nextStarted(home)).setup().get();
        Intent childIntent = shadowOf(apv).getNextStartedActivityForResult().intent;
        ChildChoicePopupActivity pick = Robolectric.buildActivity(ChildChoicePopupActivity.class, childIntent).setup().get();
        pick.findViewById(R.id.btn_confirm_popup).performClick();
        // Confirming with no child ticked does not finish the popup.
        assertFalse(pick.isFinishing());

        HomeScreenActivity staff = home(STAFF_EMAIL, STAFF_PASSWORD);
        pickDrawer(staff, "attendance");
        AttendanceActivity at = Robolectric.buildActivity(AttendanceActivity.class, nextStarted(staff)).setup().get();
        // This intent is consumed so that the next one fetched is the group popup's.
        shadowOf(at).getNextStartedActivityForResult(); // the add-or-edit choice, left open
        at.findViewById(R.id.et_groups_add_attendance).performClick();
        Intent groupIntent = shadowOf(at).getNextStartedActivityForResult().intent;
        GroupSinglePopupActivity groups = Robolectric.buildActivity(GroupSinglePopupActivity.class, groupIntent).setup().get();
        ListView list = groups.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        // With groups loaded but none ticked, confirming leaves the popup open as well.
        groups.findViewById(R.id.btn_confirm_popup).performClick();
        assertFalse(groups.isFinishing());
    }

    /** In the picker that `from` opened, picks a picture of the device's gallery and hands it back. */
    static File pickPicture(Activity from) {
        File picture = PhotosTest.pictures("picture")[0];
        PhotosTest.pick(from, picture);
        return picture;
    }

    /** Draws a stroke in the signature dialog just shown and saves it. */
    static void sign() {
        // Idling first lets the dialog that the signature button shows be created, so it is the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pad is the first child of the dialog's custom view. Laying it out at 300 by 200
        // keeps the touch points from (20,20) to (200,120) inside it.
        View pad = ((ViewGroup) dlg.findViewById(android.R.id.custom)).getChildAt(0);
        pad.layout(0, 0, 300, 200);
        long t = SystemClock.uptimeMillis();
        // Down, move and up at rising times make one continuous stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 120, 0));
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Parent: swipes Luis's absent day open and taps leave. */
    static LeaveApplicationActivity leave() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AttendanceParentViewActivity apv = parentAttendance("Luis");
        RecyclerView rv = apv.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        View absent = null;
        // The absent day is taken to be the row whose background view is visible; if several are,
        // the last one is used. If none is, absent stays null and the click below throws.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.ll_background).getVisibility() == View.VISIBLE) absent = rv.getChildAt(i);
        absent.findViewById(R.id.ll_background).performClick();
        return open(apv, LeaveApplicationActivity.class);
    }

    @Test
    public void parentAsksForLeaveWithPictureAndSignature() {
        LeaveApplicationActivity la = leave();
        // The name field is expected to be filled in already from the logged-in parent.
        assertEquals("María López", ((TextView) la.findViewById(R.id.et_name_leave)).getText().toString());
        LocalDate day = LocalDate.now().minusDays(2);
        la.findViewById(R.id.et_from_date_leave).performClick();
        pickDate(day);
        la.findViewById(R.id.et_to_date_leave).performClick();
        pickDate(day);
        ((EditText) la.findViewById(R.id.et_subject_leave)).setText("Enfermedad");
        ((EditText) la.findViewById(R.id.et_description_leave)).setText("Tuvo fiebre.");
        la.findViewById(R.id.ib_attachment_leave).performClick();
        pickPicture(la);
        la.findViewById(R.id.ib_signature_leave).performClick();
        sign();
        // Counted before submitting, so exactly one new row can be checked afterwards.
        int before = stored("leaves").size();
        // tapped twice before the answer comes: the application is sent once
        View submit = la.findViewById(R.id.btn_submit_leave);
        ListsTest.touch(submit, 1, 1);
        ListsTest.touch(submit, 1, 1);
        waitFor(la::isFinishing);
        assertEquals("Solicitud de permiso enviada", ShadowToast.getTextOfLatestToast());
        // Runs another second of real time with the looper turning, so a second submission, if one
        // had been sent, would have reached the server before the count.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(before + 1, stored("leaves").size());
    }

    @Test
    public void leaveWithAMissingFieldShowsItsToastAndSendsNothing() {
        LeaveApplicationActivity la = leave();
        Button submit = la.findViewById(R.id.btn_submit_leave);
        submit.performClick();
        // Fields are checked in a fixed order, each with its own toast: from-date, to-date,
        // description, then the signature step's please_authenticate.
        assertEquals(la.getString(R.string.please_enter_from_date), ShadowToast.getTextOfLatestToast());
        la.findViewById(R.id.et_from_date_leave).performClick();
        pickDate(LocalDate.now());
        submit.performClick();
        assertEquals(la.getString(R.string.please_enter_to_date), ShadowToast.getTextOfLatestToast());
        la.findViewById(R.id.et_to_date_leave).performClick();
        pickDate(LocalDate.now());
        ((EditText) la.findViewById(R.id.et_subject_leave)).setText("Cita médica");
        submit.performClick();
        assertEquals(la.getString(R.string.please_enter_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) la.findViewById(R.id.et_description_leave)).setText("Consulta.");
        submit.performClick();
        assertEquals(la.getString(R.string.please_authenticate), ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass, and the screen is still open because nothing was
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(la.isFinishing());
    }
}
