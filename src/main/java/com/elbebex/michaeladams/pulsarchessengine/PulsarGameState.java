package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Random;

public class PulsarGameState {

    class bookLine {
        int[] from = new int[3000];
        int[] to = new int[3000];
    }

    // starting squares of kings and rooks, used for castling rights
    class CastleStruct {
        int k1b;
        int k1w;
        int r1b;
        int r1w;
        int r2b;
        int r2w;
    }

    int whiteTime, blackTime;
    PulsarGameState self;
    int[] board, displayBoard;
    int[] fenBoard;
    String moveNumber;
    PulsarPgnFileClass myFile;

    String thinkingScore = "";
    String thinkingLine = "";

    bookLine line;

    int[] holdings;
    float runningClockMs;
    String clockRunning;

    String whiteClockSeconds;
    String blackClockSeconds;
    String observingGameNumber;
    String resultCode;
    int[] blackplops, whiteplops;
    int[] blackpawns, whitepawns;
    int[] blackenpassant, whiteenpassant;
    int[] genMovesFrom, genMovesTo;
    int genMovesTop;
    int[] fischeryes;
    static int[][] possrook;
    static int[][] possbish;

    double[] times;
    int[][] positions, drawboards;
    int moveTop;
    static int scrollMoveTop;

    int maxDepth,oldMaxDepth, maxDifficulties;
    int timeControl;
    int timeControlMoves;
    boolean showThinking = true;
    boolean showBookMoves = true;
    boolean useFenBoard = false;

    String whiteName, blackName, lastMove, whiteClock, blackClock, sideToMove;
    String gameNumber, initialTime, increment;
    String flipType;
    String relationToGame;
    String whiteTitle, blackTitle, whiteELO, blackELO, rated, ratingType;
    boolean iamexamining;
    int lastFrom, lastTo;
    boolean blackClockRunning, whiteClockRunning;
    double currentClockStartMs;
    int whiteChecks, blackChecks;
    boolean timedGame;

    ArrayList<String> moveList = new ArrayList<>();
    ArrayList<String> reverseMoveList = new ArrayList<>();
    ArrayList<String> pgnMoveList = new ArrayList<>();
    ArrayList<String> pgnReverseMoveList = new ArrayList<>();

    CastleStruct castleRights;

    int fiftyMoveCounter;
    int crazySquareOffset;

    static String lastEngineCommand = "";

    BookMove atomicBookBlack = new BookMove();
    BookMove atomicBookWhite = new BookMove();
    BookMove loserblack = new BookMove();
    BookMove losersWhite = new BookMove();
    BookMove crazyBlack = new BookMove();
    BookMove crazyWhite = new BookMove();
    BookMove suicideBlack = new BookMove();
    BookMove suicideWhite = new BookMove();
    BookMove threeBlack = new BookMove();
    BookMove threeWhite = new BookMove();
    BookMove chessBook = new BookMove();

    int round = 0;
    String pgnListing = "";
    ArrayList<String> realPgnMoveList = new ArrayList<>();
    int pgnEntry = -1;

    int postop;
    String playerColor;
    String colorChoice;
    boolean firstGame;
    int userHashMultiple;
    boolean resetPulsarHash;

    boolean outOfBook;

    PulsarSharedSettings mySettings;

