/*
 * Runs the game screen: it connects the puzzle view, status texts, assistant and rotation buttons,
 * turns the puzzle view's events into visibility changes, and drives the shared ScoreTracker
 * singleton. Listeners are added in onResume and removed in onPause, so events are handled only
 * while the screen is in front. onResume restores settings, puzzle positions, move count and
 * tracker state from the default shared preferences, and onPause writes positions, move count and
 * tracker state back. Score calls go through small wrappers that do nothing when score keeping is
 * off; the exception is cancellation, which always reaches the tracker.
 */
package com.github.ralvinor.picturemix_up;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.FinalScoreException;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTrackerListener;

import java.util.Arrays;

/**
 * Listens to both the puzzle view and the score tracker; the tracker callbacks update the
 * elapsed-time text and the new-best labels of the success panel.
 */
public class MainActivity extends Activity implements PuzzleView.PuzzleViewListener, ScoreTrackerListener {

    private PuzzleView pView;
    private TextView txtTime;
    private TextView txtMoves;
    private TextView txtShowingOriginal;

    private View panelSuccess;
    private TextView panelSuccessOldScoreMove;
    private TextView panelSuccessOldScoreTime;
    private TextView panelSuccessMoveSuccess;
    private TextView panelSuccessTimeSuccess;

    private ProgressBar progressSpinner;
    private TextView tapToStartGame;
    private SharedPreferences prefs;
    private ImageButton imgAssistant;
    private ImageButton imgRotateClockwise;
    private ImageButton imgRotateCounterClockwise;

