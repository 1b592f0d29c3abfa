/*
 * Builds a modal date-time chooser from five PickerView wheels. The constructor fixes the allowed
 * range, and the flags are read only when show() builds a dialog. show() fills each wheel with
 * zero-padded numbers and selects the opening time. On confirm the wheels' selected indices become
 * a Calendar again, which is clamped to the range and formatted for the handler.
 */
package com.caldatia.funny.caldatia.module.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.caldatia.funny.caldatia.module.me.widgets.PickerView;
import com.golive.goo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A dialog of year, month, day (and, with precise time, hour and minute) wheels between a start
 * and an end time ("yyyy-MM-dd HH:mm"). Confirm hands the chosen time, kept within that range, to
 * the ResultHandler in the same format. Java, as callers use both canShowAnim and setCanShowAnim().
 */
public class CustomDatePicker {
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final int width;
    private final ResultHandler handler;
    private final Calendar begin;
    private final Calendar end;
    private final String title;
    private boolean canShowAnim = true;
    private boolean canShowPreciseTime = true;
    private boolean scrollLoop = true;

    public CustomDatePicker(Context context, int width, ResultHandler handler, String begin, String end, String title) {
        this.context = context;
        this.width = width;
        this.handler = handler;
        // A start or end that cannot be read becomes the current moment.
        this.begin = parse(begin, Calendar.getInstance());
        this.end = parse(end, Calendar.getInstance());
        this.title = title;
    }

    public boolean getCanShowAnim() {
        return canShowAnim;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    public boolean getCanShowPreciseTime() {
        return canShowPreciseTime;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    /** Opens the wheels on the given time (or on the start time if it cannot be read). */
    public void show(String time) {
        Calendar at = parse(time, (Calendar) begin.clone());
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.date_title)).setText(title);
        int firstYear = begin.get(Calendar.YEAR);
        // Year items are numbered from the start year, so wheel index i means year firstYear + i.
        // An opening year of 2030 with a 2000–2025 range selects index 25, the last year.
        final PickerView year = wheel(view, R.id.date_year, firstYear, end.get(Calendar.YEAR), at.get(Calendar.YEAR));
        final PickerView month = wheel(view, R.id.date_month, 1, 12, at.get(Calendar.MONTH) + 1);
        // The day wheel always lists 1 to 31, whatever the month; short months are handled on
        // confirm.
        final PickerView day = wheel(view, R.id.date_day, 1, 31, at.get(Calendar.DAY_OF_MONTH));
        final PickerView hour = wheel(view, R.id.date_hour, 0, 23, at.get(Calendar.HOUR_OF_DAY));
        final PickerView minute = wheel(view, R.id.date_minute, 0, 59, at.get(Calendar.MINUTE));
        int precise = canShowPreciseTime ? View.VISIBLE : View.GONE;
        hour.setVisibility(precise);
        minute.setVisibility(precise);
        view.findViewById(R.id.date_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.date_confirm).setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes every field, so with hour and minute hidden the result is midnight,
            // and seconds are always zero.
            picked.clear();
            // The month index 0..11 matches Calendar's zero-based months directly. Day 1 is set
            // first so that getActualMaximum below reports that month's length.
            picked.set(firstYear + year.getSelect(), month.getSelect(), 1);
            // Caps the day at the month's length: picking 31 in February 2023 gives index 30, so
            // 31, which is capped to 28.
            picked.set(Calendar.DAY_OF_MONTH, Math.min(day.getSelect() + 1, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (canShowPreciseTime) {
                picked.set(Calendar.HOUR_OF_DAY, hour.getSelect());
                picked.set(Calendar.MINUTE, minute.getSelect());
            }
            // Clamping returns the range bound itself. With a start of 2024-05-10 10:30 and
            // precise time hidden, picking that day gives 00:00, which is before the start, so
            // 2024-05-10 10:30 is returned.
            if (picked.before(begin)) picked = begin;
            if (picked.after(end)) picked = end;
            dialog.dismiss();
            handler.handle(new SimpleDateFormat(FORMAT, Locale.getDefault()).format(picked.getTime()));
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A style of 0 turns the window animation off.
            window.setWindowAnimations(canShowAnim ? android.R.style.Animation_Dialog : 0);
        }
        dialog.show();
        // The width given to the constructor is applied once the dialog is showing; the height
        // wraps the content.
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fills one wheel with from..to as two-digit strings and selects value, clamped to the list. A
     * minute of 75 on 0..59 selects index 59, and a value below from selects 0.
     */
    private PickerView wheel(View root, int id, int from, int to, int value) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(String.format(Locale.getDefault(), "%02d", i));
        }
        PickerView picker = root.findViewById(id);
        picker.setData(items);
        picker.setIsLoop(scrollLoop);
        picker.setSelected(Math.max(0, Math.min(value - from, to - from)));
        return picker;
    }

    /**
     * Tries the full date-time format, then a date-only one, which yields midnight. A null or
     * unreadable string returns fallback.
     */
    private static Calendar parse(String time, Calendar fallback) {
        for (String format : new String[]{FORMAT, "yyyy-MM-dd"}) {
            try {
                Date date = new SimpleDateFormat(format, Locale.getDefault()).parse(time);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                return c;
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        return fallback;
    }
}