    PulsarGameState() {
        self = this;
        line = new bookLine();
        castleRights = new CastleStruct();
        board = new int[64];
        displayBoard = new int[64];
        fenBoard = new int[64];
        holdings = new int[10];
        blackplops = new int[32] ;
        whiteplops=new int[32];
        blackpawns = new int [17];
        whitepawns = new int [17];
        // possrook and possbish are static, so each new instance replaces the arrays shared by all
        // instances.
        possrook = new int[5][65];
        possbish = new int[5][65];
        blackenpassant = new int[64];
        whiteenpassant = new int[64];
        genMovesFrom = new int[1000];
        genMovesTo = new int[1000];
        fischeryes = new int[1000];
        // times, positions and drawboards are indexed by moveTop, so a game holds at most 2000
        // entries, moveTop 0 to 1999.
        times = new double[2000];
        positions = new int[2000][65];
        drawboards = new int[2000][75];

        whiteName = "Player";
        blackName = "Pulsar";
        lastMove = " ";
        whiteClock = " ";
        blackClock = " ";
        sideToMove = " ";
        gameNumber = " ";
        initialTime = "39-39";
        increment = " ";
        flipType = "1";
        relationToGame = "2";
        whiteTitle = "";
        blackTitle = "C";
        whiteELO = "";
        blackELO = "";
        rated = "";
        ratingType = "Chess";
        iamexamining = true;
        lastFrom = -1;
        lastTo = -1;
        blackClockRunning = false;
        whiteClockRunning = false;
        clockRunning = "0";
        runningClockMs = 0;
        currentClockStartMs = 0;

        whiteClockSeconds = "0";
        blackClockSeconds = "0";
        observingGameNumber = "";
        resultCode="*";

        moveTop = 0;
        scrollMoveTop = 0;
        maxDepth = 1;
        oldMaxDepth = -1;
        maxDifficulties = 8;
        crazySquareOffset = 100;
        timedGame = false;
        timeControl = 60;
        timeControlMoves = 40;
        fiftyMoveCounter = 0;
        postop=0;

        playerColor ="White";
        colorChoice = "Rotate Color";
        firstGame = true;
        userHashMultiple = 8;
        resetPulsarHash = true;

        //If the user just played a game against the computer and then launched the app again
        //The level should be here
        Activity appActivity = MainActivity.getAppActivity();
        MainActivity.getAppContext();
        // Reads the variant and level saved earlier. The defaults "none" and 0 mean nothing was
        // saved.
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences("com.elbebex.example.pulsarchessengine", Context.MODE_PRIVATE);
        String playerSetRatingType = sharedPreferences.getString("variant_type", "none");

        //Don't change the variant unless the user just launched that variant
        if(!playerSetRatingType.equals("none"))
            ratingType = playerSetRatingType;

        // level is stored one above maxDepth, so the default 0 means nothing was saved and keeps
        // maxDepth 1. A stored 4 gives maxDepth 3.
        long level = sharedPreferences.getLong("level_type", 0);
        if(level > 0)
            maxDepth = (int)(level - 1);

        //Levels above maxDifficulties are timed games; set up the clock for them.
        if (maxDepth > maxDifficulties) {
            self.timedGame = true;
            if (maxDepth == maxDifficulties + 1)
                timeControl = 180;
            else if (maxDepth == maxDifficulties + 2)
                timeControl = 300;
            else if (maxDepth == maxDifficulties + 3)
                timeControl = 600;
            else if (maxDepth == maxDifficulties + 4)
                timeControl = 900;
            else if (maxDepth == maxDifficulties + 5)
                timeControl = 1500;
            else if (maxDepth == maxDifficulties + 6)
                timeControl = 2400;
            else if (maxDepth == maxDifficulties + 7)
                timeControl = 3600;
            else if (maxDepth == maxDifficulties + 8)
                timeControl = 7200;

            whiteClock = getClockFromSeconds("" + timeControl);
            blackClock = getClockFromSeconds("" + timeControl);
        }

        // Must run before initializeBoard, which copies fenBoard whenever useFenBoard is set.
        if(ratingType.equals("Chess960"))
            generateChess960FenBoard();

        initializeBoard();
        copyToDisplayBoard();
        // Records the starting position in drawboards[0]. It reads moveTop and castleRights, so it
        // has to follow initializeBoard.
        updateDrawBoard();

        initializeCrazyHoldings();

        generatepossible();
        self.outOfBook = false;

        fetchMoves();
        self.gameNumber = "";
        buildBooks();

    }//end primaryConstructor


