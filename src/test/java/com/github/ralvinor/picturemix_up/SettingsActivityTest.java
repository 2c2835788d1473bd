/*
 * Uses the AppTest helpers to drive the main activity and SettingsActivity under Robolectric. It
 * checks that settings show the current puzzle size and version, and that choosing a new size
 * returns to an unstarted board of that size with no current score. It also checks what the
 * scoring and display-current-score checkboxes do to the best-scores menu item, the time and move
 * views, the success panel and score tracking.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    /**
     * Calls create and then prepare on a RoboMenu, in the order the framework uses, so that item
     * visibility is checked only after both have run.
     */
    Menu mainMenu() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Flips the checkbox with the given key and goes back to the main activity, so that the main
     * activity meets the new value as it would after a real visit.
     */
    void setChecked(String key, boolean checked) {
        ActivityController<SettingsActivity> settings = openSettings();
        ((CheckBoxPreference) settings.get().findPreference(key)).setChecked(checked);
        backToMain(settings);
    }

    @Test
    public void settingsShowTheSizeAndVersionAndANewSizeGivesANewBoard() {
        start();
        tapToStart();
        ActivityController<SettingsActivity> settings = openSettings();
        ListPreference size = (ListPreference) settings.get().findPreference("prefkey_puzzlesize");
        assertEquals("3x3", size.getSummary());
        assertEquals("1.0 - 1", settings.get().findPreference("pref_version").getSummary());

        // what the list's dialog does when 4x4 is chosen
        if (size.getOnPreferenceChangeListener().onPreferenceChange(size, "4")) {
            // The value is applied only if the listener accepts it, as a dialog would; the
            // listener is then expected to have updated the summary to 4x4.
            size.setValue("4");
        }
        assertEquals("4x4", size.getSummary());
        backToMain(settings);

        // Back on the main screen, a 4x4 board has 16 positions, waits to be started, has no
        // current score and shows the start prompt.
        assertEquals(4, puzzle.getPuzzleSize());
        assertEquals(16, puzzle.getPuzzlePosition().length);
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertNull(ScoreTracker.getInstance().getCurrentScore());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }

    @Test
    public void withScoringOffNoScoreIsShownOrKeptAndBestScoresAreHidden() throws Exception {
        start();
        // With scoring off, the best-scores item is hidden and starting a game creates no current
        // score.
        setChecked("prefkey_scoring", false);
        Menu menu = mainMenu();
        assertFalse(menu.findItem(R.id.action_best_scores).isVisible());

        tapToStart();
        assertEquals(View.GONE, visibility(R.id.txtTime));
        assertEquals(View.GONE, visibility(R.id.txtMoves));
        assertNull(ScoreTracker.getInstance().getCurrentScore());
        // A win with scoring off shows no success panel and stores no 3x3 best.
        winFromOneMoveAway();
        assertEquals(Puzzle.GameStatus.FINISHED, puzzle.getGameStatus());
        assertEquals(View.GONE, visibility(R.id.panelSuccess));
        assertNull(ScoreTracker.getInstance().getScoreMove("3x3"));
    }

    @Test
    public void withTheCurrentScoreHiddenTimeAndMovesAreHiddenButCounted() {
        start();
        // Hiding the current score only hides the time and moves views: best scores stay in the
        // menu and a current score still exists once the game starts.
        setChecked("prefkey_displaycurrentscore", false);
        Menu menu = mainMenu();
        assertTrue(menu.findItem(R.id.action_best_scores).isVisible());

        tapToStart();
        assertEquals(View.GONE, visibility(R.id.txtTime));
        assertEquals(View.GONE, visibility(R.id.txtMoves));
        assertNotNull(ScoreTracker.getInstance().getCurrentScore());
    }
}
