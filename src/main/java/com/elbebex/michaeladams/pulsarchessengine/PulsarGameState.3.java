package com.elbebex.michaeladams.pulsarchessengine;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Board and per-variant bookkeeping for one game. Squares run 0 to 63 with a8 at 0; pieces are 1
 * to 6 for white pawn, knight, bishop, rook, queen and king, 7 to 12 for black, and 0 for empty.
 */
public class PulsarGameState {
    PulsarGameState self = this;
    int[] board = new int[64];
    ArrayList<String> moveList = new ArrayList<>();
    int moveTop;

    int lastFrom;
    int lastTo;

    int round = 0;
    String whiteELO;
    String blackELO;

    String flipType;
    String ratingType;
    boolean firstGame;

    void makeMove(String input, int promotion) {

        if(input.equals("o-o") || input.equals("o-o-o")) {
            makeFrCastleMove(input, promotion);
            return;
        }
        firstGame = false;
        String move = input.trim();
        // Input is four characters such as "e2e4", a promotion letter after them such as "e7e8N",
        // or a drop such as "N@f3", where "N@" becomes the negative code from getSquareFromMove.
        String fromString = move.substring(0, 2);
        String toString = move.substring(2);

        // Piece a pawn promotes to; a three character target without a known suffix promotes to the default
        int promotionPiece = 3;
        if(toString.length() > 2) {
            String toRealString = toString.substring(0,2);
            if(toString.length() == 3) {
                String tail = toString.substring(2);
                if(tail.endsWith("N")) {
                    promotionPiece = 2;
                }
                else if(tail.endsWith("B")) {
                    promotionPiece = 3;
                }
                else if(tail.endsWith("R")) {
                    promotionPiece = 4;
                }
                else if(tail.endsWith("Q")) {
                    promotionPiece = 5;
                }
                else if(tail.endsWith("K")) {
                    promotionPiece = 6;
                }
                else {
                    promotionPiece = 0;
                }
            }
            else {
                promotionPiece = 0;
            }
            toString = toRealString;
        }
        else {
            promotionPiece = 0;
        }

        int from = getSquareFromMove(fromString);
        int to = getSquareFromMove(toString);
        addToLine(from, to);

        if(self.ratingType.equals("Crazyhouse") && from < 0){
            self.lastFrom = -1;
        }
        else if(self.flipType.equals("1")) {
            // flipType "1" mirrors the board by 180 degrees, so e4 (36) is stored as 27. A
            // Crazyhouse drop keeps -1 because it has no source square.
            self.lastFrom = 63 - from;
        }
        else{
            self.lastFrom = from;
        }

        if(self.flipType.equals("1")) {
            self.lastTo = 63 - to;
        }
        else{
            self.lastTo = to;
        }

        // This must run before makeAPhysicalMove, because updatePlops reads the captured piece
        // from board[to] and the moving piece from board[from] as they stood before the move.
        if(self.ratingType.equals("Crazyhouse")) {
            updatePlops(from, to);
        }

        // Pawn drops (-1, -7) and pawn moves reset the counter. Any other move is a capture only
        // if board[to] held a piece before the move, so this also has to run before the board
        // changes.
        if((from != -7 ) && (from != -1) && !(from >= 0 && (self.board[from] == 7 || self.board[from] == 1))) {

            if(self.board[to] > 0) {
                // Now we know a capture has occurred
                self.fiftyMoveCounter = 0;
            }
            else {
                self.fiftyMoveCounter++;
            }
        }
        else {
            // Else the 50 move counter gets reset when a pawn moves or is dropped
            self.fiftyMoveCounter = 0;
        }

        // Castle marking: a moved king or rook loses its castling rights
        if(from >= 0 && self.board[from] == 6) {
            self.castleRights.r2w = -1;
            self.castleRights.r1w = -1;
            self.castleRights.k1w = -1;
        }

        // Castle fields hold square indices, or -1 once the right is gone. A rook loses its right
        // only when it leaves the square recorded for it. The from >= 0 guards keep drops, whose
        // from is negative, from indexing the board.
        if(from >= 0 && (self.board[from] == 4) && (from == self.castleRights.r1w)) {
            self.castleRights.r1w = -1;
        }
        else if (from >= 0 && (self.board[from] == 4) && (from == self.castleRights.r2w)) {
            self.castleRights.r2w = -1;
        }

        if(from >= 0 && (self.board[from] == 12)) {
            self.castleRights.r2b = -1;
            self.castleRights.r1b = -1;
            self.castleRights.k1b = -1;
        }

        if(from >= 0 && (self.board[from] == 10) && (from == self.castleRights.r1b)) {
            self.castleRights.r1b = -1;
        }
        else if (from >= 0 && (self.board[from] == 10) && (from == self.castleRights.r2b)) {
            self.castleRights.r2b = -1;
        }

        //End castle marking

        makeAPhysicalMove(self.board, from, to, promotionPiece);

        // Mark the square a pawn skipped; the value is the pawn that may capture there
        if(from >= 0) {
            // Rank 8 is stored first, so a two-rank step differs by 16 in either direction,
            // depending on which side is at the top. e2 (52) to e4 (36) marks e3 (44).
            if ((self.board[to] == 1) && (to - from == 16)) {
                whiteenpassant[to - 8] = 7;
            }
            if ((self.board[to] == 1) && (from - to == 16)) {
                whiteenpassant[from - 8] = 7;
            }
            if ((self.board[to] == 7) && (to - from == 16)) {
                blackenpassant[to - 8] = 1;
            }
            if ((self.board[to] == 7) && (from - to == 16)) {
                blackenpassant[from - 8] = 1;
            }

            // Here we clear any enpassant right that may have come along, after 1 move.
            if(self.moveTop % 2 == 0) {
                // Clearing sits inside the from >= 0 block, so a drop leaves both arrays as they
                // were.
                for (int c = 0; c < 64; c++) {
                    blackenpassant[c] = 0;
                }
            }
            else {
                for (int c = 0; c < 64; c++) {
                    whiteenpassant[c] = 0;
                }
            }
        }
        if(self.ratingType.equals("Three Checks")) {

            // The king's index is passed one-based (c + 1), and only the first king found is
            // tested.
            if((self.moveTop+1)%2 == 1) {
                for (int c = 0; c < 64; c++) {
                    if (self.board[c] == 12) {

                        whiteChecks += incheck(c + 1, self.board, playerColor);

                        break;
                    }
                }
            }
            if((self.moveTop+1)%2 == 0) {
                for (int c = 0; c < 64; c++) {
                    if(self.board[c] == 6) {

                        blackChecks += incheck(c + 1, self.board, playerColor);

                        break;
                    }
                }
            }

            // The ELO strings are reused as labels here, for example "White Checks: 2", replacing
            // the ratings.
            self.whiteELO = "White Checks: ";
            self.blackELO = "Black Checks: ";
            self.whiteELO += "" + whiteChecks;
            self.blackELO += "" + blackChecks;

        }
    }