    void generateChess960FenBoard()
    {
        useFenBoard = true;
        //initialize fen board to empty
        for(int el = 0; el<64;el++)
            self.fenBoard[el] = 0;

        //place pawns (7 black, 1 white)
        for(int el = 0; el<8;el++)
        {
            self.fenBoard[el + 8] = 7;
            self.fenBoard[el + 48] = 1;
        }

        Random generator = new Random();

        // bishops (9 black, 3 white) on opposite colored squares
        int fileToPlaceDarkSquareBishop = generator.nextInt(4);
        // The white copy at index+56 puts each white piece on the same file as its black
        // counterpart.
        self.fenBoard[0 + fileToPlaceDarkSquareBishop * 2] = 9;
        self.fenBoard[56 + fileToPlaceDarkSquareBishop * 2] = 3;

        int fileToPlaceLightSquareBishop = generator.nextInt(4);
        self.fenBoard[1 + fileToPlaceLightSquareBishop * 2] = 9;
        self.fenBoard[56 + 1 + fileToPlaceLightSquareBishop * 2] = 3;

        // queen (11 black, 5 white) on one of the remaining empty squares
        int fileToPlaceQueen = generator.nextInt(6);
        int emptySquaresTwo = -1;
        int emptySquaresThree = -1;
        for(int el = 0; el < 8; el++ ) {
            if (self.fenBoard[el] == 0)
                emptySquaresTwo++;
            // The counter starts at -1 and rises only on empty squares, so it first equals
            // fileToPlaceQueen on the (fileToPlaceQueen+1)th empty square. For example, with
            // bishops on 0 and 3, fileToPlaceQueen 2 puts the queen on square 4.
            if (emptySquaresTwo == fileToPlaceQueen) {
                self.fenBoard[el] = 11;
                self.fenBoard[el + 56] = 5;
                break;
            }
        }

        // knights (8 black, 2 white)
        int emptySquares = -1;
        int fileToPlaceFirstKnight = generator.nextInt(5);
        for(int el = 0; el < 8; el++ ) {
            if(self.fenBoard[el] == 0)
                emptySquares++;
            if(emptySquares == fileToPlaceFirstKnight) {
                self.fenBoard[el] = 8;
                self.fenBoard[el + 56] = 2;
                break;
            }
        }

        int fileToPlaceSecondKnight = generator.nextInt(4);
        for(int el = 0; el < 8; el++ ) {
            if(self.fenBoard[el] == 0)
                emptySquaresThree++;
            if(emptySquaresThree == fileToPlaceSecondKnight) {
                self.fenBoard[el] = 8;
                self.fenBoard[el + 56] = 2;
                break;
            }
        }

        // the three remaining squares get rook, king, rook
        int pieceCount = 3;
        for(int el = 0; el < 8; el++ ) {
            if(self.fenBoard[el] == 0) {
                // pieceCount runs 3, 2, 1 across the three empty squares from left to right, so
                // the king always lands between the two rooks, as Chess960 castling requires.
                if(pieceCount == 3 || pieceCount == 1) {
                    self.fenBoard[el] = 10;
                    self.fenBoard[el + 56] = 4;
                    pieceCount--;
                }
                else if(pieceCount == 2) {
                    self.fenBoard[el] = 12;
                    self.fenBoard[el + 56] = 6;
                    pieceCount--;
                }
            }
        }
    }

    void updateDrawBoard()
    {
        for(int el = 0; el < 64; el++)
            drawboards[self.moveTop][el] = board[el];
        // Slots 64-69 hold the castling squares that checkCastleRightsMatch compares when looking
        // for repetitions.
        drawboards[self.moveTop][64] = self.castleRights.k1w;
        drawboards[self.moveTop][65] = self.castleRights.k1b;
        drawboards[self.moveTop][66] = self.castleRights.r1w;
        drawboards[self.moveTop][67] = self.castleRights.r2w;
        drawboards[self.moveTop][68] = self.castleRights.r1b;
        drawboards[self.moveTop][69] = self.castleRights.r2b;
        // Slot 70 is 1 when moveTop parity says the player's colour is to move, taking white to
        // move at even moveTop. For example, playerColor "Black" at moveTop 1 stores 1.
        if(playerColor.equals("White") && moveTop % 2 == 0)
            drawboards[self.moveTop][70] = 1;
        else if(playerColor.equals("White") && moveTop % 2 == 1)
            drawboards[self.moveTop][70] = 0;
        else if(!playerColor.equals("White") && moveTop % 2 == 0)
            drawboards[self.moveTop][70] = 0;
        else if(!playerColor.equals("White") && moveTop % 2 == 1)
            drawboards[self.moveTop][70] = 1;
    }

    boolean checkForInsufficientDraw()
    {
        int pieceCountWhite = 0;
        int pieceCountBlack = 0;
        int piecesFoundWhite = 0;
        int piecesFoundBlack = 0;
        for (int el = 0; el < 64; el++) {
            int piece = self.board[el];
            // Counts non-king pieces: codes 1-5 are white, 7-11 black, and kings 6 and 12 are
            // never counted. piecesFound keeps the code of the last piece seen, so it only
            // identifies the piece when the count is 1.
            if (piece > 0 && piece < 6) {
                pieceCountWhite++;
                piecesFoundWhite = piece;
            }
            if (piece > 6 && piece < 12) {
                pieceCountBlack++;
                piecesFoundBlack = piece;
            }
        }
        if(self.ratingType.equals("Giveaway"))
        {
            if (pieceCountWhite == 1 && pieceCountBlack == 1 && piecesFoundWhite == 3 && piecesFoundBlack == 9) {
                boolean found = false;
                int color = -1;
                for (int el = 0; el < 64; el++) {
                    int piece = self.board[el];
                    if (piece == 6 || piece == 12)
                        return false;
                    if (piece == 3 || piece == 9){
                        if(color == -1)
                            color = el % 2;
                        else if(el%2 == color)
                            found = true;
                    }
                }
                if(found == true)
                    return true;
            }
        }
        else if (pieceCountWhite < 2 && pieceCountBlack < 2 && (piecesFoundWhite == 2 || piecesFoundWhite == 3 || piecesFoundWhite == 0)
                && (piecesFoundBlack == 8 || piecesFoundBlack == 9 || piecesFoundBlack == 0))
            return true;

        return false;
    }

