/*
 * Rewrites a space-separated list of coordinate moves such as "e2e4" or "e7e8q" into algebraic
 * notation by replaying them on a private copy of a start board. For each token getPgn turns both
 * squares into mirrored square numbers with moveToCordinates and classifies the moved piece by its
 * board value. It then writes a pawn, king, castling or piece move with capture, disambiguation
 * and check marks, and applies the move to the copy so later tokens see the new position. For
 * piece moves it asks moveGenerator for every move of the same piece value and drops rivals
 * through isPinned, which plays a rival's move on the shared board and undoes it. findKing
 * supplies the king square given to PulsarGameState.incheck.
 */
package com.elbebex.michaeladams.pulsarchessengine;

class pgnWriter {
    /**
     * Side 1 flips both the file and the rank of every square, while side 0 keeps the mirrored
     * file table as it is. For example "e2" is 3 + 8 * 1 = 11 for side 0 and 4 + 8 * 6 = 52 for
     * side 1.
     */
    String getPgn(String pgn, int side, final int[] startBoard) {
        final int[] board = new int[64]; //Set up a fresh board we can adjust for this PGN play
        for (int j = 0; j < 64; ++j) {
            board[j] = startBoard[j];
        }
        final moveToCordinates coordinates = new moveToCordinates();
        final moveGenerator m_moveGenerator = new moveGenerator();
        // Input made only of spaces yields no tokens. An empty token, from empty input or from two
        // spaces in a row, makes charAt throw, so the catch returns the input.
        final String[] tokens = pgn.split(" ");
        // offset stays 0, so every token is read from its first character.
        int offset = 0;
        String newPgn = "";
        int mirrorStartx = 0;
        int mirrorStarty = 0;
        int enPassant = 0;
        int castle = 0;
        int castle_rook_mirror_startxy = 0;
        int capture = 0;
        String pawnMoveLetter = "";
        try {
            for (int i = 0; i < tokens.length;) {
                String token = tokens[i];

                if (token.length() > 4) {
                    // Tokens are cut to four characters for the two squares; the fifth, promotion
                    // character is still read from tokens[i].
                    token = token.substring(offset, 4);
                }

                mirrorStartx = coordinates.getxmove(token, offset, side, 0);
                mirrorStarty = coordinates.getymove(token, offset);

                if (side == 1) {
                    mirrorStarty = 7 - mirrorStarty; //Flip for black side.
                }

                // File plus 8 times rank, in the same orientation the board array uses.
                int mirror_start_xy = mirrorStartx + 8 * mirrorStarty;

                int endx = coordinates.getxmove(token, offset + 2, side, 0);
                int endy = coordinates.getymove(token, offset + 2);

                if (side == 1) {
                    endy = 7 - endy; //Flip for black side.
                }

                int mirror_end_xy = endx + 8 * endy;
                // start and end keep the token's own letters and digits, so the output uses
                // standard square names while the numbers stay mirrored.
                String start = token.substring(offset, offset + 2);
                String end = token.substring(offset + 2, offset + 4);

                //First we pawn moves logic
                //Pawns are tricky cause of en-passent logic
                if (board[mirror_start_xy] == 1 || board[mirror_start_xy] == 7) {

                    //Check if start and end are on the same file
                    if (start.charAt(0) == end.charAt(0)) {
                        // A pawn that stays on its file is a push and is written as just the
                        // target, for example "e4".
                        newPgn = newPgn + end;
                        enPassant = 0;
                    } else if (board[mirror_end_xy] == 0) {
                        // A diagonal pawn move onto an empty square can only be en passant. It is
                        // written as a capture, and enPassant makes the board update below also
                        // remove the passed pawn.
                        newPgn = newPgn + start.charAt(0) + "x" + end;
                        enPassant = 1;
                    } else {
                        newPgn = newPgn + start.charAt(0) + "x" + end;
                        enPassant = 0;
                    }

                    //Promotions
                    if (tokens[i].length() == 5 && (end.charAt(1) == '1' || end.charAt(1) == '8')) {
                        // The fifth token character is appended exactly as given, for example "q"
                        // from "e7e8q". pawnMoveLetter keeps it so the board update places the
                        // promoted piece.
                        newPgn = newPgn + tokens[i].substring(4, 5);
                        pawnMoveLetter = tokens[i].substring(4, 5);
                    } else {
                        pawnMoveLetter = "";
                    }


                    // castle is cleared so the update step does not treat this pawn move as
                    // castling.
                    castle = 0; //Reset
                } else if (board[mirror_start_xy] == 6 || board[mirror_start_xy] == 12) {
                    enPassant = 0;
                    //Next Check if we are moving a king and it's a castle.
                    if (mirror_start_xy - mirror_end_xy == 2 || mirror_end_xy - mirror_start_xy == 2) {
                        // endx is mirrored: the c file is 5 for side 0 and 2 for side 1, so either
                        // value means the long castle.
                        if (endx == 2 || endx == 5) {
                            //Castle Long
                            newPgn = newPgn + "O-O-O";
                            castle = 2;

                        } else {
                            //Castle Short
                            newPgn = newPgn + "O-O";
                            castle = 1;
                        }
                    } else {
                        // Plain king moves get no disambiguation; only the capture mark depends on
                        // the target square.
                        newPgn = newPgn + "K" + (board[mirror_end_xy] == 0 ? "" : "x") + end;
                        castle = 0;
                    }
                } else {
                    enPassant = 0;
                    castle = 0;
                    //Then knight moves
                    int[] move_array_start = new int[150];
                    int[] move_array_end = new int[150];
                    int m_NumberOfMoves = 0;
                    // The side given to moveGenerator is 1 for the low values 2-5 and 0 for 8-11,
                    // matching compare's split at 7.
                    int knight_side = 0;


                    if (board[mirror_start_xy] == 2 || board[mirror_start_xy] == 8) {
                        if (board[mirror_start_xy] == 2) {
                            knight_side = 1;
                        }
                        m_NumberOfMoves = m_moveGenerator.generateKnightMoves(move_array_start, move_array_end, board, m_NumberOfMoves, knight_side, board[mirror_start_xy]);
                        pawnMoveLetter = "N";

                    }
                    int bishop_side = 0;

                    if (board[mirror_start_xy] == 3 || board[mirror_start_xy] == 9) {
                        if (board[mirror_start_xy] == 3) {
                            bishop_side = 1;
                        }
                        m_NumberOfMoves = m_moveGenerator.generateBishopMoves(move_array_start, move_array_end, board, m_NumberOfMoves, bishop_side, board[mirror_start_xy]);
                        pawnMoveLetter = "B";

                    }
                    int rook_side = 0;

                    if (board[mirror_start_xy] == 4 || board[mirror_start_xy] == 10) {
                        if (board[mirror_start_xy] == 4) {
                            rook_side = 1;
                        }
                        m_NumberOfMoves = m_moveGenerator.generateRookMoves(move_array_start, move_array_end, board, m_NumberOfMoves, rook_side, board[mirror_start_xy]);
                        pawnMoveLetter = "R";
                    }
                    int queen_side = 0;

                    if (board[mirror_start_xy] == 5 || board[mirror_start_xy] == 11) {
                        if (board[mirror_start_xy] == 5) {
                            queen_side = 1;
                        }
                        // A queen's moves are its rook rays followed by its bishop rays, appended
                        // to the same arrays.
                        m_NumberOfMoves = m_moveGenerator.generateRookMoves(move_array_start, move_array_end, board, m_NumberOfMoves, queen_side, board[mirror_start_xy]);
                        m_NumberOfMoves = m_moveGenerator.generateBishopMoves(move_array_start, move_array_end, board, m_NumberOfMoves, queen_side, board[mirror_start_xy]);
                        pawnMoveLetter = "Q";

                    }
                    //We have every possible move now, look for another piece that can reach the same square
                    String disambiguation = "";

                    // Any non-zero target counts as a capture.
                    if (board[mirror_end_xy] > 0) {
                        capture = 1;
                    } else {
                        capture = 0;
                    }

                    // Looks for another piece of the same value that reaches the same target. A
                    // rival on the mover's file is told apart by the rank digit, otherwise by the
                    // file letter, and with several rivals the last match decides. Example:
                    // knights on b1 and f3 both reach d2, so the b1 knight is written "Nbd2".
                    for (int a = 0; a < m_NumberOfMoves; a++) {
                        if (move_array_end[a] == mirror_end_xy) {
                            if (move_array_start[a] != mirror_start_xy) {
                                //We found another piece that can move to where we're going but make sure that
                                //it's not the same piece and is not in pinned.

                                if (!isPinned(move_array_start[a], mirror_end_xy, side, board)) {
                                    if (move_array_start[a] % 8 == mirrorStartx) {
                                        disambiguation = start.substring(1, 2);
                                    } else {
                                        disambiguation = start.substring(0, 1);
                                    }
                                }
                            }
                        }
                    }

                    // Letter, optional disambiguation, optional "x", then the target, for example
                    // "Nbxd2".
                    newPgn = newPgn + pawnMoveLetter + disambiguation + (capture == 1 ? "x" : "") + end;



                }

                //We have the end now lets change the board.
                if (enPassant == 1) {
                    board[mirror_end_xy] = board[mirror_start_xy];
                    board[mirror_start_xy] = 0; //Reset old square

                    //Remove the captured pawn
                    if (mirror_end_xy > 32) {
                        board[mirror_end_xy - 8] = 0;
                    } else {
                        board[mirror_end_xy + 8] = 0;
                    }
                } else if (castle > 0) {
                    //Move the king
                    board[mirror_end_xy] = board[mirror_start_xy];
                    board[mirror_start_xy] = 0; //Reset old square

                    //Move the rook now
                    if (endx > 4) {
                        castle_rook_mirror_startxy = endy * 8 + 7; //Rook in the last corner of the king's rank
                        int movingRook = board[castle_rook_mirror_startxy];
                        board[castle_rook_mirror_startxy] = 0;
                        if (mirror_start_xy > mirror_end_xy) {
                            board[mirror_end_xy + 1] = movingRook;
                        } else {
                            board[mirror_end_xy - 1] = movingRook;
                        }

                    } else {
                        castle_rook_mirror_startxy = endy * 8; //Rook in the first corner of the king's rank
                        int movingRook = board[castle_rook_mirror_startxy];
                        board[castle_rook_mirror_startxy] = 0;
                        if (mirror_start_xy > mirror_end_xy) {
                            board[mirror_end_xy + 1] = movingRook;
                        } else {
                            board[mirror_end_xy - 1] = movingRook;
                        }
                    }


                } else { //Normal move


                    // A non-empty pawnMoveLetter with a pawn on the start square means promotion;
                    // for other pieces the letter is only their name, and the move is a plain
                    // transfer.
                    if (!pawnMoveLetter.equals("")) {
                        if (board[mirror_start_xy] == 1 || board[mirror_start_xy] == 7) {
                            int st = 0;
                            // A pawn of value 7 belongs to the 7-12 side, so its new piece gets 6
                            // added.
                            if (board[mirror_start_xy] == 7) {
                                st = 6;
                            }

                            //We are promoting
                            String promotedPiece = pawnMoveLetter.toLowerCase();

                            if (promotedPiece.equals("q"))
                                board[mirror_end_xy] = 5 + st;

                            if (promotedPiece.equals("r"))
                                board[mirror_end_xy] = 4 + st;

                            if (promotedPiece.equals("b"))
                                board[mirror_end_xy] = 3 + st;

                            if (promotedPiece.equals("n"))
                                board[mirror_end_xy] = 2 + st;

                            if (promotedPiece.equals("k"))
                                board[mirror_end_xy] = 6 + st;

                            board[mirror_start_xy] = 0;
                        } else {
                            board[mirror_end_xy] = board[mirror_start_xy];
                            board[mirror_start_xy] = 0; //Reset old square
                        }


                    } else {
                        board[mirror_end_xy] = board[mirror_start_xy];
                        board[mirror_start_xy] = 0; //Reset old square

                    }

                }
                //Finallize
                if (PulsarGameState.incheck(findKing(board[mirror_end_xy], board, false), board, (side == 1 ? "White" : "Black")) == 1) {
                    // findKing with ownKing false gives the opposing king of the piece now on the
                    // target, as its square plus one. When incheck returns 1 for it, "+" is added.
                    newPgn = newPgn + "+";
                }

                // Every move, the last one included, is followed by a space.
                newPgn = newPgn + " ";
                ++i;
                // Cleared for each token because the update branch reads a non-empty value as a
                // promotion marker.
                pawnMoveLetter = "";
            }
        } catch (Exception ex) {
            // Any failure, such as a short or malformed token or an index outside the board, drops
            // the partial result and returns the input text.
            return pgn;
        }

        // Reached with an empty result only when there were no tokens at all.
        if (newPgn.equals("")) {
            return pgn;
        }

        return newPgn;
    }

