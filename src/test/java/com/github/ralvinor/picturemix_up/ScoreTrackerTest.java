/*
 * Drives the shared ScoreTracker. play runs one finished 3x3 game with a set number of moves after
 * idleFor the given milliseconds. The tests check that a best-by-moves or best-by-time record is
 * replaced only by a strictly better score, that getState and setState carry both the paused game
 * and the bests, and that starting a new game or resuming stops the clock that was running.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.FinalScoreException;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTrackerTest extends AppTest {
    /**
     * This is a single instance, so the bests and the current score carry over from one call to
     * the next within a test.
     */
    final ScoreTracker tracker = ScoreTracker.getInstance();

    Score play(int moves, int millis) throws Exception {
        tracker.startTracking("3x3");
        idleFor(millis);
        for (int i = 0; i < moves; i++) {
            tracker.incrementNumberOfMoves();
        }
        tracker.endTracking();
        return tracker.getCurrentScore();
    }

    @Test
    public void aFinishedGameReplacesOnlyTheBestsThatItBeats() throws Exception {
        Score first = play(10, 5000);
        assertSame(first, tracker.getScoreMove("3x3"));
        assertSame(first, tracker.getScoreTime("3x3"));
        // After endTracking the score is final, so adding a move must throw FinalScoreException.
        assertThrows(FinalScoreException.class, tracker::incrementNumberOfMoves);

        // Eight moves beat ten, so the move record changes, but 9000 ms is slower than 5000 ms, so
        // the time record stays.
        Score fewerMovesSlower = play(8, 9000);
        assertSame(fewerMovesSlower, tracker.getScoreMove("3x3"));
        assertSame(first, tracker.getScoreTime("3x3"));

        // Twelve moves lose to eight, but 2000 ms beats 5000 ms, so only the time record changes.
        Score moreMovesFaster = play(12, 2000);
        assertSame(fewerMovesSlower, tracker.getScoreMove("3x3"));
        assertSame(moreMovesFaster, tracker.getScoreTime("3x3"));

        // This equals both records, with 8 moves and 2000 ms, and a tie replaces neither.
        play(8, 2000);
        assertSame(fewerMovesSlower, tracker.getScoreMove("3x3"));
        assertSame(moreMovesFaster, tracker.getScoreTime("3x3"));
    }

    @Test
    public void theSavedStateBringsBackTheGameAndTheBests() throws Exception {
        Score best = play(7, 3000);
        // A paused 4x4 game with one move makes the saved state hold a current game beside the 3x3
        // bests.
        tracker.startTracking("4x4");
        tracker.incrementNumberOfMoves();
        tracker.pauseTracking();
        String state = tracker.getState();

        clearScoresAndSplitInStep();
        // The null current score shows the wipe happened, so whatever comes back afterwards must
        // come from the state string.
        assertNull(tracker.getCurrentScore());
        tracker.setState(state);
        assertEquals("4x4", tracker.getCurrentIdentifier());
        assertEquals(1, tracker.getCurrentScore().getNumberOfMoves());
        assertEquals(7, tracker.getScoreMove("3x3").getNumberOfMoves());
        // These are compared by value, not by identity, because the restored score is rebuilt from
        // the string.
        assertEquals(best.getTimeInSeconds(), tracker.getScoreTime("3x3").getTimeInSeconds());
        assertEquals(best.getScoreDate(), tracker.getScoreTime("3x3").getScoreDate());
    }

    @Test
    public void aNewGameOrAResumeStopsTheClockThatRan() throws Exception {
        tracker.startTracking("3x3");
        idleFor(2000);
        tracker.resumeTracking();
        // Whatever the 3x3 clock ran before the resume must not reach the new game: 3500 ms idle
        // here is expected to read as 4 seconds.
        tracker.startTracking("4x4");
        idleFor(3500);
        assertEquals(4, tracker.getCurrentScore().getTimeInSeconds());
        tracker.pauseTracking();
        // The clock is paused, so three more idle seconds leave the reading at 4.
        idleFor(3000);
        assertEquals(4, tracker.getCurrentScore().getTimeInSeconds());
    }
}