    boolean checkForRepDrawResult()
    {
        int startSearchingFrom = self.moveTop - 2;
        int matchCount = 0;
        // Counts earlier entries whose 64 squares and castling fields equal the current position,
        // starting two half moves back. Two matches plus the current position make a threefold
        // repetition.
        for (int el = startSearchingFrom; el > 0; el--) {
            boolean match = true;
            for (int el2 = 0; el2 < 64; el2++) {
                if (drawboards[el][el2] != drawboards[self.moveTop][el2]) {
                    match = false;
                    break;
                }
            }
            if (match == true && checkCastleRightsMatch(el))
                matchCount++;
        }//end for

        if (matchCount >= 2)
            return true;
        return false;
    }//method


    /**
     * Compares the stored castling fields of entry el with the current castleRights, not with
     * drawboards[moveTop].
     */
    boolean checkCastleRightsMatch(int el)
    {
        boolean found = true;
        if (!(drawboards[el][64] == self.castleRights.k1w))
            found = false;
        if (!(drawboards[el][65] == self.castleRights.k1b))
            found = false;
        if (!(drawboards[el][66] == self.castleRights.r1w))
            found = false;
        if (!(drawboards[el][67] == self.castleRights.r2w))
            found = false;
        if (!(drawboards[el][68] == self.castleRights.r1b))
            found = false;
        if (!(drawboards[el][69] == self.castleRights.r2b))
            found = false;
        return found;
    }

    void copyToDisplayBoard()
    {
        for(int i = 0; i < 64; i++)
            displayBoard[i] = board[i];
        // When pgnEntry is -1, initializeBoard has already flipped board itself for a Black
        // player, so only while viewing a PGN entry is the display copy flipped here.
        if(flipType.equals("0") && pgnEntry != -1)
            flipSent(displayBoard);
    }


    void initializeBoard() {
        int i;
        self.moveTop = 0;
        self.whiteChecks = 0;
        self.blackChecks = 0;
        self.whiteELO = "";
        self.blackELO = "";


        setRating();


        // piece codes: 1-6 white P N B R Q K, 7-12 black P N B R Q K, 0 empty
        for (i = 0; i < 64; i++) {

            if(useFenBoard)
                self.board[i] = self.fenBoard[i];
            else if(i == 0)
                self.board[i] = 10;
            else if(i == 1)
                self.board[i] = 8;
            else if(i == 2)
                self.board[i] = 9;
            else if(i == 3)
                self.board[i] = 11;
            else if(i == 4)
                self.board[i] = 12;
            else if(i == 5)
                self.board[i] = 9;
            else if(i == 6)
                self.board[i] = 8;
            else if(i == 7)
                self.board[i] = 10;

            else if(i == 56)
                self.board[i] = 4;
            else if(i == 57)
                self.board[i] = 2;
            else if(i == 58)
                self.board[i] = 3;
            else if(i == 59)
                self.board[i] = 5;
            else if(i == 60)
                self.board[i] = 6;
            else if(i == 61)
                self.board[i] = 3;
            else if(i == 62)
                self.board[i] = 2;
            else if(i == 63)
                self.board[i] = 4;

            else if(i > 7 && i < 16)
                self.board[i] = 7;
            else if(i > 47 && i < 56)
                self.board[i] = 1;
            else
                self.board[i] = 0;

        } //end for

        // Outside PGN viewing, a Black player gets the board array itself flipped and flipType
        // "0". While a PGN entry is loaded, the board and flipType are left as they are.
        if(playerColor.equals("Black") && pgnEntry == -1) {
            flipBoard();
            self.flipType = "0";
        }
        else if(pgnEntry == -1)
            self.flipType = "1";



        for (i = 0; i < 32; i++)
            blackplops[i] = whiteplops[i] = 0;

        // Pawn lists use slots 1 to 16. Slot 0 and every slot without a pawn stay -1.
        for (i = 0; i < 17; i++) {
            whitepawns[i] = -1;
            blackpawns[i] = -1;
        }

        int placeWhite = 1;
        int placeBlack = 1;

        for (i = 0; i < 64; i++) {
            int piece = self.board[i];
            if (piece == 1) {
                whitepawns[placeWhite] = i;
                placeWhite++;
            }
            if (piece == 7) {
                blackpawns[placeBlack] = i;
                placeBlack++;
            }
        }


        for (i = 0; i < 10; i++) {
            holdings[i] = 0;
        }

        // Castling squares are scanned after the flip, so they index the board as stored. The
        // first rook of a colour in index order becomes r1 and the next becomes r2. The king
        // fields take the last king found.
        int gotCastleRookWhiteQ = 0;
        int gotCastleRookBlackQ = 0;
        for (i = 0; i < 64; i++) {
            if (self.board[i] == 6)
                self.castleRights.k1w = i;
            if (self.board[i] == 12)
                self.castleRights.k1b = i;

            int pieceW = self.board[i];
            if (pieceW == 4 && gotCastleRookWhiteQ == 0) {
                self.castleRights.r1w = i;
                gotCastleRookWhiteQ = 1;
            } else if (pieceW == 4)
                self.castleRights.r2w = i;

            int pieceB = self.board[i];
            if (pieceB == 10 && gotCastleRookBlackQ == 0) {
                self.castleRights.r1b = i;
                gotCastleRookBlackQ = 1;
            } else if (pieceB == 10)
                self.castleRights.r2b = i;
        }
        self.fiftyMoveCounter = 0;

    }