    /**
     * Cached preference values that loadPreferences refreshes on every resume; these initial
     * values only hold until the first resume.
     */
    private boolean displayCurrentScore = true;
    private boolean keepScores = true;
    private boolean silentMode = false;
    private int defaultPuzzleSize = 3;
    /**
     * puzzleViewEvent checks this flag so that restoring the saved move count is not counted again
     * as new moves in the tracker.
     */
    boolean settingUp = false; //Loading state, set while saved preferences are being applied

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the hardware volume keys at the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        pView = findViewById(R.id.puzzleView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        tapToStartGame = findViewById(R.id.txtViewStartGame);

        // The start prompt covers the board, so tapping it hides it and forwards the tap to the
        // puzzle view as if the board itself had been clicked.
        tapToStartGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapToStartGame.setVisibility(View.GONE);
                pView.performClick();
            }
        });

        txtShowingOriginal = findViewById(R.id.txtShowingOriginal);
        // Same forwarding for the label shown over the original image, so a tap on it reaches the
        // puzzle view.
        txtShowingOriginal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pView.performClick();
            }
        });
        txtShowingOriginal.setVisibility(View.GONE);

        progressSpinner = findViewById(R.id.progressBar);

        imgRotateClockwise = findViewById(R.id.btnClockwiseRotation);
        imgRotateCounterClockwise = findViewById(R.id.btnCounterClockwiseRotation);

        imgAssistant = findViewById(R.id.btnAssistant);
        imgAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles the assistant overlay; invalidate is needed so the view redraws
                // with the new setting.
                pView.setDrawAssistant(!pView.isDrawAssistant());
                pView.invalidate();
            }
        });
        imgAssistant.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press toggles the persistent variant of the assistant instead.
                pView.setPersistenDrawAssistant(!pView.isPersistenDrawAssistant());
                pView.invalidate();
                return false;
            }
        });

        txtTime = findViewById(R.id.txtTime);
        txtMoves = findViewById(R.id.txtMoves);

        panelSuccess = findViewById(R.id.panelSuccess);
        // The success panel stays hidden until a GameWon event shows it.
        panelSuccess.setVisibility(View.GONE);

        panelSuccessOldScoreMove = findViewById(R.id.txtMovesToBeat);
        panelSuccessOldScoreTime = findViewById(R.id.txtTimeToBeat);
        panelSuccessMoveSuccess = findViewById(R.id.lblMoveSuccess);
        panelSuccessTimeSuccess = findViewById(R.id.lblTimeSuccess);

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Saving finishes a shuffle still running, which starts the clock; pausing after it keeps
        // the clock stopped while the app is away.
        savePreferences();
        scoreTrackerPause();

        // Detaching after saving means no puzzle or tracker event reaches this activity while it
        // is away; onResume attaches both again.
        pView.removePuzzleViewListener(this);
        ScoreTracker.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached before loadPreferences so that events raised while the image,
        // size and positions are restored update the UI.
        pView.addPuzzleViewListener(this);
        ScoreTracker.getInstance().addListener(this);
        loadPreferences();

        if (displayCurrentScore) {
            txtMoves.setVisibility(View.VISIBLE);
            txtTime.setVisibility(View.VISIBLE);
        } else {
            txtMoves.setVisibility(View.GONE);
            txtTime.setVisibility(View.GONE);
        }

        Score s = scoreTrackerGetCurrentScore();
        // Resumes the clock only when a current score exists, has no score date yet, and the
        // puzzle is in progress.
        if (s != null && s.getScoreDate() == null && pView.getGameStatus() == Puzzle.GameStatus.INPROGRESS) {
            scoreTrackerResume();
        }
    }

    /**
     * Starts a new score under the given size label, or does nothing when scores are off.
     */
    private void scoreTrackerStart(String identifier) {
        if (keepScores) {
            ScoreTracker.getInstance().startTracking(identifier);
        }
    }

    private void scoreTrackerPause() {
        // scoreTrackerGetCurrentScore already returns null when scores are off, so this also
        // avoids pausing when nothing is being tracked.
        if (keepScores && scoreTrackerGetCurrentScore() != null) {
            ScoreTracker.getInstance().pauseTracking();
        }
    }

    private void scoreTrackerResume() {
        if (keepScores && scoreTrackerGetCurrentScore() != null) {
            ScoreTracker.getInstance().resumeTracking();
        }
    }

    private void scoreTrackerEnd() {
        if (keepScores && scoreTrackerGetCurrentScore() != null) {
            ScoreTracker.getInstance().endTracking();
        }
    }

    /**
     * Unlike the other wrappers, this ignores keepScores, so turning scores off in settings still
     * drops any running score through loadPreferences.
     */
    private void scoreTrackerCancel() {
        ScoreTracker.getInstance().cancelTracking();
    }

    private Score scoreTrackerGetCurrentScore() {
        if (keepScores) {
            return ScoreTracker.getInstance().getCurrentScore();
        } else {
            return null;
        }
    }

    /**
     * A FinalScoreException from the tracker passes to the caller, which only logs it.
     */
    private void scoreTrackerIncrementNumberOfMoves() throws FinalScoreException {
        if (keepScores) {
            ScoreTracker.getInstance().incrementNumberOfMoves();
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();

        // Arrays.toString gives text such as "[0, 1, -1]"; loadPreferences parses exactly this
        // form back.
        editor.putString(getString(R.string.prefkey_positions), Arrays.toString(pView.getPuzzlePosition()));
        editor.putInt(getString(R.string.prefkey_numberofmoves), pView.getNumberOfMoves());
        editor.putString(getString(R.string.prefkey_scores), ScoreTracker.getInstance().getState());

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private void loadPreferences() {
        settingUp = true;
        //Score tracking
        keepScores = prefs.getBoolean(getString(R.string.prefkey_scoring), true);
        // The running score is only shown when scores are kept at all.
        displayCurrentScore = keepScores && prefs.getBoolean(getString(R.string.prefkey_displaycurrentscore), true);
        if (!keepScores) {
            scoreTrackerCancel();
        }
        // Tracker state is restored on every resume; with nothing saved it receives an empty
        // string.
        ScoreTracker.getInstance().setState(prefs.getString(getString(R.string.prefkey_scores), ""));


        //Silent mode
        silentMode = prefs.getBoolean(getString(R.string.prefkey_silent), false);

        //Puzzle size
        boolean pSizeChanged = false;
        int oldPuzzleSize = pView.getPuzzleSize();
        // The size is stored as a string preference, so it is parsed here; a non-numeric value
        // would throw.
        defaultPuzzleSize = Integer.parseInt(prefs.getString(getString(R.string.prefkey_puzzlesize), "3"));
        // An old size of 0 does not count as a change. Example: old size 3 and stored "4" sets
        // pSizeChanged and cancels the running score.
        if (defaultPuzzleSize != oldPuzzleSize && oldPuzzleSize != 0) {
            pSizeChanged = true;
            scoreTrackerCancel();
        }

        //Puzzle image
        Resources r = getResources();
        String defImageUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(R.drawable.arnisee) + '/' + r.getResourceTypeName(R.drawable.arnisee) + '/' + r.getResourceEntryName(R.drawable.arnisee);
        String puzzleImageString = prefs.getString(getString(R.string.prefkey_imageuri), defImageUri);
        Uri oldPuzzleImage = pView.getImageUri();
        // An empty string stands for "no image set yet", which the resume check below treats like
        // an unchanged image.
        String oldPuzzleImageString = oldPuzzleImage == null ? "" : oldPuzzleImage.toString();
        // The image and size are applied on every resume, before any saved positions.
        pView.setImageUri(Uri.parse(puzzleImageString), defaultPuzzleSize);

        //Puzzle state (positions)
        if ((oldPuzzleImageString.equals("") || puzzleImageString.equals(oldPuzzleImageString)) && !pSizeChanged) { //Resume the saved state unless the image or the size changed
            if (prefs.contains(getString(R.string.prefkey_positions))) {
                pView.setPuzzleSize(defaultPuzzleSize);

                String pPositions = prefs.getString(getString(R.string.prefkey_positions), "");
                if (!pPositions.equals("")) {
                    // Strips the brackets and splits on a comma plus an optional space, so "[0, 1,
                    // -1]" becomes {"0", "1", "-1"}; a non-numeric part throws outside the try
                    // below.
                    String[] arrString = pPositions.substring(1, pPositions.length() - 1).split(",\\s?"); //Format: [#,#,...]
                    int[] positions = new int[arrString.length];
                    for (int p = 0; p < arrString.length; p++) {
                        positions[p] = Integer.parseInt(arrString[p]);
                    }

                    try {
                        // Any failure while applying the positions or the move count is only
                        // logged.
                        pView.setPuzzlePositions(positions);
                        // This restore runs while settingUp is still true, so the tracker's move
                        // count is not increased by it.
                        int mc = prefs.getInt(getString(R.string.prefkey_numberofmoves), 0);
                        pView.setNumberOfMoves(mc);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        settingUp = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Called before the menu is shown, so the best-scores entry follows the current keepScores
        // value.
        menu.findItem(R.id.action_best_scores).setVisible(keepScores);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_hint) {
            pView.displayOriginalImage();
        } else if (id == R.id.action_restartGame) {
            Puzzle.GameStatus s = pView.getGameStatus();
            // A game in progress asks for confirmation before resetting; a finished game resets at
            // once and shows the start prompt again.
            if (s == Puzzle.GameStatus.INPROGRESS) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.restart_title);
                adb.setMessage(R.string.restart_message);
                adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pView.resetGame();
                    }
                });
                // The "no" button only closes the dialog.
                adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                adb.show();
            } else if (s == Puzzle.GameStatus.FINISHED) {
                pView.resetGame();
                tapToStartGame.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.action_best_scores) {
            Intent i = new Intent(this, BestScoresActivity.class);
            startActivity(i);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void puzzleViewEvent(PuzzleView.PuzzleViewEvent e) {
        // Shuffling hides the start prompt and the rotation buttons, which are only offered before
        // a game.
        if (e instanceof PuzzleView.PuzzleViewEventShuffling) {
            tapToStartGame.setVisibility(View.GONE);
            imgRotateCounterClockwise.setVisibility(View.GONE);
            imgRotateClockwise.setVisibility(View.GONE);
            if (displayCurrentScore) {
                txtMoves.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
            } else {
                txtMoves.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);
            }
        } else if (e instanceof PuzzleView.PuzzleViewEventShufflingDone) {
            // Maps the puzzle size to its label by index: the entry of puzzle_dimensions_values
            // equal to the size (e.g. "4") selects the same index in puzzle_dimensions, and that
            // label becomes the score identifier. With no match, index stays -1 and no score
            // starts.
            Resources r = getResources();
            String[] sizes = r.getStringArray(R.array.puzzle_dimensions_values);
            int index = -1;
            for (int i = 0; i < sizes.length && index == -1; i++) {
                if (sizes[i].equals(Integer.toString(pView.getPuzzleSize()))) {
                    index = i;
                }
            }

            if (index >= 0) {
                String identifier = r.getStringArray(R.array.puzzle_dimensions)[index];
                scoreTrackerStart(identifier);
            }

            imgAssistant.setVisibility(View.VISIBLE);

        } else if (e instanceof PuzzleView.PuzzleViewEventLoading) {
            tapToStartGame.setVisibility(View.GONE);
            imgRotateCounterClockwise.setVisibility(View.GONE);
            imgRotateClockwise.setVisibility(View.GONE);
            imgAssistant.setVisibility(View.GONE);
            progressSpinner.setVisibility(View.VISIBLE);
            panelSuccess.setVisibility(View.GONE);
            txtTime.setText("");
        } else if (e instanceof PuzzleView.PuzzleViewEventLoadComplete) {
            progressSpinner.setVisibility(View.GONE);
            // Before a shuffle, any running score is cancelled and rotation is offered; otherwise
            // a game is under way and the assistant is shown.
            if (pView.getGameStatus() == Puzzle.GameStatus.READYTOSTART) {
                tapToStartGame.setVisibility(View.VISIBLE);
                scoreTrackerCancel();

                imgRotateClockwise.setVisibility(View.VISIBLE);
                imgRotateCounterClockwise.setVisibility(View.VISIBLE);

                imgAssistant.setVisibility(View.GONE);
            } else {
                imgAssistant.setVisibility(View.VISIBLE);
            }
        } else if (e instanceof PuzzleView.PuzzleViewEventShowOriginalStart) {
            txtShowingOriginal.setVisibility(View.VISIBLE);
            imgAssistant.setVisibility(View.GONE);
        } else if (e instanceof PuzzleView.PuzzleViewEventShowOriginalStop) {
            txtShowingOriginal.setVisibility(View.GONE);
            imgAssistant.setVisibility(View.VISIBLE);
        } else if (e instanceof PuzzleView.PuzzleViewEventNumberOfMovesChanged) {
            // A positive count adds one move to the tracker, and the text shows the tracker's
            // count, not the event's. With scores off, s is null and the text is left unchanged.
            // Zero or negative counts clear the text.
            if (((PuzzleView.PuzzleViewEventNumberOfMovesChanged) e).getNumberOfMoves() > 0) {
                try {
                    if (!settingUp) {
                        scoreTrackerIncrementNumberOfMoves();
                    }
                    Score s = scoreTrackerGetCurrentScore();
                    if (s != null) {
                        int nMoves = s.getNumberOfMoves();
                        txtMoves.setText(getResources().getQuantityString(R.plurals.moves, nMoves, nMoves));
                    }
                } catch (FinalScoreException je) {
                    je.printStackTrace();
                }
            } else {
                //No moves yet: clear the moves counter
                txtMoves.setText("");
            }
        } else if (e instanceof PuzzleView.PuzzleViewEventGameWon) {

            // The clock is paused before the panel is filled and before scoreTrackerEnd below, so
            // the elapsed time is frozen at the win.
            scoreTrackerPause();
            if (keepScores) {
                txtMoves.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
                Score s;

                //Moves component
                s = ScoreTracker.getInstance().getScoreMove(ScoreTracker.getInstance().getCurrentIdentifier());
                if (s != null) {
                    panelSuccessOldScoreMove.setText(String.valueOf(s.getNumberOfMoves()));
                } else {
                    panelSuccessOldScoreMove.setText("--");
                }
                //Time component
                s = ScoreTracker.getInstance().getScoreTime(ScoreTracker.getInstance().getCurrentIdentifier());
                if (s != null) {
                    panelSuccessOldScoreTime.setText(String.valueOf(s.getTimeFormatted()));
                } else {
                    panelSuccessOldScoreTime.setText("--");
                }

                // Both labels are reset to invisible here; only the newBestScore callbacks make
                // them visible again.
                panelSuccessMoveSuccess.setVisibility(View.INVISIBLE);
                panelSuccessTimeSuccess.setVisibility(View.INVISIBLE);

                panelSuccess.setVisibility(View.VISIBLE);
            }
            scoreTrackerEnd();
            imgAssistant.setVisibility(View.GONE);
        } else if (e instanceof PuzzleView.PuzzleViewEventGameReset) {
            scoreTrackerCancel();
            panelSuccess.setVisibility(View.GONE);
        }


        Uri imageUri = pView.getImageUri();

        // Runs after every event: the rotation buttons are hidden whenever the image is a bundled
        // android.resource URI, so only chosen images can be rotated.
        if (imgRotateClockwise.getVisibility() == View.VISIBLE && imageUri != null && imageUri.toString().startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            imgRotateClockwise.setVisibility(View.GONE);
            imgRotateCounterClockwise.setVisibility(View.GONE);
        }

    }

    // btnClockwiseRotation
    public void rotateClockwise(View view) {
        // Public, with a View parameter, which is the form Android needs for click handlers named
        // in a layout.
        pView.rotateClockwise();
    }

    // btnCounterClockwiseRotation
    public void rotateCounterClockwise(View view) {
        pView.rotateCounterClockwise();
    }


    @Override
    public void clockTick(long clock) {
        // formatElapsedTime takes seconds, e.g. 75 is shown as "01:15".
        txtTime.setText(DateUtils.formatElapsedTime(clock));
    }

    @Override
    public void newBestScoreMoves(Score score, Score previousBestScoreMoves) {
        panelSuccessMoveSuccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void newBestScoreTime(Score score, Score previousBestScoreTime) {
        panelSuccessTimeSuccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void newBestScoreMovesAndTime(Score score, Score previousBestScoreMoves, Score previousBestScoreTime) {
        panelSuccessMoveSuccess.setVisibility(View.VISIBLE);
        panelSuccessTimeSuccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void trackingCanceled() {
        // Clearing the time text leaves no stale clock once a score is dropped.
        txtTime.setText("");
    }
}
