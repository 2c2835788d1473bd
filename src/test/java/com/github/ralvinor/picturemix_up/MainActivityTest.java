/*
 * End-to-end tests of the main screen: splitting the chosen picture, the animated shuffle,
 * dragging tiles, winning and best scores, the hint and assistant overlays, the restart dialog,
 * rotating a picked picture, falling back to the default picture when reading fails, and saving
 * the game on pause. Tests marked with NATIVE graphics read real pixels through drawPuzzle; the
 * others check views, the ScoreTracker and preferences. Most tests call start() and then
 * tapToStart(), so the board is shuffled and the clock running before the step under test.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startSplitsTheDefaultPictureIntoAThreeByThreeBoard() {
        start();

        assertEquals(3, puzzle.getPuzzleSize());
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
        assertEquals(View.GONE, visibility(R.id.btnClockwiseRotation));
        // arnisee: a sky-blue picture with an orange disc in its middle
        Bitmap drawn = drawPuzzle();
        // A corner pixel and the centre pixel fall on the picture's sky and disc, as they would
        // with the tiles in order.
        assertEquals(0xFF87CEEB, drawn.getPixel(10, 10));
        assertEquals(0xFFE67E22, drawn.getPixel(150, 150));
    }

    @Test
    public void tapToStartShufflesTheBoardAndCountsTheSeconds() {
        start();
        activity.findViewById(R.id.txtViewStartGame).performClick();
        // The animated shuffle runs step by step, so the game is not scored yet
        assertNull("still shuffling", ScoreTracker.getInstance().getCurrentScore());

        idleFor(6000);
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        // Any layout other than the solved one shows that the shuffle moved tiles.
        assertFalse(Arrays.equals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, -1}, puzzle.getPuzzlePosition()));
        assertEquals(View.GONE, visibility(R.id.txtViewStartGame));
        idleFor(3000);
        long seconds = ScoreTracker.getInstance().getCurrentScore().getTimeInSeconds();
        // Using >= rather than equality leaves room for seconds counted before the wait; the label
        // shows the same value in formatElapsedTime form, for example 3 as "00:03".
        assertTrue(seconds >= 3);
        assertEquals(DateUtils.formatElapsedTime(seconds), text(R.id.txtTime));
    }

    @Test
    public void aTileDraggedOverHalfATileMovesAndIsCounted() {
        start();
        activity.findViewById(R.id.txtViewStartGame).performClick();
        // No drag counts while the shuffle runs; its first step left the middle tile by the gap
        float third = puzzle.getWidth() / 3f;
        // From the middle cell toward the corner cell, one tile across on both axes.
        touch(MotionEvent.ACTION_DOWN, 1.5f * third, 1.5f * third);
        touch(MotionEvent.ACTION_MOVE, 2.5f * third, 2.5f * third);
        touch(MotionEvent.ACTION_UP, 2.5f * third, 2.5f * third);
        // Touches during the shuffle leave the move count at zero.
        assertEquals(0, puzzle.getNumberOfMoves());
        idleFor(6000);
        // A copy, so that a later change to the board's array cannot hide a move.
        int[] before = puzzle.getPuzzlePosition().clone();
        int tile = movableTile();

        drag(tile, 0.3f);
        // Under half a tile, the tile goes back: the board is unchanged and the move label stays
        // empty.
        assertArrayEquals(before, puzzle.getPuzzlePosition());
        assertEquals("", text(R.id.txtMoves));

        drag(tile, 0.6f);
        // Over half a tile, the tile moves into the gap, so its old position becomes the gap.
        assertEquals(-1, puzzle.getPuzzlePosition()[tile]);
        assertEquals(1, puzzle.getNumberOfMoves());
        assertEquals("1 move", text(R.id.txtMoves));
    }

    @Test
    public void solvingTheBoardWinsAndTheNextWinShowsTheBestToBeat() throws Exception {
        start();
        tapToStart();
        winFromOneMoveAway();

        assertEquals(Puzzle.GameStatus.FINISHED, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.panelSuccess));
        // This is the first win at this size, so there is nothing to beat yet and both success
        // labels show a new best.
        assertEquals("--", text(R.id.txtMovesToBeat));
        assertEquals("--", text(R.id.txtTimeToBeat));
        assertEquals(View.VISIBLE, visibility(R.id.lblMoveSuccess));
        assertEquals(View.VISIBLE, visibility(R.id.lblTimeSuccess));
        Score best = ScoreTracker.getInstance().getScoreTime("3x3");
        assertEquals(1, best.getNumberOfMoves());

        // After a win, restart asks nothing, so tapToStart can follow at once.
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        tapToStart();
        // Two more seconds make this game slower than the first.
        idleFor(2000);
        winFromOneMoveAway();

        assertEquals(View.VISIBLE, visibility(R.id.panelSuccess));
        // The first win is now the best to beat; one move ties it and the slower time loses, so
        // neither success label shows.
        assertEquals("1", text(R.id.txtMovesToBeat));
        assertEquals(best.getTimeFormatted(), text(R.id.txtTimeToBeat));
        assertEquals(View.INVISIBLE, visibility(R.id.lblMoveSuccess));
        assertEquals(View.INVISIBLE, visibility(R.id.lblTimeSuccess));
    }

    @Test
    public void hintShowsTheWholePictureUntilATap() {
        start();
        tapToStart();

        shadowOf(activity).clickMenuItem(R.id.action_hint);
        assertEquals(View.VISIBLE, visibility(R.id.txtShowingOriginal));
        // The assistant button is hidden while the whole picture shows.
        assertEquals(View.GONE, visibility(R.id.btnAssistant));

        activity.findViewById(R.id.txtShowingOriginal).performClick();
        assertEquals(View.GONE, visibility(R.id.txtShowingOriginal));
        assertEquals(View.VISIBLE, visibility(R.id.btnAssistant));
        // Closing the hint leaves the game running.
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void assistantDrawsArrowsAndCheckMarksOnceOrKeepsThemOnALongClick() throws Exception {
        start();
        tapToStart();
        // A board one move from solved, on which the test expects both arrows and check marks.
        puzzle.setPuzzlePositions(ONE_MOVE_FROM_SOLVED.clone());
        int arrow = 0xFFFFD400;
        int check = 0xFF27AE60;
        View assistant = activity.findViewById(R.id.btnAssistant);

        assistant.performClick();
        Bitmap drawn = drawPuzzle();
        assertTrue(countPixels(drawn, arrow) > 0);
        assertTrue(countPixels(drawn, check) > 0);
        // A single click lasts one draw: the next draw has no arrow pixels.
        assertEquals(0, countPixels(drawPuzzle(), arrow));

        assistant.performLongClick();
        // The first draw after the long click is thrown away; the marks still show on the second,
        // so they stay.
        drawPuzzle();
        drawn = drawPuzzle();
        assertTrue(countPixels(drawn, arrow) > 0);
        assertTrue(countPixels(drawn, check) > 0);
    }

    @Test
    public void restartAsksWhileInProgressAndResetsAtOnceAfterAWin() throws Exception {
        start();
        tapToStart();

        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In mid-game, restart asks first, and the negative button keeps the game going.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        // The positive button resets the board to the solved order and drops the current score.
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, -1}, puzzle.getPuzzlePosition());
        assertNull(ScoreTracker.getInstance().getCurrentScore());

        tapToStart();
        winFromOneMoveAway();
        // Clears the dialogs seen so far, so the null below shows that no new dialog opened.
        ShadowAlertDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
        assertEquals(View.GONE, visibility(R.id.panelSuccess));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateButtonsTurnAPickedPictureByAQuarter() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        servePicture(picked);
        // commit rather than apply, so the value is stored before the activity reads it.
        prefs().edit().putString("prefkey_imageuri", picked.toString()).commit();
        start();
        assertEquals(picked, puzzle.getImageUri());
        assertEquals(View.VISIBLE, visibility(R.id.btnClockwiseRotation));
        assertEquals(View.VISIBLE, visibility(R.id.btnCounterClockwiseRotation));
        // The served picture is 300 by 200; each quarter turn swaps the cached file's width and
        // height.
        assertArrayEquals(new int[]{300, 200}, cachedPictureSize());

        activity.findViewById(R.id.btnClockwiseRotation).performClick();
        idle();
        assertArrayEquals(new int[]{200, 300}, cachedPictureSize());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));

        activity.findViewById(R.id.btnCounterClockwiseRotation).performClick();
        idle();
        assertArrayEquals(new int[]{300, 200}, cachedPictureSize());

        // A cached picture that no longer decodes is not turned; the default picture is split
        try (FileOutputStream cache = activity.openFileOutput(ImageSplitter.localFile, 0)) {
            cache.write(new byte[8]);
        }
        activity.findViewById(R.id.btnClockwiseRotation).performClick();
        idle();
        assertEquals(DEFAULT_PICTURE, cachedPictureUri());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }

    @Test
    public void anUnreadablePictureFallsBackToTheDefaultOne() throws Exception {
        // Nothing is registered for this URI, so opening it fails.
        prefs().edit().putString("prefkey_imageuri", "content://media/external/images/media/404").commit();
        start();

        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
        assertEquals(DEFAULT_PICTURE, cachedPictureUri());
        // The error reaches the player as a toast.
        assertNotNull("the error is shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWhoseSizeReadsButNotItsPixelsFallsBackToTheDefaultOne() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/8");
        byte[] png = picture();
        // A one-element array, so the lambda can count the opens.
        int[] opened = {0};
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(opened[0]++ == 0 ? png : new byte[8]));
        prefs().edit().putString("prefkey_imageuri", picked.toString()).commit();
        start();

        // Exactly two opens: the first reads the size, the second fails on the pixels, and the
        // default picture is used.
        assertEquals(2, opened[0]);
        assertEquals(DEFAULT_PICTURE, cachedPictureUri());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingWhileTheShuffleSlidesFinishesItInPlaceWithTheClockStopped() {
        start();
        // Frames then follow the clock, so the shuffle slides step by step
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.txtViewStartGame).performClick();
        // The last step but one of the 36 is sliding
        while (puzzle.getNumberOfMoves() < 34) {
            // Steps of 10 ms stop the loop early in the slide rather than after it.
            idleFor(10);
        }
        // The screen is left while the shuffle slides; frames are unpaused only after the stop.
        controller.pause().stop();
        ShadowChoreographer.setPaused(false);

        int[] positions = puzzle.getPuzzlePosition();
        Bitmap drawn = drawPuzzle();
        // Every tile is drawn whole in its own cell
        int tile = puzzle.getWidth() / 3;
        for (int p = 0; p < 9; p++) {
            if (positions[p] != -1) {
                // Checks a point near the top-left and a point near the bottom-right of each cell
                // that holds a tile; a transparent pixel (0) would mean part of the tile is
                // missing or out of place.
                assertNotEquals(0, drawn.getPixel(p % 3 * tile + 1, p / 3 * tile + 1));
                assertNotEquals(0, drawn.getPixel(p % 3 * tile + tile - 3, p / 3 * tile + tile - 3));
            }
        }
        idleFor(3000);
        // Three seconds while the screen is stopped leave the clock at zero.
        assertEquals(0, ScoreTracker.getInstance().getCurrentScore().getTimeInSeconds());
        controller.restart().resume();
        idleFor(3500);
        // The clock counts again only once the screen resumes.
        assertEquals(4, ScoreTracker.getInstance().getCurrentScore().getTimeInSeconds());
    }

    @Test
    public void pauseSavesTheGameAndResumeBringsItBack() {
        start();
        tapToStart();
        drag(movableTile(), 1f);
        int[] positions = puzzle.getPuzzlePosition().clone();
        controller.pause().stop();

        // The board is saved in Arrays.toString form, for example "[0, 1, 2, 3, 4, 5, 6, 7, -1]"
        // for the solved one, and the scores are saved as JSON holding the current score.
        assertEquals(Arrays.toString(positions), prefs().getString("prefkey_positions", null));
        assertEquals(1, prefs().getInt("prefkey_numberofmoves", -1));
        assertTrue(prefs().getString("prefkey_scores", "").contains("\"currentscore\":{\"numberofmoves\":1"));

        // A new activity in the same process must rebuild the game from these preferences.
        controller.destroy();
        start();
        assertArrayEquals(positions, puzzle.getPuzzlePosition());
        assertEquals(1, puzzle.getNumberOfMoves());
        assertEquals("1 move", text(R.id.txtMoves));
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.btnAssistant));
    }
}