    void setRating()
    {

        // In untimed games the clock strings show the engine's rating instead of a time, and timed
        // games keep the clocks set by the constructor. A maxDepth outside 1-8 writes an empty
        // rating, and a rating type not listed writes nothing.
        if(!self.timedGame) {
            if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's") || self.ratingType.equals("Chess960")) {
                if (self.maxDepth == 1)
                    writeRating("1200");
                else if (self.maxDepth == 2)
                    writeRating("1300");
                else if (self.maxDepth == 3)
                    writeRating("1400");
                else if (self.maxDepth == 4)
                    writeRating("1500");
                else if (self.maxDepth == 5)
                    writeRating("1700");
                else if (self.maxDepth == 6)
                    writeRating("1850");
                else if (self.maxDepth == 7)
                    writeRating("2000");
                else if (self.maxDepth == 8)
                    writeRating("2100");
                else
                    writeRating("");
            } else if (ratingType.equals("Atomic") || self.ratingType.equals("Three Checks") || self.ratingType.equals("Giveaway")) {
                if (self.maxDepth == 1)
                    writeRating("1200");
                else if (self.maxDepth == 2)
                    writeRating("1400");
                else if (self.maxDepth == 3)
                    writeRating("1550");
                else if (self.maxDepth == 4)
                    writeRating("1700");
                else if (self.maxDepth == 5)
                    writeRating("1900");
                else if (self.maxDepth == 6)
                    writeRating("2000");
                else if (self.maxDepth == 7)
                    writeRating("2100");
                else if (self.maxDepth == 8)
                    writeRating("2200");
                else
                    writeRating("");
            } else if (self.ratingType.equals("Crazyhouse")) {
                if (self.maxDepth == 1)
                    writeRating("1250");
                else if (self.maxDepth == 2)
                    writeRating("1500");
                else if (self.maxDepth == 3)
                    writeRating("1700");
                else if (self.maxDepth == 4)
                    writeRating("1800");
                else if (self.maxDepth == 5)
                    writeRating("1900");
                else if (self.maxDepth == 6)
                    writeRating("1950");
                else if (self.maxDepth == 7)
                    writeRating("2000");
                else if (self.maxDepth == 8)
                    writeRating("2050");
                else
                    writeRating("");
            }
        }
    }

    void writeRating(String rating)
    {
        // The human's side always gets an empty string. The other side gets the rating only when
        // its name starts with "Pulsar".
        if(self.playerColor.equals("White")) {
            self.whiteClock = "";
            if(!self.blackName.startsWith("Pulsar"))
                self.blackClock = "";
            else
                self.blackClock = rating;
        }
        else {
            if(!self.whiteName.startsWith("Pulsar"))
                self.whiteClock = "";
            else
                self.whiteClock = rating;
            self.blackClock = "";
        }
    }


    /**
     * scrollMoveTop is static, so adding a move moves the scroll position of every instance to the
     * newest move.
     */
    void addMoveToMoveList(String gmove) {

        moveList.add(gmove);
        moveTop++;
        scrollMoveTop=moveTop;
    }

    void addMoveToReverseMoveList(String gmove) {
        reverseMoveList.add(gmove);
    }

}//end class
