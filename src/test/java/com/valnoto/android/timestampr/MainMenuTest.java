/*
 * Robolectric tests for the main screen's options menu: data edit, the count list, all-data
 * output, clearing, sharing, the CSV format, settings and the about page. Each test picks an item
 * with menu(), answers any confirmation with answer(), then checks the activity started, the file
 * or text produced, or the toasts and counters. The editor tests reuse menu, answer, text and row.
 */
package com.valnoto.android.timestampr;

import static com.valnoto.android.timestampr.MainActivityTest.counter;
import static com.valnoto.android.timestampr.MainActivityTest.info;
import static com.valnoto.android.timestampr.MainActivityTest.panel;
import static com.valnoto.android.timestampr.MainActivityTest.start;
import static com.valnoto.android.timestampr.MainActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Picks a menu item (or the up arrow) and returns the activity that it started, if any. */
    static Intent menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // Returns null when the item started nothing, as with the up arrow or a confirmation
        // dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the newest dialog with Yes or No. */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper after the click lets any work posted by the dialog finish before
        // the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // A null convert view makes the adapter build a new row, so a row can be read without
        // laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void dataEditOpensTheEditorForTodayWithEveryStampNewestFirst() {
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 2, new Date(), 0);
        TimeLog.insert(context, 1, TimeLog.daysAgo(1), 0);
        Intent intent = menu(start(), R.id.menu_dataedit);
        ListView list = MainActivityTest.editor(intent);
        // Today's rows of both stamps, newest first, plus the system row; yesterday's row is left
        // out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2(2)", text(row(list, 0), R.id.tvId));
        assertEquals("2: " + context.getString(R.string.prefKomaNamedefo) + "2", text(row(list, 0), R.id.tvStamp));
        assertEquals("1(1)", text(row(list, 1), R.id.tvId));
    }

    @Test
    public void dataListCountsEachDayAndStampNewestFirstAndOpensTheEditor() {
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, new Date(), 1);
        TimeLog.insert(context, 2, new Date(), 0);
        TimeLog.insert(context, 1, TimeLog.daysAgo(2), 0);
        Intent intent = menu(start(), R.id.menu_datalist);
        CountListActivity countList = Robolectric.buildActivity(CountListActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        ListView list = countList.findViewById(R.id.lvCountList);
        // Flag-0 rows are counted per day and stamp: stamp 1 today has 2 (its flag-1 row is left
        // out), then stamp 2 today, then stamp 1 two days ago.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.tvHizuke));
        assertEquals("1: " + context.getString(R.string.prefKomaNamedefo) + "1", text(first, R.id.tvStampList));
        assertEquals("2", text(first, R.id.tvKensu));
        assertEquals("2: " + context.getString(R.string.prefKomaNamedefo) + "2", text(row(list, 1), R.id.tvStampList));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(TimeLog.daysAgo(2)), text(row(list, 2), R.id.tvHizuke));

        // A long press on a count row opens the editor for that day and stamp; here the day is
        // sent without zero padding, and the editor shows one row plus the system row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        Intent edit = shadowOf(countList).getNextStartedActivity();
        assertEquals(new SimpleDateFormat("d").format(TimeLog.daysAgo(2)), edit.getStringExtra("strHi"));
        assertEquals(2, MainActivityTest.editor(edit).getAdapter().getCount());

        menu(countList, android.R.id.home);
        assertTrue(countList.isFinishing());
    }

    @Test
    public void allDataOutputWritesEveryRowAfterYesOnlyWhenStorageIsMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 2, TimeLog.daysAgo(5), 1);
        MainActivity activity = start();
        File all = new File(TimeLog.topDir(context), context.getString(R.string.fileNameAllData) + ".csv");

        menu(activity, R.id.menu_alldataoutput);
        // No leaves no file; Yes writes one CRLF line for each row of every day and shows a toast.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(all.exists());

        menu(activity, R.id.menu_alldataoutput);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, TimeLog.read(all).split("\r\n").length);
        assertEquals(context.getString(R.string.ToastAllDataOutput), ShadowToast.getTextOfLatestToast());

        assertTrue(all.delete());
        // With storage unmounted, Yes shows the error toast and writes nothing; showedToast
        // matches any toast shown, not only the latest.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        menu(activity, R.id.menu_alldataoutput);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.ToastErrorMediaNotMount)));
        assertFalse(all.exists());
    }

    @Test
    public void dataClearDeletesEveryRowAfterYes() {
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, TimeLog.daysAgo(1), 0);
        MainActivity activity = start();
        assertEquals("1", counter(tile(activity, 0)));

        menu(activity, R.id.menu_dataclear);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No keeps both rows.
        assertEquals("00", TimeLog.flags(context));

        menu(activity, R.id.menu_dataclear);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes leaves no rows, and the tile counter drops to 0 without restarting the activity.
        assertEquals("", TimeLog.flags(context));
        assertEquals("0", counter(tile(activity, 0)));
        assertEquals(context.getString(R.string.ToastDataClearDone), ShadowToast.getTextOfLatestToast());
    }

    /** The ACTION_SEND intent inside the chooser that a share item opens. */
    private static Intent share(MainActivity activity, int id) {
        Intent chooser = menu(activity, id);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent itself as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void shareAllAndShareTodaySendTheirCsvText() {
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 2, TimeLog.daysAgo(1), 0);
        MainActivity activity = start();

        // Share all sends every row under a fixed subject; share today sends only today's row,
        // with the date as subject.
        Intent all = share(activity, R.id.menu_shareall);
        assertEquals("TimeStampR:" + context.getString(R.string.shareNameAllData),
                all.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(2, all.getStringExtra(Intent.EXTRA_TEXT).split("\r\n").length);

        Intent today = share(activity, R.id.menu_sharetoday);
        assertEquals("TimeStampR:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                today.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(today.getStringExtra(Intent.EXTRA_TEXT).startsWith("1,1,"));
        assertEquals(1, today.getStringExtra(Intent.EXTRA_TEXT).split("\r\n").length);
    }

    @Test
    public void csvFollowsTheDelimiterLineEndCounterNameAndQuotesNames() {
        Calendar when = Calendar.getInstance();
        // A fixed time gives an exact expected line; month, day, hour, minute and second also
        // appear unpadded in fields of their own.
        when.set(2024, Calendar.MARCH, 7, 8, 9, 10);
        TimeLog.insert(context, 1, when.getTime(), 0);
        // Delimiter 2 gives tabs and return code 2 gives LF; a counter name adds a first field,
        // and quotes inside names are doubled within quoted fields.
        prefs.edit().putString("prefKomaName1", "Say \"hi\"").putString("prefDelimiter", "2")
                .putString("prefReturnCode", "2").putString("prefCounterName", "My \"C\"").commit();
        assertEquals("\"My \"\"C\"\"\"\t1\t1\t\"Say \"\"hi\"\"\"\t2024-03-07 08:09:10\t2024\t3\t7\t8\t9\t10\t0\n",
                share(start(), R.id.menu_shareall).getStringExtra(Intent.EXTRA_TEXT));

        // Delimiter 1 gives commas and return code 3 gives CR; an empty counter name drops the
        // first field.
        prefs.edit().putString("prefDelimiter", "1").putString("prefReturnCode", "3")
                .putString("prefCounterName", "").commit();
        assertEquals("1,1,\"Say \"\"hi\"\"\",2024-03-07 08:09:10,2024,3,7,8,9,10,0\r",
                share(start(), R.id.menu_shareall).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowEachValueAndLeavingStartsMainWithTheNewValues() {
        MainActivity activity = start();
        Intent intent = menu(activity, R.id.menu_setting);
        // Opening settings finishes the main screen.
        assertTrue(activity.isFinishing());
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity settings = controller.get();
        ListPreference volume = (ListPreference) settings.findPreference("prefStampVolume");
        // Each preference shows its current value as its summary, with defaults such as volume 1,
        // CRLF and a 1000 ms lock.
        assertEquals("1", volume.getSummary());
        assertEquals("CRLF", settings.findPreference("prefReturnCode").getSummary());
        assertEquals("1000", settings.findPreference("prefTouchLockInterval").getSummary());
        assertEquals(context.getString(R.string.prefKomaNamedefo) + "1",
                settings.findPreference("prefKomaName1").getSummary());

        // Changed values show up in the summaries at once.
        volume.setValue("4");
        ((EditTextPreference) settings.findPreference("prefCounterName")).setText("Visitors");
        assertEquals("4", volume.getSummary());
        assertEquals("Visitors", settings.findPreference("prefCounterName").getSummary());

        // Recreating the settings screen starts nothing; only destroying it starts MainActivity,
        // which then shows the new volume and heading.
        controller.recreate();
        assertNull(shadowOf(settings).getNextStartedActivity());
        controller.pause().stop().destroy();
        Intent main = shadowOf(settings).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, main)
                .setup().windowFocusChanged(true).get();
        assertEquals(4, panel(restarted).getChildCount());
        assertEquals("Visitors", info(restarted));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        Intent intent = menu(start(), R.id.menu_AboutApp);
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        String text = ((TextView) about.findViewById(R.id.tvAboutApp)).getText().toString();
        // The text holds the app name and the build's version name.
        assertTrue(text.contains("TimeStampR") && text.contains("1.7.0"));
        menu(about, android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
