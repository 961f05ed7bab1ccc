package com.elbebex.michaeladams.pulsarchessengine;

/**
 * Holds the side and rating type read by move generation, and genMovesTop, through which the
 * generators hand back the move count.
 */
public class PulsarGameState {
    int genMovesTop;
    PulsarGameState self = this;
    String ratingType;
    String playerColor;

    /**
     * The generators read k1b as the black king's start square, r1b as its queen-side rook and r2b
     * as its king-side rook.
     */
    class CastleStruct {
        int k1b, k1w, r1b, r1w, r2b, r2w;

    }


    /**
     * Fills pseudo-legal black moves starting at index 1, leaving index 0 unused. to[i] receives
     * the square the piece stands on and from[i] the square it goes to, and genMovesTop ends as
     * the move count. Only castling consults an attack test, so other moves may leave the king
     * attacked. Squares run 1 to 64: 0 is empty, 1 to 6 can be captured, 7 to 12 are black pieces.
     */
    void pulsargenmovesblack(int from[], int to[], int forgards[], int piecesonboardlength, int[] square, CastleStruct cs, int[] doublemovedblackpawnnumber, int[][] attacks, int[][] newattacks, int command, int fischerandmove[], PulsarGameState ps) {
        int blackking;
        int blackqueensiderook, blackkingsiderook;
        boolean chess960;
        int[] alreadythis = new int[13];
        blackqueensiderook = cs.r1b;
        blackkingsiderook = cs.r2b;
        blackking = cs.k1b;
        chess960 = ps.ratingType.equals("Chess960");
        // Marks every piece code as not yet offered for a drop in this call.
        for (int i = 1; i < 13; i++) {
            alreadythis[i] = 0;
        }
        self.genMovesTop = 0;
        int top = 0;
//generate the moves of every black piece on the board

        for (int z = 1; z < 65; z++) {
//pawn

            if (square[z] == 7) {

                if ((z - 8 >= 0) && (square[z - 8] == 0)) {
                    top++;
                    to[top] = z;
                    from[top] = z - 8;
                }
                if (z > 48) {
                    // The double step is offered only from squares 49 to 64, and both squares
                    // ahead must be empty.
                    if ((square[z - 16] == 0) && (square[z - 8] == 0)) {
                        top++;
                        to[top] = z;
                        from[top] = z - 16;
                    }
                }
                int cptmp = square[z - 7];

                if ((cptmp > 0) && (cptmp < 7)) {
//capture if not edge
                    if (z % 8 != 0) {
                        top++;
                        to[top] = z;
                        from[top] = z - 7;
                    }
                }
//en passant
                if ((z - 7 > 0) && (doublemovedblackpawnnumber[z - 7] == 1)) {
                    if ((z % 8 != 0) && (z + 1 < 65)) {
                        if (square[z + 1] == 1) {
                            top++;
                            to[top] = z;
                            from[top] = z - 7;
                        }
                    }
                }

                if (z - 9 > 0) {
                    cptmp = square[z - 9];
//capture if not edge
                    if ((cptmp > 0) && (cptmp < 7)) {
                        if (z % 8 != 1) {
                            top++;
                            to[top] = z;
                            from[top] = z - 9;
                        }
                    }
                }

//en passant
                if ((z - 9 > 0) && (doublemovedblackpawnnumber[z - 9] == 1)) {
                    if (z % 8 != 1 && z - 1 > 0) {
                        if (square[z - 1] == 1) {
                            top++;
                            to[top] = z;
                            from[top] = z - 9;
                        }
                    }
                }
            }
//knight, the file checks keep it from wrapping around the board edge
            if (square[z] == 8) {
                // Remainder tests keep knight jumps on the board. z + 15 lands one file toward
                // remainder 1, so it is refused when z already has remainder 1. The two-file jumps
                // (+6, +10, -6, -10) refuse both remainders at that edge.
                if ((z + 15 < 65) && (z % 8 != 1) && ((square[z + 15] == 0) || ((square[z + 15] > 0) && (square[z + 15] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 15;
                }
                if ((z + 17 < 65) && (z % 8 != 0) && ((square[z + 17] == 0) || ((square[z + 17] > 0) && (square[z + 17] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 17;
                }
                if ((z + 6 < 65) && (z % 8 != 1) && (z % 8 != 2) && ((square[z + 6] == 0) || ((square[z + 6] > 0) && (square[z + 6] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 6;
                }
                if ((z + 10 < 65) && (z % 8 != 7) && (z % 8 != 0) && ((square[z + 10] == 0) || ((square[z + 10] > 0) && (square[z + 10] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 10;
                }
                if ((z - 17 > 0) && (z % 8 != 1) && ((square[z - 17] == 0) || ((square[z - 17] > 0) && (square[z - 17] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 17;
                }
                if ((z - 15 > 0) && (z % 8 != 0) && ((square[z - 15] == 0) || ((square[z - 15] > 0) && (square[z - 15] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 15;
                }
                if ((z - 6 > 0) && (z % 8 != 0) && (z % 8 != 7) && ((square[z - 6] == 0) || ((square[z - 6] > 0) && (square[z - 6] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 6;
                }
                if ((z - 10 > 0) && (z % 8 != 1) && (z % 8 != 2) && ((square[z - 10] == 0) || ((square[z - 10] > 0) && (square[z - 10] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 10;
                }

            }
//bishop or queen diagonals
            if ((square[z] == 9) || (square[z] == 11)) {
//check 1

                for (int d = 1; d < 8; d++) {
                    // The remainder test stops diagonal wrap. From z = 16 (remainder 0), step d =
                    // 1 gives 25, remainder 1, which is the far edge of the next rank, so the ray
                    // ends there.
                    if ((z + (d * 8) + d < 65) && ((z + (d * 8) + d) % 8 != 1) && ((square[z + (d * 8) + d] == 0) || ((square[z + (d * 8) + d] > 0) && (square[z + (d * 8) + d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z + (d * 8) + d;
                        // Sliders continue past empty squares and stop after a capture. The
                        // trailing break ends the ray at a black piece, at the board edge or at a
                        // wrap.
                        if (square[z + (d * 8) + d] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }
//check 2
                for (int d = 1; d < 8; d++) {

                    if ((z + (d * 8) - d < 65) && ((z + (d * 8) - d) % 8 != 0) && ((square[z + (d * 8) - d] == 0) || ((square[z + (d * 8) - d] > 0) && (square[z + (d * 8) - d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z + (d * 8) - d;
                        if (square[z + (d * 8) - d] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }

//check 3

                for (int d = 1; d < 8; d++) {
                    if ((z - (d * 8) + d > 0) && ((z - (d * 8) + d) % 8 != 1) && ((square[z - (d * 8) + d] == 0) || ((square[z - (d * 8) + d] > 0) && (square[z - (d * 8) + d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z - (d * 8) + d;
                        if (square[z - (d * 8) + d] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }
//check 4
                for (int d = 1; d < 8; d++) {
                    if ((z - (d * 8) - d > 0) && ((z - (d * 8) - d) % 8 != 0) && ((square[z - (d * 8) - d] == 0) || ((square[z - (d * 8) - d] > 0) && (square[z - (d * 8) - d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z - (d * 8) - d;
                        if (square[z - (d * 8) - d] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
//rook or queen lines
            if ((square[z] == 10) || (square[z] == 11)) {
//check 1
                for (int d = 1; d < 8; d++) {
                    // Up and down steps need only the range test, as they never change file.
                    // Sideways steps in checks 3 and 4 also use the remainder test.
                    if ((z + (d * 8) < 65) && ((square[z + (d * 8)] == 0) || ((square[z + (d * 8)] > 0) && (square[z + (d * 8)] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z + (d * 8);
                        if (square[z + (d * 8)] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }
//check 2
                for (int d = 1; d < 8; d++) {
                    if ((z - (d * 8) > 0) && ((square[z - (d * 8)] == 0) || ((square[z - (d * 8)] > 0) && (square[z - (d * 8)] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z - (d * 8);
                        if (square[z - (d * 8)] == 0) {
                            continue;
                        } else {
                            break;
                        }

                    }
                    break;
                }
//check 3
                for (int d = 1; d < 8; d++) {
                    if ((z + d < 65) && ((z + d) % 8 != 1) && ((square[z + d] == 0) || ((square[z + d] > 0) && (square[z + d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z + d;
                        if (square[z + d] == 0) {
                            continue;
                        } else {
                            break;
                        }

                    }
                    break;
                }

//check 4
                for (int d = 1; d < 8; d++) {
                    if ((z - d > 0) && ((z - d) % 8 != 0) && ((square[z - d] == 0) || ((square[z - d] > 0) && (square[z - d] < 7)))) {
                        top++;
                        to[top] = z;
                        from[top] = z - d;
                        if (square[z - d] == 0) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
//king
            if (square[z] == 12) {
                if ((z + 8 < 65) && ((square[z + 8] == 0) || ((square[z + 8] > 0) && (square[z + 8] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 8;
                }
                if ((z + 9 < 65) && (z % 8 != 0) && ((square[z + 9] == 0) || ((square[z + 9] > 0) && (square[z + 9] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 9;
                }
                if ((z + 7 < 65) && (z % 8 != 1) && ((square[z + 7] == 0) || ((square[z + 7] > 0) && (square[z + 7] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 7;
                }
                if ((z + 1 < 65) && (z % 8 != 0) && ((square[z + 1] == 0) || ((square[z + 1] > 0) && (square[z + 1] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z + 1;
                }

                if ((z - 1 > 0) && (z % 8 != 1) && ((square[z - 1] == 0) || ((square[z - 1] > 0) && (square[z - 1] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 1;
                }

                if ((z - 7 > 0) && (z % 8 != 0) && ((square[z - 7] == 0) || ((square[z - 7] > 0) && (square[z - 7] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 7;
                }
                if ((z - 9 > 0) && (z % 8 != 1) && ((square[z - 9] == 0) || ((square[z - 9] > 0) && (square[z - 9] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 9;
                }
                if ((z - 8 > 0) && ((square[z - 8] == 0) || ((square[z - 8] > 0) && (square[z - 8] < 7)))) {
                    top++;
                    to[top] = z;
                    from[top] = z - 8;
                }
//normal castling
                if (chess960 == false) {
                    if (z == blackking) {
//queen side castle, the king may not start in, pass through or land on an attacked square
                        if ((square[blackqueensiderook] == 10) && (square[z - 1] == 0) && (square[z - 2] == 0) && ((square[z - 3] == 0) || (z - 3) % 8 == 1)) {
                            // castleincheck returning 0 means not attacked. The start square is
                            // tested first, and each later test runs only while the earlier ones
                            // found nothing.
                            int attackedsquare = castleincheck(z, square, attacks, newattacks, command);
                            if (attackedsquare == 0) {
                                // The king is placed on the passed square only for the attack test
                                // and then reset to 0. That reset is right only because this
                                // square was required empty above.
                                square[z - 1] = 12;
                                attackedsquare = castleincheck(z - 1, square, attacks, newattacks, command);
                                square[z - 1] = 0;
                            }
                            if (attackedsquare == 0) {
                                square[z - 2] = 12;
                                attackedsquare = castleincheck(z - 2, square, attacks, newattacks, command);
                                square[z - 2] = 0;
                            }
                            if (attackedsquare == 0) {
                                top++;
                                to[top] = z;
                                from[top] = z - 2;
                            }
                        }
//king side castle
                        if ((z == blackking) && (square[blackkingsiderook] == 10) && (square[z + 1] == 0) && (square[z + 2] == 0) && ((square[z + 3] == 0) || (z + 3) % 8 == 0)) {
                            int attackedsquare = castleincheck(z, square, attacks, newattacks, command);
                            if (attackedsquare == 0) {
                                square[z + 1] = 12;
                                attackedsquare = castleincheck(z + 1, square, attacks, newattacks, command);
                                square[z + 1] = 0;
                            }
                            if (attackedsquare == 0) {
                                square[z + 2] = 12;
                                attackedsquare = castleincheck(z + 2, square, attacks, newattacks, command);
                                square[z + 2] = 0;
                            }
                            if (attackedsquare == 0) {
                                top++;
                                to[top] = z;
                                from[top] = z + 2;
                            }
                        }
                    }
                }
//Chess960 castling
                else if (chess960 == true) {
                    if (blackking == z) {
                        // The arrays go in swapped because the helper names its parameters from,
                        // to, so the king's square still lands in this caller's to[]. The helper
                        // writes its count to ps.genMovesTop, which must be read back into top
                        // before any further move is added.
                        genfischerandmoveblack(to, from, top, blackking, fischerandmove, square, cs, ps);
                        top = ps.genMovesTop;
                    }
                }
            }

        }
        // Drops are offered only when piecesonboardlength is 1 and forgards[0] is not -1. Entries
        // 1 to 31 are scanned, and alreadythis keeps each piece code from being listed twice,
        // since a second copy would add the same squares again.
        if ((piecesonboardlength == 1) && (forgards[0] != -1)) {
            for (int f = 1; f < 32; f++) {
                if ((alreadythis[forgards[f]] == 0) && (forgards[f] > 0)) {

                    if ((forgards[f] > 0) && (forgards[f] < 13)) {
//drop the held piece on any empty square, a pawn not on the first or last rank
                        for (int s = 1; s < 65; s++) {

                            if (square[s] == 0) {
                                if ((forgards[f] > 7) || (s < 57 && s > 8)) {
                                    top++;
                                    // A negative to[] value marks a drop of that piece code, and
                                    // from[] holds the target square. Codes up to 7 are kept off
                                    // squares 1 to 8 and 57 to 64.
                                    to[top] = -forgards[f];
                                    from[top] = s;
                                }
                            }
                        }
                    }
//each kind of held piece only once
                    alreadythis[forgards[f]] = 1;

                }
            }
        }
        self.genMovesTop = top;
    }
//Chess960 castling moves of the black king

    void genfischerandmoveblack(int from[], int to[], int top, int blackking, int fischerandmove[], int square[], CastleStruct cs, PulsarGameState ps) {
        boolean playerisW;
        int blackqueensiderook = cs.r1b,
                blackkingsiderook = cs.r2b,
                blackkingstart = cs.k1b;
        playerisW = !ps.playerColor.equals("Black");
        boolean cantcastle;
        ps.ratingType.equals("Chess960");
//king and rook target squares: queen side startkingsq and endrooksqfischer, king side endkingsqfischer and endrooksq
        int sq, startkingsq = 59, endkingsqfischer = 62, endrooksqfischer, endrooksq;
        // Target squares depend on which side the player has. For White the king lands on 59
        // (queen side) or 63 (king side) and the rook on 60 or 62. Otherwise the king lands on 58
        // or 62 and the rook on 59 or 61.
        if (playerisW) {
            endrooksqfischer = 60;
            endrooksq = 62;
            endkingsqfischer = 63;

        } else {
            endrooksq = 61;
            startkingsq = 58;
            endrooksqfischer = 59;
        }

//no castling out of check
        int incheck = ps.incheckFR(blackking, square);
        if (incheck == 1) {
            ps.genMovesTop = top;
            return;
        }
//queen side (lhs) castle
        if ((blackkingstart == blackking) && (square[blackking] == 12) && (square[blackqueensiderook] == 10)) {
            sq = blackking;
            // Any blocked or attacked square sets cantcastle, and the loops keep going, so one
            // flag covers the king path and the rook path.
            cantcastle = false;
//king moving left, each square on its path must be free and not attacked
            if (sq > startkingsq) {
                for (sq = blackking - 1; sq >= startkingsq; sq--) {
                    int piece = square[sq];
                    if ((piece != 0) && (sq != blackqueensiderook)) {
                        cantcastle = true;
                    } else {
                        // The king is placed on each path square for the test and the original
                        // value put back. That value may be the castling rook, the only piece
                        // allowed on the king's path.
                        square[sq] = 12;
//check whether in check for each step
                        incheck = ps.incheckFR(sq, square);
                        square[sq] = piece;
                    }
                    if (incheck == 1) {
                        cantcastle = true;
                    }
                }
            }
//king moving right
            if (blackking < startkingsq) {
                for (sq = blackking + 1; sq <= startkingsq; sq++) {
                    int piece = square[sq];
                    if ((piece != 0) && (sq != blackqueensiderook)) {
                        cantcastle = true;
                    } else {
                        square[sq] = 12;
//check whether in check for each step
                        incheck = ps.incheckFR(sq, square);
                        square[sq] = piece;
                    }
                    if (incheck == 1) {
                        cantcastle = true;
                    }
                }
            }
//rook path must be clear, only the king may stand in it

            if (blackqueensiderook > endrooksqfischer) {
                for (sq = blackqueensiderook - 1; sq >= endrooksqfischer; sq--) {
                    // A king on the rook's path does not block, since it leaves its square in the
                    // same move.
                    if ((square[sq] != 0) && (square[sq] != 12)) {
                        cantcastle = true;
                    }
                }
            }
//case where rook is moving right
            if (blackqueensiderook < endrooksqfischer) {
                for (sq = blackqueensiderook + 1; sq <= endrooksqfischer; sq++) {
                    if ((square[sq] != 0) && (square[sq] != 12)) {
                        cantcastle = true;
                    }
                }
            }
            if (cantcastle == false) {
                top++;
                from[top] = blackking;
                to[top] = startkingsq;
                // -1 tags this index as queen-side Chess960 castling, so it can be told apart from
                // an ordinary king move.
                fischerandmove[top] = -1;
            }
        }

//king side (rhs) castle
        if ((blackkingstart == blackking) && (square[blackking] == 12) && (square[blackkingsiderook] == 10)) {
            sq = blackking;
            cantcastle = false;
//king moving left

            if (sq > endkingsqfischer) {
                for (sq = blackking - 1; sq >= endkingsqfischer; sq--) {
                    int piece = square[sq];
                    if ((piece != 0) && (sq != blackkingsiderook)) {
                        cantcastle = true;
                    } else {
                        square[sq] = 12;
//check whether in check for each step
                        incheck = ps.incheckFR(sq, square);
                        square[sq] = piece;
                    }
                    if (incheck == 1) {
                        cantcastle = true;
                    }
                }
            }
//king moving right
            if (blackking < endkingsqfischer) {
                for (sq = blackking + 1; sq <= endkingsqfischer; sq++) {
                    int piece = square[sq];

                    if ((piece != 0) && (sq != blackkingsiderook)) {
                        cantcastle = true;
                    } else {
                        square[sq] = 12;
//check whether in check for each step
                        incheck = ps.incheckFR(sq, square);
                        square[sq] = piece;
                    }
                    if (incheck == 1) {
                        cantcastle = true;
                    }
                }
            }
//rook path must be clear, only the king may stand in it
            if (blackkingsiderook > endrooksq) {
                for (sq = blackkingsiderook - 1; sq >= endrooksq; sq--) {
                    if ((square[sq] != 0) && (square[sq] != 12)) {
                        cantcastle = true;
                    }
                }
            }
//case where rook is moving right
            if (blackkingsiderook < endrooksq) {
                for (sq = blackkingsiderook + 1; sq <= endrooksq; sq++) {
                    if ((square[sq] != 0) && (square[sq] != 12)) {
                        cantcastle = true;
                    }
                }
            }

            if (cantcastle == false) {
                top++;
                from[top] = blackking;
                to[top] = endkingsqfischer;
                // -2 tags this index as king-side Chess960 castling.
                fischerandmove[top] = -2;
            }
        }

        ps.genMovesTop = top;
    }

}
