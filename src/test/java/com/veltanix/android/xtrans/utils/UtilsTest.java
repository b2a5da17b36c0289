/*
 * Exercises DateUtils, StringUtils and PreferencesManager against the Robolectric application
 * context. The date tests cover conversion between Date and milliseconds, formatting with default
 * and explicit patterns, and installed month names. They also cover the date fallback to today and
 * the label arrays. The remaining tests cover rupiah formatting, field validation and preference
 * storage read back through a second instance.
 */
package com.veltanix.android.xtrans.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * clear() zeroes every field, so the date is local midnight; months are the zero-based
     * Calendar constants.
     */
    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Test
    public void datesTravelAsMillisecondsAndReachTheApiAsIsoDays() {
        Date departure = date(2030, Calendar.DECEMBER, 5);
        long carried = DateUtils.dateToLong(departure);
        // dateToLong gives the Date's own milliseconds.
        assertEquals(departure.getTime(), carried);
        // The default pattern gives "2030-12-05"; the explicit "dd-MM-yyyy" gives "05-12-2030";
        // "-" passes through unchanged.
        assertEquals("2030-12-05", DateUtils.getStringDate(DateUtils.longToDate(carried)));
        assertEquals("05-12-2030", DateUtils.getStringDate("dd-MM-yyyy", DateUtils.longToDate(carried)));
        assertEquals("-", DateUtils.getStringDate("-"));
    }

    @Test
    public void serverTimesAreShownWithTheInstalledNames() {
        // The default locale is restored in finally, so later tests see the original one.
        Locale saved = Locale.getDefault();
        try {
            // What BaseActivity does after switching to Indonesian.
            Locale.setDefault(new Locale("id"));
            // Installs the short month names for the current locale, so December is written "Des"
            // under Indonesian.
            DateUtils.setShortMonthsName(DateUtils.monthLabelsShort());
            // The value comes first here, the pattern it is written in second.
            assertEquals("05 Des 2030 14:30", DateUtils.getStringDate("2030-12-05 14:30:00", "yyyy-MM-dd HH:mm:ss"));
            assertEquals("-", DateUtils.getStringDate("-", "yyyy-MM-dd HH:mm:ss"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void calendarGetsAUsableDateAndWeekdaysInItsLayout() {
        Date today = DateUtils.today();
        // A null date or one in the past becomes today, while a future date is kept as is.
        assertEquals(today, DateUtils.checkDate(null));
        assertEquals(today, DateUtils.checkDate(date(2001, Calendar.JANUARY, 1)));
        Date later = date(2099, Calendar.JANUARY, 1);
        assertEquals(later, DateUtils.checkDate(later));

        String[] weekdays = DateUtils.weekDayLabelsShort();
        // Eight entries with an empty first one put the seven labels at indexes 1 to 7, the range
        // of Calendar's day-of-week constants.
        assertEquals(8, weekdays.length);
        assertEquals("", weekdays[0]);
        assertEquals(12, DateUtils.monthLabels().length);
    }

    @Test
    public void rupiahIsGroupedWithDots() {
        // Both the String and the int overloads group thousands with dots, and a "-" string gives
        // "Rp -".
        assertEquals("Rp 150.000", StringUtils.toRupiahFormat("150000"));
        assertEquals("Rp 1.250.000", StringUtils.toRupiahFormat(1250000));
        assertEquals("Rp 0", StringUtils.toRupiahFormat(0));
        assertEquals("Rp -", StringUtils.toRupiahFormat("-"));
    }

    @Test
    public void formChecks() {
        EditText field = new EditText(context);
        field.setText("ani@mail.example");
        assertTrue(StringUtils.validateEmail(field));
        assertTrue(StringUtils.validateText(field));
        field.setText("ani@");
        // An address with nothing after "@" fails the email check.
        assertFalse(StringUtils.validateEmail(field));
        field.setText("   ");
        // Whitespace only fails validateText.
        assertFalse(StringUtils.validateText(field));
    }

    @Test
    public void preferencesSetUnderOneNameAreReadUnderTheOther() {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        // The popup flag reads "0" before anything is stored.
        assertEquals("0", prefs.getPopupActive());
        prefs.setUrlEvent("https://event.example/?phone=");
        prefs.setUrlPopup("https://event.example/banner.png");
        prefs.setPopupActive("1");
        // gcmtokenkey is written straight into "private_pref" and read back through getGcmID.
        context.getSharedPreferences("private_pref", 0).edit().putString("gcmtokenkey", "token-1").apply();

        // The setters and getters have different names (setUrlEvent and getURLEvent, setUrlPopup
        // and getImagePopup), yet they read the same stored values through a second instance.
        PreferencesManager again = PreferencesManager.getInstance(context);
        assertEquals("https://event.example/?phone=", again.getURLEvent());
        assertEquals("https://event.example/banner.png", again.getImagePopup());
        assertEquals("1", again.getPopupActive());
        assertEquals("token-1", again.getGcmID());
    }
}
