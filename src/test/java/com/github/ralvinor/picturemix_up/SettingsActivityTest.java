package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    ActivityController<SettingsActivity> openSettings() {
        controller.pause();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        controller.stop();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup();
    }

    void backToMain(ActivityController<SettingsActivity> settings) {
        settings.pause().stop().destroy();
        controller.restart().resume();
        idle();
    }

    @Test
    public void settingsShowTheSizeAndVersionAndANewSizeGivesANewBoard() {
        start();
        tapToStart();
        ActivityController<SettingsActivity> settings = openSettings();
        ListPreference size = (ListPreference) settings.get().findPreference("prefkey_puzzlesize");
        assertEquals("3x3", size.getSummary());
        assertEquals("1.0 - 1", settings.get().findPreference("pref_version").getSummary());

        if (size.getOnPreferenceChangeListener().onPreferenceChange(size, "4")) {
            size.setValue("4");
        }
        assertEquals("4x4", size.getSummary());
        backToMain(settings);

        assertEquals(4, puzzle.getPuzzleSize());
        assertEquals(16, puzzle.getPuzzlePosition().length);
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        assertNull(ScoreTracker.getInstance().getCurrentScore());
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }
}
