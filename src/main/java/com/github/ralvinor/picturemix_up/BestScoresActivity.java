/*
 * Shows the best recorded scores for each puzzle dimension and lets the user wipe them. The
 * activity hosts BestScoresFragment. Once the activity's views exist, the fragment reads the
 * dimension names from a string array resource and asks the ScoreTracker singleton for the best
 * moves score and the best time score of each. It then builds five labels per row at runtime
 * inside a RelativeLayout. Rows are chained vertically, with each row placed below the previous
 * row's moves-date label. The options menu offers a confirmed reset that clears all scores through
 * ScoreTracker and closes the screen.
 */
package com.github.ralvinor.picturemix_up;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.Score;
import com.github.ralvinor.picturemix_up.com.github.ralvinor.picturemix_up.scoretracker.ScoreTracker;

import java.text.DateFormat;

/**
 * Hosts the scores fragment, adding it once per fresh start, and handles the reset menu action.
 */
public class BestScoresActivity extends Activity {
    /**
     * Fragment listing the best move and time scores for each puzzle dimension.
     */
    public static class BestScoresFragment extends Fragment {
        /**
         * Parallel arrays indexed by position in the dimension array, where entry i of each holds
         * the label built for row i. Labels of earlier rows are read back to anchor the rows after
         * them.
         */
        private TextView[] lblPuzzleDimensions;
        private TextView[] lblScoreMoves;
        private TextView[] lblScoreMoveDates;
        private TextView[] lblScoreTimes;
        private TextView[] lblScoreTimeDates;

        public BestScoresFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Only the static layout is inflated here; the per-row labels are added in
            // onActivityCreated, once this view is attached and can be found through the activity.
            View rootView = inflater.inflate(R.layout.fragment_best_scores, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            RelativeLayout.LayoutParams params;
            // The header labels lblDimensions and lblTimes serve as column anchors: dimension
            // labels align their end to the first and time labels align left to the second, while
            // the moves column is centred.
            RelativeLayout layout = getActivity().findViewById(R.id.bestScoresRelativeLayout);
            TextView lblDimensions = getActivity().findViewById(R.id.lblDimensions);
            TextView lblMoves = getActivity().findViewById(R.id.lblMoves);
            TextView lblTimes = getActivity().findViewById(R.id.lblTimes);
            // One row is built per entry; an empty array gives no rows and leaves only the
            // headers.
            String [] dimensionsArray =  getResources().getStringArray(R.array.puzzle_dimensions);
            lblPuzzleDimensions = new TextView[dimensionsArray.length];
            lblScoreMoves = new TextView[dimensionsArray.length];
            lblScoreMoveDates = new TextView[dimensionsArray.length];
            lblScoreTimes = new TextView[dimensionsArray.length];
            lblScoreTimeDates = new TextView[dimensionsArray.length];

            // 10 dp converted to pixels and truncated to int, used as the top margin of each row's
            // main labels; at a display density of 2.0 it becomes 20 px.
            int margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
                    getActivity().getResources().getDisplayMetrics()));
            for(int i=0;i<dimensionsArray.length;i++) {
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView lblDimension = new TextView(getActivity());
                // Every label gets a generated id so later RelativeLayout rules such as BELOW can
                // refer to it.
                lblDimension.setId(View.generateViewId());
                params.addRule(RelativeLayout.ALIGN_END, lblDimensions.getId());
                lblDimension.setText(dimensionsArray[i]);
                // The first row sits at the top of the layout; row i > 0 goes below row i-1's
                // moves date, which is already in the array because rows are built in order.
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                } else {
                    params.addRule(RelativeLayout.BELOW, lblScoreMoveDates[i-1].getId());
                }
                lblDimension.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                params.setMargins(0, margin, 0, 0);
                layout.addView(lblDimension,params);
                lblPuzzleDimensions[i] = lblDimension;
                // s is reused: it first holds the moves score, for the moves label and its date,
                // and is then overwritten with the time score.
                Score s;
                String strData;

                //Moves score
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView lblScoreMove = new TextView(getActivity());
                lblScoreMove.setId(View.generateViewId());
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                s = ScoreTracker.getInstance().getScoreMove(dimensionsArray[i]);
                // A null score from the tracker shows "--" here and leaves the date line empty.
                strData = (s == null)?"--":String.valueOf(s.getNumberOfMoves());
                lblScoreMove.setText(strData);
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                } else {
                    params.addRule(RelativeLayout.BELOW, lblScoreMoveDates[i-1].getId());
                }
                lblScoreMove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                params.setMargins(0, margin, 0, 0);
                layout.addView(lblScoreMove,params);
                lblScoreMoves[i] = lblScoreMove;

                //Moves date
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView lblScoreMoveDate = new TextView(getActivity());
                lblScoreMoveDate.setId(View.generateViewId());
                // Formatted in the default locale's date style; it still refers to the moves score
                // because s has not been replaced yet.
                strData = (s == null)?"":DateFormat.getDateInstance().format(s.getScoreDate());
                lblScoreMoveDate.setText(strData);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Stacks directly under this row's moves value, with no top margin.
                params.addRule(RelativeLayout.BELOW, lblScoreMoves[i].getId());
                lblScoreMoveDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                layout.addView(lblScoreMoveDate,params);
                lblScoreMoveDates[i] = lblScoreMoveDate;

                //Times score
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView lblScoreTime = new TextView(getActivity());
                lblScoreTime.setId(View.generateViewId());
                params.addRule(RelativeLayout.ALIGN_LEFT,lblTimes.getId());
                // Same null handling as for moves, but the shown value comes from
                // getTimeFormatted.
                s = ScoreTracker.getInstance().getScoreTime(dimensionsArray[i]);
                strData = (s == null)?"--":s.getTimeFormatted();
                lblScoreTime.setText(strData);
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                } else {
                    // Chains to the previous row's time date, which itself sits below that row's
                    // moves value.
                    params.addRule(RelativeLayout.BELOW, lblScoreTimeDates[i-1].getId());
                }
                lblScoreTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                params.setMargins(0, margin, 0, 0);
                layout.addView(lblScoreTime,params);
                lblScoreTimes[i] = lblScoreTime;

                //Time date
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView lblScoreTimeDate = new TextView(getActivity());
                lblScoreTimeDate.setId(View.generateViewId());
                strData = (s == null)?"":DateFormat.getDateInstance().format(s.getScoreDate());
                lblScoreTimeDate.setText(strData);
                params.addRule(RelativeLayout.ALIGN_LEFT,lblTimes.getId());
                // Anchored below the moves value rather than the time value, so both date labels
                // of a row share the same vertical position.
                params.addRule(RelativeLayout.BELOW, lblScoreMoves[i].getId());
                lblScoreTimeDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                layout.addView(lblScoreTimeDate,params);
                lblScoreTimeDates[i] = lblScoreTimeDate;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_best_scores);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would create a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new BestScoresFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_best_scores, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Scores are only cleared after the user confirms in the dialog; this method returns right
        // away.
        if (id == R.id.action_reset_scores) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.action_reset_scores);
            builder.setMessage(R.string.reset_scores_confirm);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Simply reset the score tracker
                    ScoreTracker.getInstance().deleteAllScores();
                    // Closing the screen after the reset keeps the old scores from staying on
                    // view, since the labels are only built in onActivityCreated.
                    finish();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            builder.show();
            // true marks the item as handled; other items fall through to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
