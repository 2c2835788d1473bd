/*
 * Renders a sliding-tile puzzle as a square Android view and turns touches into tile moves on the
 * Puzzle model. An ImageSplitter cuts the picture into per-piece bitmaps in the background and
 * hands them back through imageSplitCompleted. onDraw places each bitmap at the cell the model
 * reports. A shuffle of random moves is played one slide at a time, each animation frame chaining
 * the next step. Touch and the shuffle both drive the shared movingPosition and movingDeltaX/Y
 * fields, which onDraw reads to draw one tile off its cell. State changes reach registered
 * listeners as PuzzleViewEvent objects.
 */
package com.github.ralvinor.picturemix_up;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PuzzleView extends View implements ImageSplitterCallerInterface {

    /**
     * Bitmaps indexed by piece number, replaced wholesale by the splitter's list when a split
     * completes; while empty, onDraw draws nothing and onTouchEvent ignores input.
     */
    private ArrayList<Bitmap> puzzlePieces = new ArrayList<>();
    private Puzzle puzzle = new Puzzle();

    /**
     * Linear index of the cell whose tile is drawn shifted by movingDeltaX/movingDeltaY, or -1
     * when no tile is shifted; both the drag handling and the shuffle animation write it.
     */
    private int movingPosition = -1;
    private int movingDeltaX = 0;
    private int movingDeltaY = 0;
    /**
     * Touch coordinates recorded on ACTION_DOWN; drag offsets on ACTION_MOVE are measured from
     * this point.
     */
    private int movingOriginalX = 0;
    private int movingOriginalY = 0;

    /**
     * While true, onDraw draws every piece at its home cell instead of its current one, and the
     * next click or touch turns it off.
     */
    private boolean displayOriginal = false;

    /**
     * Shuffle moves still to perform; while above zero, touches are rejected and a click does not
     * start another shuffle.
     */
    private int shuffleIterations = 0;
    /**
     * Created anew in shuffle(int), which must run before the private shuffle() that draws from
     * it.
     */
    private Random random =  null;

    private int pieceWidth;
    private int pieceHeight;
    private Uri originalUri;

    private ValueAnimator animator = null;

    /**
     * Piece moved by the previous shuffle step; the next step redraws its choice while it lands on
     * this piece, so consecutive steps do not just slide one tile back and forth.
     */
    int lastShuffledPiece = -1;

    /**
     * When true, shuffle() performs every remaining move in one call without animating.
     */
    boolean shuffleInstant = false;

    /**
     * Arrow and check-mark drawables, both loaded lazily on the first assisted draw and then
     * reused.
     */
    NinePatchDrawable arrow = null;
    Drawable correctPosition = null;
    /**
     * Assistant arrows: each key is the position getPiecePosition reports for a home cell, each
     * value is that home cell, and an arrow is drawn from key to value.
     */
    SparseIntArray movesToDo = new SparseIntArray();
    /**
     * Cells the assistant scan found in place, each marked with a check icon.
     */
    ArrayList<Integer> correctPieces = new ArrayList<>();

    /**
     * One-shot request to draw the assistant, cleared at the end of every onDraw;
     * persistenDrawAssistant keeps it drawn across redraws until it is turned off.
     */
    private boolean drawAssistant = false;
    private boolean persistenDrawAssistant = false;

    /**
     * Per-piece counts used to weight shuffle choices; allocated with one zeroed slot per piece in
     * shuffle(int), so indexing by piece needs the pieces to be loaded.
     */
    private int[] shuffledCount;

    /**
     * Each constructor ends in initPuzzleView so the click behaviour is the same however the view
     * is inflated.
     */
    public PuzzleView(Context context) {
        super(context);
        initPuzzleView();
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPuzzleView();
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPuzzleView();
    }

    protected void initPuzzleView() {
        setFocusable(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on a loaded but unshuffled puzzle starts the shuffle; any other click
                // only hides the original image if it is shown.
                if (puzzle.getGameStatus() == Puzzle.GameStatus.READYTOSTART && shuffleIterations == 0) {
                    onEvent(new PuzzleViewEventShuffling());
                    // Four random moves per piece, e.g. a 3x3 grid of 9 pieces gets 36 moves.
                    shuffle(puzzlePieces.size() * 4);
                    // Runs right after the first shuffle step has started, not when the slide
                    // animations finish.
                    puzzle.startGame();
                }
                else {
                    if (displayOriginal) {
                        setDisplayOriginal(false);
                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * The grid is always square; the original image is hidden first because its layout depends on
     * the old size.
     */
    public void setPuzzleSize(int size) {
        setDisplayOriginal(false);
        puzzle.setSize(size, size);
    }

    /**
     * Rows alone describe the size because setPuzzleSize always sets rows and columns equal.
     */
    public int getPuzzleSize() {
        return puzzle.getRows();
    }

    /**
     * Re-splits the current image at a new grid size, keeping originalUri and the assistant flags
     * as they are.
     */
    public void setImageDefault(int numberofsquare) {

        setPuzzleSize(numberofsquare);

        //reset the images
        puzzlePieces.clear();

        // Also notifies listeners, so any moves counter they show is reset together with the
        // model.
        setNumberOfMoves(Puzzle.GAMEUNSHUFFLED);

        splitImage();
    }

    /**
     * Same reset as setImageDefault, but also stores the new image and turns both assistant flags
     * off before splitting.
     */
    public void setImageUri(Uri originalUri, int numberofsquare) {

        setPuzzleSize(numberofsquare);

        //set internal original image
        this.originalUri = originalUri;

        //reset the images
        puzzlePieces.clear();

        setNumberOfMoves(Puzzle.GAMEUNSHUFFLED);

        setDrawAssistant(false);
        setPersistenDrawAssistant(false);

        splitImage();
    }

    public Uri getImageUri() {
        return originalUri;
    }

    /**
     * Returns the model's positions; if a shuffle is still running it is finished first, so a
     * caller never reads a half-shuffled board.
     */
    public int[] getPuzzlePosition() {

        if (shuffleIterations > 0) {
            shuffleInstant = true;

            // Cancelling stops the running slide so its update listener cannot chain another step
            // while the rest are done at once.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // The instant steps do not slide, so no tile is left drawn off its cell.
            movingPosition = -1;
            // With shuffleInstant set, the do-while in shuffle() runs until shuffleIterations
            // reaches zero, then fires ShufflingDone and starts the game.
            shuffle();

            shuffleInstant = false;
        }

        return puzzle.getPuzzlePositions();
    }

    public void setPuzzlePositions(int[] positions) throws Exception {
        puzzle.setPuzzlePositions(positions);
    }

    public int getNumberOfMoves() {
        return puzzle.getNumberOfMoves();
    }

    /**
     * The event carries the value read back from the model after the update, and the event itself
     * reports negative counts as 0.
     */
    public void setNumberOfMoves(int numberOfMoves) {

        puzzle.setNumberOfMoves(numberOfMoves);
        onEvent(new PuzzleViewEventNumberOfMovesChanged(getNumberOfMoves()));
    }

    public Puzzle.GameStatus getGameStatus() {
        return puzzle.getGameStatus();
    }

    /**
     * Fires the start or stop event on every call, even when the flag does not change; it does not
     * redraw, so callers invalidate.
     */
    private void setDisplayOriginal(boolean displayOriginal) {
        this.displayOriginal = displayOriginal;

        if (displayOriginal) {
            onEvent(new PuzzleViewEventShowOriginalStart());
        } else {
            onEvent(new PuzzleViewEventShowOriginalStop());
        }
    }

    /**
     * Listeners receive GameReset, then LoadComplete, then the current move count, in that order.
     */
    public void resetGame() {
        puzzle.resetGame();

        if (displayOriginal) {
            setDisplayOriginal(false);
        }

        setDrawAssistant(false);
        setPersistenDrawAssistant(false);

        // Redraw so the reset board and the cleared assistant show at once.
        invalidate();

        onEvent(new PuzzleViewEventGameReset());
        onEvent(new PuzzleViewEventLoadComplete());
        onEvent(new PuzzleViewEventNumberOfMovesChanged(getNumberOfMoves()));
    }

    public void startGame() {
        puzzle.startGame();
        onEvent(new PuzzleViewEventNumberOfMovesChanged(getNumberOfMoves()));
    }

    /**
     * Shows the solved picture until the next click or touch hides it.
     */
    public void displayOriginalImage()
    {
        setDisplayOriginal(true);
        invalidate();
    }

    public boolean isGameWon() {
        return puzzle.getGameStatus() == Puzzle.GameStatus.FINISHED;
    }

    /**
     * Clears and redraws before starting, so the old pieces disappear while the new ones are being
     * prepared.
     */
    private void splitImage() {

        puzzlePieces.clear();
        invalidate();

        // Piece size comes from the measured size at this moment; before the first measure pass
        // both values are 0.
        ImageSplitter imageSplitter = new ImageSplitter(this, puzzle.getRows(), puzzle.getColumns(), getMeasuredWidth(), getMeasuredHeight(), getImageUri());

        //display loading
        onEvent(new PuzzleViewEventLoading());

        //run async
        imageSplitter.execute();
    }

    /**
     * Callback from ImageSplitter once its work ends; the view takes over its piece list and
     * sizes.
     */
    @Override
    public void imageSplitCompleted(ImageSplitter splitter) {

        pieceWidth = splitter.getPieceWidth();
        pieceHeight = splitter.getPieceHeight();
        // The list object is replaced, not filled, so later clear() calls act on the splitter's
        // list.
        puzzlePieces = splitter.getImagePieces();

        invalidate();

        // LoadComplete is sent even when the split failed; the error is then only shown as a
        // toast.
        onEvent(new PuzzleViewEventLoadComplete());

        if (splitter.getException() != null) {
            Toast.makeText(getContext(), splitter.getException().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //rotate picture by 90deg
    public void rotateClockwise()
    {
        //clean call rotator that recreates cache and set image via caller's cacheRotationCompleted
        puzzlePieces.clear();
        // Emptying the pieces makes onDraw draw nothing until the rotated image has been split
        // again.
        invalidate();

        onEvent(new PuzzleViewEventLoading());

        // The angle is in degrees; positive for clockwise, -90 in rotateCounterClockwise for the
        // other way. The rotator reports back through cacheRotationCompleted.
        CacheRotator cacheRotator = new CacheRotator(this, 90);

        //run async
        cacheRotator.execute();
    }

    public void rotateCounterClockwise()
    {
        //clean call rotator that recreates cache and set image via caller's cacheRotationCompleted
        puzzlePieces.clear();
        invalidate();

        onEvent(new PuzzleViewEventLoading());

        CacheRotator cacheRotator = new CacheRotator(this, -90);

        //run async
        cacheRotator.execute();
    }

    /**
     * Re-splitting reloads from the rotated cache and sends the Loading event again.
     */
    public void cacheRotationCompleted() {
        //load new cache
        splitImage();
    }

    /**
     * Shuffle the tiles
     *
     * @param moves number of random moves to make
     */
    public void shuffle(int moves) {

        // Resetting the iteration count here restarts any shuffle in progress with the new number
        // of moves.
        random = new Random();
        shuffleIterations = moves;

        // Allocated zeroed with one slot per loaded piece, so every piece starts with the same
        // weight.
        shuffledCount = new int[puzzlePieces.size()];

        // Starts the first step; in animated mode the remaining steps are chained from the
        // animator's update listener.
        shuffle();
    }

    /**
     * Performs one shuffle step per call, or every remaining step when shuffleInstant is set. Once
     * no iterations remain, the done event fires and the game starts; in animated mode that
     * happens as soon as the last step is started, while its slide still plays.
     */
    private void shuffle() {
        do {
            if (shuffleIterations > 0) {
                shuffleIterations--;

                // Only cells whose tile can slide into the empty cell are candidates for this
                // step.
                List<Integer> allowedMoves = puzzle.getMovablePositions();

                // weight is the sum of (1 + count) over the candidates and bounds the random pick;
                // maxWeight is the largest single (1 + count).
                int weight = 0;
                int maxWeight = 0;
                for (int mp : allowedMoves) {
                    int piece = puzzle.getPieceAt(mp);
                    weight += 1 + shuffledCount[piece];

                    if ((1 + shuffledCount[piece]) > maxWeight) {
                        maxWeight = 1 + shuffledCount[piece];
                    }
                }

                // -1 until the weighted walk below selects a candidate.
                int selectedMoved = -1;

                // weight is 0 only when no tile can move; the iteration has already been used up,
                // so that step is lost.
                if (weight > 0) {
                    // The walk subtracts (maxWeight - count) per candidate until the index goes
                    // negative. With three candidates and all counts 0: weight 3, maxWeight 1, and
                    // a draw of 2 goes 1, 0, -1, picking the third candidate.
                    int selectedMoveIndex = random.nextInt(weight);
                    for (int index = 0; index < allowedMoves.size() && selectedMoved == -1; index++) {
                        int piece = puzzle.getPieceAt(allowedMoves.get(index));
                        selectedMoveIndex = selectedMoveIndex - (maxWeight - shuffledCount[piece]);
                        if (selectedMoveIndex < 0) {
                            selectedMoved = allowedMoves.get(index);
                        }
                    }

                    //avoid to move again the same piece
                    while (puzzle.getPieceAt(selectedMoved) == lastShuffledPiece) {
                        // Redraws the random index and repeats the same walk until the selected
                        // tile is not the one moved last.
                        selectedMoveIndex = random.nextInt(weight);

                        selectedMoved = -1;
                        for (int index = 0; index < allowedMoves.size() && selectedMoved == -1; index++) {
                            int piece = puzzle.getPieceAt(allowedMoves.get(index));
                            selectedMoveIndex = selectedMoveIndex - (maxWeight - shuffledCount[piece]);
                            if (selectedMoveIndex < 0) {
                                selectedMoved = allowedMoves.get(index);
                            }
                        }
                    }

                    // Read before the move, because afterwards the tile sits in a different cell
                    // and its allowed direction changes.
                    Puzzle.AllowedDirection direction = puzzle.getAllowedMove(selectedMoved);

                    // The returned position is where the moved tile now sits, which is why the
                    // moved piece is read back from it on the next line.
                    int emptyPosition = puzzle.movePiece(selectedMoved);
                    lastShuffledPiece = puzzle.getPieceAt(emptyPosition);


                    // The tile is drawn at its old cell and slid to the new one. A tile that moved
                    // UP starts one pieceHeight lower; e.g. with pieceHeight 120 it starts 120 px
                    // below its cell and reaches 0 px.
                    if (!shuffleInstant) {
                        movingPosition = emptyPosition;
                        if (direction == Puzzle.AllowedDirection.UP) {
                            movingDeltaY = pieceHeight;
                            movingDeltaX = 0;
                        } else if (direction == Puzzle.AllowedDirection.DOWN) {
                            movingDeltaY = -pieceHeight;
                            movingDeltaX = 0;
                        } else if (direction == Puzzle.AllowedDirection.RIGHT) {
                            movingDeltaX = -pieceWidth;
                            movingDeltaY = 0;
                        } else if (direction == Puzzle.AllowedDirection.LEFT) {
                            movingDeltaX = pieceWidth;
                            movingDeltaY = 0;
                        }
                        // Only one axis is non-zero after the branches above, so that axis's
                        // offset is the animation's start value.
                        int maxDelta = movingDeltaX != 0 ? movingDeltaX : movingDeltaY;

                        animator = ValueAnimator
                                .ofInt(maxDelta, 0);
                        // Each shuffle step slides for 100 ms.
                        animator.setDuration(100);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedValue = (int) animation.getAnimatedValue();
                                // The non-zero axis decides which offset this frame updates, since
                                // the other offset was set to 0 for the step.
                                if (movingDeltaX != 0) {
                                    movingDeltaX = animatedValue;
                                } else {
                                    movingDeltaY = animatedValue;
                                }

                                invalidate();

                                // The final frame, with value 0, starts the next step; the
                                // animator field is cleared first because the next step creates a
                                // new one.
                                if (shuffleIterations > 0 && animatedValue == 0) {
                                    animator = null;
                                    shuffle();
                                }
                            }
                        });
                        animator.start();
                    }
                }
            }
        }while(shuffleInstant && shuffleIterations > 0);


        // Reached in animated mode after each step, but only the step that uses up the last
        // iteration finishes the shuffle.
        if (shuffleIterations <= 0)
        {
            onEvent(new PuzzleViewEventShufflingDone());
            //set puzzle in running state at the end of mixing
            puzzle.startGame();
        }
    }

    /**
     * Pieces are cut to the measured size, so a new size needs a fresh split.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        splitImage();
    }

    /**
     * Always measures a square whose side is the smaller of the two available sizes, using 200 px
     * for a dimension with no limit. E.g. 1080 by 1500 available gives 1080x1080, and unspecified
     * width with 500 px height gives 200x200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //default size
        int size = 200;

        //allow the puzzle to resize correctly
        //get the measured values
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        //set the resolved dimension by layout
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;

        //default size if no limits are specified
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = size;
        } else {
            //get max available
            widthSize = measuredWidth;
        }

        //get the smaller dimension of the parent
        int heighMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;
        if (heighMode == MeasureSpec.UNSPECIFIED) {
            heightSize = size;
        } else {
            heightSize = measuredHeight;
        }

        size = Math.min(widthSize, heightSize);

        // The result is always square.
        setMeasuredDimension(size, size);
    }

    /**
     * Draws the pieces, then, when the assistant is requested, check marks on cells in place and
     * arrows for the next pieces to fix.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while pieces are loading or after a failed split.
        if (!puzzlePieces.isEmpty()) {

            // Each cell is drawn at (column * pieceWidth, row * pieceHeight), the grid laid out
            // from the top-left corner.
            for (int i = 0; i < puzzle.getRows(); i++) {

                for (int j = 0; j < puzzle.getColumns(); j++) {

                    int linearPosition = puzzle.getLinearPosition(i, j);
                    int piece = -1;

                    //when showing the original image draw each piece at its home position, otherwise the current one
                    if(displayOriginal) {
                        piece = linearPosition;
                    }
                    else {
                        piece = puzzle.getPieceAt(i, j);
                    }

                    // A negative piece marks the empty cell.
                    if (piece > -1) {

                        // Only the cell at movingPosition gets the drag or slide offset; all other
                        // tiles sit exactly on their cell.
                        int x = pieceWidth * j;
                        if (linearPosition == movingPosition) {
                            x += movingDeltaX;
                        }

                        int y = pieceHeight * i;
                        if (linearPosition == movingPosition) {
                            y += movingDeltaY;
                        }

                        canvas.drawBitmap(puzzlePieces.get(piece), x, y, null);
                    }
                    //explicitly draw last slot if game is won
                    else if(i == puzzle.getRows() - 1 && j == puzzle.getColumns() - 1 && isGameWon()) {
                        // The empty cell is bottom-right in the solved layout, so on a win the
                        // last bitmap is drawn there to complete the picture; the persistent
                        // assistant is switched off at the same time.
                        canvas.drawBitmap(puzzlePieces.get(puzzlePieces.size()-1), pieceWidth * j, pieceHeight * i, null);
                        setPersistenDrawAssistant(false);
                    }
                }
            }

            //init and draw arrows (assistance)
            if (isDrawAssistant() || isPersistenDrawAssistant()) {
                // Both collections are rebuilt on every assisted draw from the current model
                // state.
                movesToDo.clear();
                correctPieces.clear();

                // Set to true at the first cell or pair found out of place, which also ends both
                // loops.
                boolean isXYCorrect = false;
                // Walks cells row by row over all but the last row and column. Inner cells are
                // checked alone, cells in the second-to-last column together with their right
                // neighbour, and cells in the second-to-last row together with the cell below. On
                // 3x3 the order is (0,0); (0,1)+(0,2); (1,0)+(2,0); (1,1)+(2,1).
                for (int i = 0; i < puzzle.getRows()-1 && !isXYCorrect; i++) {
                    for (int j = 0; j < puzzle.getColumns()-1 && !isXYCorrect; j++) {
                        // Checked before the column test, so the corner cell (rows-2, cols-2) is
                        // paired with the cell below it, not the one to its right.
                        if (i == puzzle.getRows() - 2) {
                            int linearPosition = puzzle.getLinearPosition(i, j);
                            int piece = puzzle.getPiecePosition(linearPosition);

                            int linearPositionPlus = puzzle.getLinearPosition(i + 1, j);
                            int piecePlus = puzzle.getPiecePosition(linearPositionPlus);

                            if (linearPosition == piece && linearPositionPlus == piecePlus) {
                                correctPieces.add(linearPosition);
                                correctPieces.add(linearPositionPlus);
                            } else {
                                isXYCorrect = true;
                                if (piece != linearPosition) {
                                    movesToDo.put(piece, linearPosition);
                                }

                                if (piecePlus != linearPositionPlus) {
                                    movesToDo.put(piecePlus, linearPositionPlus);
                                }
                            }
                        } else if (j == puzzle.getColumns() - 2) {
                            // Pair check across the last two columns: both cells get a check mark
                            // when in place, otherwise only the misplaced ones get arrows.
                            int linearPosition = puzzle.getLinearPosition(i, j);
                            int piece = puzzle.getPiecePosition(linearPosition);

                            int linearPositionPlus = puzzle.getLinearPosition(i, j + 1);
                            int piecePlus = puzzle.getPiecePosition(linearPositionPlus);

                            if (linearPosition == piece && linearPositionPlus == piecePlus) {
                                correctPieces.add(linearPosition);
                                correctPieces.add(linearPositionPlus);
                            } else {
                                isXYCorrect = true;
                                if (piece != linearPosition) {
                                    movesToDo.put(piece, linearPosition);
                                }

                                if (piecePlus != linearPositionPlus) {
                                    movesToDo.put(piecePlus, linearPositionPlus);
                                }
                            }
                        } else {
                            // Single-cell check: the first misplaced cell gets the only arrow and
                            // ends the scan.
                            int linearPosition = puzzle.getLinearPosition(i, j);
                            int piece = puzzle.getPiecePosition(linearPosition);

                            if (piece == linearPosition) {
                                correctPieces.add(linearPosition);
                            } else {
                                isXYCorrect = true;
                                movesToDo.put(piece, linearPosition);
                            }
                        }
                    }
                }

                // If every scanned cell is in place, the one cell the loops skip, (rows-2,
                // cols-1), gets the arrow.
                if (!isXYCorrect) {
                    int linearPosition = puzzle.getLinearPosition(puzzle.getRows() - 2,  puzzle.getColumns() - 1);
                    int piece = puzzle.getPiecePosition(linearPosition);
                    movesToDo.put(piece, linearPosition);
                }

                //mark the pieces that are in the right position
                if (correctPosition == null) {
                    // Loaded once with no theme and reused for every check mark.
                    correctPosition = getResources().getDrawable(R.drawable.ic_check_circle_custom_18dp, null);
                }

                for (int i = 0; i< correctPieces.size(); i++) {
                    // The icon is drawn at its intrinsic size at the top-left corner of each
                    // correct cell.
                    int l = puzzle.getColumnFromLinearPosition(correctPieces.get(i)) * pieceWidth;
                    int t = puzzle.getRowFromLinearPosition(correctPieces.get(i)) * pieceHeight;
                    int r = l + correctPosition.getIntrinsicWidth();
                    int b = t + correctPosition.getIntrinsicHeight();
                    correctPosition.setBounds(l, t, r, b);
                    correctPosition.draw(canvas);
                }

                if (arrow == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
                    // The nine-patch chunk is taken from the decoded bitmap so the arrow can
                    // stretch to any length without distorting its ends.
                    byte[] chunk = bitmap.getNinePatchChunk();
                    arrow = new NinePatchDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.arrow), chunk, new Rect(), null);
                }

                // The arrow art points up; its length is scaled to the distance between the two
                // cells and it is then rotated toward the destination around the source cell's
                // centre.
                for (int i = 0; i < movesToDo.size(); i++) {

                    int moveTo = movesToDo.keyAt(i);
                    int moveToX = puzzle.getColumnFromLinearPosition(moveTo);
                    int moveToY = puzzle.getRowFromLinearPosition(moveTo);

                    int destinationTo = movesToDo.valueAt(i);
                    int destinationToX = puzzle.getColumnFromLinearPosition(destinationTo);
                    int destinationToY = puzzle.getRowFromLinearPosition(destinationTo);


                    //calculate angle of rotation moveTo/destinationTo


                    //right angle of the triangle
                    double alpha = 90;
                    // beta becomes the angle, in degrees, that the arrow turns away from its
                    // vertical or horizontal reference in the diagonal case.
                    double beta = 90;

                    // a is the source-to-destination distance in cells and becomes the arrow
                    // length; b holds the sine ratio used for beta.
                    double a = 0;
                    double b = 0;

                    int totalRotation = 0;

                    // Straight cases: rotation 0 points up, 180 down, 90 right and -90 left, since
                    // positive canvas angles turn clockwise.
                    if (moveToX == destinationToX) {

                        //on y axis (same X)
                        a = Math.abs(destinationToY - moveToY);
                        if (destinationToY > moveToY) {
                            totalRotation = 180;
                        }

                    } else if ( moveToY == destinationToY ) {

                        //on x axis (same Y)
                        a = Math.abs(destinationToX - moveToX);
                        if (destinationToX > moveToX) {
                            totalRotation = 90;
                        }
                        else {
                            totalRotation = -90;
                        }

                    } else {

                        // Diagonal distance in cells; e.g. one right and one up gives a ≈ 1.414.
                        a = Math.abs(Math.sqrt(Math.pow(destinationToX - moveToX, 2.0) + Math.pow(destinationToY - moveToY,2.0)));

                        if (destinationToY < moveToY) {
                            //alpha angle is already known in triangle (90deg)
                            b = Math.abs(destinationToY - moveToY);
                            // Destination above: b = |dy| / a, so beta is the angle above the
                            // horizontal. For one right and one up, b ≈ 0.707, beta = 45 and the
                            // rotation is 90 - 45 = 45, pointing up-right.
                            b = b * Math.sin(Math.toRadians(alpha));
                            b = b / a;
                            beta = Math.toDegrees(Math.asin(b));

                            if (destinationToX < moveToX) {
                                //triangle on -x axis
                                totalRotation = (int) beta - 90;
                            } else {
                                //triangle on +x axis
                                totalRotation = 90 - (int) beta;
                            }
                        }
                        else  {
                            //alpha angle is already known in triangle (90deg)
                            b = Math.abs(destinationToX - moveToX);
                            // Destination below: b = |dx| / a, so beta is the angle away from
                            // straight down. For one right and two down, a ≈ 2.236, b ≈ 0.447,
                            // beta ≈ 26 after the int cast and the rotation is 180 - 26 = 154.
                            b = b * Math.sin(Math.toRadians(alpha));
                            b = b / a;
                            beta = Math.toDegrees(Math.asin(b));

                            if (destinationToX < moveToX) {
                                //triangle on -x axis
                                totalRotation = (int) beta - 180;
                            } else {
                                //triangle on +x axis
                                totalRotation = 180 - (int) beta;
                            }
                        }
                    }

                    //draw the arrow
                    int l = moveToX * pieceWidth + (pieceWidth/2) - (arrow.getIntrinsicWidth()/2);
                    // The bounds run from the cell centre upward by a cells, so after rotation the
                    // tip lands on the destination cell's centre.
                    int t = moveToY * pieceHeight + (pieceHeight/2) - (int)(a * pieceHeight);
                    int r = moveToX * pieceWidth + (pieceWidth/2) + (arrow.getIntrinsicWidth()/2);
                    int bottom = moveToY * pieceHeight + (pieceHeight/2);
                    arrow.setBounds(l, t, r,  bottom);

                    // The rotation must reach only this arrow, so the canvas state is saved here
                    // and restored after drawing.
                    canvas.save();

                    //rotate to correct angle
                    canvas.rotate(totalRotation,
                            moveToX * pieceWidth + (pieceWidth/2),
                            moveToY * pieceWidth + (pieceWidth/2)
                    );

                    //final drawing of arrow
                    arrow.draw(canvas);

                    canvas.restore();

                }
            }
        }

        //display is off, no need to calculate again when changing parameters
        setDrawAssistant(false);
    }

    /**
     * Invoked when a touch screen motion event is received
     *
     * @param event The motion event received
     * @return true The event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //Check it has been initialised
        if (puzzlePieces.size() == 0) {
            // Not initialised yet; returning false on ACTION_DOWN makes Android stop sending the
            // rest of this gesture.
            return false;
        }

        // Any touch while the original is shown only hides it.
        if (displayOriginal) {
            setDisplayOriginal(false);
            invalidate();
            return false;
        }

        // Routes the touch to the click listener, which starts the shuffle.
        if (puzzle.getGameStatus() == Puzzle.GameStatus.READYTOSTART) {
            performClick();
            //Allow release finger after dismissing the popup or after start
            return false;
        }

        // No tile is dragged while the shuffle still moves them
        if (shuffleIterations > 0) {
            // Drags are blocked until every shuffle iteration has been used up.
            return false;
        }

        //get pointed id
        int actionPointerId = 0;
        // The first handled event records the id of the pointer at index 0; later events look up
        // that pointer's current index, so one finger drives the whole drag.
        if (originalPointerId < 0) {
            originalPointerId = event.getPointerId(actionPointerId);
        } else {
            actionPointerId = event.findPointerIndex(originalPointerId);
        }

        // findPointerIndex gives -1 when the tracked finger is not part of this event.
        if (actionPointerId < 0) {
            //tracked pointer is no longer part of the event
            return false;
        }

        //Get the touch event location
        int touchX = (int) event.getX(actionPointerId);
        // Coordinates are relative to the view, so integer division by the piece size yields the
        // touched column and row.
        int touchY = (int) event.getY(actionPointerId);

        //get the tile that was touched
        int col = touchX / pieceWidth;
        int row = touchY / pieceHeight;

        // Starts as true; only ACTION_DOWN on a cell that cannot move reports false.
        boolean handled = true;

        //check if event post moved pointer (eg when using second finger)
        if (event.getActionIndex() != actionPointerId) {
            return handled;
        }

        // Events whose action belongs to another finger have already returned early, so each
        // branch handles the tracked finger.
        switch (event.getActionMasked()) {

            // A drag starts only on a tile that can slide into the empty cell, and never after the
            // game is won; otherwise false is returned and the gesture is dropped.
            case MotionEvent.ACTION_DOWN:

                if (puzzle.getGameStatus() != Puzzle.GameStatus.READYTOSTART) {
                    handled = false;
                    //check tile bounds
                    if (col >= 0 && col < puzzle.getColumns()) {
                        if (row >= 0 && row < puzzle.getRows()) {
                            //no moves once the game is won
                            if (!isGameWon()) {
                                //no need to move current empty tile

                                if (puzzle.getAllowedMove(row, col) != Puzzle.AllowedDirection.NONE) {
                                    movingPosition = puzzle.getLinearPosition(row, col);
                                    movingDeltaY = 0;
                                    movingDeltaX = 0;
                                    // Stored so ACTION_MOVE can measure the drag from where the
                                    // finger went down.
                                    movingOriginalX = (int) event.getX(actionPointerId);
                                    movingOriginalY = (int) event.getY(actionPointerId);

                                    handled = true;
                                }
                            }
                        }
                    }
                }
                break;

            // The offset follows the finger only along the tile's allowed direction, clamped to
            // one tile. E.g. UP with pieceHeight 120 and the finger 200 px higher gives max(-200,
            // -120) = -120. Moving back past the start point leaves the last offset unchanged.
            case MotionEvent.ACTION_MOVE:

                if (puzzle.getGameStatus() != Puzzle.GameStatus.READYTOSTART) {
                    if (movingPosition > -1) {
                        Puzzle.AllowedDirection direction = puzzle.getAllowedMove(movingPosition);

                        if (direction == Puzzle.AllowedDirection.UP) {
                            if (touchY < movingOriginalY) {
                                movingDeltaY = Math.max(touchY - movingOriginalY, -pieceHeight);
                            }
                        } else if (direction == Puzzle.AllowedDirection.DOWN) {
                            if (touchY > movingOriginalY) {
                                movingDeltaY = Math.min(touchY - movingOriginalY, pieceHeight);
                            }
                        } else if (direction == Puzzle.AllowedDirection.LEFT) {
                            if (touchX < movingOriginalX) {
                                movingDeltaX = Math.max(touchX - movingOriginalX, -pieceWidth);
                            }
                        } else if (direction == Puzzle.AllowedDirection.RIGHT) {
                            if (touchX > movingOriginalX) {
                                movingDeltaX = Math.min(touchX - movingOriginalX, pieceWidth);
                            }
                        }

                        // postInvalidate queues a redraw so the tile follows the finger.
                        handled = true;

                        // request a redraw
                        postInvalidate();
                    }
                }

                break;

            // On release the tile moves only if it was dragged at least half a tile; e.g. with
            // pieceWidth 120 a horizontal offset of 60 or more commits the move, anything less
            // snaps back.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                //clear any previous event
                if (movingPosition > -1) {

                    int selected = movingPosition;

                    if (puzzle.getGameStatus() != Puzzle.GameStatus.READYTOSTART) {

                        // The > 0 tests keep a zero offset from passing when a piece is under 2 px
                        // wide or high and half of it rounds to 0.
                        if ((Math.abs(movingDeltaX) > 0 && Math.abs(movingDeltaX) >= pieceWidth / 2)
                                || (Math.abs(movingDeltaY) > 0 && Math.abs(movingDeltaY) >= pieceHeight / 2)) {

                            // Counts as a player move, so listeners receive the new count and, if
                            // solved, the win event.
                            puzzle.movePiece(selected);
                            onEvent(new PuzzleViewEventNumberOfMovesChanged(getNumberOfMoves()));

                            //check if puzzle is completed
                            if (isGameWon()) {
                                onEvent(new PuzzleViewEventGameWon());
                            }
                        }

                        movingPosition = -1;

                        // redraw
                        invalidate();

                    }

                    // A secondary finger lifting keeps the tracked pointer; only the final
                    // ACTION_UP clears it for the next gesture.
                    if (event.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
                        originalPointerId = -1;
                    }
                    handled = true;
                }

                break;
        }

        return handled;
    }

    /**
     * Base class of all puzzle view events
     */
    public class PuzzleViewEvent {
    }


    /**
     * Listener interface
     */
    public interface PuzzleViewListener {
        /**
         * Called synchronously, in registration order, from the thread that raised the event.
         */
        void puzzleViewEvent(PuzzleViewEvent event);
    }


    /**
     * The list of PuzzleViewListeners
     */
    private ArrayList<PuzzleViewListener> puzzleViewListeners= new ArrayList<>();

    /**
     * Public method to add a PuzzleViewListener
     * @param listener
     */
    public void addPuzzleViewListener(PuzzleViewListener listener) {
        //Check to see if the listener already exists in ArrayList
        if (!puzzleViewListeners.contains(listener)) {
            // Duplicates are ignored, so each listener receives every event once.
            puzzleViewListeners.add(listener);
        }
    }

    /**
     * Public method to remove a PuzzleViewListener
     * @param listener
     */
    public void removePuzzleViewListener(PuzzleViewListener listener) {
        //Check if the listener exists in ArrayList
        if (puzzleViewListeners.contains(listener)) {
            // Removing a listener that was never added does nothing.
            puzzleViewListeners.remove(listener);
        }
    }


    /**
     * Notify each listener of the PuzzleViewEvent
     * @param event
     */
    private void onEvent(PuzzleViewEvent event) {
        //For each listener...
        for (PuzzleViewListener listener:puzzleViewListeners) {
            //fire the listener passing in the event
            listener.puzzleViewEvent(event);
        }
    }


    /**
     * Event raised when the number of moves has changed
     */
    public class PuzzleViewEventNumberOfMovesChanged extends PuzzleViewEvent {

        /**
         * Stored as given; the getter reports any negative value as 0, e.g. -1 reads as 0.
         */
        private int numberOfMoves;

        public int getNumberOfMoves() {
            return numberOfMoves < 0 ? 0 : numberOfMoves;
        }

        public PuzzleViewEventNumberOfMovesChanged(int numberOfMoves) {
            this.numberOfMoves = numberOfMoves;
        }
    }

    /**
     * Event raised when the image show of original picture has started
     */
    public class PuzzleViewEventShowOriginalStart extends PuzzleViewEvent {
    }

    /**
     * Event raised when the image show of original picture has finished
     */
    public class PuzzleViewEventShowOriginalStop extends PuzzleViewEvent {
    }

    /**
     * Event raised when the game has been reset
     */
    public class PuzzleViewEventGameReset extends PuzzleViewEvent {
    }

    /**
     * Event raised when the game has been loaded
     */
    public class PuzzleViewEventLoadComplete extends PuzzleViewEvent {
    }

    /**
     * Event raised when the game start to be loaded
     */
    public class PuzzleViewEventLoading extends PuzzleViewEvent {
    }

    /**
     * Event raised when the game start to shuffle the puzzle
     */
    public class PuzzleViewEventShuffling extends PuzzleViewEvent {
    }

    /**
     * Event raised when the shuffle of the game is finished
     */
    public class PuzzleViewEventShufflingDone extends PuzzleViewEvent {
    }

    /**
     * Event raised when the game is won
     */
    public class PuzzleViewEventGameWon extends PuzzleViewEvent {
    }

    /**
     * Id of the finger being tracked, or -1 when no gesture is in progress.
     */
    int originalPointerId = -1;

    public boolean isDrawAssistant() {
        return drawAssistant;
    }

    /**
     * One-shot: the next onDraw shows the assistant once and then clears this flag, and the caller
     * must invalidate for that draw to happen.
     */
    public void setDrawAssistant(boolean drawAssistant) {
       this.drawAssistant = drawAssistant;
    }

    public boolean isPersistenDrawAssistant() {
        return persistenDrawAssistant;
    }

    /**
     * Also sets the one-shot flag, so turning the persistent mode on shows the assistant on the
     * next draw and turning it off clears both flags.
     */
    public void setPersistenDrawAssistant(boolean value) {
        this.persistenDrawAssistant = value;

        setDrawAssistant(value);
    }
}
