/*
 * Signals a change to the moves or time of a dated score.
 */
package com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker;

public class FinalScoreException extends ScoreException {
}
