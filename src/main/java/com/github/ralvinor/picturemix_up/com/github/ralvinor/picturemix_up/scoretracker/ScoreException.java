/*
 * Checked base type for score errors, extended by FinalScoreException.
 */
package com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker;

public class ScoreException extends Exception {
}
