// Stand-in for com.jmavarez.materialcalendar.CalendarView: a month view built in code, with a
// header (month title, previous and next), a grid of days, dots under the days given to
// addEvents, and the date and month listeners.
package com.jmavarez.materialcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jmavarez.materialcalendar.Interface.OnDateChangedListener;
import com.jmavarez.materialcalendar.Interface.OnMonthChangedListener;
import com.jmavarez.materialcalendar.Util.CalendarDay;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * month always holds the first day of the shown month at midnight. render rebuilds the title and a
 * fixed six-by-seven grid that starts on the locale's first weekday on or before that day. Days of
 * other months are hidden and get no click listener. A tap on a day stores it in selected,
 * rebuilds the grid and then calls the date listener. An arrow shifts month by one, rebuilds the
 * grid and then calls the month listener. addEvents only adds to the set, and
 * setIndicatorsVisibility hides or shows every dot at once.
 */
public class CalendarView extends LinearLayout {

    private static final int ACCENT = Color.rgb(33, 150, 243);

    private final Calendar month = Calendar.getInstance();
    private final Set<CalendarDay> events = new HashSet<>();
    private final TextView title;
    private final LinearLayout grid;
    private boolean indicatorsVisible = true;
    private CalendarDay selected;
    private OnDateChangedListener dateListener;
    private OnMonthChangedListener monthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("\u2039", -1));
        title = text(Gravity.CENTER);
        title.setTextSize(18);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow("\u203A", 1));
        addView(header);

        LinearLayout names = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView tv = text(Gravity.CENTER);
            tv.setText(weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            tv.setAlpha(0.6f);
            names.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        render();
    }

    public void setIndicatorsVisibility(boolean visible) {
        indicatorsVisible = visible;
        render();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addEvents(Collection<CalendarDay> days) {
        events.addAll(days);
        render();
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        grid.removeAllViews();
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
                row.addView(cell((Calendar) day.clone()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            grid.addView(row);
        }
    }

    private View cell(final Calendar day) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(4), 0, dp(4));
        final CalendarDay calendarDay = CalendarDay.from(day.getTime());
        TextView tv = text(Gravity.CENTER);
        tv.setText(String.valueOf(day.get(Calendar.DATE)));
        if (calendarDay.equals(selected)) {
            tv.setBackground(circle(dp(32)));
            tv.setTextColor(Color.WHITE);
        }
        cell.addView(tv, new LayoutParams(dp(32), dp(32)));
        View dot = new View(getContext());
        dot.setBackground(circle(dp(5)));
        dot.setVisibility(indicatorsVisible && events.contains(calendarDay) ? VISIBLE : INVISIBLE);
        LayoutParams dotParams = new LayoutParams(dp(5), dp(5));
        dotParams.topMargin = dp(2);
        cell.addView(dot, dotParams);
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
            cell.setVisibility(INVISIBLE);
            return cell;
        }
        cell.setOnClickListener(v -> {
            selected = calendarDay;
            render();
            if (dateListener != null) dateListener.onDateChanged(day.getTime());
        });
        return cell;
    }

    private TextView arrow(String label, final int delta) {
        TextView tv = text(Gravity.CENTER);
        tv.setText(label);
        tv.setTextSize(28);
        tv.setPadding(dp(16), 0, dp(16), 0);
        tv.setOnClickListener(v -> {
            month.add(Calendar.MONTH, delta);
            render();
            if (monthListener != null) monthListener.onMonthChanged(month.getTime());
        });
        return tv;
    }

    private TextView text(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(gravity);
        return tv;
    }

    private GradientDrawable circle(int size) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(ACCENT);
        d.setSize(size, size);
        return d;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
