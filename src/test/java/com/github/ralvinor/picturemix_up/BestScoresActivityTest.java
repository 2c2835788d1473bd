/*
 * Opens the best-scores screen from the main menu after a one-move win, then checks the rows it
 * lists and the reset dialog. openFromMenu leaves the main screen stopped, so the reset test
 * returns to it through backToMain.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BestScoresActivityTest extends AppTest {

    ActivityController<BestScoresActivity> openBestScores() {
        return openFromMenu(R.id.action_best_scores, BestScoresActivity.class);
    }

    /** The texts of the labels that the fragment added, in the order added: five for each size. */
    static List<String> rows(BestScoresActivity scores) {
        ViewGroup layout = scores.findViewById(R.id.bestScoresRelativeLayout);
        List<String> texts = new ArrayList<>();
        // The first three children are skipped; the expected lists begin with each size label and
        // hold five labels per size.
        for (int i = 3; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void bestScoresShowARowForEachSizeWithTheLastWin() throws Exception {
        start();
        tapToStart();
        winFromOneMoveAway();
        Score won = ScoreTracker.getInstance().getScoreMove("3x3");
        // Formatted with the default date instance of the running locale, as the expected rows
        // need.
        String date = DateFormat.getDateInstance().format(won.getScoreDate());

        List<String> rows = rows(openBestScores().get());
        // Only 3x3 was played, so the other sizes show "--" for moves and time, with empty dates.
        assertEquals(List.of(
                "3x3", "1", date, won.getTimeFormatted(), date,
                "4x4", "--", "", "--", "",
                "5x5", "--", "", "--", "",
                "6x6", "--", "", "--", ""), rows);
    }

    @Test
    public void resetScoresAsksAndClearsTheBestToBeat() throws Exception {
        start();
        tapToStart();
        winFromOneMoveAway();
        ActivityController<BestScoresActivity> scores = openBestScores();

        shadowOf(scores.get()).clickMenuItem(R.id.action_reset_scores);
        // The negative button leaves the screen open and the 3x3 best in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(scores.get().isFinishing());
        assertNotNull(ScoreTracker.getInstance().getScoreMove("3x3"));

        shadowOf(scores.get()).clickMenuItem(R.id.action_reset_scores);
        // The positive button clears both 3x3 bests and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scores.get().isFinishing());
        assertNull(ScoreTracker.getInstance().getScoreMove("3x3"));
        assertNull(ScoreTracker.getInstance().getScoreTime("3x3"));

        backToMain(scores);
        shadowOf(activity).clickMenuItem(R.id.action_restartGame);
        tapToStart();
        winFromOneMoveAway();
        // After a fresh win, "--" shows there was no best left to beat, so the reset reached the
        // tracker that the main screen reads.
        assertEquals("--", text(R.id.txtMovesToBeat));
        assertEquals("--", text(R.id.txtTimeToBeat));
    }
}
