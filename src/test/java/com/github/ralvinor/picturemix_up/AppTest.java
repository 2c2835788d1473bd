/*
 * Base for the Robolectric tests of the app: each test builds MainActivity through a controller,
 * drives it with clicks, menu items and touch events, then reads back views, preferences and
 * cached files. Setup makes AsyncTask work run inline and resets the ScoreTracker singleton, so
 * scores from one test do not leak into the next. start() must run before any helper that uses
 * activity or puzzle. openFromMenu hands back a second controller, which backToMain destroys
 * before it resumes the main screen.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts MainActivity as the launcher does and drives it as a player would. */
public abstract class AppTest {
    /**
     * The solved board reads {0, 1, 2, 3, 4, 5, 6, 7, -1}; here tile 7 sits at position 8, next to
     * the gap at 7, so one drag of position 8 solves it.
     */
    static final int[] ONE_MOVE_FROM_SOLVED = {0, 1, 2, 3, 4, 5, 6, -1, 7};
    static final String DEFAULT_PICTURE = "android.resource://com.github.ralvinor.picturemix_up/drawable/arnisee";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    PuzzleView puzzle;

    @Before
    public void clearScoresAndSplitInStep() throws Exception {
        // ImageSplitter and CacheRotator run where the test can wait for them; their results
        // still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The tracker is as in a new process: no game, no scores, nothing loaded yet
        ScoreTracker.getInstance().cancelTracking();
        ScoreTracker.getInstance().deleteAllScores();
        // The flag is private, so reflection clears it; renaming the field makes every test fail
        // here with NoSuchFieldException.
        Field loaded = ScoreTracker.class.getDeclaredField("scoresLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(ScoreTracker.getInstance(), false);
    }

    @After
    public void closeActivity() {
        // Null when a test never calls start(), as when a view is built on its own.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs only what is due now on the paused main looper; idleFor also moves the clock, so
        // delayed posts such as animation steps and timer ticks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void start() {
        // setup() takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        puzzle = activity.findViewById(R.id.puzzleView);
        // Delivers the split result that the background work posted to the main looper, so the
        // board is ready when start() returns.
        idle();
    }

    void tapToStart() {
        activity.findViewById(R.id.txtViewStartGame).performClick();
        // Long enough for the animated shuffle to end and the game to be in progress.
        idleFor(6000);
    }

    /** Starts the screen that a main menu item opens; the main screen pauses and stops meanwhile. */
    <T extends Activity> ActivityController<T> openFromMenu(int item, Class<T> screen) {
        // Pausing before the click and stopping after it keeps the lifecycle order used when one
        // screen opens another.
        controller.pause();
        shadowOf(activity).clickMenuItem(item);
        // Takes the intent the menu item started, so the check below fails at once if the item
        // opens another screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        controller.stop();
        // Built from that intent so its extras reach the new screen.
        ActivityController<T> opened = Robolectric.buildActivity(screen, started).setup();
        idle();
        return opened;
    }

    ActivityController<SettingsActivity> openSettings() {
        return openFromMenu(R.id.action_settings, SettingsActivity.class);
    }

    void backToMain(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        // restart() runs onRestart and onStart before resume(), as when the user comes back to a
        // stopped screen.
        controller.restart().resume();
        idle();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is zero; dispatchTouchEvent
        // sends the event through the view's own touch handling.
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the tile at position toward the gap by the given part of a tile. */
    void drag(int position, float part) {
        int size = puzzle.getPuzzleSize();
        int gap = gap(puzzle.getPuzzlePosition());
        float tile = puzzle.getWidth() / (float) size;
        // Worked example: on a 3x3 board 300 px wide a tile is 100 px, and position 5 has its
        // centre at (250, 150); with the gap at 8 the move is only vertical, so part 0.6 gives toY
        // 210, which is 60 px toward the gap.
        float x = (position % size + 0.5f) * tile;
        float y = (position / size + 0.5f) * tile;
        float toX = x + (gap % size - position % size) * tile * part;
        float toY = y + (gap / size - position / size) * tile * part;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        // Lets anything the drop posted run before the caller checks the board.
        idle();
    }

    void winFromOneMoveAway() throws Exception {
        // A copy is passed so the shared constant stays as declared, whatever the view does with
        // the array.
        puzzle.setPuzzlePositions(ONE_MOVE_FROM_SOLVED.clone());
        drag(8, 1f);
    }

    static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact ARGB matches count, so blended edge pixels are left out.
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    Bitmap drawPuzzle() {
        // Needs a laid-out view, because createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888);
        puzzle.draw(new Canvas(bitmap));
        return bitmap;
    }

    static byte[] picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.arnisee)) {
            // Raw bytes of the bundled picture, to be handed out through the content resolver.
            in.transferTo(png);
        }
        return png.toByteArray();
    }

    static void servePicture(Uri uri) throws Exception {
        byte[] png = picture();
        // The supplier builds a new stream on each open, so the code under test can read the same
        // URI more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
    }

    static String cachedPictureUri() throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().openFileInput("PictureMixUp_Content.txt")))) {
            // The first line of that file, which the tests compare with the URI of the picture
            // last split.
            return reader.readLine();
        }
    }

    static int[] cachedPictureSize() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, so outWidth and outHeight are set without decoding pixels; if the
        // file does not decode, they stay at -1.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput(ImageSplitter.localFile)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    static int gap(int[] positions) {
        // Boxing is needed because Arrays.asList of an int[] yields a one-element list holding the
        // array; the result is -1 when there is no gap.
        return Arrays.asList(Arrays.stream(positions).boxed().toArray()).indexOf(-1);
    }

    /** The last position of a 3x3 board whose tile is next to the gap. */
    int movableTile() {
        int[] positions = puzzle.getPuzzlePosition();
        int gap = gap(positions);
        int tile = positions.length - 1;
        // Counts down from the last position until the Manhattan distance to the gap is one.
        // Example: with the gap at 4, position 8 is skipped at distance 2 and 7 is returned.
        while (Math.abs(gap / 3 - tile / 3) + Math.abs(gap % 3 - tile % 3) != 1) {
            tile--;
        }
        return tile;
    }
}
