/*
 * Receives ScoreTracker events: each second of play, a replaced moves record, time record or both
 * along with the previous records (null when none existed), and cancellation.
 */
package com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker;

public interface ScoreTrackerListener {

    void clockTick(long newTimeInSeconds);

    void newBestScoreMoves(Score score, Score previousBestScoreMoves);

    void newBestScoreTime(Score score, Score previousBestScoreTime);

    void newBestScoreMovesAndTime(Score score, Score previousBestScoreMoves, Score previousBestScoreTime);

    void trackingCanceled();

}
