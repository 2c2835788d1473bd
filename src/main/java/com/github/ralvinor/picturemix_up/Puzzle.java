package com.github.ralvinor.picturemix_up;

import java.util.ArrayList;
import java.util.List;

/**
 * Puzzle is the model of the game.
 * It holds the position of the pieces represented by number. -1 means there is no tile at this position.
 * It also provides help functions such as translation from linear position to x/y (where x is row
 * and y is column).
 * <p>
 * Puzzle is also responsible for identifying game states.
 */

public class Puzzle {
    /**
     * Sentinel move count meaning the board has not been shuffled; any negative count reads as
     * READYTOSTART.
     */
    public static int GAMEUNSHUFFLED = Integer.MIN_VALUE; //NOT SHUFFLED
    private int rows = 0;
    private int columns = 0;
    private int[] puzzlePositions;
    private int numberOfMoves = GAMEUNSHUFFLED;


    public void setSize(final int rows, final int columns) {
        this.rows = rows;
        this.columns = columns;

        // A new array means resetGame fills it; rows or columns of 0 make the array empty and
        // resetGame throws on index -1.
        this.puzzlePositions = new int[rows * columns];

        this.resetGame();
    }

    public void startGame() {
        this.setNumberOfMoves(0);
    }

    public void resetGame() {
        //Set the puzzle as solved
        for (int i = 0; i < ((this.rows * this.columns) - 1); i++) {
            this.puzzlePositions[i] = i;
        }
        // The last cell is always the gap in the solved layout; e.g. 3x3 gives 0..7 then -1.
        this.puzzlePositions[(this.rows * this.columns) - 1] = -1; //Empty slot
        this.setNumberOfMoves(Puzzle.GAMEUNSHUFFLED);
    }


    /**
     * Position is receive by X-Y coordinates
     *
     * @return Piece number
     */
    public int getPieceAt(int rowPosition, int columnPosition) {
        if (rowPosition < 0 || rowPosition >= this.getRows() ||
                columnPosition < 0 || columnPosition >= this.getColumns())
            throw new IndexOutOfBoundsException();
        // Row-major index: row 1, column 2 on a 3-wide board is 1*3+2 = 5.
        return puzzlePositions[rowPosition * this.getColumns() + columnPosition]; //WATCH OUT IF COLUMN IS 0
    }

    /**
     * Unlike the row/column overload, no bounds check; an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPieceAt(int position) throws IndexOutOfBoundsException {
        return puzzlePositions[position];
    }

    public int getPiecePosition(int pieceNumber) {
        int pieceLinearPos = -1;
        int index = 0;
        // Stops at the first match; returns -1 when the piece is not on the board.
        while (pieceLinearPos < 0 && index < puzzlePositions.length) {
            if (puzzlePositions[index] == pieceNumber) {
                pieceLinearPos = index;
            }
            index++;
        }
        return pieceLinearPos;
    }

    /**
     * Return the piece order as stored by the Puzzle
     */
    public int[] getPuzzlePositions() {
        // Returns the internal array itself, so changes by the caller change the board.
        return puzzlePositions;
    }