    /**
     * Plays from to to on the shared board, asks incheck about the mover's own king, then restores
     * both squares before returning, so the caller's board is left as it was. The king is located
     * before the move; getPgn calls this only for knight, bishop, rook and queen moves, so the
     * king never moves here. If incheck throws, the board stays altered, but getPgn then returns
     * through its catch and drops that board.
     */
    boolean isPinned(final int from, final int to, final int side, final int[] board) {
        final int captured = board[to];
        final int king = this.findKing(board[from], board, true);
        board[to] = board[from];
        board[from] = 0;
        final int inCheck = PulsarGameState.incheck(king, board, (side == 1) ? "White" : "Black");
        // from must get its piece back before to is reset, or the moving piece would be lost.
        board[from] = board[to];
        board[to] = captured;
        if (inCheck == 1) {
            return true;
        }
        return false;
    }

    // Finds the king of the piece's own side (ownKing) or of the other side; returns its square plus one, or -1.
    int findKing(final int piece, final int[] board, final boolean ownKing) {
        // Value 0 counts as the low side. For the low side ownKing picks 6 and the other side 12;
        // for values 7-12 it is the reverse. Example: piece 9 with ownKing false searches for 6.
        final boolean lowSide = piece <= 6;
        int king;
        if (lowSide && !ownKing) {
            king = 12;
        } else if (lowSide || !ownKing) {
            king = 6;
        } else {
            king = 12;
        }
        for (int i = 0; i < 64; ++i) {
            if (board[i] == king) {
                // Adding one keeps square 0 distinct from the -1 returned when no king is found.
                return i + 1;
            }
        }
        return -1;
    }
}