    int whiteChecks;
    int blackChecks;

    void updatePlops(int from, int to) {

        int plop = 0;
        // The captured piece changes colour and joins the captor's holdings: a black knight (8)
        // becomes 2, and a white rook (4) becomes 10.
        if(self.board[to] > 6) {
            plop = self.board[to] - 6; // black piece is taken
        }
        if(self.board[to] > 0 && self.board[to] < 7) {
            plop = self.board[to] + 6; // white piece is taken
        }
        // Remove a pawn from the pawn list if it is taken
        if(plop > 0 && plop < 6) {
            // A captured piece standing on a square tracked in the pawn list goes to holdings as a
            // pawn. Slot 0 of the pawn lists is never used.
            for(int c=1;c<17;c++) {
                if(blackpawns[c] == to) {
                    plop = 1;
                    blackpawns[c] = -1;
                    break;
                }
            }
        }
        if(plop > 6 && plop < 12) {
            for(int c=1;c<17;c++) {
                if(whitepawns[c] == to) {
                    plop = 7;
                    whitepawns[c] = -1;
                    break;
                }
            }
        }
        // Check if a pawn captured en passant
        if(from > -1 && plop == 0) {
            if((to - from) % 8 != 0) {
                int piece = self.board[from];
                if(piece == 1 || piece == 7) {
                    if(from > -1) {
                        if(piece == 1) {
                            plop = 1;
                        }
                        else if(piece == 7){
                            plop = 7;
                        }
                    }
                    int cap;
                    if(from > to) {
                        cap = to + 8;
                    }
                    else {
                        cap = to - 8;
                    }
                    if(plop > 0 && plop < 6) {
                        for(int c=1;c<17;c++) {
                            if(blackpawns[c] == cap) {
                                plop = 1;
                                blackpawns[c] = -1;
                                break;
                            }
                        }
                    }
                    if(plop > 6 && plop < 12) {
                        for(int c=1;c<17;c++) {
                            if(whitepawns[c] == cap) {
                                plop = 7;
                                whitepawns[c] = -1;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Track the new square of the piece moved from the from square

        if(from > -1) {

            int piece = self.board[from];
            // The piece type is not checked, so a pawn that promoted is still followed in the pawn
            // list. An empty from square falls to the black branch.
            if(piece > 0 && piece < 7) {
                for(int d=1;d<17;d++) {
                    if(whitepawns[d] == from) {
                        whitepawns[d] = to;
                        break;
                    }
                }

            }
            else {//Move black pawn
                for(int d=1;d<17;d++) {
                    if(blackpawns[d] == from) {
                        blackpawns[d] = to;
                        break;
                    }
                }
            }
        }

        // Now we add the captured piece to a holdings spot
        if(plop > 0) {
            // Add the plop to their squares

            if(plop > 0 && plop < 6) {
                // Plop slots run from 1 to 31, with 0 meaning empty. When no slot is free, or
                // getHoldingNumber gives an index outside holdings, the capture is not added.
                for(int c=1;c<32;c++) {
                    if(whiteplops[c] == 0) {

                        if(getHoldingNumber(plop) < self.holdings.length && getHoldingNumber(plop) >= 0) {
                            whiteplops[c] = plop;
                            self.holdings[getHoldingNumber(plop)]++;
                        }
                        break;
                    }
                }
            }
            else {
                for(int c=1;c<32;c++) {
                    if(blackplops[c] == 0) {

                        if(getHoldingNumber(plop) < self.holdings.length && getHoldingNumber(plop) >= 0) {
                            blackplops[c] = plop;
                            self.holdings[getHoldingNumber(plop)]++;
                        }
                        break;
                    }
                }
            }

        }

        //Finally, here, we take off the plops if a piece is dropped in a plop spot
        if(-from > 0) {
            // -from is the dropped piece code, so a black knight drop arrives as -8.
            int ent = -from;
            // After drop, piece no longer in holdings
            self.holdings[getHoldingNumber(-from)]--;
            // After drop, piece needs to be removed from plops
            if(-from < 6) { // white piece is dropped
                for(int c=1;c<32;c++) {
                    if(whiteplops[c] == ent) {
                        whiteplops[c] = 0; // Set square to empty
                        break;
                    }
                }
            }
            else if(-from > 6) { //black piece is dropped
                for(int c=1;c<32;c++) {
                    if(blackplops[c] == ent) {
                        blackplops[c] = 0; // Set square to empty
                        break;
                    }
                }
            }
            // If a pawn is dropped, we need to update the pawns arrays to reflect it's position
            if(ent == 1) {
                // A dropped pawn takes the first freed (-1) slot in its colour's pawn list, so a
                // later capture on its square returns a pawn.
                for(int c=1;c<17;c++) {
                    if(whitepawns[c] == -1) {
                        whitepawns[c] = to;
                        break;
                    }
                }
            }
            if(ent == 7) {
                for(int c=1;c<17;c++) {
                    if(blackpawns[c] == -1) {
                        blackpawns[c] = to;
                        break;
                    }
                }
            }
        }
    }

    // Makes the move on the given board array: capture, normal move, drop, castle, promotion and en passant
    void makeAPhysicalMove(int[] board, int from, int to, int promotion) {
        if(from >= 0) {

            // In Atomic the capturing piece is removed first and never lands on to; the blast then
            // clears to along with the captured piece.
            if(self.ratingType.equals("Atomic") && board[to] > 0) {
                board[from] = 0;
                makeAtomicCapture(to, board);
            }
            else {
                board[to] = board[from];
                board[from] = 0;
            }
        }
        else {
            board[to] = -from;
        }

        if(from >= 0) {
            if (board[to] == 6) {
                // A king moving two files is castling, so the rook is taken from its corner and
                // set beside the king. With playerColor White, a white king e1 (60) to g1 (62)
                // moves the rook from 63 to 61; otherwise the board is mirrored and the corners
                // swap.
                if ((to - from) == 2 || (from - to) == 2) {
                    if (to - from == 2) {
                        if (self.playerColor.equals("White")) {
                            board[63] = 0;
                        } else {
                            board[7] = 0;
                        }
                        board[to - 1] = 4;

                    } else {
                        if (self.playerColor.equals("White")) {
                            board[56] = 0;
                        } else {
                            board[0] = 0;
                        }
                        board[to + 1] = 4;
                    }
                }
            }

            if (board[to] == 12) {
                if ((to - from) == 2 || (from - to) == 2) {
                    if (to - from == 2) {
                        if (self.playerColor.equals("White")) {
                            board[7] = 0;
                        } else {
                            board[63] = 0;
                        }
                        board[to - 1] = 10;

                    } else {
                        if (self.playerColor.equals("White")) {
                            board[0] = 0;
                        } else {
                            board[56] = 0;
                        }
                        board[to + 1] = 10;
                    }
                }
            }

            // Which edge promotes depends on playerColor, since the board is mirrored for the
            // other side. Promotion 0 means queen; otherwise it is a white code from makeMove, and
            // +6 gives the black piece, so N as 2 becomes 8.
            if(self.playerColor.equals("White")) {
                if (board[to] == 1) {
                    if (to < 8) {
                        if (promotion == 0) {
                            board[to] = 5;
                        } else {
                            board[to] = promotion;
                        }

                    }
                }

                if (board[to] == 7) {
                    if (to >= 56) {
                        if (promotion == 0) {
                            board[to] = 11;
                        } else {
                            board[to] = promotion + 6;
                        }
                    }
                }
            }
            else {
                if (board[to] == 1) {
                    if (to >= 56) {
                        if (promotion == 0) {
                            board[to] = 5;
                        } else {
                            board[to] = promotion;
                        }

                    }
                }

                if (board[to] == 7) {
                    if (to < 8) {
                        if (promotion == 0) {
                            board[to] = 11;
                        } else {
                            board[to] = promotion + 6;
                        }
                    }
                }
            }

            // White stuff here
            if((to-from == 7) && (board[to] == 1) && (blackenpassant[to] == 1)) {
                // The target was empty, so the plain move branch above ran. The pawn behind the
                // target is removed here, and in Atomic the blast at to also takes the capturing
                // pawn.
                board[to - 8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((to-from == 9) && (board[to] == 1) && (blackenpassant[to] == 1)) {
                board[to-8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((from-to == 7) && (board[to] == 1) && (blackenpassant[to] == 1)) {
                board[to + 8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((from-to == 9) && (board[to] == 1) && (blackenpassant[to] == 1)) {
                board[to+8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            //black stuff here
            if((to-from == 7) && (board[to] == 7) && (whiteenpassant[to] == 7)) {
                board[to - 8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((to-from == 9) && (board[to] == 7) && (whiteenpassant[to] == 7)) {
                board[to-8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((from-to == 7) && (board[to] == 7) && (whiteenpassant[to] == 7)) {
                board[to + 8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }

            if((from-to == 9) && (board[to] == 7) && (whiteenpassant[to] == 7)) {
                board[to+8] = 0;
                if (self.ratingType.equals("Atomic")) {
                    makeAtomicCapture(to, board);
                }
            }
        }
    }

    void makeAtomicCapture(int to, int[] board) {

        // Clear every non-pawn piece on the surrounding squares, then the capture square itself

        if(to + 8 < 64) {
            // Pawns of either colour survive a blast on a neighbouring square; the capture square
            // itself is cleared whatever stands there.
            if(!(board[to + 8] == 7 || board[to + 8] == 1)) {
                board[to + 8] = 0;
            }
        }

        // Edge checks stop wrapping across files: index % 8 == 0 is the a-file and (index + 1) % 8
        // == 0 is the h-file. Without them a capture on a7 (8) would also clear h7 (15).
        if((to + 7 < 64) && !((to) % 8 == 0)) {
            if(!(board[to + 7] == 7 || board[to + 7] == 1)) {
                board[to + 7] = 0;
            }
        }

        if((to + 9 < 64) && !((to + 1) % 8 == 0)) {
            if(!(board[to + 9] == 7 || board[to + 9] == 1)) {
                board[to + 9] = 0;
            }
        }

        if(to - 8 >= 0) {
            if(!(board[to - 8] == 7 || board[to - 8] == 1)) {
                board[to - 8] = 0;
            }
        }

        if((to - 7 >= 0) && !((to + 1) % 8 == 0)) {
            if(!(board[to - 7] == 7 || board[to - 7] == 1)) {
                board[to - 7] = 0;
            }
        }

        if((to - 9 >= 0) && !((to) % 8 == 0)) {
            if (!(board[to - 9] == 7 || board[to - 9] == 1)) {
                board[to - 9] = 0;
            }
        }

        if((to + 1 < 64) && !((to + 1) % 8 == 0)) {
            if(!(board[to + 1] == 7 || board[to + 1] == 1)) {
                board[to + 1] = 0;
            }
        }

        if((to - 1 >= 0) && !((to) % 8 == 0) ) {
            if(!(board[to - 1] == 7 || board[to - 1] == 1)) {
                board[to - 1] = 0;
            }
        }

        board[to] = 0;
    }

    void saveToPgn() {
        if(pgnEntry > -1) {
            return;
        }
        // round is advanced before the size check, so a game of fewer than two moves still uses up
        // a round number.
        round++;
        String finalPgn = getPgn();
        if(moveList.size() < 2) {
            return;
        }

        finalPgn += "\r\n";

        try {
            File myFile = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            // The file is opened in append mode, so each saved game follows the earlier ones; a
            // write failure is only logged.
            BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));
            buf.write(finalPgn);
            buf.close();
        } catch (Exception ex) {
            Log.d("tag", "dev exception on file write");
            ex.toString();
        }
    }

    int fiftyMoveCounter;
    String playerColor;

    CastleStruct castleRights = new CastleStruct();
    /**
     * Fields hold the board indices of each side's king and rooks; -1 means that castling right is
     * lost.
     */
    class CastleStruct {
        int k1w;
        int r2w;
        int r1w;

        int k1b;
        int r2b;
        int r1b;
    }
    int[] holdings = new int[10];
    int[] blackplops = new int[32];
    int[] whiteplops = new int[32];
    /**
     * Pawn lists use slots 1 to 16, with -1 for a captured pawn; plop lists use slots 1 to 31,
     * with 0 for empty.
     */
    int[] blackpawns = new int[17];
    int[] whitepawns = new int[17];

    /**
     * Each square holds the pawn code that may capture en passant there (7 or 1), or 0.
     */
    int[] blackenpassant;
    int[] whiteenpassant;

    int pgnEntry = -1;

    // Returns the board index of a square such as "e4", or a negative piece code for a drop such as "N@"
    int getSquareFromMove(String move) {

        String testVal = move.substring(0, 2);

        // A drop returns the negated piece code of the side to move, chosen by the parity of
        // moveTop: a knight is -2 for white and -8 for black. A king or any other letter before @
        // falls through to square parsing.
        if(testVal.endsWith("@")) {

            if(move.substring(0, 2).startsWith("P")) {
                if((self.moveTop + 1) % 2 == 0) {
                    return -7;
                }
                else {
                    return -1;
                }
            }
            if(move.substring(0, 2).startsWith("N")) {
                if((self.moveTop + 1) % 2 == 0) {
                    return -8;
                }
                else {
                    return -2;
                }
            }
            if(move.substring(0, 2).startsWith("B")) {
                if((self.moveTop + 1) % 2 == 0) {
                    return -9;
                }
                else {
                    return -3;
                }
            }
            if(move.substring(0, 2).startsWith("R")) {
                if((self.moveTop + 1) % 2 == 0) {
                    return -10;
                }
                else {
                    return -4;
                }
            }
            if(move.substring(0, 2).startsWith("Q")) {
                if((self.moveTop + 1) % 2 == 0) {
                    return -11;
                }
                else {
                    return -5;
                }
            }

        }

        // Files a to h give 0 to 7 and ranks 8 down to 1 give 0 to 7, so e4 is 4 + 4 * 8 = 36, a8
        // is 0 and h1 is 63. Unrecognised characters count as 0, and the rank test matches only
        // when move is exactly two characters.
        int a = 0;
        if(move.substring(0, 1).equals("a")) {
            a = 0;
        }
        if(move.substring(0, 1).equals("b")) {
            a = 1;
        }
        if(move.substring(0, 1).equals("c")) {
            a = 2;
        }
        if(move.substring(0, 1).equals("d")) {
            a = 3;
        }
        if(move.substring(0, 1).equals("e")) {
            a = 4;
        }
        if(move.substring(0, 1).equals("f")) {
            a = 5;
        }
        if(move.substring(0, 1).equals("g")) {
            a = 6;
        }
        if(move.substring(0, 1).equals("h")) {
            a = 7;
        }

        int b = 0;

        if(move.substring(1).equals("8")) {
            b = 0;
        }
        if(move.substring(1).equals("7")) {
            b = 1;
        }
        if(move.substring(1).equals("6")) {
            b = 2;
        }
        if(move.substring(1).equals("5")) {
            b = 3;
        }
        if(move.substring(1).equals("4")) {
            b = 4;
        }
        if(move.substring(1).equals("3")) {
            b = 5;
        }
        if(move.substring(1).equals("2")) {
            b = 6;
        }
        if(move.substring(1).equals("1")) {
            b = 7;
        }

        return a + (b * 8);
    }

}
