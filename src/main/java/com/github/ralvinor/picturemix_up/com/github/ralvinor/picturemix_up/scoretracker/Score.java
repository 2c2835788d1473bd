/*
 * Holds one game result: a move count, elapsed seconds, an optional date and a sent-to-Google
 * flag. Giving a score a date makes it final. From then on, the move and time setters throw
 * FinalScoreException, so the date must be set only after the counts are complete. Scores
 * round-trip through JSON, with the date stored as epoch milliseconds and left out when absent.
 * The time can also be shown as elapsed clock text.
 */
package com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker;

import android.text.format.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {

    private static String NUMBEROFMOVES = "numberofmoves";
    private static String TIME = "time";
    private static String DATE = "date";
    private static String SENTTOGOOGLE = "senttogoogle";

    private int numberOfMoves = 0;
    private long timeInSeconds = 0;
    private Date scoreDate = null;
    private boolean sentToGoogle = false;

    /**
     * Moves and time are required: if either is missing or unreadable, the JSONException is logged
     * and null is returned. The date is applied after the constructor has set the counts, because
     * the counts can no longer change once a date exists. A missing sent flag reads as false.
     */
    public static Score fromJson(JSONObject jsonObject) {
        Score result = null;
        try {
            result = new Score(jsonObject.getInt(NUMBEROFMOVES), jsonObject.getLong(TIME));
            if (jsonObject.has(DATE)) {
                Date date = new Date();
                date.setTime(jsonObject.getLong(DATE));
                result.setScoreDate(date);
            }
            result.setSentToGoogle(jsonObject.optBoolean(SENTTOGOOGLE, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public Score() {
    }

    public Score(int numberOfMoves, long timeInSeconds) {
        try {
            this.setNumberOfMoves(numberOfMoves);
            this.setTimeInSeconds(timeInSeconds);
        } catch (FinalScoreException e) {
            // A freshly built score has no date yet, so it is never final here
        }
    }

    public Score(int numberOfMoves, int timeInSeconds, Date date) {
        this(numberOfMoves, timeInSeconds);
        this.setScoreDate(date);
    }


    public int getNumberOfMoves() {
        return numberOfMoves;
    }

    public long getTimeInSeconds() {
        return timeInSeconds;
    }

    /**
     * For example, 125 seconds formats as 02:05.
     */
    public String getTimeFormatted(){
        return DateUtils.formatElapsedTime(getTimeInSeconds());
    }


    public Date getScoreDate() {
        return scoreDate;
    }

    public boolean getSentToGoogle() {
        return sentToGoogle;
    }


    /**
     * Throws once a date is set, which ScoreTracker.endTracking does when a game ends.
     */
    protected void setNumberOfMoves(int numberOfMoves) throws FinalScoreException {
        if (getScoreDate() != null) {
            throw new FinalScoreException();
        } else {
            this.numberOfMoves = numberOfMoves;
        }
    }

    protected void setTimeInSeconds(long timeInSeconds) throws FinalScoreException {
        if (getScoreDate() != null) {
            throw new FinalScoreException();
        } else {
            this.timeInSeconds = timeInSeconds;
        }
    }

    protected void setScoreDate(Date scoreDate) {
        this.scoreDate = scoreDate;
    }

    protected void setSentToGoogle(boolean sentToGoogle) {
        this.sentToGoogle = sentToGoogle;
    }


    /**
     * The date key is written only when a date exists, which is how fromJson tells dated and
     * undated scores apart.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NUMBEROFMOVES, getNumberOfMoves());
            jsonObject.put(TIME, getTimeInSeconds());
            if (getScoreDate() != null) {
                jsonObject.put(DATE, getScoreDate().getTime());
            }
            jsonObject.put(SENTTOGOOGLE, sentToGoogle);

        } catch (JSONException e) {
            //Shouldn't happen
            return null;
        }
        return jsonObject;
    }

}
