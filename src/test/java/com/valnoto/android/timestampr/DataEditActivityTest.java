/*
 * Robolectric tests for the editor that lists timestamp rows and lets a long press change a row's
 * flag. Each test opens the editor from the main screen's first tile or from its menu,
 * long-presses a list position and answers the dialog. It then checks TimeLog.flags, the row
 * backgrounds and the per-day CSV files. The six rows from setUp start as flags "012000", one
 * digit per row in _id order, so each expected string shows which rows a step changed.
 */
package com.valnoto.android.timestampr;

import static com.valnoto.android.timestampr.MainActivityTest.counter;
import static com.valnoto.android.timestampr.MainActivityTest.editor;
import static com.valnoto.android.timestampr.MainActivityTest.tile;
import static com.valnoto.android.timestampr.MainMenuTest.answer;
import static com.valnoto.android.timestampr.MainMenuTest.menu;
import static com.valnoto.android.timestampr.MainMenuTest.row;
import static com.valnoto.android.timestampr.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataEditActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mounted storage lets flag changes rewrite the per-day CSV files that the tests read
        // back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Rows 1 to 3 are stamp 1 today with flags 0, 1 and 2; row 4 is stamp 2 today; rows 5 and
        // 6 are stamp 1 on earlier days, all with flag 0.
        TimeLog.insert(context, 1, new Date(), 0);         // _id 1
        TimeLog.insert(context, 1, new Date(), 1);         // _id 2
        TimeLog.insert(context, 1, new Date(), 2);         // _id 3
        TimeLog.insert(context, 2, new Date(), 0);         // _id 4
        TimeLog.insert(context, 1, TimeLog.daysAgo(1), 0); // _id 5
        TimeLog.insert(context, 1, TimeLog.daysAgo(3), 0); // _id 6
    }

    /** Opens the editor as a long press on the main screen's first tile does. */
    private static ListView editorFromTile(MainActivity main) {
        // A long click on tile 0 starts the editor for stamp 1, and that started intent is then
        // used to build the editor.
        tile(main, 0).performLongClick();
        return editor(shadowOf(main).getNextStartedActivity());
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly with no view and id 0, so only the position reaches the
        // editor.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private static int background(ListView list, int position) {
        View row = row(list, position);
        // A row's flag shows as its background, compared here by the drawable resource it was
        // created from.
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheRowsNewestFirstColouredByFlagWithTheSystemRowLast() {
        // Stamp 1 today has rows 3, 2 and 1 with flags 2, 1 and 0, plus the return-to-zero row
        // last: four entries.
        ListView list = editorFromTile(MainActivityTest.start());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("3(3)", text(row(list, 0), R.id.tvId));
        assertEquals("1: " + context.getString(R.string.prefKomaNamedefo) + "1", text(row(list, 0), R.id.tvStamp));
        assertTrue(text(row(list, 0), R.id.tvHizukejikoku).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.edit_data_row_background_flgnocount, background(list, 0));
        assertEquals(R.drawable.edit_data_row_background_flgdelon, background(list, 1));
        assertEquals(R.drawable.edit_data_row_background_flgdeloff, background(list, 2));
        assertEquals("0(0)", text(row(list, 3), R.id.tvId));
        assertEquals(context.getString(R.string.return0stamp), text(row(list, 3), R.id.tvStamp));
        assertEquals(R.drawable.edit_data_row_background_flgsystem, background(list, 3));

        // Stamp 3 has no rows, and the list then gets no adapter at all, not even the system row.
        Intent noRows = new Intent(context, DataEditActivity.class).putExtra("strStamp", "3");
        assertNull(editor(noRows).getAdapter());
    }

    @Test
    public void longPressOnARowTogglesItsFlagAfterYesAndRewritesTheDaysCsv() throws Exception {
        ListView list = editorFromTile(MainActivityTest.start());
        // Position 2 is row 1 with flag 0; answering No leaves every flag as it was.
        longPress(list, 2);
        assertEquals(context.getString(R.string.dialogTitledelflgchange),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("012000", TimeLog.flags(context));

        longPress(list, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes turns row 1's flag from 0 to 1 and rewrites today's CSV, whose first line starts
        // with 1,1 and ends with the new flag.
        assertEquals("112000", TimeLog.flags(context));
        assertEquals(R.drawable.edit_data_row_background_flgdelon, background(list, 2));
        String csv = TimeLog.read(TimeLog.dayCsv(context, new Date()));
        assertTrue(csv.startsWith("1,1,") && csv.split("\r\n")[0].endsWith(",1"));

        // A flag-2 row asks a different question; Yes on rows 3 and 2 (flags 2 and 1) sets both
        // back to 0, giving "100000".
        longPress(list, 0);
        assertEquals(context.getString(R.string.dialogTitleReturnCountable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        longPress(list, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("100000", TimeLog.flags(context));
    }

    @Test
    public void returnToZeroMarksTheCountedRowsInScopeAndRewritesEachDaysCsv() throws Exception {
        MainActivity main = MainActivityTest.start();
        ListView stampToday = editorFromTile(main);
        // Position 3 is the system row: Yes sets each flag-0 row of stamp 1 today (only row 1) to
        // 2, and flags 1 and 2 stay.
        longPress(stampToday, 3);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("012000", TimeLog.flags(context));
        longPress(stampToday, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("212000", TimeLog.flags(context));
        assertEquals(R.drawable.edit_data_row_background_flgnocount, background(stampToday, 2));
        assertEquals(R.drawable.edit_data_row_background_flgdelon, background(stampToday, 1));
        assertTrue(TimeLog.read(TimeLog.dayCsv(context, new Date())).split("\r\n")[0].endsWith(",2"));

        // The data edit menu lists every stamp today, rows 4 to 1, so the system row is at
        // position 4 and Yes marks row 4 only.
        ListView everyStampToday = editor(menu(main, R.id.menu_dataedit));
        longPress(everyStampToday, 4);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("212200", TimeLog.flags(context));

        // With this preference the tile's editor spans every day (rows 6, 5, 3, 2, 1, system row
        // at 5), so Yes also marks rows 5 and 6 and rewrites both earlier days' files.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("prefDoNotReturnZero", true).commit();
        ListView everyDay = editorFromTile(MainActivityTest.start());
        longPress(everyDay, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("212222", TimeLog.flags(context));
        assertTrue(TimeLog.read(TimeLog.dayCsv(context, TimeLog.daysAgo(1))).endsWith(",2\r\n"));
        assertTrue(TimeLog.read(TimeLog.dayCsv(context, TimeLog.daysAgo(3))).endsWith(",2\r\n"));
    }

    @Test
    public void upArrowReturnsAndTheCountsLeaveOutRowsNoLongerCounted() {
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // Only row 1 counts at first; rows 2 and 3 carry flags 1 and 2.
        assertEquals("1", counter(tile(main.get(), 0)));
        ListView list = editorFromTile(main.get());
        DataEditActivity editor = (DataEditActivity) list.getContext();
        longPress(list, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        menu(editor, android.R.id.home);
        assertTrue(editor.isFinishing());

        // Losing and regaining focus rebuilds the grid, which reads the counts again now that row
        // 1 has flag 1.
        main.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("0", counter(tile(main.get(), 0)));
        CountListActivity countList = Robolectric.buildActivity(CountListActivity.class)
                .setup().windowFocusChanged(true).get();
        ListView counts = countList.findViewById(R.id.lvCountList);
        // Stamp 1 today no longer has a counted row and is left out, so three groups remain, with
        // stamp 2 today first.
        assertEquals(3, counts.getAdapter().getCount());
        assertEquals("2", text(row(counts, 0), R.id.tvStampList).substring(0, 1));
    }
}
