/*
 * Generates candidate moves on a 64-square board array in which 0 is empty, values 1 to 6 belong
 * to one side and 7 to 12 to the other, and square s lies on file s % 8 and rank s / 8. Each
 * generate method scans all 64 squares for one exact piece value, appends each reachable target
 * through addMove into the parallel moveStarts/moveEnds arrays at index moveCount, and returns the
 * new count. Calls can therefore be chained to fill one list, as a queen is built from the rook
 * and then the bishop generator. compare tells whether a square holds a piece of the moving side,
 * which ends a step or ray without adding a move. The pawn generator's en passant test reads the
 * last move held in lastFrom and lastTo. Nothing here tests whether a move leaves the own king in
 * check.
 */
package com.elbebex.michaeladams.pulsarchessengine;

class moveGenerator {

    // The previous move, set by a caller that knows it. While lastTo is -1 (no move yet, as at the
    // first move of a game set up from a FEN) en passant is judged from the board alone.
    int lastFrom = -1;
    /**
     * lastFrom is only consulted once lastTo is 0 or more, so setting lastTo back to -1 is enough
     * to return to board-only en passant.
     */
    int lastTo = -1;

    // flip decides whether the pawns of this side move up (+8) or down (-8) the board.
    int generatePawnMoves(int[] moveStarts, int[] moveEnds, int[] board, int moveCount, int side, int piece, int flip) {
        int square = 0;
        do {
            // The do/while(true) loop ends only through this return, once all 64 squares have been
            // scanned.
            if (square >= 64) {
                return moveCount;
            }
            // Only squares holding exactly this value are expanded, so each pawn value needs its
            // own call.
            if (board[square] == piece) {
                if (side == 1 && flip == 0 || side == 0 && flip == 1) {
                    // The double step needs the pawn on its starting rank (squares 8-15) and both
                    // squares ahead empty; for example a pawn on 12 reaches 28 only if 20 and 28
                    // are 0.
                    if (square > 7 && square < 16 && board[square + 8] == 0 && board[square + 16] == 0) {
                        moveCount = this.addMove(square, square + 16, moveStarts, moveEnds, moveCount);
                    }
                    // A push needs only the square ahead to be empty; a push onto the last rank is
                    // added as one plain move with no promotion piece.
                    if (board[square + 8] == 0) {
                        moveCount = this.addMove(square, square + 8, moveStarts, moveEnds, moveCount);
                    }
                    // +9 is one file right and one rank up, so file 7 is excluded; from 15 it
                    // would land on 24, file 0 two ranks higher.
                    if (square + 9 < 64 && square % 8 != 7) {
                        final int pieceNine = board[square + 9];
                        // pieceNine > 0 is required because compare counts an empty square as side
                        // 1's, so an empty diagonal would be taken as a capture by side 0.
                        if (pieceNine > 0 && !this.compare(pieceNine, side)) {
                            moveCount = this.addMove(square, square + 9, moveStarts, moveEnds, moveCount);
                        }
                    }
                    // This square is read before its file test; from file 0, +7 lands on file 7 of
                    // the same rank (8 + 7 = 15), and square % 8 != 0 discards it.
                    final int pieceSeven = board[square + 7];
                    if (square % 8 != 0 && pieceSeven > 0 && !this.compare(pieceSeven, side)) {
                        moveCount = this.addMove(square, square + 7, moveStarts, moveEnds, moveCount);
                    }
                    // En passant next to an enemy pawn
                    if (square + 9 < 64) {
                        // A pawn on squares 32-38, an empty +9 diagonal and an enemy pawn (value
                        // 1 or 7) at +1 that has just made its double step give the move.
                        if (square % 8 != 7 && board[square + 9] == 0 && square > 31 && square < 40 && !this.compare(board[square + 1], side)) {
                            final int neighbour = board[square + 1];
                            // The value test accepts either pawn value, but after the compare test
                            // only the enemy pawn is left: for side 1 compare already rejected
                            // values below 7. Example: a pawn on 36 next to an enemy pawn that
                            // moved 53 to 37 (lastFrom 53, lastTo 37) gets the move 36 to 45.
                            if ((neighbour == 1 || neighbour == 7) && this.justDoubleStepped(square + 1)) {
                                moveCount = this.addMove(square, square + 9, moveStarts, moveEnds, moveCount);
                            }
                        }
                    }
                    // Left-hand en passant: the +7 target must be empty, square % 8 != 0 keeps
                    // square - 1 on the same rank, and the enemy pawn must stand at -1.
                    if (board[square + 7] == 0 && square > 31 && square < 40 && square % 8 != 0) {
                        if (!this.compare(board[square - 1], side)) {
                            final int neighbour = board[square - 1];
                            if ((neighbour == 1 || neighbour == 7) && this.justDoubleStepped(square - 1)) {
                                moveCount = this.addMove(square, square + 7, moveStarts, moveEnds, moveCount);
                            }
                        }
                    }
                }
                else {
                    // Downward pawns start on squares 48-55 and step -16 across an empty -8
                    // square, for example 52 to 36 through 44.
                    if (square > 47 && square < 56 && board[square - 8] == 0 && board[square - 16] == 0) {
                        moveCount = this.addMove(square, square - 16, moveStarts, moveEnds, moveCount);
                    }
                    if (board[square - 8] == 0) {
                        moveCount = this.addMove(square, square - 8, moveStarts, moveEnds, moveCount);
                    }
                    // -9 is one file left and one rank down, so file 0 is excluded, and square - 9
                    // >= 0 keeps the read inside the board.
                    if (square - 9 >= 0 && square % 8 != 0) {
                        final int pieceNine = board[square - 9];
                        if (pieceNine > 0 && !this.compare(pieceNine, side)) {
                            moveCount = this.addMove(square, square - 9, moveStarts, moveEnds, moveCount);
                        }
                    }
                    // As in the upward +7 case, this is read before the file test; from file 7, -7
                    // lands on file 0 of the same rank, and square % 8 != 7 discards it.
                    final int pieceSeven = board[square - 7];
                    if (square % 8 != 7 && pieceSeven > 0 && !this.compare(pieceSeven, side)) {
                        moveCount = this.addMove(square, square - 7, moveStarts, moveEnds, moveCount);
                    }
                    // En passant next to an enemy pawn
                    if (square - 9 >= 0) {
                        // Downward en passant is only possible from squares 24-31, where an upward
                        // enemy pawn lands after its double step from 8-15. The enemy stands at
                        // -1, and the capture goes to the empty -9 square.
                        if (square % 8 != 0 && board[square - 9] == 0 && square > 23 && square < 32 && !this.compare(board[square - 1], side)) {
                            final int neighbour = board[square - 1];
                            if ((neighbour == 1 || neighbour == 7) && this.justDoubleStepped(square - 1)) {
                                moveCount = this.addMove(square, square - 9, moveStarts, moveEnds, moveCount);
                            }
                        }
                    }
                    // Mirror case: the enemy is at +1 and the capture goes to -7. File 7 is
                    // excluded because square + 1 would then lie on the next rank.
                    if (board[square - 7] == 0 && square > 23 && square < 32 && square % 8 != 7) {
                        if (!this.compare(board[square + 1], side)) {
                            final int neighbour = board[square + 1];
                            if ((neighbour == 1 || neighbour == 7) && this.justDoubleStepped(square + 1)) {
                                moveCount = this.addMove(square, square - 7, moveStarts, moveEnds, moveCount);
                            }
                        }
                    }
                }
            }
            // The scan advances after every square, whether or not it held the piece.
            ++square;
        } while (true);
    }

