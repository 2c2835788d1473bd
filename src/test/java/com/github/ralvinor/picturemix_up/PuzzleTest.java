/*
 * Checks the sliding-puzzle model on 3x3 boards: which tiles may slide into the gap and in which
 * direction, that a blocked move leaves the positions unchanged, how the status goes from INVALID
 * through READYTOSTART and INPROGRESS to FINISHED while moves are counted, and that a positions
 * array of the wrong length is refused.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class PuzzleTest {

    /**
     * Sets the size before the positions, because the positions are checked against that size; the
     * nine entries are row-major and -1 marks the gap.
     */
    static Puzzle board(int... positions) throws Exception {
        Puzzle puzzle = new Puzzle();
        puzzle.setSize(3, 3);
        puzzle.setPuzzlePositions(positions);
        return puzzle;
    }

    @Test
    public void onlyTheGapsNeighboursMoveAndNotAcrossTheEndOfARow() throws Exception {
        // The gap is at index 3, which is row 1, column 0, so 0 is above it, 4 is to its right and
        // 6 is below; index 2 comes just before it in the array but ends row 0, so it must not
        // count.
        Puzzle gapAtRowStart = board(0, 1, 2, -1, 3, 4, 5, 6, 7);
        assertEquals(List.of(0, 4, 6), gapAtRowStart.getMovablePositions());
        assertEquals(Puzzle.AllowedDirection.NONE, gapAtRowStart.getAllowedMove(2));
        assertEquals(Puzzle.AllowedDirection.DOWN, gapAtRowStart.getAllowedMove(0));
        assertEquals(Puzzle.AllowedDirection.LEFT, gapAtRowStart.getAllowedMove(4));
        assertEquals(Puzzle.AllowedDirection.UP, gapAtRowStart.getAllowedMove(6));

        // Here the gap ends row 0 at index 2, so index 3 starts the next row and is not a
        // neighbour; movePiece(3) is expected to return 3, where the piece stays, and to leave the
        // array as it was.
        Puzzle gapAtRowEnd = board(0, 1, -1, 2, 3, 4, 5, 6, 7);
        assertEquals(Puzzle.AllowedDirection.NONE, gapAtRowEnd.getAllowedMove(3));
        assertEquals(Puzzle.AllowedDirection.RIGHT, gapAtRowEnd.getAllowedMove(1));
        assertEquals(3, gapAtRowEnd.movePiece(3));
        assertArrayEquals(new int[]{0, 1, -1, 2, 3, 4, 5, 6, 7}, gapAtRowEnd.getPuzzlePositions());
    }

    @Test
    public void movesCountOnceStartedAndAnOrderedBoardWins() throws Exception {
        Puzzle puzzle = new Puzzle();
        // A puzzle with no size yet is INVALID, and setSize alone makes it READYTOSTART.
        assertEquals(Puzzle.GameStatus.INVALID, puzzle.getGameStatus());
        puzzle.setSize(3, 3);
        assertEquals(Puzzle.GameStatus.READYTOSTART, puzzle.getGameStatus());
        // Before startGame, piece 7 still slides into the gap at 8, but the counter keeps
        // GAMEUNSHUFFLED.
        assertEquals(8, puzzle.movePiece(7));
        assertEquals(Puzzle.GAMEUNSHUFFLED, puzzle.getNumberOfMoves());

        puzzle.startGame();
        assertEquals(Puzzle.GameStatus.INPROGRESS, puzzle.getGameStatus());
        // Once started, moving the piece back restores the order, so this single counted move also
        // finishes the game.
        puzzle.movePiece(8);
        assertEquals(1, puzzle.getNumberOfMoves());
        assertEquals(Puzzle.GameStatus.FINISHED, puzzle.getGameStatus());
    }

    @Test
    public void positionsForAnotherSizeAreRefused() {
        Exception refused = assertThrows(Exception.class, () -> board(0, 1, 2, -1));
        assertEquals("Invalid array size", refused.getMessage());
    }
}