    /**
     * Set the actual positions of the piece.
     */
    public void setPuzzlePositions(int[] puzzlePositions) throws Exception {
        // Only the length is checked; the array is kept as given, not copied.
        if (puzzlePositions.length != this.rows * this.columns) {
            throw new Exception("Invalid array size");
        }
        //TODO Add Validation
        this.puzzlePositions = puzzlePositions;

    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getLinearPosition(int rowPosition, int columnPosition) {
        return rowPosition * this.getColumns() + columnPosition;
    }

    public int getRowFromLinearPosition(int linearPosition) {
        return linearPosition / this.getColumns();
    }

    public int getColumnFromLinearPosition(int linearPosition) {
        return linearPosition % this.getColumns();
    }

    /**
     * Checks the four neighbours in the order up, left, right, down and returns the first one that
     * is the gap.
     */
    public AllowedDirection getAllowedMove(int mainPos) {
        if (puzzlePositions[mainPos] == -1) {
            //Empty slot
            return AllowedDirection.NONE; //We can't move an empty pieces
        } else if (mainPos > columns - 1 && puzzlePositions[mainPos - columns] == -1) {
            //Moving UP
            return AllowedDirection.UP;
        } else if (mainPos % columns != 0 && puzzlePositions[mainPos - 1] == -1) {
            //Moving LEFT
            return AllowedDirection.LEFT;
        } else if (mainPos % columns != columns - 1 && puzzlePositions[mainPos + 1] == -1) {
            //Moving RIGHT
            return AllowedDirection.RIGHT;
        } else if (mainPos < puzzlePositions.length - columns && puzzlePositions[mainPos + columns] == -1) {
            //Moving DOWN
            return AllowedDirection.DOWN;
        } else {
            //Invalid move
            return AllowedDirection.NONE;
        }

    }

    public AllowedDirection getAllowedMove(int rowPos, int columnPos) {
        return getAllowedMove(getLinearPosition(rowPos, columnPos));
    }

    public List<Integer> getMovablePositions() {
        List<Integer> mvPos = new ArrayList<>();
        for (int i = 0; i < puzzlePositions.length; i++) {
            if (getAllowedMove(i) != AllowedDirection.NONE) {
                mvPos.add(i);
            }
        }
        return mvPos;
    }

    /**
     * @return new Position
     */
    public int movePiece(int mainPos) {
        AllowedDirection allowedDirection = getAllowedMove(mainPos);
        int secPos = -1;

        if (allowedDirection == AllowedDirection.UP) {
            //swipe up
            secPos = mainPos - columns;
        } else if (allowedDirection == AllowedDirection.RIGHT) {
            //swipe right
            secPos = mainPos + 1;
        } else if (allowedDirection == AllowedDirection.DOWN) {
            //swipe down
            secPos = mainPos + columns;
        } else if (allowedDirection == AllowedDirection.LEFT) {
            //swipe left
            secPos = mainPos - 1;
        }
        if (secPos > -1) {
            puzzlePositions[secPos] = puzzlePositions[mainPos];
            puzzlePositions[mainPos] = -1;
            // Moves are counted only once the game has started (count >= 0), so shuffling moves
            // made at GAMEUNSHUFFLED are not counted.
            if (getNumberOfMoves() >= 0) {
                this.setNumberOfMoves(getNumberOfMoves() + 1);
            }
        } else {
            // Returning the same position signals that nothing moved.
            secPos = mainPos; //If no move, set the new position to the current position
        }
        return secPos; //Return the new position
    }

    /**
     * @return new Position
     */
    public int movePiece(int mainXPos, int mainYPos) {
        return this.movePiece(getLinearPosition(mainXPos, mainYPos));
    }

    /**
     * Determines the current state of the game.
     */
    public GameStatus getGameStatus() {
        if (this.getRows() == 0 || this.getColumns() == 0) {
            return GameStatus.INVALID;
        } else if (this.getNumberOfMoves() < 0) { //PRE-SHUFFLE
            return GameStatus.READYTOSTART;
        } else if (this.getNumberOfMoves() == 0) { //POST-SHUFFLE
            // Zero moves right after shuffling is in progress, even if the shuffle happened to
            // produce the solved layout.
            return GameStatus.INPROGRESS;
        } else {
            //Check if all tiles are in order
            boolean ordered = true;
            // Stops at the first tile out of place; the last cell is checked apart, for the gap.
            for (int i = 0; i < (puzzlePositions.length - 1) && ordered; i++) { //Skip empty tile
                ordered = puzzlePositions[i] == i;
            }
            if (ordered && puzzlePositions[puzzlePositions.length - 1] == -1) {
                return GameStatus.FINISHED;
            } else {
                return GameStatus.INPROGRESS;
            }
        }


    }

    public int getNumberOfMoves() {
        return numberOfMoves;
    }


    public void setNumberOfMoves(int numberOfMoves) {
        this.numberOfMoves = numberOfMoves;
    }


    public enum AllowedDirection {
        NONE,
        UP,
        RIGHT,
        DOWN,
        LEFT
    }

    public enum GameStatus {
        INVALID,
        READYTOSTART,
        INPROGRESS,
        FINISHED
    }


}
