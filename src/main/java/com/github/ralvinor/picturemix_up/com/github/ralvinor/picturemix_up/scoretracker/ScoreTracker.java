/*
 * Tracks one game at a time for the whole process through a single shared instance. startTracking
 * begins a fresh score for an identifier, an Android CountDownTimer adds one second per tick, and
 * callers count moves. endTracking then dates the score and compares it with the best-by-moves and
 * best-by-time records kept per identifier. Ticks, new records and cancellation go out to
 * registered ScoreTrackerListener objects. getState and setState carry the current score and both
 * record maps through a JSON string, and the start, pause, resume, end, cancel and increment
 * methods share the instance lock.
 */
package com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreTracker {

    private static ScoreTracker ourInstance = new ScoreTracker();

    private static String CURRENTSCOREID = "currentscoreid";
    private static String CURRENTSCORE = "currentscore";
    private static String SCORESMOVES = "scoresmoves";
    private static String SCORESTIME = "scorestime";

    private static String STATEFORMAT = "stateformat";

    /**
     * Written into saved state as its format number; setState does not read it back.
     */
    private static int currentStateFormat = 1;


    /**
     * Best score per identifier by fewest moves, while scoresTime holds the best by shortest time;
     * one Score instance can sit in both maps.
     */
    private Map<String, Score> scoresMove = new HashMap<String, Score>();
    private Map<String, Score> scoresTime = new HashMap<String, Score>();

    private String currentIdentifier = null;
    private Score currentScore = null;

    private CountDownTimer timer = null;
    /**
     * Once true, setState(JSONObject) ignores every later state, so records built since the first
     * load are not overwritten.
     */
    private boolean scoresLoaded = false;

    private ArrayList<ScoreTrackerListener> listeners = new ArrayList<>();


    public static ScoreTracker getInstance() {
        return ourInstance;
    }

    private ScoreTracker() {
    }


    public Score getCurrentScore() {
        return currentScore;
    }

    public String getCurrentIdentifier() {
        return currentIdentifier;
    }

    /**
     * Returns null when the identifier has no record.
     */
    private Score getScore(Map<String, Score> map, String identifier) {
        if (map.containsKey(identifier)) {
            return map.get(identifier);
        } else {
            return null;
        }
    }

    public Score getScoreMove(String identifier) {
        return getScore(scoresMove, identifier);
    }

    public Score getScoreTime(String identifier) {
        return getScore(scoresTime, identifier);
    }

    /**
     * The saved object holds stateformat, an optional currentscoreid and currentscore, then
     * scoresmoves and scorestime objects that map each identifier to its score JSON. JSON errors
     * are rethrown as unchecked RuntimeExceptions.
     */
    public String getState() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STATEFORMAT, currentStateFormat);
            // A finished game stays the current score until it is replaced or canceled, so it is
            // saved here too, date included.
            if (currentScore != null) {
                jsonObject.put(CURRENTSCOREID, currentIdentifier);
                jsonObject.put(CURRENTSCORE, currentScore.toJSON());
            }


            JSONObject jsonScoresMove = new JSONObject();
            Iterator<String> scoresIds = scoresMove.keySet().iterator();
            while (scoresIds.hasNext()) {
                String key = scoresIds.next();
                jsonScoresMove.put(key, scoresMove.get(key).toJSON());
            }
            jsonObject.put(SCORESMOVES, jsonScoresMove);

            JSONObject jsonScoresTime = new JSONObject();
            scoresIds = scoresTime.keySet().iterator();
            while (scoresIds.hasNext()) {
                String key = scoresIds.next();
                jsonScoresTime.put(key, scoresTime.get(key).toJSON());
            }
            jsonObject.put(SCORESTIME, jsonScoresTime);

            return jsonObject.toString();


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * An empty string means there is no saved state; it counts as the one load, so a state saved
     * later in this process is not read back over newer scores. Badly formed JSON is logged and
     * changes nothing.
     */
    public void setState(String state) {
        try {
            if (!state.equals("")) {
                JSONObject jsonObject = new JSONObject(state);
                setState(jsonObject);
            } else {
                scoresLoaded = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loaded records are merged into the maps, replacing entries with the same identifier and
     * keeping the others. The timer is not started here; the restored time only reaches listeners
     * through clockTick, so counting continues only after resumeTracking.
     */
    public void setState(JSONObject jsonObject) {
        if (!scoresLoaded) {
            JSONObject jsonScore = jsonObject.optJSONObject(CURRENTSCORE);
            if (jsonScore != null) {
                // A missing identifier reads as an empty string.
                currentIdentifier = jsonObject.optString(CURRENTSCOREID);
                currentScore = Score.fromJson(jsonScore);
                onClockTick(currentScore.getTimeInSeconds());
            }

            JSONObject jsonScoresMove = jsonObject.optJSONObject(SCORESMOVES);
            if (jsonScoresMove != null) {
                Iterator<String> scoresIds = jsonScoresMove.keys();
                while (scoresIds.hasNext()) {
                    String key = scoresIds.next();
                    // An entry that is not a JSON object is logged and skipped, and the remaining
                    // entries still load.
                    try {
                        scoresMove.put(key, Score.fromJson(jsonScoresMove.getJSONObject(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONObject jsonScoresTime = jsonObject.optJSONObject(SCORESTIME);
            if (jsonScoresTime != null) {
                Iterator<String> scoresIds = jsonScoresTime.keys();
                while (scoresIds.hasNext()) {
                    String key = scoresIds.next();
                    try {
                        scoresTime.put(key, Score.fromJson(jsonScoresTime.getJSONObject(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            scoresLoaded = true;
        }
    }

    private void deleteScore(Map<String, Score> map, String identifier) {
        if (map.containsKey(identifier)) {
            map.remove(identifier);
        }
    }

    public void deleteScoreMoves(String identifier) {
        deleteScore(scoresMove, identifier);
    }

    public void deleteScoreTime(String identifier) {
        deleteScore(scoresTime, identifier);
    }

    public void deleteAllScores() {
        scoresMove.clear();
        scoresTime.clear();
    }


    private CountDownTimer getTimer() {
        // Runs for one hour in one-second ticks, each adding a second to the current score. When
        // the hour ends, onFinish starts a new timer so the count goes on past an hour.
        return new CountDownTimer(60 * 60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long l) {
                try {
                    incrementTime();
                } catch (FinalScoreException e) {
                    // FinalScoreException is checked and cannot leave onTick, so it is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFinish() {
                resumeTracking();
            }
        };
    }


    /**
     * Any running timer is cancelled and replaced.
     */
    public synchronized void startTracking(String identifier) {
        currentIdentifier = identifier;
        // The new score starts at zero moves, zero seconds and no date; the previous current score
        // is dropped without being ended or reported.
        currentScore = new Score();
        pauseTracking();
        timer = getTimer().start();
    }

    public synchronized void pauseTracking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void resumeTracking() {
        // A timer that is already running is cancelled first, so the clock never ticks twice.
        pauseTracking();
        timer = getTimer().start();
    }

    /**
     * Does nothing without a current score. The timer is stopped before the date is set, because a
     * tick on a dated score would throw. Ties count as no improvement.
     */
    public synchronized void endTracking() {
        if (currentScore != null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // From here the score is final, and incrementNumberOfMoves on it throws
            // FinalScoreException.
            currentScore.setScoreDate(Calendar.getInstance().getTime());

            Score bestMovesScore = null;
            if (scoresMove.containsKey(currentIdentifier)) {
                bestMovesScore = scoresMove.get(currentIdentifier);
            }
            Score bestTimeScore = null;
            if (scoresTime.containsKey(currentIdentifier)) {
                bestTimeScore = scoresTime.get(currentIdentifier);
            }

            // Entered when the score fails to beat at least one existing record. With records of
            // 20 moves and 90 s: 25 moves in 80 s fails on moves, so only the time record is
            // replaced. 18 moves in 100 s replaces only the moves record. 25 moves in 100 s
            // records nothing and notifies no one.
            if (((bestMovesScore != null) && (currentScore.getNumberOfMoves() >= bestMovesScore.getNumberOfMoves()))
                    || ((bestTimeScore != null) && (currentScore.getTimeInSeconds() >= bestTimeScore.getTimeInSeconds()))
                    ) {
                if ((bestMovesScore != null) && (currentScore.getNumberOfMoves() >= bestMovesScore.getNumberOfMoves())) {
                    if ((bestTimeScore == null) || (currentScore.getTimeInSeconds() < bestTimeScore.getTimeInSeconds())) {
                        scoresTime.put(currentIdentifier, currentScore);
                        onNewBestScoreTime(currentScore, bestTimeScore);
                    }
                } else {
                    // Reached when the moves record is beaten or absent but the time test failed,
                    // so the time record exists and stands.
                    scoresMove.put(currentIdentifier, currentScore);
                    onNewBestScoreMoves(currentScore, bestMovesScore);
                }
            } else {
                // Either both records are beaten or none existed yet; on a first game, both
                // previous scores passed to listeners are null.
                scoresMove.put(currentIdentifier,currentScore);
                scoresTime.put(currentIdentifier, currentScore);
                onNewBestScoreBoth(currentScore, bestMovesScore, bestTimeScore);
            }
        }
    }

    /**
     * Fires trackingCanceled only when a current score exists, which includes a game already ended
     * but not yet replaced.
     */
    public synchronized void cancelTracking() {
        if (currentScore != null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            currentScore = null;
            currentIdentifier = null;
            onTrackingCanceled();
        }
    }

    /**
     * No-op without a current score; throws once endTracking has dated it.
     */
    public synchronized void incrementNumberOfMoves() throws FinalScoreException {
        if (currentScore != null) {
            currentScore.setNumberOfMoves(currentScore.getNumberOfMoves() + 1);
        }
    }

    private synchronized void incrementTime() throws FinalScoreException {
        if (currentScore != null) {
            currentScore.setTimeInSeconds(currentScore.getTimeInSeconds() + 1);
            onClockTick(currentScore.getTimeInSeconds());
        }

    }


    /**
     * Duplicates are ignored, so each listener gets each event once, in the order the listeners
     * were added.
     */
    public void addListener(ScoreTrackerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScoreTrackerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Called from incrementTime while the tracker lock is held, and from setState without it.
     */
    private void onClockTick(long timeInSeconds) {
        for (ScoreTrackerListener listener : listeners) {
            listener.clockTick(timeInSeconds);
        }
    }

    /**
     * previousBestMovesScore is null when no moves record existed.
     */
    private void onNewBestScoreMoves(Score score, Score previousBestMovesScore) {
        for (ScoreTrackerListener listener : listeners) {
            listener.newBestScoreMoves(score,previousBestMovesScore);
        }
    }

    private void onNewBestScoreTime(Score score, Score previousBestTimeScore) {
        for (ScoreTrackerListener listener : listeners) {
            listener.newBestScoreTime(score,previousBestTimeScore);
        }
    }

    private void onNewBestScoreBoth(Score score, Score previousBestMovesScore, Score previousBestTimeScore) {
        for (ScoreTrackerListener listener : listeners) {
            listener.newBestScoreMovesAndTime(score,previousBestMovesScore,previousBestTimeScore);
        }
    }
    private void onTrackingCanceled() {
        for (ScoreTrackerListener listener : listeners) {
            listener.trackingCanceled();
        }
    }
}
