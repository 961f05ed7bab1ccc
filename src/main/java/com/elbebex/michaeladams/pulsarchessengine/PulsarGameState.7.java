package com.elbebex.michaeladams.pulsarchessengine;

public class PulsarGameState {

    /**
     * Start squares (1..64) of each side's king and rooks. From how they are read, r1 is the
     * queen-side rook and r2 the king-side rook.
     */
    class CastleStruct {
        int k1b, k1w, r1b, r1w, r2b, r2w;
    };
    PulsarGameState self = this;
    /**
     * Compared with "Chess960" to choose standard or Chess960 castling, so it must be non-null
     * whenever moves are generated.
     */
    String ratingType;
    /**
     * Count of moves written by the last generation call. Entries 1..genMovesTop of the from/to
     * arrays are valid.
     */
    int genMovesTop;
/**
 * Board squares are 1..64 and +8 is one rank toward Black. i%8==1 is the a-file and i%8==0 is the
 * h-file. 0 is empty, 1..6 are white pawn..king and 7..12 are black pieces. Move lists are
 * 1-based, and slot 0 is never written. Castling is the only move tested for check here.
 */
void pulsargenmoveswhite(int[] srcToArray, int[] srcFromArray, int previousMoves[], int startIn,
                         int[] lastGameBoard, CastleStruct someCastle,
                         int[] attackers, int[][] zqVectors, int[][] nzqVectors, int srcTurn, int[] specialArray, PulsarGameState someGameState) {
    // Indexed by piece type, so repeated types in previousMoves produce only one set of drops.
    int[] moveSeen = new int[13];
    int j,i;

    int rookWhiteQueenSide = someCastle.r1w, rookWhiteKingSide = someCastle.r2w, kingWhite = someCastle.k1w;
    boolean chessVariant960 = someGameState.ratingType.equals("Chess960");

    for (i = 1; i < 13; i++) {
        moveSeen[i] = 0;
    }

    self.genMovesTop = 0;
    int numMoves = 0;
    //White Pawns
    for (i = 1; i < 65; i++) {
        int tf;
        if (lastGameBoard[i] == 1) {
            //White pawn normal move
            tf = i + 8;
            if (tf < 65 && lastGameBoard[tf] == 0) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }
            //First Move Can I move 2 squares?
            if (i < 17) {
                tf = i + 16;
                if (lastGameBoard[tf] == 0 && (lastGameBoard[i + 8] == 0)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;
                }
            }
            //White Pawan capture up right
            tf = i + 9;
            // From the h-file, i+9 would wrap onto the a-file two ranks up. Only black pieces
            // (7..12) may be captured.
            if ((tf < 65) && (lastGameBoard[tf] > 6 && lastGameBoard[tf] < 13) && !(i % 8 == 0)) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }
            //En Passant(white Pawn up right)
            if ((tf < 65 && attackers[tf] == 7) && !(i % 8 == 0)) {
                if ((i + 1) < 65 && lastGameBoard[i + 1] == 7) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;

                }
            }
            //White pawn capture up left
            tf = i + 7;
            // From the a-file, i+7 would wrap onto the h-file one rank up.
            if ((tf < 65) && (lastGameBoard[tf] > 6 && lastGameBoard[tf] < 13) && !(i % 8 == 1)) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }

            //En Passant(white Pawn up left)
            if ((tf < 65 && attackers[tf] == 7) && !(i % 8 == 1)) {
                if ((i - 1) > 0 && lastGameBoard[i - 1] == 7) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;

                }
            }
        }
        //White knights
        if (lastGameBoard[i] == 2) {
            // Each jump is skipped when the source file would make it wrap across the edge: the
            // a-file for one file left, a/b for two left, h for one right, g/h for two right.
            // Example: from 9 (a2), +15 gives 24 (h3), hence the a-file test.
            int index, b2;
            index = i;
            //Up 2 left 1
            if (index + 15 < 65 && !(index % 8 == 1)) {
                b2 = lastGameBoard[index + 15];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 15;
                }
            }
            //Up 2 right 1
            if (index + 17 < 65 && !(index % 8 == 0)) {
                b2 = lastGameBoard[index + 17];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 17;
                }
            }
            //up 1 left 2
            if (index + 6 < 65 && !(index % 8 == 1 || index % 8 == 2)) {
                b2 = lastGameBoard[index + 6];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 6;
                }
            }
            //up 1 Right 2
            if (index + 10 < 65 && !(index % 8 == 7 || index % 8 == 0)) {
                b2 = lastGameBoard[index + 10];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 10;
                }

            }
            //down 2 left 1
            if (index - 17 > 0 && !(index % 8 == 1)) {
                b2 = lastGameBoard[index - 17];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 17;
                }
            }
            //down 2 right1
            if (index - 15 > 0 && !(index % 8 == 0)) {
                b2 = lastGameBoard[index - 15];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 15;
                }
            }
            //down 1 right 2
            if (index - 6 > 0 && !(index % 8 == 0 || index % 8 == 7)) {
                b2 = lastGameBoard[index - 6];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 6;
                }
            }
            //down 1 left 2
            if (index - 10 > 0 && !(index % 8 == 1 || index % 8 == 2)) {
                b2 = lastGameBoard[index - 10];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 10;
                }
            }
        }
        //white bishops or queens
        if (lastGameBoard[i] == 3 || lastGameBoard[i] == 5) {
            // Each ray steps outward until the board edge or a piece. A black piece is captured
            // and then the ray stops; a white piece stops it with no move. Setting j to 8 ends the
            // loop. Wrap is detected on the target square. Example: from 16 (h2), +9 gives 25
            // (a4), which lands on the a-file and is rejected.
            for (j = 1; j < 8; j++) {
                int index = i + j * 8 + j;
                if (index < 65 && !(index % 8 == 1)) {
                    int b1 = lastGameBoard[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
            for (j = 1; j < 8; j++) {
                int index = i + j * 8 - j;
                if (index < 65 && !(index % 8 == 0)) {
                    int b1 = lastGameBoard[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
            for (j = 1; j < 8; j++) {
                int index = i - j * 8 + j;
                if (index > 0 && !(index % 8 == 1)) {
                    int b1 = lastGameBoard[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
            for (j = 1; j < 8; j++) {
                int index = i - j * 8 - j;
                if (index > 0 && !(index % 8 == 0)) {
                    int b1 = lastGameBoard[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
        }
        //push White rooks or queen
        if (lastGameBoard[i] == 4 || lastGameBoard[i] == 5) {
            // Vertical rays only need the 1..64 bounds. Horizontal rays stop when the target wraps
            // onto the opposite edge file.
            for (j = 1; j < 8; j++) {
                int b1;
                int index = i + j * 8;
                if (index < 65) {
                    b1 = lastGameBoard[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }

                    } else
                        j = 8;
                } else
                    j = 8;
            }
            for (j = 1; j < 8; j++) {
                int b1;
                int index = i - j * 8;
                if (index > 0) {
                    b1 = lastGameBoard[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;

            }

            for (j = 1; j < 8; j++) {

                int index = i + j;
                if (index < 65 && !(index % 8 == 1)) {
                    int b1 = lastGameBoard[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
            for (j = 1; j < 8; j++) {
                int index = i - j;
                if (index > 0 && !(index % 8 == 0)) {
                    int b1 = lastGameBoard[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (lastGameBoard[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
        }
        //white king
        if (lastGameBoard[i] == 6) {
            // The king's edge tests use the source file rather than the target, which gives the
            // same result for single steps.
            int b1, index;
            index = i + 8;
            if (index < 65) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 9;
            if (index < 65 && !(i % 8 == 0)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 7;
            if (index < 65 && !(i % 8 == 1)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 1;
            if (index < 65 && !(i % 8 == 0)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 1;
            if (index > 0 && !(i % 8 == 1)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 7;
            if (index > 0 && !(i % 8 == 0)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && lastGameBoard[i - 1] < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 9;
            if (index > 0 && !(i % 8 == 1)) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && lastGameBoard[i - 1] < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 8;
            if (index > 0) {
                b1 = lastGameBoard[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }

            // Standard castling. It needs the rook recorded in someCastle to still be a white rook
            // (4) and the king to stand on kingWhite.
            if (!(chessVariant960)) {
                int pins;

                if ((i == kingWhite) && (lastGameBoard[rookWhiteQueenSide] == 4)) {

                    // The two squares the king crosses must be empty. The third square toward the
                    // rook must also be empty unless it lies on the a-file.
                    if ((lastGameBoard[i - 1] == 0) && (lastGameBoard[i - 2] == 0) && ((lastGameBoard[i - 3] == 0) || ((i - 3) % 8 == 1))) {
                        // The king must not be in check on its start square or on either square it
                        // crosses. Each test runs only if the previous one passed. The king is
                        // placed on the square temporarily and reset to 0, which is safe because
                        // the square was just checked to be empty, so the board is unchanged on
                        // return.
                        pins = castleincheck(i, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                        if (pins == 0) {
                            lastGameBoard[i - 1] = 6;
                            pins = castleincheck(i - 1, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                            lastGameBoard[i - 1] = 0;
                        }
                        if (pins == 0) {
                            lastGameBoard[i - 2] = 6;
                            pins = castleincheck(i - 2, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                            lastGameBoard[i - 2] = 0;
                        }
                        if (pins == 0) {

                            numMoves++;
                            srcFromArray[numMoves] = i;
                            srcToArray[numMoves] = i - 2;
                        }
                    }
                }
                if ((i == kingWhite) && (lastGameBoard[rookWhiteKingSide] == 4)) {

                    if ((lastGameBoard[i + 1] == 0) && (lastGameBoard[i + 2] == 0) && ((lastGameBoard[i + 3] == 0) || ((i + 3) % 8 == 0))) {
                        pins = castleincheck(i, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                        if (pins == 0) {
                            lastGameBoard[i + 1] = 6;
                            pins = castleincheck(i + 1, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                            lastGameBoard[i + 1] = 0;
                        }
                        if (pins == 0) {
                            lastGameBoard[i + 2] = 6;
                            pins = castleincheck(i + 2, lastGameBoard, zqVectors, nzqVectors, srcTurn);
                            lastGameBoard[i + 2] = 0;
                        }

                        if (pins == 0) {
                            numMoves++;
                            srcFromArray[numMoves] = i;
                            srcToArray[numMoves] = i + 2;
                        }
                    }
                }
            } else {
                if (chessVariant960 && kingWhite == i) {
                    // The helper appends from numMoves+1 and reports its new total through
                    // someGameState.genMovesTop, which is then reloaded into numMoves.
                    genfischerandmovewhite(srcFromArray, srcToArray, numMoves, i, specialArray, lastGameBoard, someCastle, someGameState);
                    numMoves = someGameState.genMovesTop;
                }
            }
        }

    }
    //Piece drops: the source is the negated piece type, the target an empty square
    if (!(startIn == 1) || !(previousMoves[0] != -1)) {

        self.genMovesTop = numMoves;
        return;
    }
    for (i = 1; i < 32; i++) {

        // Each entry indexes moveSeen before its sign is tested, so entries in slots 1..31 must
        // lie in 0..12.
        j = previousMoves[i];
        if (moveSeen[j] == 0 && previousMoves[i] > 0) {

            if (previousMoves[i] > 0 && (previousMoves[i] < 7)) {

                for (j = 1; j < 65; j++) {
                    if (lastGameBoard[j] == 0) {

                        // A pawn (type 1) may not be dropped on rank 1 (squares 1..8) or rank 8
                        // (57..64). Other white types may be dropped on any empty square.
                        if (previousMoves[i] > 1 || !((j >= 57) || (j <= 8))) {

                            numMoves++;
                            srcFromArray[numMoves] = -previousMoves[i];
                            srcToArray[numMoves] = j;

                        }
                    }
                }
            }
            // Types 7..12 are marked as seen too, even though they produce no drops.
            moveSeen[previousMoves[i]] = 1;
        }
    }
    self.genMovesTop = numMoves;

}
    /**
     * Adds Chess960 castles for White after startMove. The king always ends on 3 (queen side) or 7
     * (king side). moveRecord tags the move with -1 or -2, and the new total goes to
     * someGameState.genMovesTop.
     */
    void genfischerandmovewhite(int[] fromArray, int[] toArray, int startMove, int actPiece, int[] moveRecord, int[] lastGameBoard, CastleStruct someCastle, PulsarGameState someGameState) {
        int j, pins;
        int rookWhiteQueenSide = someCastle.r1w, rookWhiteKingSide = someCastle.r2w, kingWhite = someCastle.k1w;
        someGameState.ratingType.equals("Chess960");

        // A king in check may not castle, and the count is returned unchanged.
        pins = someGameState.incheckFR(actPiece, lastGameBoard);
        if (pins == 1) {
            someGameState.genMovesTop = startMove;
            return;
        }
        //White queen side
        if (kingWhite == actPiece && lastGameBoard[actPiece] == 6 && lastGameBoard[rookWhiteQueenSide] == 4) {
            int index = actPiece;
            boolean notAllowed = false;
            // Every square from the king's neighbour through the destination must be empty or be
            // the rook's own square, and must not be attacked with the king placed on it. The
            // original contents are put back after each test.
            if (actPiece > 3) {
                for (j = actPiece - 1; j >= 3; j--) {
                    int tmp = lastGameBoard[j];
                    if (tmp == 0 || j == rookWhiteQueenSide) {
                        lastGameBoard[j] = 6;
                        pins = someGameState.incheckFR(j, lastGameBoard);
                        lastGameBoard[j] = tmp;
                    } else {

                        notAllowed = true;

                    }
                    if (pins == 1)
                        notAllowed = true;
                }
            }
            // When the king starts on square 3 itself, neither loop runs and no square is tested
            // beyond the start square.
            if (actPiece < 3) {
                for (j = actPiece + 1; j <= 3; j++) {
                    int tmp = lastGameBoard[j];
                    if (tmp == 0 || j == rookWhiteQueenSide) {
                        lastGameBoard[j] = 6;
                        pins = someGameState.incheckFR(j, lastGameBoard);
                        lastGameBoard[j] = tmp;
                    } else
                        notAllowed = true;
                    if (pins == 1)
                        notAllowed = true;
                }
            }
            // The rook's path through its destination, square 4, may hold only empty squares or
            // the white king, because the king leaves its square during the castle.
            if (rookWhiteQueenSide > 4) {
                for (j = rookWhiteQueenSide - 1; j >= 4; j--) {
                    if (lastGameBoard[j] != 0 && lastGameBoard[j] != 6)
                        notAllowed = true;
                }
            }
            if (rookWhiteQueenSide < 4) {
                for (j = rookWhiteQueenSide + 1; j <= 4; j++) {
                    if (lastGameBoard[j] != 0 && lastGameBoard[j] != 6)
                        notAllowed = true;
                }
            }
            if (notAllowed == false) {

                startMove = startMove + 1;
                fromArray[startMove] = index;
                toArray[startMove] = 3;
                moveRecord[startMove] = -1;
            }

        }
        //WHite King side
        if ((kingWhite == actPiece && lastGameBoard[actPiece] == 6 && lastGameBoard[rookWhiteKingSide] == 4)) {
            int index = actPiece;
            boolean notAllowed = false;
            if (actPiece > 7) {
                for (j = actPiece - 1; j >= 7; j--) {
                    int tmp = lastGameBoard[j];
                    if (tmp == 0 || j == rookWhiteKingSide) {
                        lastGameBoard[j] = 6;
                        pins = someGameState.incheckFR(j, lastGameBoard);
                        lastGameBoard[j] = tmp;
                    } else
                        notAllowed = true;
                    if (pins == 1) notAllowed = true;
                }
            }
            if (actPiece < 7) {
                for (j = actPiece + 1; j <= 7; j++) {
                    int tmp = lastGameBoard[j];
                    if (tmp == 0 || j == rookWhiteKingSide) {
                        lastGameBoard[j] = 6;
                        pins = someGameState.incheckFR(j, lastGameBoard);
                        lastGameBoard[j] = tmp;
                    } else
                        notAllowed = true;
                    if (pins == 1) notAllowed = true;
                }
            }
            // Rook path through square 6 is checked the same way as on the queen side.
            if (rookWhiteKingSide > 6) {
                for (j = rookWhiteKingSide - 1; j >= 6; j--) {
                    if (lastGameBoard[j] != 0 && lastGameBoard[j] != 6)
                        notAllowed = true;
                }
            }
            if (rookWhiteKingSide < 6) {
                for (j = rookWhiteKingSide + 1; j <= 6; j++) {
                    if (lastGameBoard[j] != 0 && lastGameBoard[j] != 6)
                        notAllowed = true;
                }
            }
            if (notAllowed == false) {
                startMove++;
                fromArray[startMove] = index;
                toArray[startMove] = 7;
                moveRecord[startMove] = -2;
            }

        }

        someGameState.genMovesTop = startMove;

    }
}
