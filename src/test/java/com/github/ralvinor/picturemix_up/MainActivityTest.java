package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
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
        assertFalse(Arrays.equals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, -1}, puzzle.getPuzzlePosition()));
        assertEquals(View.GONE, visibility(R.id.txtViewStartGame));
        idleFor(3000);
        long seconds = ScoreTracker.getInstance().getCurrentScore().getTimeInSeconds();
        assertTrue(seconds >= 3);
        assertEquals(DateUtils.formatElapsedTime(seconds), text(R.id.txtTime));
    }

    @Test
    public void aTileDraggedOverHalfATileMovesAndIsCounted() {
        start();
        tapToStart();
        int[] before = puzzle.getPuzzlePosition().clone();
        int tile = movableTile();

        drag(tile, 0.3f);
        assertArrayEquals(before, puzzle.getPuzzlePosition());
        assertEquals("", text(R.id.txtMoves));

        drag(tile, 0.6f);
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
        assertEquals("--", text(R.id.txtMovesToBeat));
        assertEquals("--", text(R.id.txtTimeToBeat));
        assertEquals(View.VISIBLE, visibility(R.id.lblMoveSuccess));
        assertEquals(View.VISIBLE, visibility(R.id.lblTimeSuccess));
        Score best = ScoreTracker.getInstance().getScoreTime("3x3");
        assertEquals(1, best.getNumberOfMoves());

        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        tapToStart();
        idleFor(2000);
        winFromOneMoveAway();

        assertEquals(View.VISIBLE, visibility(R.id.panelSuccess));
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
        assertEquals(View.GONE, visibility(R.id.btnAssistant));

        activity.findViewById(R.id.txtShowingOriginal).performClick();
        assertEquals(View.GONE, visibility(R.id.txtShowingOriginal));
        assertEquals(View.VISIBLE, visibility(R.id.btnAssistant));
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void assistantDrawsArrowsAndCheckMarksOnceOrKeepsThemOnALongClick() throws Exception {
        start();
        tapToStart();
        puzzle.setPuzzlePositions(ONE_MOVE_FROM_SOLVED.clone());
        int arrow = 0xFFFFD400;
        int check = 0xFF27AE60;
        View assistant = activity.findViewById(R.id.btnAssistant);

        assistant.performClick();
        Bitmap drawn = drawPuzzle();
        assertTrue(countPixels(drawn, arrow) > 0);
        assertTrue(countPixels(drawn, check) > 0);
        assertEquals(0, countPixels(drawPuzzle(), arrow));

        assistant.performLongClick();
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
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, -1}, puzzle.getPuzzlePosition());
        assertNull(ScoreTracker.getInstance().getCurrentScore());

        tapToStart();
        winFromOneMoveAway();
        ShadowAlertDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
        assertEquals(View.GONE, visibility(R.id.panelSuccess));
    }

    @Test
    public void rotateButtonsTurnAPickedPictureByAQuarter() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        servePicture(picked);
        prefs().edit().putString("prefkey_imageuri", picked.toString()).commit();
        start();
        assertEquals(picked, puzzle.getImageUri());
        assertEquals(View.VISIBLE, visibility(R.id.btnClockwiseRotation));
        assertEquals(View.VISIBLE, visibility(R.id.btnCounterClockwiseRotation));
        assertArrayEquals(new int[]{300, 200}, cachedPictureSize());

        activity.findViewById(R.id.btnClockwiseRotation).performClick();
        idle();
        assertArrayEquals(new int[]{200, 300}, cachedPictureSize());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));

        activity.findViewById(R.id.btnCounterClockwiseRotation).performClick();
        idle();
        assertArrayEquals(new int[]{300, 200}, cachedPictureSize());
    }

    @Test
    public void anUnreadablePictureFallsBackToTheDefaultOne() throws Exception {
        prefs().edit().putString("prefkey_imageuri", "content://media/external/images/media/404").commit();
        start();

        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
        assertEquals("android.resource://com.github.ralvinor.picturemix_up/drawable/arnisee", cachedPictureUri());
        assertNotNull("the error is shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseSavesTheGameAndResumeBringsItBack() {
        start();
        tapToStart();
        drag(movableTile(), 1f);
        int[] positions = puzzle.getPuzzlePosition().clone();
        controller.pause().stop();

        assertEquals(Arrays.toString(positions), prefs().getString("prefkey_positions", null));
        assertEquals(1, prefs().getInt("prefkey_numberofmoves", -1));
        assertTrue(prefs().getString("prefkey_scores", "").contains("\"currentscore\":{\"numberofmoves\":1"));

        controller.destroy();
        start();
        assertArrayEquals(positions, puzzle.getPuzzlePosition());
        assertEquals(1, puzzle.getNumberOfMoves());
        assertEquals("1 move", text(R.id.txtMoves));
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        assertEquals(View.VISIBLE, visibility(R.id.btnAssistant));
    }
}
