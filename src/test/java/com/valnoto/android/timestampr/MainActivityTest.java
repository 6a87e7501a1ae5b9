/*
 * Robolectric tests for the main screen: the grid of stamp tiles built from preferences, taps that
 * count and log a stamp, the touch lock, sound, vibration, and the long press that opens the
 * editor. Each test saves preferences or TimeLog rows before calling start(), since the grid reads
 * them when the window gains focus. The helpers start, panel, tile, counter, info and editor are
 * also used by the other test classes.
 */
package com.valnoto.android.timestampr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoto.android.timestampr.common.soundGetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Starts MainActivity as the launcher does; its window gaining focus builds the grid. */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    /** The newest stamp panel, which holds the tiles. */
    static ViewGroup panel(MainActivity activity) {
        ViewGroup rlStamp = activity.findViewById(R.id.rlStamp);
        // The tiles are read from the last child of rlStamp, the newest panel, not from any
        // earlier one.
        return (ViewGroup) rlStamp.getChildAt(rlStamp.getChildCount() - 1);
    }

    static TimeStampKoma tile(MainActivity activity, int index) {
        return (TimeStampKoma) panel(activity).getChildAt(index);
    }

    static String label(TimeStampKoma tile) {
        // Child 0 of a tile is its name label and child 1 is its counter.
        return ((TextView) tile.getChildAt(0)).getText().toString();
    }

    static String counter(TimeStampKoma tile) {
        return ((TextView) tile.getChildAt(1)).getText().toString();
    }

    static String info(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvStampInfo)).getText().toString();
    }

    private static int rule(TimeStampKoma tile, int verb) {
        return ((RelativeLayout.LayoutParams) tile.getLayoutParams()).getRule(verb);
    }

    private static boolean builtInSoundPlayed(MainActivity activity) {
        // The private fields sg and sp are read by reflection to reach the SoundPool, whose shadow
        // records which raw resources were played.
        SoundPool pool = ReflectionHelpers.getField(
                (soundGetter) ReflectionHelpers.getField(activity, "sg"), "sp");
        return shadowOf(pool).wasResourcePlayed(R.raw.se_maoudamashii_se_pc01);
    }

    private static void waitForRelease(MainActivity activity) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper each
        // time so the delayed unlock can run; it stops as soon as getbolTouch() is true.
        for (int i = 0; i < 100 && !activity.getbolTouch(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsOneTileReadingZeroAndTheDefaultHeading() {
        MainActivity activity = start();
        assertEquals(1, panel(activity).getChildCount());
        assertEquals("0", counter(tile(activity, 0)));
        assertEquals(context.getString(R.string.defaultTimeStamp), info(activity));
    }

    @Test
    public void gridHoldsTheChosenNumberOfNamedTilesWithTheHeadingAndFontSizes() {
        prefs.edit().putString("prefKomaName2", "Bus").putString("prefCounterName", "Traffic")
                .putString("prefIdNameFontSize", "12").putString("prefCountFontSize", "40").commit();
        // Each volume is saved before start() so the new activity reads it; the names, heading and
        // font sizes saved above apply to every size.
        for (int volume : new int[]{2, 4, 6, 9}) {
            prefs.edit().putString("prefStampVolume", String.valueOf(volume)).commit();
            MainActivity activity = start();
            assertEquals(volume, panel(activity).getChildCount());
            assertEquals("1: " + context.getString(R.string.prefKomaNamedefo) + "1",
                    label(tile(activity, 0)));
            assertEquals("2: Bus", label(tile(activity, 1)));
            assertEquals("Traffic", info(activity));
            assertEquals(12f, ((TextView) tile(activity, 1).getChildAt(0)).getTextSize(), 0.01f);
            assertEquals(40f, ((TextView) tile(activity, 1).getChildAt(1)).getTextSize(), 0.01f);
        }
        // Nine tiles: three columns with two gaps of 10 in the 320 px wide frame.
        assertEquals((320 - 20) / 3, tile(start(), 8).getLayoutParams().width);
    }

    @Test
    public void twoTilesStackUnlessLandscapeOrderIsOnInLandscape() {
        prefs.edit().putString("prefStampVolume", "2").commit();
        MainActivity portrait = start();
        // In portrait the second tile sits below the first and spans the full 320 px width.
        assertEquals(RelativeLayout.TRUE, rule(tile(portrait, 1), RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(320, tile(portrait, 1).getLayoutParams().width);

        // The qualifier stays set for the rest of this test; landscape order is on by default, so
        // tile 2 is placed at the right.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity landscape = start();
        assertEquals(RelativeLayout.TRUE, rule(tile(landscape, 1), RelativeLayout.ALIGN_PARENT_RIGHT));

        // With landscape order off the tiles stack again, even in landscape.
        prefs.edit().putBoolean("prefLandscapeMode", false).commit();
        MainActivity stacked = start();
        assertEquals(RelativeLayout.TRUE, rule(tile(stacked, 1), RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void gapsAndMarginsShapeTheTilesAndValuesThatDoNotFitOrParseFallBack() {
        prefs.edit().putString("prefStampVolume", "4").putString("prefHsukima", "20")
                .putString("prefLeftRightsukima", "10").commit();
        MainActivity activity = start();
        // Two columns share 320 minus two side margins of 10 and one gap of 20: (320 - 40) / 2 =
        // 140.
        assertEquals((320 - 10 - 10 - 20) / 2, tile(activity, 0).getLayoutParams().width);
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.rlStamp)).getPaddingLeft());

        // Unusable values are replaced and saved back: "many" becomes 1; a margin of 160 on each
        // side leaves no width and becomes 0; "soon" becomes 1000; a vibration of 0 becomes 200.
        prefs.edit().putString("prefStampVolume", "many").putString("prefLeftRightsukima", "160")
                .putString("prefTouchLockInterval", "soon").putString("prefVibrationInterval", "0").commit();
        activity = start();
        assertEquals(1, panel(activity).getChildCount());
        assertEquals(320, tile(activity, 0).getLayoutParams().width);
        assertEquals("1", prefs.getString("prefStampVolume", null));
        assertEquals("0", prefs.getString("prefLeftRightsukima", null));
        assertEquals("1000", prefs.getString("prefTouchLockInterval", null));
        assertEquals("200", prefs.getString("prefVibrationInterval", null));
    }

    @Test
    public void tileCountsTodaysCountedRowsOrEveryDaysWithDoNotReturnZero() {
        // Only the two flag-0 rows of stamp 1 today count; the rows with flags 1 and 2,
        // yesterday's row and stamp 2 are left out.
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, new Date(), 1);
        TimeLog.insert(context, 1, new Date(), 2);
        TimeLog.insert(context, 1, TimeLog.daysAgo(1), 0);
        TimeLog.insert(context, 2, new Date(), 0);
        assertEquals("2", counter(tile(start(), 0)));

        prefs.edit().putBoolean("prefDoNotReturnZero", true).commit();
        // With the preference set, yesterday's flag-0 row counts too, giving 3.
        assertEquals("3", counter(tile(start(), 0)));
    }

    @Test
    public void tapStampsTintsLocksThenReleasesAndRewritesTodaysCsv() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 100 ms lock keeps waitForRelease short.
        prefs.edit().putString("prefTouchLockInterval", "100").commit();
        MainActivity activity = start();
        TimeStampKoma koma = tile(activity, 0);

        // A tap counts, shows the time as the heading, tints the tile and plays the built-in
        // sound.
        koma.performClick();
        assertEquals("1", counter(koma));
        assertTrue(info(activity).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(context.getResources().getColor(R.color.colorTimeStampTouch),
                ((ColorDrawable) koma.getBackground()).getColor());
        assertTrue(builtInSoundPlayed(activity));

        // A second tap while the lock is on is ignored.
        koma.performClick();
        assertEquals("1", counter(koma));

        waitForRelease(activity);
        assertEquals(context.getResources().getColor(R.color.colorTimeStampNormal),
                ((ColorDrawable) koma.getBackground()).getColor());
        koma.performClick();
        assertEquals("2", counter(koma));
        // Tapped rows are stored with flag 0, and today's CSV has one CRLF line per row, beginning
        // with 1,1, the quoted default name and today's date.
        assertEquals("00", TimeLog.flags(context));
        String csv = TimeLog.read(TimeLog.dayCsv(context, new Date()));
        assertEquals(2, csv.split("\r\n").length);
        assertTrue(csv.startsWith("1,1,\"" + context.getString(R.string.prefKomaNamedefo) + "1\","
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void tapWithSeveralTilesNamesTheTileAndVibrates() {
        prefs.edit().putString("prefStampVolume", "2").putString("prefKomaName2", "Car")
                .putBoolean("prefVibrationOn", true).putString("prefVibrationInterval", "300").commit();
        MainActivity activity = start();
        tile(activity, 1).performClick();
        // With more than one tile, the heading names the tapped tile before the time, and only
        // that tile's counter moves.
        assertTrue(info(activity).matches("2: Car \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", counter(tile(activity, 1)));
        assertEquals("0", counter(tile(activity, 0)));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration length comes from prefVibrationInterval.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void chosenSoundThatCannotBeOpenedFallsBackToTheBuiltInSound() {
        // No media info is registered for this URI, so the player cannot open it.
        prefs.edit().putBoolean("prefSoundSelect", true)
                .putString("prefSoundChoose", "content://media/none/1").commit();
        MainActivity activity = start();
        assertEquals(context.getString(R.string.ToastErrorSoundType), ShadowToast.getTextOfLatestToast());
        // On failure the sound choice is switched off in the saved preferences, so taps fall back
        // to the built-in sound.
        assertFalse(prefs.getBoolean("prefSoundSelect", true));
        tile(activity, 0).performClick();
        assertTrue(builtInSoundPlayed(activity));
    }

    @Test
    public void chosenSoundPlaysAndEachRefreshReleasesTheOldPlayer() {
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        // Registering media info for the URI lets the shadow player open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo());
        prefs.edit().putBoolean("prefSoundSelect", true).putString("prefSoundChoose", uri.toString()).commit();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MediaPlayer first = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
        tile(controller.get(), 0).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertFalse(builtInSoundPlayed(controller.get()));

        controller.windowFocusChanged(false);
        // Losing focus releases the current player, leaving it in END; destroying the activity
        // then releases the newest player as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer last = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void longPressOpensTheEditorForThatStampTodayOrEveryDay() throws Exception {
        TimeLog.insert(context, 1, new Date(), 0);
        TimeLog.insert(context, 1, TimeLog.daysAgo(3), 0);
        TimeLog.insert(context, 2, new Date(), 0);
        prefs.edit().putString("prefTouchLockInterval", "100").commit();
        MainActivity activity = start();
        TimeStampKoma koma = tile(activity, 0);
        koma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press is never released here, so idling for a second lets the long press start the
        // editor for stamp 1, with the day as two digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("strStamp"));
        assertEquals(new SimpleDateFormat("dd").format(new Date()), intent.getStringExtra("strHi"));
        // Today's one stamp-1 row plus the system row.
        assertEquals(2, editor(intent).getAdapter().getCount());
        // The press is held past the touch lock; letting go must not stamp as well.
        waitForRelease(activity);
        // The counter still shows 1 from the stored row, so this release adds no stamp.
        koma.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", counter(koma));

        prefs.edit().putBoolean("prefDoNotReturnZero", true).commit();
        activity = start();
        tile(activity, 0).performLongClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("bolToday", true));
        // Both stamp-1 rows from every day, plus the system row.
        assertEquals(3, editor(intent).getAdapter().getCount());
    }

    /** Opens the editor for the intent; its list holds the rows and the "return to zero" row. */
    static ListView editor(Intent intent) {
        // setup() runs the editor's creation, so its list is filled before it is returned.
        DataEditActivity editor = Robolectric.buildActivity(DataEditActivity.class, intent).setup().get();
        return editor.findViewById(R.id.lvTimeLog);
    }
}
