package com.elbebex.michaeladams.pulsarchessengine;

public class PulsarGameState {

    static int possbish[][];
    static int possrook[][];
    static int scrollMoveTop;

    int genMovesTop;
    int pgnEntry = -1;
    PulsarGameState self = this;
    CastleStruct castleRights = new CastleStruct();
    int[] board = new int[64];
    int[] blackenpassant;
    int[] whiteenpassant;
    int[] genMovesFrom;
    int[] genMovesTo;
    int[] fischeryes;
    String ratingType;
    int moveTop;
    int crazySquareOffset;
    String playerColor;

    // Returns 1 if the king on the given 1-based square is attacked, else 0.
    static int incheck(int wKing, int[] whiteBoard, String playerColor) {
        // This is a 1-based copy with index 0 unused, and whiteBoard is 0-based with 64 entries.
        // Unless playerColor is "Black", codes 1..6 and 7..12 are swapped, the same way fetchMoves
        // builds flipboard.
        int[] board;
        board = new int[65];
        boolean playerColorReversed;
        playerColorReversed = false;
        if (playerColor.equals("Black")) {
            playerColorReversed = true;
        }
        int x = 0;
        while (x < 64) {
            x++; //Starts by 1..
            if (!playerColorReversed) {
                if (whiteBoard[x - 1] == 0) {
                    board[x] = 0;
                } else if (whiteBoard[x - 1] == 1) {
                    board[x] = 7;
                } else if (whiteBoard[x - 1] == 2) {
                    board[x] = 8;
                } else if (whiteBoard[x - 1] == 3) {
                    board[x] = 9;
                } else if (whiteBoard[x - 1] == 4) {
                    board[x] = 10;
                } else if (whiteBoard[x - 1] == 5) {
                    board[x] = 11;
                } else if (whiteBoard[x - 1] == 6) {
                    board[x] = 12;
                } else if (whiteBoard[x - 1] == 7) {
                    board[x] = 1;
                } else if (whiteBoard[x - 1] == 8) {
                    board[x] = 2;
                } else if (whiteBoard[x - 1] == 9) {
                    board[x] = 3;
                } else if (whiteBoard[x - 1] == 10) {
                    board[x] = 4;
                } else if (whiteBoard[x - 1] == 11) {
                    board[x] = 5;
                } else if (whiteBoard[x - 1] == 12) {
                    board[x] = 6;
                }
            } else {
                board[x] = whiteBoard[x - 1];
            }

        }
        // The square is checked only after the copy is built. An out-of-range square, including
        // the 0 sent for a missing king, reports no check.
        if (wKing < 1 || wKing > 64) return 0; // Safety check to prevent array crash
        int enemyPawn = 0; // white pawn
        // The side is taken from the piece on the king square. A value of 6 means the enemies are
        // 7..12. Anything else, even an empty square, treats the enemies as 1..6. Enemy codes are
        // enemyPawn plus type: 1 pawn, 2 knight, 3 bishop, 4 rook, 5 queen, 6 king.
        if (board[wKing] == 6) {
            enemyPawn = 6; //black pawn
        }
        if (enemyPawn == 0) {
            // On 1-based squares, %8 == 1 is the first file and %8 == 0 the last. These guards
            // refuse a diagonal that would wrap to the other edge.
            int checkEATL = wKing - 7; //pawn
            if (checkEATL > 0 && board[checkEATL] == enemyPawn + 1 && wKing % 8 != 0) return 1;
            int checkEATR = wKing - 9; //pawn
            if (checkEATR > 0 && board[checkEATR] == enemyPawn + 1 && wKing % 8 != 1) return 1;
        }
        if (enemyPawn == 6) {
            int checkEABL = wKing + 7; //pawn
            if (checkEABL < 65 && board[checkEABL] == enemyPawn + 1 && wKing % 8 != 1) return 1;

            int checkEABR = wKing + 9; //pawn
            if (checkEABR < 65 && board[checkEABR] == enemyPawn + 1 && wKing % 8 != 0) return 1;
        }

        int checkSquare = wKing + 15; //knight
        if (checkSquare < 65 && (wKing % 8) != 1) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = wKing + 17; //knight
        if (checkSquare < 65 && (wKing % 8) != 0) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        // Offsets of ±6 and ±10 move two files sideways, so they exclude two edge files instead of
        // one.
        checkSquare = wKing + 6; //knight
        if (checkSquare < 65 && (wKing % 8) != 1 && (wKing % 8) != 2) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = wKing + 10; //knight
        if (checkSquare < 65 && (wKing % 8) != 7 && (wKing % 8) != 0) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        checkSquare = wKing - 17; //knight
        if (checkSquare > 0 && (wKing % 8) != 1) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = wKing - 15; //knight
        if (checkSquare > 0 && (wKing % 8) != 0) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = wKing - 6; //knight
        if (checkSquare > 0 && (wKing % 8) != 0 && (wKing % 8) != 7) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = wKing - 10; //knight
        if (checkSquare > 0 && (wKing % 8) != 1 && (wKing % 8) != 2) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        // Each ray walks up to possbish[d][wKing] steps of size possbish[d][0]. The first occupied
        // square ends the scan, because dir = 8 exceeds every count (at most 7). An enemy king
        // gives check only from the adjacent square.
        for (int dir = 1; dir < possbish[1][wKing] + 1; dir++) { //queen or bishop
            checkSquare = wKing + (dir * (possbish[1][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[4][wKing] + 1; dir++) { //queen or bishop
            checkSquare = wKing + (dir * (possbish[4][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[2][wKing] + 1; dir++) { //queen or bishop
            checkSquare = wKing + (dir * (possbish[2][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[3][wKing] + 1; dir++) { //queen or bishop
            checkSquare = wKing + (dir * (possbish[3][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }

        for (int dir = 1; dir < possrook[1][wKing] + 1; dir++) { //queen or rook
            checkSquare = wKing + (dir * (possrook[1][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[3][wKing] + 1; dir++) { //queen or rook
            checkSquare = wKing + (dir * (possrook[3][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[2][wKing] + 1; dir++) { //queen or rook
            checkSquare = wKing + (dir * (possrook[2][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[4][wKing] + 1; dir++) { //queen or rook
            checkSquare = wKing + (dir * (possrook[4][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }

        return 0;
    }

    /**
     * possbish and possrook are static and shared by all instances. They must be allocated at
     * least [5][65] first, and incheck reads them, so this must run before it. Row element 0 holds
     * the step and 1..64 hold the number of steps before the edge.
     */
    void generatepossible() {

        for (int x = 1; x < 65; x++) {
            for (int y = 1; y < 5; y++) {
                possbish[y][x] = 0;
                possrook[y][x] = 0;
            }
        }
        //total number bishop moves.
        possbish[1][0] = 9; //All four directions
        possbish[2][0] = -7;
        possbish[3][0] = -9;
        possbish[4][0] = 7;
        for (int x = 1; x < 65; x++) { //the square we are checking for
            for (int dir = 1; dir < 8; dir++) {
                // The ray stops when the next square is off the board or the square just left is
                // on the last file, so +9 never wraps. From square 1 all seven steps up to 64
                // count, giving possbish[1][1] = 7.
                if (x + (dir * 9) < 65 && (x + ((dir - 1) * 9)) % 8 != 0) {
                    possbish[1][x]++;
                } else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                if (x - (dir * 7) > 0 && (x - ((dir - 1) * 7)) % 8 != 0) possbish[2][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                if (x - (dir * 9) > 0 && (x - ((dir - 1) * 9)) % 8 != 1) possbish[3][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                if (x + (dir * 7) < 65 && (x + ((dir - 1) * 7)) % 8 != 1) possbish[4][x]++;
                else dir = 8;
            }
        }
        //total number rook moves.
        possrook[1][0] = 8; //All four directions
        possrook[2][0] = 1;
        possrook[3][0] = -8;
        possrook[4][0] = -1;

        for (int x = 1; x < 65; x++) { //the square we are checking for
            for (int dir = 1; dir < 8; dir++) {
                if (x + (dir * 8) < 65) possrook[1][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                // A +1 ray counts until the next square would be on the first file. Square 1 gets
                // 7 and square 8 gets 0.
                if ((x + dir) % 8 != 1) possrook[2][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                if (x - (dir * 8) > 0) possrook[3][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
                if ((x - dir) % 8 != 0) possrook[4][x]++;
                else dir = 8;
            }
        }
    }

    /**
     * plopMoves[0] is unused and drops are listed from index 1. An odd moveTop reads black
     * holdings 5..9, and an even one reads white holdings 0..4. With playLikeBlack 1, white gets
     * codes 1..5 and black gets 7..11; otherwise the colors are swapped to match flipboard, so
     * black holdings[5] gives 7 or 1.
     */
    void setFetchMovesPlops(int[] plopMoves, int playLikeBlack) {
        for (int i = 0; i < 33; i++) plopMoves[i] = 0;
        if (self.moveTop % 2 == 1) { //black move
            int j = 1;
            for (int i = 5; i < 10; i++) {
                if (!(self.holdings[i] > 0)) continue;
                if (playLikeBlack == 1) {
                    plopMoves[j] = i + 2;
                    j++;
                } else {
                    plopMoves[j] = i - 4;
                    j++;
                }
            }
        } else { //white move
            int j = 1;
            for (int i = 0; i < 5; i++) {
                if (!(self.holdings[i] > 0)) continue;
                if (playLikeBlack == 1) {
                    plopMoves[j] = i + 1;
                    j++;
                } else {
                    plopMoves[j] = i + 7;
                    j++;
                }
            }
        }
    }

    void fetchMoves() {

        // fischeryes must hold at least 1000 entries.
        for (int i = 0; i < 1000; i++) self.fischeryes[i] = 0;
        int genPlayer = 0;
        // While scrolling back through a game, the side to generate for comes from scrollMoveTop,
        // the position on screen, and not from the latest moveTop.
        if (self.moveTop > scrollMoveTop && self.pgnEntry > -1) {
            genPlayer = scrollMoveTop;
        } else {
            genPlayer = self.moveTop;
        }

        int[] flipboard = new int[65];
        int[] blackEP = new int[65];
        int[] whiteEP = new int[65];
        CastleStruct flipcastle = new CastleStruct();

        boolean playLikeBlack = false;
        if (playerColor.equals("Black")) {
            playLikeBlack = true;  //back to black as the pieces move they aren't flipped... just generate 'black' moves
        }
        int useCrazy = 0;
        int[] plopMoves = new int[33];
        if (self.ratingType.equals("Crazyhouse")) {
            useCrazy = 1;
            setFetchMovesPlops(plopMoves, playLikeBlack ? 1 : 0);

        }
        int useAtomic = 0;
        if (ratingType.equals("Atomic")) useAtomic = 1;

        int x = 0;

        while (x < 64) {
            x++; //Starts by 1..
            // Unless playing Black, piece codes 1..6 and 7..12 are swapped and empty stays 0.
            // flipboard[x] holds board[x-1].
            if (!playLikeBlack) { //flipboard objects are stored on the board as ints to make figuring things out a bit easier.
                if (self.board[x - 1] == 0) {
                    flipboard[x] = 0;
                } else if (self.board[x - 1] == 1) {
                    flipboard[x] = 7;
                } else if (self.board[x - 1] == 2) {
                    flipboard[x] = 8;
                } else if (self.board[x - 1] == 3) {
                    flipboard[x] = 9;
                } else if (self.board[x - 1] == 4) {
                    flipboard[x] = 10;
                } else if (self.board[x - 1] == 5) {
                    flipboard[x] = 11;
                } else if (self.board[x - 1] == 6) {
                    flipboard[x] = 12;
                } else if (self.board[x - 1] == 7) {
                    flipboard[x] = 1;
                } else if (self.board[x - 1] == 8) {
                    flipboard[x] = 2;
                } else if (self.board[x - 1] == 9) {
                    flipboard[x] = 3;
                } else if (self.board[x - 1] == 10) {
                    flipboard[x] = 4;
                } else if (self.board[x - 1] == 11) {
                    flipboard[x] = 5;
                } else if (self.board[x - 1] == 12) {
                    flipboard[x] = 6;
                }
            } else {
                flipboard[x] = self.board[x - 1];
            }
        }
        // Castle values are passed with 1 added, and their colors are swapped to match flipboard
        // when not playing Black.
        if (!playLikeBlack) {
            flipcastle.k1b = castleRights.k1w + 1;
            flipcastle.r1b = castleRights.r1w + 1;
            flipcastle.r2b = castleRights.r2w + 1;
            flipcastle.k1w = castleRights.k1b + 1;
            flipcastle.r1w = castleRights.r1b + 1;
            flipcastle.r2w = castleRights.r2b + 1;
        } else {
            flipcastle.k1w = castleRights.k1w + 1;
            flipcastle.r1w = castleRights.r1w + 1;
            flipcastle.r2w = castleRights.r2w + 1;
            flipcastle.k1b = castleRights.k1b + 1;
            flipcastle.r1b = castleRights.r1b + 1;
            flipcastle.r2b = castleRights.r2b + 1;
        }
        if (!playLikeBlack) {
            for (int y = 0; y < 64; y++) {
                whiteEP[y + 1] = whiteenpassant[y];
                blackEP[y + 1] = blackenpassant[y];

            }
        } else { //swap the en passant data and recolor the pawns
            // When playing Black, the en passant arrays trade colors and their pawn codes are
            // recolored 7 to 1 and 1 to 7.
            for (int y = 0; y < 64; y++) {
                blackEP[y + 1] = whiteenpassant[y];
                if (blackEP[y + 1] == 7) blackEP[y + 1] = 1;
                whiteEP[y + 1] = blackenpassant[y];
                if (whiteEP[y + 1] == 1) whiteEP[y + 1] = 7;
            }
        }
        // While scrolling, parity alone picks the generator, with even going to the black one. In
        // play, the choice also depends on playerColor.
        if (self.pgnEntry > -1) {  //if scrolling around the board other than when in regular play...
            if (genPlayer % 2 == 0) {
                pulsargenmovesblack(self.genMovesTo, self.genMovesFrom, plopMoves, useCrazy, flipboard, flipcastle, blackEP, possrook, possbish, useAtomic, fischeryes, self);
            } else {
                pulsargenmoveswhite(self.genMovesTo, self.genMovesFrom, plopMoves, useCrazy, flipboard, flipcastle, whiteEP, possrook, possbish, useAtomic, fischeryes, self);
            }
        } else {
            if ((genPlayer % 2 == 1 && self.playerColor.equals("Black")) ||
                    (genPlayer % 2 == 0 && self.playerColor.equals("White")))
            {
                pulsargenmovesblack(self.genMovesTo, self.genMovesFrom, plopMoves, useCrazy, flipboard, flipcastle, blackEP, possrook, possbish, useAtomic, fischeryes, self);
            } else {
                pulsargenmoveswhite(self.genMovesTo, self.genMovesFrom, plopMoves, useCrazy, flipboard, flipcastle, whiteEP, possrook, possbish, useAtomic, fischeryes, self);
            }
        }
        //back to 0-based squares
        for (int i = 1; i <= self.genMovesTop; i++) {
            self.genMovesTo[i]--;
            if (self.genMovesFrom[i] >= 0) self.genMovesFrom[i]--; //negatives are drops
        }
        if (useCrazy == 1 && !playLikeBlack) {
            for (int i = 1; i <= self.genMovesTop; i++) {
                if (genMovesFrom[i] < 0) {
                    if (genMovesFrom[i] < -6) {
                        // When the board was color-swapped (playerColor not "Black"), this shifts
                        // drop codes back to the real color. For example, -8 becomes -2 and -3
                        // becomes -9.
                        genMovesFrom[i] = genMovesFrom[i] + 6;
                    } else {
                        genMovesFrom[i] = genMovesFrom[i] - 6;
                    }
                }
            }
        }

        int kingsqr = -1;
        for (x = 0; x < 64; x++) { //find the kings location.
            // An odd genPlayer looks for piece 12 and an even one for piece 6. The search runs on
            // the real, unflipped, 0-based board.
            if (genPlayer % 2 == 1 && board[x] == 12) {
                kingsqr = x;
                break;
            } else if (genPlayer % 2 == 0 && board[x] == 6) {
                kingsqr = x;
                break;
            }
        }
        // Giveaway and Atomic skip the test for leaving one's own king in check.
        if (!self.ratingType.equals("Giveaway") && !self.ratingType.equals("Atomic")) {

            for (int i = 1; i <= self.genMovesTop; i++) {
                int[] tempboard = new int[64];
                for (int y = 0; y < 64; y++) tempboard[y] = board[y];
                if (self.genMovesTo[i] > 63 || self.genMovesFrom[i] > 63) {
                    continue;
                }
                if (self.genMovesTo[i] < 0) {
                    continue;
                }

                makeAPhysicalMove(tempboard, self.genMovesFrom[i], self.genMovesTo[i], 0);
                if (self.genMovesTo[i] < 0) {
                    continue;
                }
                // Moves flagged -1 or -2 in fischeryes bypass the check test completely.
                if (self.fischeryes[i] != -1 && self.fischeryes[i] != -2) {
                    // For a king move, the test is on the destination square. The +1 converts it
                    // to the 1-based square that incheck expects.
                    if (self.genMovesFrom[i] >= 0 && (board[self.genMovesFrom[i]] == 6 || board[self.genMovesFrom[i]] == 12) && self.genMovesFrom[i] >= 0) { //king moved, check new square, otherwise check standard king square...

                        if (incheck(self.genMovesTo[i] + 1, tempboard, playerColor) == 1) {
                            // Illegal moves are blanked to -1/-1 rather than removed. genMovesTop
                            // stays the same, so every later pass and every reader must skip
                            // entries whose To is -1.
                            self.genMovesFrom[i] = -1; //king left himself in check
                            self.genMovesTo[i] = -1;
                        }
                    } else {
                        // If no king of that side was found, kingsqr is -1 and incheck gets 0.
                        // That returns 0, so no move is rejected.
                        if (incheck(kingsqr + 1, tempboard, playerColor) == 1) {
                            self.genMovesFrom[i] = -1;
                            self.genMovesTo[i] = -1;
                        }
                    }
                }
            }
        }
        if (self.ratingType.equals("Loser's") || self.ratingType.equals("Giveaway")) { //have to capture if possible.
            boolean canCapture = false;
            for (int i = 1; i <= self.genMovesTop; i++) {
                if (self.genMovesTo[i] != -1) {
                    if (board[self.genMovesTo[i]] > 0) canCapture = true;
                }
                //check pawn diagonals
                if (self.genMovesTo[i] != -1) {
                    if (board[self.genMovesFrom[i]] == 1 || board[self.genMovesFrom[i]] == 7) {
                        // A pawn move whose squares differ by other than a multiple of 8 went
                        // diagonally. It counts as a capture even onto an empty square.
                        if ((self.genMovesFrom[i] - self.genMovesTo[i]) % 8 != 0) {
                            canCapture = true;
                        }
                    }
                }
            }
            // Non-captures are blanked only when some capture exists. Pawn diagonals onto empty
            // squares survive, while straight pawn pushes and all other moves to empty squares are
            // removed.
            if (canCapture)
                for (int i = 1; i <= self.genMovesTop; i++) { //eliminate any squares with no piece on it.
                    if (self.genMovesTo[i] != -1) {
                        if (board[self.genMovesTo[i]] == 0) {
                            if (board[self.genMovesFrom[i]] == 1 || board[self.genMovesFrom[i]] == 7) {
                                if ((self.genMovesFrom[i] - self.genMovesTo[i]) % 8 == 0) {
                                    self.genMovesFrom[i] = -1;
                                    self.genMovesTo[i] = -1;
                                }
                            } else {
                                self.genMovesFrom[i] = -1;
                                self.genMovesTo[i] = -1;
                            }
                        }
                    }
                }
        }
        //turn negative drop codes into squares past crazySquareOffset
        for (int i = 1; i <= self.genMovesTop; i++) {
            if (genMovesFrom[i] < 0) {
                if (genMovesFrom[i] < -6) {
                    // Drop codes become indices past crazySquareOffset, skipping the king's code.
                    // With an offset of 64, codes -1..-5 give 65..69 and -7..-11 give 70..74.
                    // Entries blanked above also have a From of -1 and are remapped the same way
                    // here, so only a To of -1 still marks them.
                    genMovesFrom[i] = self.crazySquareOffset - genMovesFrom[i] - 1;
                } else {
                    genMovesFrom[i] = self.crazySquareOffset - genMovesFrom[i];
                }
            }
        }

    }

    class CastleStruct {
        int k1b;
        int k1w;
        int r1b;
        int r1w;
        int r2b;
        int r2w;

    }


}