    /**
     * Walks the four diagonals from each matching square in the order +9, +7, -7, -9, adding every
     * empty square. Each ray stops at the first occupied square, which is added only when compare
     * says it is not own. At most seven steps are taken per ray.
     */
    int generateBishopMoves(int[] moveStarts, int[] moveEnds, int[] board, int moveCount, final int side, int piece) {
        final int width = 8;
        for (int i = 0; i < 64; ++i) {
            if (board[i] == piece) {
                // Each diagonal stops at the board edge, checked on the previous square's file
                for (int j = 1; j < width; ++j) {
                    // Going past square 63 ends the ray before the array is read.
                    if (i + j * 9 > 63) {
                        break;
                    }
                    // The test looks at the square before this step, which is i itself when j is
                    // 1. If that square is on file 7, a further +9 would wrap. Example: from i = 5
                    // the ray adds 14 and 23, then stops because 23 is on file 7.
                    if (((j - 1) * 9 + i) % width == width - 1) {
                        break;
                    }
                    final int target = board[i + j * 9];
                    if (target != 0) {
                        // An enemy piece ends the ray and is added as a capture; an own piece ends
                        // it without a move.
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + j * 9, moveStarts, moveEnds, moveCount);
                            break;
                        }
                        break;
                    }
                    else {
                        moveCount = this.addMove(i, i + j * 9, moveStarts, moveEnds, moveCount);
                    }
                }
                // +7 ray (one file left, one rank up), stopped once the previous square is on file
                // 0. k grows only on an empty square and every other path breaks, so the loop
                // cannot spin. Example: from i = 10 it adds 17 and 24, then stops because 24 is on
                // file 0.
                int k = 1;
                while (k < width) {
                    if (i + k * 7 > 63) {
                        break;
                    }
                    if (((k - 1) * 7 + i) % width == 0) {
                        break;
                    }
                    final int target = board[i + k * 7];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + k * 7, moveStarts, moveEnds, moveCount);
                            break;
                        }
                        break;
                    }
                    else {
                        moveCount = this.addMove(i, i + k * 7, moveStarts, moveEnds, moveCount);
                        ++k;
                    }
                }
                // -7 ray (one file right, one rank down). A negative square ends it, and so does a
                // previous square on file 7; that previous square is never negative, so Java's %
                // gives its file. Example: from i = 50 it adds 43, 36, 29, 22 and 15, then stops.
                int l = 1;
                while (l < width) {
                    final int square = i + l * -7;
                    if (square < 0) {
                        break;
                    }
                    if (((l - 1) * -7 + i) % width == width - 1) {
                        break;
                    }
                    final int target = board[square];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + l * -7, moveStarts, moveEnds, moveCount);
                            break;
                        }
                        break;
                    }
                    else {
                        moveCount = this.addMove(i, i + l * -7, moveStarts, moveEnds, moveCount);
                        ++l;
                    }
                }
                // -9 ray (one file left, one rank down), stopped by a square below 0 or by a
                // previous square on file 0.
                int step = 1;
                while (step < width) {
                    final int square = i + step * -9;
                    if (square < 0) {
                        break;
                    }
                    if (((step - 1) * -9 + i) % width == 0) {
                        break;
                    }
                    final int target = board[square];
                    if (target == 0) {
                        moveCount = this.addMove(i, i + step * -9, moveStarts, moveEnds, moveCount);
                        ++step;
                    }
                    else {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + step * -9, moveStarts, moveEnds, moveCount);
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // Reached only after the scan of all 64 squares.
        return moveCount;
    }

    /**
     * Tries the eight knight jumps from each matching square and adds a target that is in range,
     * not reached by wrapping, and empty or held by the other side. Jumps of +10 and -6 move two
     * files right, so they may not land on files 0 or 1; +6 and -10 move two files left and may
     * not land on 6 or 7. +17 and -15 move one file right and may not land on 0; +15 and -17 move
     * one file left and may not land on 7.
     */
    int generateKnightMoves(int[] moveStarts, int[] moveEnds, int[] board, int moveCount, int side, int piece) {
        int i = 0;
        while (true) {
            if (i >= 64) {
                return moveCount;
            }
            if (board[i] == piece) {
                final int width = 8;
                // The file checks keep jumps from wrapping around the board edge
                if (i + 10 <= 63 && (i + 10) % width != 0 && (i + 10) % width != 1) {
                    final int target = board[i + 10];
                    // An empty target is always added; an occupied one only when compare says it
                    // belongs to the other side.
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + 10, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i + 10, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i + 17 <= 63 && (i + 17) % width != 0) {
                    final int target = board[i + 17];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + 17, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i + 17, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i + 6 <= 63 && (i + 6) % width != 7 && (i + 6) % width != 6) {
                    final int target = board[i + 6];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + 6, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i + 6, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i + 15 <= 63 && (i + 15) % width != 7) {
                    final int target = board[i + 15];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + 15, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i + 15, moveStarts, moveEnds, moveCount);
                    }
                }
                // Negative targets are ruled out before the % test, so the remainder here is
                // always a real file.
                if (i - 10 >= 0 && (i - 10) % width != 6 && (i - 10) % width != 7) {
                    final int target = board[i - 10];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i - 10, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i - 10, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i - 17 >= 0 && (i - 17) % width != 7) {
                    final int target = board[i - 17];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i - 17, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i - 17, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i - 6 >= 0 && (i - 6) % width != 0 && (i - 6) % width != 1) {
                    final int target = board[i - 6];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i - 6, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i - 6, moveStarts, moveEnds, moveCount);
                    }
                }
                if (i - 15 >= 0 && (i - 15) % width != 0) {
                    final int target = board[i - 15];
                    if (target != 0) {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i - 15, moveStarts, moveEnds, moveCount);
                        }
                    }
                    else {
                        moveCount = this.addMove(i, i - 15, moveStarts, moveEnds, moveCount);
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Four rays from each matching square: up (+8), right (+1), down (-8) and left (-1), with the
     * same stop rules as the bishop rays. The vertical rays need only the 0-63 bounds, since a
     * step of 8 never changes the file.
     */
    int generateRookMoves(int[] moveStarts, int[] moveEnds, int[] board, int moveCount, int side, int piece) {
        int i = 0;
        while (true) {
            if (i >= 64) {
                return moveCount;
            }
            if (board[i] == piece) {
                final int width = 8;
                final int maxSteps = 8;
                for (int j = 1; j < maxSteps; ++j) {
                    if (i + j * 8 > 63) {
                        break;
                    }
                    final int target = board[i + j * 8];
                    if (target == 0) {
                        moveCount = this.addMove(i, i + j * 8, moveStarts, moveEnds, moveCount);
                    }
                    else {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + j * 8, moveStarts, moveEnds, moveCount);
                        }
                        break;
                    }
                }
                for (int k = 1; k < maxSteps; ++k) {
                    if (i + k > 63) {
                        break;
                    }
                    // A previous square on file 7 ends the rightward ray; from i = 5 it adds 6 and
                    // 7, then stops instead of wrapping to 8 on the next rank.
                    if ((k - 1 + i) % width == width - 1) {
                        break;
                    }
                    final int target = board[i + k];
                    if (target == 0) {
                        moveCount = this.addMove(i, i + k, moveStarts, moveEnds, moveCount);
                    }
                    else {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + k, moveStarts, moveEnds, moveCount);
                        }
                        break;
                    }
                }
                for (int l = 1; l < maxSteps; ++l) {
                    if (i + l * -8 < 0) {
                        break;
                    }
                    final int target = board[i + l * -8];
                    if (target == 0) {
                        moveCount = this.addMove(i, i + l * -8, moveStarts, moveEnds, moveCount);
                    }
                    else {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i + l * -8, moveStarts, moveEnds, moveCount);
                        }
                        break;
                    }
                }
                for (int step = 1; step < maxSteps; ++step) {
                    if (i - step < 0) {
                        break;
                    }
                    // The leftward ray stops once the previous square is on file 0; from i = 10 it
                    // adds 9 and 8, and 7 on the rank below is never read.
                    if ((i - (step - 1)) % width == 0) {
                        break;
                    }
                    final int target = board[i - step];
                    if (target == 0) {
                        moveCount = this.addMove(i, i - step, moveStarts, moveEnds, moveCount);
                    }
                    else {
                        if (!this.compare(target, side)) {
                            moveCount = this.addMove(i, i - step, moveStarts, moveEnds, moveCount);
                        }
                        break;
                    }
                }
            }
            ++i;
        }
    }

    // True when the pawn on this square arrived there by the previous move, two ranks at once, or
    // when no previous move is known.
    boolean justDoubleStepped(final int square) {
        // Example: with lastFrom 53 and lastTo 37, only square 37 qualifies, since 53 - 37 = 16.
        return lastTo < 0 || (lastTo == square && Math.abs(lastFrom - square) == 16);
    }

    /**
     * Writes the move at index moveCount and returns the next free index. Callers must size both
     * arrays for every move they will add, or the write throws ArrayIndexOutOfBoundsException.
     */
    int addMove(final int start, final int end, final int[] moveStarts, final int[] moveEnds, final int moveCount) {
        moveStarts[moveCount] = start;
        moveEnds[moveCount] = end;
        return moveCount + 1;
    }

    // True when the piece value belongs to the given side (1: values below 7, otherwise values above 6).
    boolean compare(final int piece, final int side) {
        // An empty square (0) counts as side 1's and never as side 0's, so callers test for a
        // non-empty target before relying on this.
        if (side == 1) {
            return piece < 7;
        }
        return piece > 6;
    }
}
