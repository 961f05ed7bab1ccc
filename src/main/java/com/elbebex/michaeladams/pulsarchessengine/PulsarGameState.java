/*
 * Keeps one game's state for the app. That state is a 64-square board coded 0 to 12, the plies as
 * move text, castling, en passant and crazyhouse bookkeeping, clock and label strings, and
 * opening-book trees read from raw resources. The constructor reads the saved variant and level,
 * sets the clocks, lays out the start board, builds the ray tables, generates moves and loads the
 * books. reloadMovesFromMoveList rebuilds the board by replaying moveList through makeMove up to
 * scrollMoveTop. fetchMoves recodes the board into a 1-based copy, runs one of two generators,
 * then filters the result for king safety and forced captures. generatepossible must fill the
 * static ray tables before any attack test runs.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/**
 * Game state for the engine: the board, the moves played, and one opening book per variant and
 * side, each kept as a tree of BookMove nodes.
 *
 * Board and per-variant bookkeeping for one game. Squares run 0 to 63 with a8 at 0; pieces are 1
 * to 6 for white pawn, knight, bishop, rook, queen and king, 7 to 12 for black, and 0 for empty.
 *
 * Holds the side and rating type read by move generation, and genMovesTop, through which the
 * generators hand back the move count.
 */
public class PulsarGameState {

    /**
     * Per-ply record of move squares. addToLine writes slot moveTop + 1 with 1-based squares and,
     * when the player is White, with their mirror 65 minus the square. The 3000 slots bound how
     * far that index can go.
     */
    class bookLine {
        int[] from = new int[3000];
        int[] to = new int[3000];
    }

    // starting squares of kings and rooks, used for castling rights
    /**
     * Fields hold the board indices of each side's king and rooks; -1 means that castling right is
     * lost.
     * A castling right is set to -1 once lost.
     *
     * Start squares (1..64) of each side's king and rooks. From how they are read, r1 is the
     * queen-side rook and r2 the king-side rook.
     *
     * The generators read k1b as the black king's start square, r1b as its queen-side rook and r2b
     * as its king-side rook.
     */
    class CastleStruct {
        /**
         * In castleRights these are 0-based indices set by initializeBoard's scan, with -1 for a
         * lost right. fetchMoves copies them into a separate struct with 1 added, so the
         * generators see squares 1 to 64 and see a lost right as 0, which matches no square they
         * visit.
         */
        int k1b;
        int k1w;
        int r1b;
        int r1w;
        int r2b;
        int r2w;
    }

    int whiteTime, blackTime;
    /**
     * Alias of this, through which most methods read and write fields; the constructor assigns it
     * again, so it names the instance being built.
     */
    PulsarGameState self = this;
    /**
     * board is the live position, rotated end to end by initializeBoard when the player is Black
     * and no PGN is loaded. displayBoard is the copy that copyToDisplayBoard makes for drawing.
     */
    int[] board, displayBoard;
    /**
     * Starting layout that initializeBoard copies when useFenBoard is true.
     * generateChess960FenBoard and setFenBoard fill it, and getFRFen writes it back out as FEN
     * placement text.
     */
    int fenBoard[] = new int[64];
    String moveNumber;
    PulsarPgnFileClass myFile;

    /**
     * Text shown beside the board; setThinkinToPossibleBookMoves fills both fields with book
     * suggestions and a Book label, or clears them.
     */
    String thinkingScore = "";
    String thinkingLine = "";

    bookLine line = new bookLine();

    /**
     * Crazyhouse hands: slots 0 to 4 count white P, N, B, R, Q and slots 5 to 9 count black P, N,
     * B, R, Q, the layout that parseCrazyHoldings fills and getHoldingNumber indexes.
     */
    int[] holdings = new int[10];
    float runningClockMs;
    String clockRunning;

    String whiteClockSeconds;
    String blackClockSeconds;
    String observingGameNumber;
    String resultCode;
    /**
     * Captured piece codes waiting to be dropped, in slots 1 to 31 with 0 meaning free; slot 0 is
     * not used. updatePlops adds each capture to the first free slot and frees one matching slot
     * on each drop.
     */
    int[] blackplops = new int[32];
    int[] whiteplops = new int[32];
    /**
     * Current squares of each side's pawns in slots 1 to 16, with -1 marking a free slot.
     * updatePlops moves an entry along with whatever piece leaves its square, so after a promotion
     * the listed square holds the promoted piece.
     */
    int[] blackpawns = new int[17];
    int[] whitepawns = new int[17];

    /**
     * Indexed by 0-based square. A square skipped by a white pawn's double step holds 7 in
     * whiteenpassant, and one skipped by a black pawn holds 1 in blackenpassant. makeMove wipes
     * one of the two arrays on each ply, so a mark lives through a single reply.
     */
    int[] blackenpassant;
    int[] whiteenpassant;
    /**
     * fetchMoves output in slots 1 to genMovesTop: 0-based squares, drops as from values above
     * crazySquareOffset, and -1 in both arrays for a move struck by the legality or forced-capture
     * filters. Slot 0 is unused.
     */
    int[] genMovesFrom, genMovesTo;
    /**
     * Move count the generators store; fetchMoves and verifyBookMoveIsLegal loop from 1 up to and
     * including it.
     */
    int genMovesTop;
    /**
     * Tags parallel to genMovesFrom and genMovesTo: -1 and -2 mark Chess960 castles. fetchMoves
     * leaves tagged moves out of its incheck filter because the Chess960 helpers test each square
     * themselves, and it zeroes the first 1000 slots before generating.
     */
    int[] fischeryes;
    /**
     * Ray tables built by generatepossible and shared by every instance because they are static.
     * For row d, column 0 holds the step of direction d, and columns 1 to 64 hold how many steps
     * that ray stays on the board from that 1-based square.
     */
    static int[][] possbish;
    static int[][] possrook;

    double[] times;
    /**
     * drawboards[ply] is the snapshot updateDrawBoard takes: slots 0 to 63 hold the board, 64 to
     * 69 the six castling fields and 70 a side flag. The 2000 rows bound the number of plies.
     */
    int[][] positions, drawboards;
    /**
     * Plies played so far. It indexes drawboards and line, and its parity tells makeMove,
     * getSquareFromMove and setFetchMovesPlops whose ply it is: even for White, odd for Black.
     */
    int moveTop;
    /**
     * Ply currently shown on screen. It is static, so getEngineTop can read it without an
     * instance, and it is also shared by every instance.
     */
    static int scrollMoveTop;

    /**
     * maxDepth is the chosen level. Values 1 to maxDifficulties (8) are untimed and pick a rating
     * label in setRating; higher values are timed levels whose clock the constructor sets.
     */
    int maxDepth,oldMaxDepth, maxDifficulties;
    int timeControl;
    int timeControlMoves;
    boolean showThinking = true;
    boolean showBookMoves = true;
    /**
     * Set by generateChess960FenBoard and setFenBoard; once it is true, every later
     * initializeBoard copies fenBoard instead of writing the standard layout.
     */
    boolean useFenBoard = false;

    /**
     * whiteClock and blackClock double as label text: in untimed games writeRating puts the
     * engine's rating into the engine side's clock field.
     */
    String whiteName, blackName, lastMove, whiteClock, blackClock, sideToMove;
    String gameNumber, materialCount, increment;
    String flipType;
    String relationToGame;
    /**
     * In Three Checks, makeMove reuses whiteELO and blackELO to show each side's check count.
     */
    String whiteTitle, blackTitle, whiteELO, blackELO, rated;
    String ratingType;
    boolean iamexamining;
    int lastFrom, lastTo;
    boolean blackClockRunning, whiteClockRunning;
    double currentClockStartMs;
    int whiteChecks, blackChecks;
    boolean timedGame;

    /**
     * moveList holds the plies as board-coordinate text such as e2e4, o-o, N@f3 or e7e8Q.
     * reverseMoveList holds the form used for display, PGN output and book lookup when the player
     * is not White. The pgn lists keep a loaded game so swapInPgnMoves can restore it.
     */
    ArrayList<String> moveList = new ArrayList<>();
    ArrayList<String> reverseMoveList = new ArrayList<>();
    ArrayList<String> pgnMoveList = new ArrayList<>();
    ArrayList<String> pgnReverseMoveList = new ArrayList<>();

    CastleStruct castleRights = new CastleStruct();

    /**
     * Plies since the last capture, pawn move or pawn drop, as makeMove counts them;
     * initializeBoard resets it to 0.
     */
    int fiftyMoveCounter;
    /**
     * Drops leave fetchMoves as from values above this offset: 101 to 105 for white P, N, B, R, Q
     * and 106 to 110 for black. getMoveFromSquare turns these back into text such as N@.
     */
    int crazySquareOffset;

    /**
     * Last command text that updateEngine queued; it is static, so all instances share it.
     */
    static String lastEngineCommand = "";

    /**
     * Roots of the opening-book trees that buildBook fills. In each tree, right links alternative
     * moves at the same ply and up leads to the replies to a move; the root itself heads the chain
     * of first moves.
     */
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
    /**
     * Holds -1 while no PGN game is loaded; copyToDisplayBoard, initializeBoard, fetchMoves,
     * saveToPgn and setBook all branch on it.
     */
    int pgnEntry = -1;

    int postop;
    String playerColor;
    String colorChoice;
    boolean firstGame;
    int userHashMultiple;
    boolean resetPulsarHash;

    boolean outOfBook;

    PulsarSharedSettings mySettings;

    /**
     * Builds a fresh game: it allocates the arrays, sets label defaults, applies the saved variant
     * and level, lays out the start position and loads every opening book. It reads
     * SharedPreferences through MainActivity's activity, so that activity must already exist.
     */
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
        // These two tables are static, so each new instance replaces the arrays every other
        // instance reads, and generatepossible below refills them.
        possrook = new int[5][65];
        possbish = new int[5][65];
        blackenpassant = new int[64];
        whiteenpassant = new int[64];
        genMovesFrom = new int[1000];
        genMovesTo = new int[1000];
        fischeryes = new int[1000];
        times = new double[2000];
        // positions and drawboards allow 2000 plies, one row per ply.
        positions = new int[2000][65];
        drawboards = new int[2000][75];

        // Default labels for a game in which the player is White; materialCount 39-39 is what
        // setMaterialCount gives for the full start position.
        whiteName = "Player";
        blackName = "Pulsar";
        lastMove = " ";
        whiteClock = " ";
        blackClock = " ";
        sideToMove = " ";
        gameNumber = " ";
        materialCount = "39-39";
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
        // An offset of 100 puts the drop codes at 101 to 110, above every board index.
        crazySquareOffset = 100;
        timedGame = false;
        timeControl = 60;
        timeControlMoves = 40;
        fiftyMoveCounter = 0;
        postop=0;

        // playerColor decides board orientation, the piece-code swap in fetchMoves, and which move
        // list and book are used.
        playerColor ="White";
        colorChoice = "Rotate Color";
        firstGame = true;
        userHashMultiple = 8;
        resetPulsarHash = true;

        //If the user just played a game against the computer and then launched the app again
        //The level should be here
        Activity appActivity = MainActivity.getAppActivity();
        // Saved choices from the last session. A stored variant replaces the default Chess only
        // when one was actually saved.
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences("com.example.pulsarchessengine", Context.MODE_PRIVATE);
        String playerSetRatingType = sharedPreferences.getString("variant_type", "none");

        //Don't change the variant unless the user just launched that variant
        if(!playerSetRatingType.equals("none"))
            ratingType = playerSetRatingType;

        // A stored level L gives maxDepth L - 1, so 5 gives 4. A stored 0 means nothing was saved,
        // and maxDepth stays 1.
        long level = sharedPreferences.getLong("level_type", 0);
        if(level > 0)
            maxDepth = (int)(level - 1);

        //Levels above maxDifficulties are timed games; set up the clock for them.
        if (maxDepth > maxDifficulties) {
            // Timed levels map to seconds for the whole game: maxDepth 9 gives 180 and 16 gives
            // 7200, and levels above 16 keep the default 60. For example, a stored level of 11
            // gives maxDepth 10 and a 300 second clock.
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

            // getClockFromSeconds renders the seconds as minutes and seconds, so 180 shows as 3:00
            // on both clocks.
            whiteClock = getClockFromSeconds("" + timeControl);
            blackClock = getClockFromSeconds("" + timeControl);
        }

        // The Chess960 layout must exist before initializeBoard runs, because initializeBoard
        // copies fenBoard when useFenBoard is set.
        if(ratingType.equals("Chess960"))
            generateChess960FenBoard();

        // initializeBoard resets moveTop to 0, so updateDrawBoard then stores the start position
        // in drawboards row 0, the last row checkForRepDrawResult searches.
        initializeBoard();
        copyToDisplayBoard();
        updateDrawBoard();

        initializeCrazyHoldings();

        // The ray tables must be filled before fetchMoves, whose incheck and castleincheck calls
        // read them.
        generatepossible();
        self.outOfBook = false;

        // Generates the start position's moves so genMovesFrom and genMovesTo are ready at once;
        // buildBooks then reads every book resource.
        fetchMoves();
        self.gameNumber = "";
        buildBooks();

    }//end primaryConstructor


    /**
     * Lays out a random Chess960 start in fenBoard and sets useFenBoard. Indices 0 to 7 get
     * black's pieces and 56 to 63 white's pieces on the same files, so the two sides mirror each
     * other. Each piece after the bishops goes on the n-th still-empty file, with n drawn from the
     * number of files left.
     */
    void generateChess960FenBoard()
    {
        useFenBoard = true;
        //initialize fen board to empty
        for(int el = 0; el<64;el++)
            self.fenBoard[el] = 0;

        //place pawns (7 black, 1 white)
        for(int el = 0; el<8;el++)
        {
            // Indices 8 to 15 get black pawns and 48 to 55 white pawns, the same rows the standard
            // layout uses.
            self.fenBoard[el + 8] = 7;
            self.fenBoard[el + 48] = 1;
        }

        Random generator = new Random();

        // bishops (9 black, 3 white) on opposite colored squares
        int fileToPlaceDarkSquareBishop = generator.nextInt(4);
        // One bishop goes on an even file and one on an odd file, each chosen from four, so the
        // two never share a file.
        self.fenBoard[0 + fileToPlaceDarkSquareBishop * 2] = 9;
        self.fenBoard[56 + fileToPlaceDarkSquareBishop * 2] = 3;

        int fileToPlaceLightSquareBishop = generator.nextInt(4);
        self.fenBoard[1 + fileToPlaceLightSquareBishop * 2] = 9;
        self.fenBoard[56 + 1 + fileToPlaceLightSquareBishop * 2] = 3;

        // queen (11 black, 5 white) on one of the remaining empty squares
        int fileToPlaceQueen = generator.nextInt(6);
        // emptySquaresTwo counts empty files starting from -1, so it equals the drawn number on
        // the chosen empty file. For example, with bishops on files 0 and 3 and fileToPlaceQueen
        // 2, the loop skips files 0 and 3, counts files 1, 2 and 4, and places the queen on file
        // 4.
        int emptySquaresTwo = -1;
        int emptySquaresThree = -1;
        for(int el = 0; el < 8; el++ ) {
            if (self.fenBoard[el] == 0)
                emptySquaresTwo++;
            if (emptySquaresTwo == fileToPlaceQueen) {
                self.fenBoard[el] = 11;
                self.fenBoard[el + 56] = 5;
                break;
            }
        }

        // knights (8 black, 2 white)
        int emptySquares = -1;
        // Five files remain for the first knight and four for the second, and each knight's file
        // is found by the same count of empty files.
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
        // Three files are left. Filling them left to right as rook, king, rook puts the king
        // between its two rooks.
        for(int el = 0; el < 8; el++ ) {
            if(self.fenBoard[el] == 0) {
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

    /**
     * Records the current board and castling fields in drawboards row moveTop for repetition
     * checks. Slot 70 is 1 when ply parity says the player's side is to move (even plies for a
     * White player, odd plies for Black) and 0 otherwise; checkForRepDrawResult does not read it.
     */
    void updateDrawBoard()
    {
        for(int el = 0; el < 64; el++)
            drawboards[self.moveTop][el] = board[el];
        drawboards[self.moveTop][64] = self.castleRights.k1w;
        drawboards[self.moveTop][65] = self.castleRights.k1b;
        drawboards[self.moveTop][66] = self.castleRights.r1w;
        drawboards[self.moveTop][67] = self.castleRights.r2w;
        drawboards[self.moveTop][68] = self.castleRights.r1b;
        drawboards[self.moveTop][69] = self.castleRights.r2b;
        if(playerColor.equals("White") && moveTop % 2 == 0)
            drawboards[self.moveTop][70] = 1;
        else if(playerColor.equals("White") && moveTop % 2 == 1)
            drawboards[self.moveTop][70] = 0;
        else if(!playerColor.equals("White") && moveTop % 2 == 0)
            drawboards[self.moveTop][70] = 0;
        else if(!playerColor.equals("White") && moveTop % 2 == 1)
            drawboards[self.moveTop][70] = 1;
    }

    /**
     * Reports a dead position from the non-king pieces. Counts cover white codes 1 to 5 and black
     * codes 7 to 11, and piecesFound keeps the last code seen, which is enough because the test
     * only passes with at most one piece a side. Outside Giveaway, each side may keep one knight
     * or bishop: a lone white knight against a bare black king gives counts 1 and 0 with codes 2
     * and 0, which is a draw.
     */
    boolean checkForInsufficientDraw()
    {
        int pieceCountWhite = 0;
        int pieceCountBlack = 0;
        int piecesFoundWhite = 0;
        int piecesFoundBlack = 0;
        for (int el = 0; el < 64; el++) {
            int piece = self.board[el];
            if (piece > 0 && piece < 6) {
                pieceCountWhite++;
                piecesFoundWhite = piece;
            }
            if (piece > 6 && piece < 12) {
                pieceCountBlack++;
                piecesFoundBlack = piece;
            }
        }
        // In Giveaway, only a lone white bishop against a lone black bishop with no kings on the
        // board counts, and only when the two bishop squares have equal index parity (el % 2). Any
        // king found returns false at once.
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

    /**
     * Tests for threefold repetition of the position in drawboards row moveTop. Board squares are
     * compared with that row, but castling fields are compared with the live castleRights, so this
     * should run while castleRights still describes the current position, as it does right after
     * updateDrawBoard.
     */
    boolean checkForRepDrawResult()
    {
        int startSearchingFrom = self.moveTop - 2;
        int matchCount = 0;
        // Counts earlier entries whose 64 squares and castling fields equal the current position,
        // starting two half moves back and down to the start position in entry 0. Two matches plus
        // the current position make a threefold repetition.
        for (int el = startSearchingFrom; el >= 0; el--) {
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
     * True only when all six castling fields stored in row el equal the live castleRights. A right
     * lost since that row makes it differ, so earlier rows cannot count as repeats.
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

    /**
     * Copies board into displayBoard and rotates the copy only when flipType is 0 while a PGN game
     * is loaded; in normal play initializeBoard has already put board in the player's orientation.
     */
    void copyToDisplayBoard()
    {
        for(int i = 0; i < 64; i++)
            displayBoard[i] = board[i];
        if(flipType.equals("0") && pgnEntry != -1)
            flipSent(displayBoard);
    }


    /**
     * Resets the board to the start position and rebuilds everything derived from it: rating
     * labels, orientation, pawn lists, holdings, castling squares and the fifty-move counter.
     * reloadMovesFromMoveList relies on it leaving moveTop at 0, so that replayed moves see the
     * correct ply parity.
     */
    void initializeBoard() {
        int i;
        self.moveTop = 0;
        self.whiteChecks = 0;
        self.blackChecks = 0;
        self.whiteELO = "";
        self.blackELO = "";


        // setRating rewrites whiteClock and blackClock with the engine's rating label for untimed
        // games.
        setRating();


        // piece codes: 1-6 white P N B R Q K, 7-12 black P N B R Q K, 0 empty
        for (i = 0; i < 64; i++) {

            // Without a FEN layout this writes the standard start with a8 at index 0: black pieces
            // on 0 to 15 and white pieces on 48 to 63.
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

        // A Black player sees the board rotated, which moves white's pieces to indices 0 to 15,
        // and flipType 0 records that. With a PGN loaded, both the board and flipType are left as
        // they are.
        if(playerColor.equals("Black") && pgnEntry == -1) {
            flipBoard();
            self.flipType = "0";
        }
        else if(pgnEntry == -1)
            self.flipType = "1";



        // Empties the plop slots and marks every pawn slot free. The scan below then lists pawns
        // from slot 1, so in a White player's orientation the white pawns on 48 to 55 fill
        // whitepawns[1] to whitepawns[8].
        for (i = 0; i < 32; i++)
            blackplops[i] = whiteplops[i] = 0;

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

        // Castling squares come from a scan by index: the last king of each colour found is kept,
        // the first rook found becomes r1 and any later rook becomes r2. In the standard White
        // orientation that gives k1w 60, r1w 56, r2w 63, k1b 4, r1b 0 and r2b 7. After the Black
        // rotation, the lower-index rook is the one that started on the h-file.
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


    /**
     * Maps the level to a rating label for untimed games, one table per variant group; timed games
     * keep their clock text. For example, Atomic at maxDepth 3 writes 1550. Levels outside 1 to 8
     * write an empty label, and Chess960 shares the Chess table.
     */
    void setRating()
    {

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

    /**
     * Blanks the player's clock field and puts the rating into the opponent's field when the
     * opponent's name begins with the prefix tested below, leaving it blank otherwise. For
     * example, a White player in Chess at maxDepth 5 gets an empty whiteClock and a blackClock of
     * 1700.
     */
    void writeRating(String rating)
    {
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
     * Appends a ply, advances moveTop and moves the view to the newest ply.
     * addMoveToReverseMoveList appends the matching entry, and getPgn reads the two lists in step,
     * so both should grow together.
     */
    void addMoveToMoveList(String gmove) {

        moveList.add(gmove);
        moveTop++;
        scrollMoveTop=moveTop;
    }

    void addMoveToReverseMoveList(String gmove) {
        reverseMoveList.add(gmove);
    }

    /**
     * Static view of scrollMoveTop, which getStockfishFen uses to pick the side to move.
     */
    public static int getEngineTop() {
        return scrollMoveTop;
    }

    /**
     * Builds the piece-placement field of a FEN from board. The reversal here and the one in
     * flipSent cancel out, so squares ends up in board order and row 0 is written first, which is
     * rank 8 for a White player. Runs of empty squares become one digit, so an empty row gives 8
     * and the start position begins rnbqkbnr/pppppppp.
     */
    String getPGNPartialFen(){
        String partialFen = "";
        int squares[] = new int[self.board.length];
        for (int xx = 0; xx < squares.length; xx ++)
            squares[xx] = self.board[(self.board.length - 1) - xx];//reverse the order
        flipSent(squares);

        for(int y = 0; y < 8; y ++){
            int emptySquaresSequence = 0;
            for(int x = 0; x < 8; x ++){
                if(squares[(y * 8) + x] == 0) {
                    emptySquaresSequence++;
                    continue;
                }
                else {
                    if(emptySquaresSequence > 0){
                        partialFen += emptySquaresSequence;
                        emptySquaresSequence = 0;
                    }
                }

                if(squares[(y * 8) + x] == 1){
                    partialFen += "P";
                }
                else if(squares[(y * 8) + x] == 2){
                    partialFen += "N";
                }
                else if(squares[(y * 8) + x] == 3){
                    partialFen += "B";
                }
                else if(squares[(y * 8) + x] == 4){
                    partialFen += "R";
                }
                else if(squares[(y * 8) + x] == 5){
                    partialFen += "Q";
                }
                else if(squares[(y * 8) + x] == 6){
                    partialFen += "K";
                }
                if(squares[(y * 8) + x] == 7){
                    partialFen += "p";
                }
                else if(squares[(y * 8) + x] == 8){
                    partialFen += "n";
                }
                else if(squares[(y * 8) + x] == 9){
                    partialFen += "b";
                }
                else if(squares[(y * 8) + x] == 10){
                    partialFen += "r";
                }
                else if(squares[(y * 8) + x] == 11){
                    partialFen += "q";
                }
                else if(squares[(y * 8) + x] == 12){
                    partialFen += "k";
                }
            }
            if(emptySquaresSequence > 0){
                partialFen += emptySquaresSequence;
                emptySquaresSequence = 0;
            }
            if(y < 7) {
                partialFen += "/";
            }
        }
        return partialFen;
    }

    /**
     * Reverses a 64-entry array in place through a temporary copy, so index x takes the value from
     * 63 - x; applying it twice restores the original.
     */
    void flipSent(int[] squares){
        int reversed[] = new int[64];
        int x = 0;
        for(int xx = 0; xx < 64; xx ++)
            reversed[xx] = squares[63 - xx];//reverse the order

        for(; x < 64; x ++)
            squares[x] = reversed[x];
    }//end method

    /**
     * Builds a minimal FEN for the engine: placement from getPGNPartialFen, w or b from the parity
     * of scrollMoveTop, no castling or en passant, halfmove 0 and no fullmove number, then a space
     * and a newline. After one ply the text ends in b - - 0 followed by the newline.
     */
    String getStockfishFen(){
        String stockfishFen = "";
        char whichTurn = 'w';
        if (getEngineTop() % 2 == 0)
            whichTurn = 'w';
        else whichTurn = 'b';
        stockfishFen += getPGNPartialFen() + " " + whichTurn + " - - 0 \n";

        return stockfishFen;
    }

    /**
     * Rewrites lastMove into words for speech output. Each if-else chain handles only the first
     * matching token, replacing every occurrence of it. For example, 12.. Nxe4+ becomes 12... with
     * e spaced out, and N, x and + each replaced by a string resource. Castling patterns are tried
     * longest first, so o-o-o is not caught by the o-o rule.
     */
    String getAccesssibleLastMove(){
        String spokenMove = self.lastMove.replace("..", "...");

        //space out the file letter so it is read on its own
        if(spokenMove.contains("a"))
            spokenMove = spokenMove.replace("a", " a ");
        else if(spokenMove.contains("b"))
            spokenMove = spokenMove.replace("b", " b ");
        else if(spokenMove.contains("c"))
            spokenMove = spokenMove.replace("c", " c ");
        else if(spokenMove.contains("d"))
            spokenMove = spokenMove.replace("d", " d ");
        else if(spokenMove.contains("e"))
            spokenMove = spokenMove.replace("e", " e ");
        else if(spokenMove.contains("f"))
            spokenMove = spokenMove.replace("f", " f ");
        else if(spokenMove.contains("g"))
            spokenMove = spokenMove.replace("g", " g ");
        else if(spokenMove.contains("h"))
            spokenMove = spokenMove.replace("h", " h ");

        // Only one piece letter is replaced per call, the first of K, Q, R, B, N that is present.
        if(spokenMove.contains("K"))
            spokenMove = spokenMove.replace("K", MainActivity.getAppActivity().getString(R.string.king));
        else if(spokenMove.contains("Q"))
            spokenMove = spokenMove.replace("Q", MainActivity.getAppActivity().getString(R.string.queen));
        else if(spokenMove.contains("R"))
            spokenMove = spokenMove.replace("R", MainActivity.getAppActivity().getString(R.string.rook));
        else if(spokenMove.contains("B"))
            spokenMove = spokenMove.replace("B", MainActivity.getAppActivity().getString(R.string.bishop));
        else if(spokenMove.contains("N"))
            spokenMove = spokenMove.replace("N", MainActivity.getAppActivity().getString(R.string.knight));

        if(spokenMove.contains("o-o-o"))
            spokenMove = spokenMove.replace("o-o-o", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("O-O-O"))
            spokenMove = spokenMove.replace("O-O-O", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("0-0-0"))
            spokenMove = spokenMove.replace("0-0-0", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("o-o"))
            spokenMove = spokenMove.replace("o-o", MainActivity.getAppActivity().getString(R.string.ksc));
        else if(spokenMove.contains("O-O"))
            spokenMove = spokenMove.replace("O-O", MainActivity.getAppActivity().getString(R.string.ksc));
        else if(spokenMove.contains("0-0"))
            spokenMove = spokenMove.replace("0-0", MainActivity.getAppActivity().getString(R.string.ksc));

        if(spokenMove.contains("+"))
            spokenMove = spokenMove.replace("+", MainActivity.getAppActivity().getString(R.string.check));

        if(spokenMove.contains("x"))
            spokenMove = spokenMove.replace("x", MainActivity.getAppActivity().getString(R.string.x));

        return spokenMove;
    }//end method

    /**
     * Queues a UCI command batch that sets the position and starts infinite analysis. Chess960
     * resets the game and sends a FEN; other variants send startpos plus the first scrollMoveTop
     * moves in lowercase. For example, moveList e2e4, e7e5 with scrollMoveTop 2 gives stop, stop,
     * position startpos moves e2e4 e7e5 and go infinite, each on its own line.
     */
    void updateEngine(){
        String text = "";
        if(self.ratingType.equals("Chess960")){
            text+="stop\nstop\nucinewgame\nposition fen ";
            text += getStockfishFen();
            text += "go infinite\n";
        }//end if 960

        else {
            text+="stop\nstop\nposition startpos ";

            // With no moves to send, the whole text is replaced so that no dangling moves keyword
            // remains, and the loop below then adds nothing.
            if (moveList.size() <= 0 || scrollMoveTop <= 0)
                text = "stop\nstop\nposition startpos\ngo infinite\n";

            for (int x = 0; x < moveList.size() && x < scrollMoveTop; x ++) {

                if(x == 0) {
                    text += "moves ";
                }

                text += moveList.get(x).toLowerCase();

                // A space separates moves. The move at whichever limit comes first, list end or
                // view position, closes the line and adds go infinite.
                if (x < moveList.size() - 1 && x < scrollMoveTop - 1)
                    text += " ";
                else text+= "\ngo infinite\n";

            }
        }

        boolean omitClear = false;

        // Pending commands are dropped first, unless a quit is queued or
        // MainActivity.analysisShowing and stopShowing are both set; in those cases the new batch
        // is queued behind them.
        if(MainActivity.analysisShowing && MainActivity.stopShowing)
            omitClear = true;

        if(!MainActivity.engineQueue.contains("quit\n") && !omitClear)
            MainActivity.engineQueue.clear();
        lastEngineCommand = text;

        MainActivity.engineQueue.add(text);

    }//end method

    /**
     * While a PGN is being browsed, restores the game's moves when the moves up to moveTop still
     * match it. For example, in a 10-ply PGN where a different fifth ply was tried and the view
     * then went back to ply 4, the first four plies match but moveList's fifth differs, so the ten
     * PGN plies return with the view kept at ply 4. At the PGN's last ply nothing is swapped.
     */
    void possibleSwapBackToPgnMoveList(int moveTop){
        boolean movesMatch = true;
        boolean atPgnEnd = false;

        if(self.moveList == null || self.pgnMoveList == null) return;//poss no moves initially in moveList

        // A position past the PGN's end cannot belong to it.
        if(moveTop > pgnMoveList.size()) return;

        if(moveTop == pgnMoveList.size())
            atPgnEnd = true;

        int matchTop = 0;

        // At the PGN's end, the last ply is left out of the comparison.
        for(; matchTop < moveTop - (atPgnEnd? 1 : 0); matchTop ++) {
            if (!self.moveList.get(matchTop).equals(self.pgnMoveList.get(matchTop))) {
                movesMatch = false;
                break;
            }//end if
        }//end for

        if(movesMatch && !atPgnEnd) {
            // Swap when moveList branches off right after the matched plies, or when it stops
            // there while the PGN goes on.
            if (matchTop < self.moveList.size()) {
                if (!self.moveList.get(matchTop).equals(self.pgnMoveList.get(matchTop)))
                    swapInPgnMoves(moveTop);
            }//end if
            else if(self.pgnMoveList.size() > matchTop)
                swapInPgnMoves(moveTop);
        }//end if moves match up
    }//end method

    /**
     * Replaces both move lists with the PGN's and sets moveTop to their length; scrollMoveTop
     * moves to theMoveTop only when that lies inside the game. pgnReverseMoveList must be at least
     * as long as pgnMoveList.
     */
    void swapInPgnMoves(int theMoveTop){
        self.moveList.clear();
        self.reverseMoveList.clear();
        for(int x = 0; x < self.pgnMoveList.size(); x ++) {
            self.moveList.add(self.pgnMoveList.get(x));
            self.reverseMoveList.add(self.pgnReverseMoveList.get(x));
        }//end for x
        if(theMoveTop < self.moveList.size())
            scrollMoveTop = theMoveTop;

        self.moveTop = self.moveList.size();
    }//end method

    /**
     * Sums material at 1, 3, 3, 5 and 9 for pawn, knight, bishop, rook and queen, leaving out
     * kings, and stores it as white-black, so losing one black pawn from the start gives 39-38.
     */
    void setMaterialCount(){
        int whiteCount = 0, blackCount = 0;

        for(int x = 0; x < self.board.length; x ++){
            if(self.board[x] == 1)
                whiteCount ++;
            else if(self.board[x] == 2 || self.board[x] == 3)
                whiteCount += 3;
            else if(self.board[x] == 4)
                whiteCount += 5;
            else if(self.board[x] == 5)
                whiteCount += 9;
            else if(self.board[x] == 7)
                blackCount ++;
            else if(self.board[x] == 8 || self.board[x] == 9)
                blackCount += 3;
            else if(self.board[x] == 10)
                blackCount += 5;
            else if(self.board[x] == 11)
                blackCount += 9;

        }//end for
        self.materialCount = whiteCount + "-" + blackCount;
    }//end set material method

    /**
     * Stores a ply's squares in line at slot moveTop + 1, shifted to the range 1 to 64 and, for a
     * White player, mirrored. For example, from square 52 becomes 53 and then 65 - 53 = 12.
     */
    void addToLine(int fromTh, int toTh){
        fromTh ++;
        toTh ++;

        if(self.playerColor.equals("White")) {
            fromTh = 65 - fromTh;
            toTh = 65 - toTh;
        }

        self.line.from[self.moveTop + 1] = fromTh;
        self.line.to[self.moveTop + 1] = toTh;
    }//end addToLine

    /**
     * Turns an encoded square into text. Negative drop codes and codes above crazySquareOffset
     * become a piece letter followed by @, and 0 to 63 become file and rank with index 0 as a8.
     * For example, 52 is row 6, column 4, which gives e2.
     */
    String getMoveFromSquare(int square){

        String returnVal = "";

        if(square < 0){
            if(square == -1)
                returnVal += "P@";
            else if(square == -2)
                returnVal += "N@";
            else if(square == -3)
                returnVal += "B@";
            else if(square == -4)
                returnVal += "R@";
            else if(square == -5)
                returnVal += "Q@";
            else if(square == -7)
                returnVal += "P@";
            else if(square == -8)
                returnVal += "N@";
            else if(square == -9)
                returnVal += "B@";
            else if(square == -10)
                returnVal += "R@";
            else if(square == -11)
                returnVal += "Q@";

            return returnVal;
        }//end if negative square

        else if(square > crazySquareOffset){//crazy house square
            // With flipType 0, the two halves of the drop range trade places, so 107 becomes 102
            // and 103 becomes 108.
            if(self.flipType.equals("0")){
                if(square > crazySquareOffset + 5)
                    square -= 5;
                else square += 5;
            }

            if(square == crazySquareOffset + 1)
                returnVal += "P@";
            else if(square == crazySquareOffset + 2)
                returnVal += "N@";
            else if(square == crazySquareOffset + 3)
                returnVal += "B@";
            else if(square == crazySquareOffset + 4)
                returnVal += "R@";
            else if(square == crazySquareOffset + 5)
                returnVal += "Q@";

            else if(square == crazySquareOffset + 6)
                returnVal += "P@";
            else if(square == crazySquareOffset + 7)
                returnVal += "N@";
            else if(square == crazySquareOffset + 8)
                returnVal += "B@";
            else if(square == crazySquareOffset + 9)
                returnVal += "R@";
            else if(square == crazySquareOffset + 10)
                returnVal += "Q@";

            return returnVal;
        }//end if crazy square ish

        else {//regular piece
            int row = square / 8;
            int column = square % 8;

            if (column == 0)
                returnVal += "a";
            else if (column == 1)
                returnVal += "b";
            else if (column == 2)
                returnVal += "c";
            else if (column == 3)
                returnVal += "d";
            else if (column == 4)
                returnVal += "e";
            else if (column == 5)
                returnVal += "f";
            else if (column == 6)
                returnVal += "g";
            else if (column == 7)
                returnVal += "h";

            if (row == 0)
                returnVal += "8";
            else if (row == 1)
                returnVal += "7";
            else if (row == 2)
                returnVal += "6";
            else if (row == 3)
                returnVal += "5";
            else if (row == 4)
                returnVal += "4";
            else if (row == 5)
                returnVal += "3";
            else if (row == 6)
                returnVal += "2";
            else if (row == 7)
                returnVal += "1";

            return returnVal;
        }//end else


    }//end getMoveFromSquare

    /**
     * Plays a castle written as o-o or o-o-o, the form castles take in moveList; anything other
     * than o-o is treated as queen side. The orientation flag is 1 for a White player.
     * makecastleCapture uses the parity of moveIndex to pick the side, and that side then loses
     * all three castling fields.
     */
    void makeFrCastleMove(String move, int moveIndex){
        boolean white = true;
        int castleType;

        if(move.equals("o-o"))
            castleType = 1;
        else castleType = 2;

        if(self.playerColor.equals("Black"))
            white = !white;

        makecastleCapture(castleType, moveIndex, board, self.playerColor, white?1:0);

        // Even moveIndex clears White's rights and odd clears Black's; -1 marks a right as lost.
        if(moveIndex % 2 == 0){
            self.castleRights.r2w = -1;
            self.castleRights.r1w = -1;
            self.castleRights.k1w = -1;
        }//white's move
        else{
            self.castleRights.r2b = -1;
            self.castleRights.r1b = -1;
            self.castleRights.k1b = -1;
        }//black's move
    }//end fr style castle move



    /**
     * Rebuilds the position by replaying moveList from the start up to scrollMoveTop, then
     * refreshes everything shown: lastMove, displayBoard, material, draw history, book hints and
     * the engine. moveTop counts up during the replay so makeMove sees each ply's parity, and is
     * then restored to its saved value.
     */
    void reloadMovesFromMoveList(){

        int savedMoveTop;
        savedMoveTop = self.moveTop;
        initializeBoard();

        int xx = 0;

        // The replay stops at scrollMoveTop, so the board shows the viewed ply rather than the
        // newest one.
        for(xx = 0; xx < self.moveList.size(); xx ++){
            if(xx >= PulsarGameState.scrollMoveTop)
                break;

            String move = self.moveList.get(xx);
            String moveString;

            //the most recently played or shown move
            if((xx == self.moveList.size() - 1) || (xx == PulsarGameState.scrollMoveTop - 1)){

                moveString = self.moveList.get(xx);

                if(!playerColor.equals("White") && self.reverseMoveList.size() > xx) {
                    moveString = self.reverseMoveList.get(xx);
                }//end if reverse move display

               // pgnWriter needs the board as it stood before this move, which is why lastMove is
               // built before makeMove runs. Castles and drops are kept as written.
               if(!self.moveList.get(xx).contains("@") && !self.moveList.get(xx).equals("o-o")  && !self.moveList.get(xx).equals("o-o-o"))
                    moveString = new pgnWriter().getPgn(moveString, (playerColor.equals("White")? 1 : 0), board);
                // lastMove reads like 1 e4 for ply 0 and 1.. e5 for ply 1: (xx + 2) / 2 gives the
                // move number, and odd plies get two dots.
                self.lastMove = ((xx + 2)/ 2) + (xx % 2 == 0? " " : ".. ") + moveString;
            }//end if most recently played move, store to show the move line with last moves

            makeMove(move, xx);

            self.moveTop ++;



        }//end for

        // Restoring moveTop leaves the board at scrollMoveTop while moveTop still counts every ply
        // played.
        self.moveTop = savedMoveTop;
        copyToDisplayBoard();

        // xx counts the plies replayed; when none were, the else branch clears lastMove.
        if(xx > 0) {
            int lastMoveIndex = self.moveTop < scrollMoveTop ? self.moveTop : scrollMoveTop;

            int moveNumber;

            if (lastMoveIndex % 2 == 1) {
                moveNumber = lastMoveIndex/2;
            }//end if
            else{
                moveNumber = lastMoveIndex/2;
            }//end else
        }
        else lastMove = "";
        setMaterialCount();

        // The board matches drawboards row moveTop only at the newest ply, so only then is the
        // snapshot rewritten.
        if (moveTop == moveList.size()) {
            updateDrawBoard();
        }

        // Book suggestions are shown when the engine is not playing and the view is at the newest
        // ply or a PGN is loaded.
        if(self.showBookMoves && !MainActivity.myActivity.mySettings.enginePlay &&
                (self.moveTop == PulsarGameState.scrollMoveTop || self.pgnEntry > -1))
            setThinkinToPossibleBookMoves();

        // Only Chess and Chess960 positions are sent to the engine.
        if(ratingType.equals("Chess") || ratingType.equals("Chess960"))
            updateEngine();

        // The swap-back test receives the smaller of the list length and the view position.
        if(self.pgnEntry > -1)
            possibleSwapBackToPgnMoveList(moveList.size() > scrollMoveTop ? scrollMoveTop : moveList.size());

    }//end reload moves from move list method

    /**
     * Applies one ply, given as text, to board and all bookkeeping. The text is a from square, a
     * to square and an optional promotion letter, such as e7e8Q, or a drop such as N@f3. Castling
     * rights and the fifty-move counter are updated from the pieces before the move, en passant
     * marks and Three Checks counts after it. Drops and en passant clearing read moveTop while
     * castles read moveIndex, so the two should agree.
     */
    void makeMove(String input, int moveIndex) {

        if(input.equals("o-o") || input.equals("o-o-o")) {
            makeFrCastleMove(input, moveIndex);
            return;
        }
        firstGame = false;
        String move = input.trim();
        // The first two characters are always the from part, so a drop's from part is N@ and its
        // target starts at index 2.
        String fromString = move.substring(0, 2);
        String toString = move.substring(2);

        // Piece a pawn promotes to; a three character target without a known suffix promotes to the default
        int promotionPiece = 3;
        // e7e8Q parses to target e8 and promotionPiece 5. The codes are white's, and
        // makeAPhysicalMove adds 6 for a black pawn. A two-character target gives 0, which
        // makeAPhysicalMove turns into a queen.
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

        // Drops give a negative code here: -1 to -5 on White's plies and -7 to -11 on Black's.
        int from = getSquareFromMove(fromString);
        int to = getSquareFromMove(toString);
        addToLine(from, to);

        // lastFrom and lastTo are mirrored as 63 - square when flipType is 1; a crazyhouse drop
        // has no from square and gets -1.
        if(self.ratingType.equals("Crazyhouse") && from < 0){
            self.lastFrom = -1;
        }
        else if(self.flipType.equals("1")) {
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

        // updatePlops must run before the move is made, because it reads the captured piece on to
        // and the moving piece on from.
        if(self.ratingType.equals("Crazyhouse")) {
            updatePlops(from, to);
        }

        // Captures and non-pawn moves reach the first branch, while pawn moves and pawn drops (-1
        // and -7) reset the counter. A piece drop lands on an empty square, so it counts up.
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
            // These tests read board[from] before makeAPhysicalMove moves the piece. A king move
            // drops all three fields of its side; a rook move drops only the field naming its own
            // start square.
            self.castleRights.r2w = -1;
            self.castleRights.r1w = -1;
            self.castleRights.k1w = -1;
        }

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
            // There are two cases per colour because a pawn's direction depends on orientation: a
            // move from 52 to 36 marks 44, and a move from 12 to 28 marks 20.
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
                // makeAPhysicalMove has already used the opposite side's marks for this ply's en
                // passant capture, so they can be cleared now: White's plies clear blackenpassant
                // and Black's plies clear whiteenpassant. Drops skip this block.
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
        // After White's ply the black king (12) is tested and a hit adds to whiteChecks; after
        // Black's ply the white king is tested for blackChecks. incheck takes the 1-based square.
        if(self.ratingType.equals("Three Checks")) {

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

            self.whiteELO = "White Checks: ";
            self.blackELO = "Black Checks: ";
            self.whiteELO += "" + whiteChecks;
            self.blackELO += "" + blackChecks;

        }
    }

    /**
     * Crazyhouse bookkeeping for one ply, run before the board changes. It works out the captured
     * piece as a code of the capturer's colour (plop), removes captured pawns from the pawn lists,
     * moves the moving piece's entry, adds the capture to plops and holdings, and for a drop takes
     * the piece out of hand. For example, White taking a black knight (8) gives plop 2 and raises
     * holdings[1].
     */
    void updatePlops(int from, int to) {

        int plop = 0;
        if(self.board[to] > 6) {
            plop = self.board[to] - 6; // black piece is taken
        }
        if(self.board[to] > 0 && self.board[to] < 7) {
            plop = self.board[to] + 6; // white piece is taken
        }
        // Remove a pawn from the pawn list if it is taken
        if(plop > 0 && plop < 6) {
            // The pawn lists follow a pawn after it promotes, so a captured piece whose square is
            // still listed goes to hand as a pawn: a promoted black queen taken on a listed square
            // gives plop 1, not 5.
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
            // A pawn moving diagonally onto an empty square is an en passant capture. plop becomes
            // the capturer's pawn, and the taken pawn sits one row behind the target; for example,
            // a move from 28 to 19 gives cap 27.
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

            // Whatever piece leaves from, a pawn-list entry on that square moves with it, which is
            // how a promoted pawn stays listed. A black piece or an empty from square is looked up
            // in the black list.
            int piece = self.board[from];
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
                // White captures land in the first free white slot from 1 and increase
                // holdings[plop - 1]; black captures use holdings[plop - 2], as getHoldingNumber
                // computes.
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
            // -from is the dropped piece's code: -2 is a white knight, so holdings[1] falls by one
            // and one matching plop slot is freed. A dropped pawn takes the first free pawn-list
            // slot at its target.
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

            // In Atomic, a capture removes the mover, and the explosion clears the target and its
            // non-pawn neighbours, so nothing ends up on to. A negative from drops piece -from on
            // to.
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
            // A king that moves two files is castling, so the rook is fetched from its corner and
            // placed beside the king; which corner depends on orientation. For a White player, the
            // white king going from 60 to 62 takes the rook from 63 to 61, and going to 58 takes
            // it from 56 to 59.
            if (board[to] == 6) {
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

            // The same applies to the black king: for a White player, a king move from 4 to 6
            // moves the rook from 7 to 5, and a move to 2 moves it from 0 to 3.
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

            // Pawns promote on the far row for their orientation. For a White player that means
            // white pawns on 0 to 7 and black pawns on 56 to 63, and the reverse for a Black
            // player. Promotion 0 means queen.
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
                // A pawn arriving on a square marked in the other side's en passant array removes
                // the pawn that double-stepped past it, one row back along the capturer's path; in
                // Atomic the capture square then explodes too. The marks are still set here
                // because makeMove clears them only after this call.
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
                // The black-pawn cases mirror the white ones, using whiteenpassant marks of 7.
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

    /**
     * Explosion for an Atomic capture on to, also used after an en passant capture in Atomic. The
     * file tests use 0-based columns: to % 8 == 0 is the left edge and (to + 1) % 8 == 0 the right
     * edge. For example, for to = 0 only squares 1, 8 and 9 are considered besides 0 itself.
     */
    void makeAtomicCapture(int to, int[] board) {

        // Clear every non-pawn piece on the surrounding squares, then the capture square itself

        if(to + 8 < 64) {
            if(!(board[to + 8] == 7 || board[to + 8] == 1)) {
                board[to + 8] = 0;
            }
        }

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

    /**
     * Appends the finished game to a PGN file in the app's external files folder, creating the
     * file when absent. With a PGN loaded, nothing is saved. round advances before getPgn so the
     * Round tag shows the new number, even when a game shorter than two plies is then skipped.
     * Write errors are only logged.
     */
    void saveToPgn() {
        if(pgnEntry > -1) {
            return;
        }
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
            BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));
            buf.write(finalPgn);
            buf.close();
        } catch (Exception ex) {
            Log.d("tag", "dev exception on file write");
        }
    }

    // Returns the board index of a square such as "e4", or a negative piece code for a drop such as "N@"
    int getSquareFromMove(String move) {

        // A two-character part ending in @ is a drop, and the piece letter plus ply parity choose
        // the code, so N@ on an odd moveTop gives -8. Unknown letters fall through to the square
        // parse below.
        String testVal = move.substring(0, 2);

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

        // Files a to h give columns 0 to 7 and ranks 8 to 1 give rows 0 to 7, so e4 is 4 + 4 * 8 =
        // 36. Anything unrecognised counts as 0, and the rank must be exactly the second and last
        // character.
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

    /**
     * Builds the PGN text of the current game: tags for event, site, date, round, players and
     * result, a start FEN for Chess960 and the variant name, then the numbered moves, a comment
     * holding gameNumber, and the result token.
     */
    String getPgn() {
        String[] pulsarRatingNames = {"Easy", "Beginner", "Patzer", "Normal", "Moderate", "Strong", "Difficult", "More Difficult", "40 moves 3 min", "40 moves 5 min", "40 moves 10 min",
                "40 moves 15 min", "40 moves 25 min", "40 moves 40 min", "40 moves 60 min", "40 moves 120 min"};
        List<String> list = new ArrayList<>(Arrays.asList(pulsarRatingNames));


        // PGN saving stuff
        String retval = "";
        String tmpstr = "[Event \"Pulsar " + self.ratingType + " ";
        // The level name is list[maxDepth - 1], so maxDepth 1 is Easy and 9 is 40 moves 3 min,
        // matching the 180 second clock; out-of-range levels print the number instead.
        if (self.maxDepth-1 >= 0 && self.maxDepth-1< list.size()) {
            retval += tmpstr + list.get(self.maxDepth-1) + "\"]\n";
        } else {
            retval += tmpstr + (self.maxDepth-1) + "\"]\n";
        }
        retval += "[Site \"" + "Android" + "\"]\n";
        retval += "[Date \"";
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so 1 is added, and month and day are padded to two digits,
        // so month 3 becomes 03.
        String date_month = "" + (calendar.get(Calendar.MONTH) + 1);
        if (date_month.length() == 1) {
            date_month = "0" + date_month;
        }
        String date_day = "" + calendar.get(Calendar.DATE);
        if (date_day.length() == 1) {
            date_day = "0" + date_day;
        }
        String date_string = "" + calendar.get(Calendar.YEAR)+"."+date_month+"."+date_day;
        retval += date_string;
        retval += "\"]\n";
        retval += "[Round \"" + round + "\"]\n";
        retval += "[White \"" + self.whiteName + "\"]\n";
        retval += "[Black \"" + self.blackName + "\"]\n";
        // resultCode 0 means 1-0, 1 means 0-1, 2 means a draw, and anything else gives the
        // unfinished marker *.
        if (resultCode.equals("0")) {
            retval += "[Result \"1-0\"]\n";
        } else if (self.resultCode.equals("1")) {
            retval += "[Result \"0-1\"]\n";
        } else if (self.resultCode.equals("2")) {
            retval += "[Result \"1/2-1/2\"]\n";
        } else {
            retval += "[Result \"*\"]\n";
        }
        if (self.ratingType.equals("Chess960")) {
            retval += "[Fen \"";
            retval += getFRFen();
            retval += "\"]\n";
        }

        if (self.ratingType.equals("Crazyhouse")) {
            retval += "[Variant \"Crazyhouse\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Atomic")) {
            retval += "[Variant \"Atomic\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Three Checks")) {
            retval += "[Variant \"Three checks\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Loser's")) {
            retval += "[Variant \"Loser's chess\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Giveaway")) {
            retval += "[Variant \"Giveaway\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Chess960")) {
            retval += "[Variant \"Chess960\"]\n";
            retval += "\n";
        }

        int fmc = 0;
        // A move number comes before every even ply. A White player's moves come from moveList and
        // other players' from reverseMoveList, which must be at least as long.
        for (int i = 0; i < self.moveList.size(); ++i) {
            if (i % 2 == 0) {
                fmc += 1;
                retval += fmc + ". ";
            }
            if (self.playerColor.equals("White")) {
                retval += processPromotion(self.moveList.get(i));
            } else {
                retval += processPromotion(self.reverseMoveList.get(i));
            }
            retval += " ";
        }
        retval += "\n{";
        retval += self.gameNumber;
        retval += "}\n";
        if (self.resultCode.equals("0")) {
            retval += "1-0\n";
        } else if (self.resultCode.equals("1")) {
            retval += "0-1\n";
        } else if (self.resultCode.equals("2")) {
            retval += "1/2-1/2\n";
        } else {
            retval += "*\n";
        }

        return retval;
    }

    /**
     * Marks promotion in a five-character move, so e7e8q becomes e7e8=q. The castle o-o-o also has
     * five characters, so the o- test keeps it unchanged; other lengths pass through as they are.
     */
    String processPromotion(String move) {
        if (move.length() != 5) {
            return move;
        }
        if (move.startsWith("o-")) {
            return move;
        }
        return move.substring(0, 4) + "=" + move.substring(4, 5);
    }

    /**
     * Writes fenBoard as FEN placement, row 0 first, followed by a fixed side, castling and en
     * passant suffix with halfmove 0; getPgn uses it for the Chess960 start tag.
     */
    String getFRFen() {
        String retval = "";
        for (int rank = 0; rank < 8; ++rank) {
            int ctr = 0;
            for (int file = 0; file < 8; ++file) {
                if (fenBoard[rank * 8 + file] == 0) {
                    ctr += 1;
                } else {
                    if (ctr > 0) {
                        retval += "" + ctr;
                        ctr = 0;
                    }
                    if (fenBoard[rank * 8 + file] == 1) {
                        retval += "P";
                    } else if (fenBoard[rank * 8 + file] == 2) {
                        retval += "N";
                    } else if (fenBoard[rank * 8 + file] == 3) {
                        retval += "B";
                    } else if (fenBoard[rank * 8 + file] == 4) {
                        retval += "R";
                    } else if (fenBoard[rank * 8 + file] == 5) {
                        retval += "Q";
                    } else if (fenBoard[rank * 8 + file] == 6) {
                        retval += "K";
                    } else if (fenBoard[rank * 8 + file] == 7) {
                        retval += "p";
                    } else if (fenBoard[rank * 8 + file] == 8) {
                        retval += "n";
                    } else if (fenBoard[rank * 8 + file] == 9) {
                        retval += "b";
                    } else if (fenBoard[rank * 8 + file] == 10) {
                        retval += "r";
                    } else if (fenBoard[rank * 8 + file] == 11) {
                        retval += "q";
                    } else if (fenBoard[rank * 8 + file] == 12) {
                        retval += "k";
                    }
                }
            }
            if (ctr > 0) {
                retval += "" + ctr;
                ctr = 0;
            }
            if (rank < 7) {
                retval += "/";
            }
        }
        retval += " w KQkq - 0";
        return retval;
    }

    /**
     * Loads the placement part of a FEN into fenBoard and sets useFenBoard, so the next
     * initializeBoard starts from it. Stopping once 64 squares are filled keeps later fields, such
     * as the castling letters KQkq, from being read as pieces.
     */
    void setFenBoard(String str) {
        //"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0"
        for (int i = 0; i < 64; ++i) {
            fenBoard[i] = 0;
        }
        useFenBoard = true;
        int up = 0;
        for (int i = 0; i < str.length(); ++i) {
            // pieces and digits advance the square, any other character does not
            if (str.charAt(i) == 'P') {
                fenBoard[up] = 1;
                up += 1;
            } else if (str.charAt(i) == 'N') {
                fenBoard[up] = 2;
                up += 1;
            } else if (str.charAt(i) == 'B') {
                fenBoard[up] = 3;
                up += 1;
            } else if (str.charAt(i) == 'R') {
                fenBoard[up] = 4;
                up += 1;
            } else if (str.charAt(i) == 'Q') {
                fenBoard[up] = 5;
                up += 1;
            } else if (str.charAt(i) == 'K') {
                fenBoard[up] = 6;
                up += 1;
            } else if (str.charAt(i) == 'p') {
                fenBoard[up] = 7;
                up += 1;
            } else if (str.charAt(i) == 'n') {
                fenBoard[up] = 8;
                up += 1;
            } else if (str.charAt(i) == 'b') {
                fenBoard[up] = 9;
                up += 1;
            } else if (str.charAt(i) == 'r') {
                fenBoard[up] = 10;
                up += 1;
            } else if (str.charAt(i) == 'q') {
                fenBoard[up] = 11;
                up += 1;
            } else if (str.charAt(i) == 'k') {
                fenBoard[up] = 12;
                up += 1;
            } else if (str.charAt(i) == '1') {
                up += 1;
            } else if (str.charAt(i) == '2') {
                up += 2;
            } else if (str.charAt(i) == '3') {
                up += 3;
            } else if (str.charAt(i) == '4') {
                up += 4;
            } else if (str.charAt(i) == '5') {
                up += 5;
            } else if (str.charAt(i) == '6') {
                up += 6;
            } else if (str.charAt(i) == '7') {
                up += 7;
            } else if (str.charAt(i) == '8') {
                up += 8;
            }
            if (up > 63) {
                break;
            }
        }
    }

    /**
     * Reads both crazyhouse hands from a space-separated response. The scan starts at index 4 and
     * counts spaces: the token after the fourth space becomes white's hand and the token after the
     * sixth becomes black's, then parseCrazyHoldings fills holdings. The response needs at least
     * six spaces past index 3, and a space or newline after the black token, or substring throws.
     */
    void setCrazyBoard(String response) {
        int ctr = 0;
        String whiteHoldings = "";
        String blackHoldings = "";
        boolean loopFlag = true;
        int i = 3;
        while (loopFlag) {
            i += 1;
            String tmp = response.substring(i, i + 1);
            if (tmp.equals(" ")) {
                ctr += 1;
                if (ctr == 4) {
                    whiteHoldings = getNameFromString(response, i);
                    i += 1;
                }
                if (ctr == 6) {
                    blackHoldings = getNameFromString(response, i);
                    loopFlag = false;
                    i += 1;
                }
            }
        }
        whiteHoldings = whiteHoldings.trim();
        blackHoldings = blackHoldings.trim();
        parseCrazyHoldings(whiteHoldings, blackHoldings);
    }

    /**
     * Rebuilds holdings from two hand strings. For example, white [PPN] and black [Q] give
     * holdings[0] = 2, holdings[1] = 1 and holdings[9] = 1. Each string needs at least its two
     * wrapper characters, and letters other than P, N, B, R, Q are ignored.
     */
    void parseCrazyHoldings(String white, String black) {
        String whitePart;
        String blackPart;
        int i;
        initializeCrazyHoldings();
        // This drops the first and last character of each field, so "[PN]" becomes "PN".
        whitePart = white.substring(1, white.length() - 1);
        blackPart = black.substring(1, black.length() - 1);
        for (i = 0; i < whitePart.length(); ++i) {
            String tmp = whitePart.substring(i, i + 1);
            if (tmp.equals("P")) {
                self.holdings[0] += 1;
            }
            if (tmp.equals("N")) {
                self.holdings[1] += 1;
            }
            if (tmp.equals("B")) {
                self.holdings[2] += 1;
            }
            if (tmp.equals("R")) {
                self.holdings[3] += 1;
            }
            if (tmp.equals("Q")) {
                self.holdings[4] += 1;
            }
        }
        for (i = 0; i < blackPart.length(); ++i) {
            String tmp = blackPart.substring(i, i + 1);
            if (tmp.equals("P")) {
                self.holdings[5] += 1;
            }
            if (tmp.equals("N")) {
                self.holdings[6] += 1;
            }
            if (tmp.equals("B")) {
                self.holdings[7] += 1;
            }
            if (tmp.equals("R")) {
                self.holdings[8] += 1;
            }
            if (tmp.equals("Q")) {
                self.holdings[9] += 1;
            }
        }
    }

    void initializeCrazyHoldings() {
        for (int i = 0; i < 10; ++i) {
            self.holdings[i] = 0;
        }
    }


    /**
     * Sets lastFrom and lastTo from the first four characters of a move as unmirrored indices, so
     * e2e4 gives 52 and 36; text shorter than four characters changes nothing. Unlike makeMove, no
     * 63 - square mirroring is applied.
     */
    void setLastFromTo(String move) {
        if (move.length() < 4) {
            return;
        }
        String sfile = move.substring(0, 1);
        String srank = move.substring(1, 2);
        String dfile = move.substring(2, 3);
        String drank = move.substring(3, 4);
        int column = getColumn(sfile);
        int row = getRow(srank);
        int src = row * 8 + column;
        column = getColumn(dfile);
        row = getRow(drank);
        int dst = row * 8 + column;
        self.lastFrom = src;
        self.lastTo = dst;
    }

    /**
     * Maps a file letter to column 0 to 7; anything else, including longer text, gives 0.
     */
    int getColumn(String str) {
        if (str.length() != 1) {
            return 0;
        }
        if (str.equals("a")) {
            return 0;
        }
        if (str.equals("b")) {
            return 1;
        }
        if (str.equals("c")) {
            return 2;
        }
        if (str.equals("d")) {
            return 3;
        }
        if (str.equals("e")) {
            return 4;
        }
        if (str.equals("f")) {
            return 5;
        }
        if (str.equals("g")) {
            return 6;
        }
        if (str.equals("h")) {
            return 7;
        }
        return 0;
    }

    /**
     * Maps a rank digit to a row, with 8 giving 0 and 1 giving 7; anything else gives 0.
     */
    int getRow(String str) {
        if (str.length() != 1) {
            return 0;
        }
        if (str.equals("1")) {
            return 7;
        }
        if (str.equals("2")) {
            return 6;
        }
        if (str.equals("3")) {
            return 5;
        }
        if (str.equals("4")) {
            return 4;
        }
        if (str.equals("5")) {
            return 3;
        }
        if (str.equals("6")) {
            return 2;
        }
        if (str.equals("7")) {
            return 1;
        }
        if (str.equals("8")) {
            return 0;
        }
        return 0;
    }

    void myGameEnded() {
        self.iamexamining = false;
    }

    /**
     * Rotates board in place by half a turn: the piece at row r, file f moves to row 7 - r, file 7
     * - f, so index i goes to 63 - i, as flipSent does for other arrays.
     */
    void flipBoard() {
        int[] b = new int[64];
        for (int i = 0; i < 64; ++i) {
            b[i] = self.board[i];
        }
        for (int r = 0; r < 8; ++r) {
            for (int f = 0; f < 8; ++f) {
                int srcRank = r;
                int srcFile = f;
                int dstRank = 7 - r;
                int dstFile = 7 - f;
                board[dstRank * 8 + dstFile] = b[srcRank * 8 + srcFile];
            }
        }
    }

    /**
     * Maps a FEN-style piece letter to its code, 1 to 6 for uppercase and 7 to 12 for lowercase;
     * the dash and anything else give 0.
     */
    int stringToPiece(String str) {
        if (str.equals("-")) {
            return 0;
        }
        if (str.equals("P")) {
            return 1;
        }
        if (str.equals("N")) {
            return 2;
        }
        if (str.equals("B")) {
            return 3;
        }
        if (str.equals("R")) {
            return 4;
        }
        if (str.equals("Q")) {
            return 5;
        }
        if (str.equals("K")) {
            return 6;
        }
        if (str.equals("p")) {
            return 7;
        }
        if (str.equals("n")) {
            return 8;
        }
        if (str.equals("b")) {
            return 9;
        }
        if (str.equals("r")) {
            return 10;
        }
        if (str.equals("q")) {
            return 11;
        }
        if (str.equals("k")) {
            return 12;
        }
        return 0;
    }

    /**
     * Returns the token from index a up to the next space or newline after a, trimmed. a is
     * usually the separator itself, which trim removes. It throws if no separator follows before
     * the end of line.
     */
    String getNameFromString(String line, int a) {
        int i = a;
        boolean cont = true;
        while (cont) {
            i += 1;
            String sub = line.substring(i, i + 1);
            if (sub.equals(" ") || sub.equals("\n")) {
                cont = false;
            }
        }
        return line.substring(a, i).trim();
    }

    /**
     * Formats seconds as m:ss, with a leading minus for negative time. For example, 125 gives
     * 2:05, and -75 gives minutes -1 and seconds -15, both made positive, so -1:15. Text that does
     * not parse counts as 0 and gives 0:00.
     */
    String getClockFromSeconds(String inseconds) {
        String retval;
        int a = 0;
        int seconds = 0;
        try {
            seconds = Integer.parseInt(inseconds);
        }catch(Exception ex) {
        }
        int minutes = seconds / 60;
        retval = "";
        seconds = seconds - (minutes * 60);
        if (seconds < 0) {
            seconds *= -1;
            a = 1;
        }
        if (minutes < 0) {
            minutes *= -1;
            a = 1;
        }
        retval += minutes;
        retval += ":";
        String tmpstr = "" + seconds;
        if (tmpstr.length() == 1) {
            tmpstr = "0" + tmpstr;
        }
        retval += tmpstr;
        if (a == 1) {
            return "-" + retval;
        }
        return retval;
    }

    /**
     * Starts or stops the clock display. A stop for one colour is ignored while the other colour's
     * clock runs; otherwise both clocks stop. A start marks which colour runs, takes the remaining
     * time from time (leaving it unchanged if time does not parse) and records the wall-clock
     * start in milliseconds.
     */
    void runningClockUpdate(String color, String time, String running) {
        if (running.equals("0")) {
            // turn clocks off
            if (color.equals("B") && self.whiteClockRunning == true) {
                return;
            }
            if (color.equals("W") && self.blackClockRunning == true) {
                return;
            }
            self.whiteClockRunning = false;
            self.blackClockRunning = false;
            self.clockRunning = "0";
        } else {
            if (color.equals("W")) {
                self.whiteClockRunning = true;
                self.blackClockRunning = false;
            } else {
                self.whiteClockRunning = false;
                self.blackClockRunning = true;
            }
            try {
                self.runningClockMs = Float.parseFloat(time);
            } catch(Exception ex) {
            }

            Calendar calendar = Calendar.getInstance();
            long timeInMillis = calendar.getTimeInMillis();
            self.currentClockStartMs = timeInMillis;
            self.clockRunning = "1";
        }
    }

    // Returns 1 if the king on the given 1-based square is attacked, else 0.
    static int incheck(int kingSquare, int[] gameBoard, String playerColor) {
        // This is a 1-based copy with index 0 unused, and gameBoard is 0-based with 64 entries.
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
                if (gameBoard[x - 1] == 0) {
                    board[x] = 0;
                } else if (gameBoard[x - 1] == 1) {
                    board[x] = 7;
                } else if (gameBoard[x - 1] == 2) {
                    board[x] = 8;
                } else if (gameBoard[x - 1] == 3) {
                    board[x] = 9;
                } else if (gameBoard[x - 1] == 4) {
                    board[x] = 10;
                } else if (gameBoard[x - 1] == 5) {
                    board[x] = 11;
                } else if (gameBoard[x - 1] == 6) {
                    board[x] = 12;
                } else if (gameBoard[x - 1] == 7) {
                    board[x] = 1;
                } else if (gameBoard[x - 1] == 8) {
                    board[x] = 2;
                } else if (gameBoard[x - 1] == 9) {
                    board[x] = 3;
                } else if (gameBoard[x - 1] == 10) {
                    board[x] = 4;
                } else if (gameBoard[x - 1] == 11) {
                    board[x] = 5;
                } else if (gameBoard[x - 1] == 12) {
                    board[x] = 6;
                }
            } else {
                board[x] = gameBoard[x - 1];
            }

        }
        if (kingSquare < 1 || kingSquare > 64) return 0; // Safety check to prevent array crash
        // After the swap, a king coded 6 is attacked by codes 7 to 12, and anything else by codes
        // 1 to 6; enemyPawn is the offset added to piece numbers 1 to 6 in the tests below.
        int enemyPawn = 0; // white pawn
        if (board[kingSquare] == 6) {
            enemyPawn = 6; //black pawn
        }
        // Attacking pawns of code 1 sit on lower indices (kingSquare - 7 or - 9) and code 7 pawns
        // on higher ones. The % 8 tests on the 1-based square reject a diagonal that would wrap,
        // where 0 is the right file and 1 the left.
        if (enemyPawn == 0) {
            int checkEATL = kingSquare - 7; //pawn
            if (checkEATL > 0 && board[checkEATL] == enemyPawn + 1 && kingSquare % 8 != 0) return 1;
            int checkEATR = kingSquare - 9; //pawn
            if (checkEATR > 0 && board[checkEATR] == enemyPawn + 1 && kingSquare % 8 != 1) return 1;
        }
        if (enemyPawn == 6) {
            int checkEABL = kingSquare + 7; //pawn
            if (checkEABL < 65 && board[checkEABL] == enemyPawn + 1 && kingSquare % 8 != 1) return 1;

            int checkEABR = kingSquare + 9; //pawn
            if (checkEABR < 65 && board[checkEABR] == enemyPawn + 1 && kingSquare % 8 != 0) return 1;
        }

        // Knight offsets are 15, 17, 6, 10 and their negatives, each fenced by the files it would
        // wrap from; +6 is two files left, so files 1 and 2 are excluded.
        int checkSquare = kingSquare + 15; //knight
        if (checkSquare < 65 && (kingSquare % 8) != 1) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = kingSquare + 17; //knight
        if (checkSquare < 65 && (kingSquare % 8) != 0) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        checkSquare = kingSquare + 6; //knight
        if (checkSquare < 65 && (kingSquare % 8) != 1 && (kingSquare % 8) != 2) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = kingSquare + 10; //knight
        if (checkSquare < 65 && (kingSquare % 8) != 7 && (kingSquare % 8) != 0) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        checkSquare = kingSquare - 17; //knight
        if (checkSquare > 0 && (kingSquare % 8) != 1) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = kingSquare - 15; //knight
        if (checkSquare > 0 && (kingSquare % 8) != 0) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = kingSquare - 6; //knight
        if (checkSquare > 0 && (kingSquare % 8) != 0 && (kingSquare % 8) != 7) { // don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }
        checkSquare = kingSquare - 10; //knight
        if (checkSquare > 0 && (kingSquare % 8) != 1 && (kingSquare % 8) != 2) {    //is it a real square? don't allow wrap around to occur.
            if (board[checkSquare] == enemyPawn + 2) return 1;
        }

        // Each ray walks up to possbish[d][kingSquare] steps of size possbish[d][0]. The first occupied
        // square ends the scan, because dir = 8 exceeds every count (at most 7). An enemy king
        // gives check only from the adjacent square.
        for (int dir = 1; dir < possbish[1][kingSquare] + 1; dir++) { //queen or bishop
            checkSquare = kingSquare + (dir * (possbish[1][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[4][kingSquare] + 1; dir++) { //queen or bishop
            checkSquare = kingSquare + (dir * (possbish[4][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[2][kingSquare] + 1; dir++) { //queen or bishop
            checkSquare = kingSquare + (dir * (possbish[2][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possbish[3][kingSquare] + 1; dir++) { //queen or bishop
            checkSquare = kingSquare + (dir * (possbish[3][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 3 || board[checkSquare] == enemyPawn + 5) return 1; //bishop queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }

        // The rook lines use possrook the same way, matching rooks (offset + 4) and queens (offset
        // + 5), plus a king on the first step.
        for (int dir = 1; dir < possrook[1][kingSquare] + 1; dir++) { //queen or rook
            checkSquare = kingSquare + (dir * (possrook[1][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[3][kingSquare] + 1; dir++) { //queen or rook
            checkSquare = kingSquare + (dir * (possrook[3][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[2][kingSquare] + 1; dir++) { //queen or rook
            checkSquare = kingSquare + (dir * (possrook[2][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }
        for (int dir = 1; dir < possrook[4][kingSquare] + 1; dir++) { //queen or rook
            checkSquare = kingSquare + (dir * (possrook[4][0]));
            if (checkSquare > 0 && checkSquare < 65 && board[checkSquare] > 0) {
                if (board[checkSquare] == enemyPawn + 4 || board[checkSquare] == enemyPawn + 5) return 1; //castle queen
                if (dir == 1 && board[checkSquare] == enemyPawn + 6) return 1;
                dir = 8;
            }
        }

        return 0;
    }

    /**
     * Fills the static ray tables on 1-based squares. For each square and direction it counts
     * steps until the next square would leave the board or wrap across an edge file. For example,
     * from square 1 the +9 ray reaches 10, 19 and on up to 64, so possbish[1][1] is 7, while from
     * square 8 it is 0 because 8 is on the right file. Setting dir to 8 ends a count early.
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

        // Rook counts: the +1 ray stops when the next square would be on file 1 (x % 8 == 1) and
        // the -1 ray when it would be on file 8. So from square 1 the +1 ray has 7 steps, and from
        // square 8 it has none.
        for (int x = 1; x < 65; x++) { //the square we are checking for
            for (int dir = 1; dir < 8; dir++) {
                if (x + (dir * 8) < 65) possrook[1][x]++;
                else dir = 8;
            }
            for (int dir = 1; dir < 8; dir++) {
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
     * Turns the holdings of the side to move into drop codes in plopMoves slots 1 onward, using
     * the piece coding the generator will see; the hand read follows moveTop's parity. For a White
     * player the board is colour-swapped, so White's hand becomes codes 7 to 11 and Black's 1 to
     * 5. For example, a White player to move holding a knight gets plopMoves[1] = 8. Slot 0 stays
     * 0, which leaves drops enabled.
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

    /**
     * The ply whose side fetchMoves generates for. While scrolling back through a game, that is
     * scrollMoveTop, the position on screen, and not the latest moveTop.
     */
    int genPlayer() {
        return (self.moveTop > scrollMoveTop && self.pgnEntry > -1) ? scrollMoveTop : self.moveTop;
    }

    /** The side whose moves fetchMoves generates: White on an even ply, Black on an odd one. */
    String colorToMove() {
        return genPlayer() % 2 == 0 ? "White" : "Black";
    }

    /**
     * Generates moves for the position at genPlayer into genMovesFrom and genMovesTo. The board is
     * copied into 1-based flipboard, colour-swapped for a White player, and the castling fields
     * and en passant marks are shifted and swapped to match. After generation the squares return
     * to 0-based, moves that leave the king attacked are marked -1, variant capture rules are
     * applied, and drops are re-encoded.
     */
    void fetchMoves() {

        for (int i = 0; i < 1000; i++) self.fischeryes[i] = 0;
        int genPlayer = genPlayer();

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
            // For a White player, codes 1 to 6 and 7 to 12 trade places, so White's pieces show as
            // 7 to 12 and pulsargenmovesblack generates White's moves.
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
        // The castling fields follow the same swap and gain 1 for the 1-based board, so a lost
        // right (-1) becomes 0.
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
        // En passant marks move to 1-based indices. For a Black player the two arrays trade places
        // and their values are recoded, 7 to 1 and 1 to 7, so each generator finds the values it
        // tests for.
        if (!playLikeBlack) {
            for (int y = 0; y < 64; y++) {
                whiteEP[y + 1] = whiteenpassant[y];
                blackEP[y + 1] = blackenpassant[y];

            }
        } else { //swap the en passant data and recolor the pawns
            for (int y = 0; y < 64; y++) {
                blackEP[y + 1] = whiteenpassant[y];
                if (blackEP[y + 1] == 7) blackEP[y + 1] = 1;
                whiteEP[y + 1] = blackenpassant[y];
                if (whiteEP[y + 1] == 1) whiteEP[y + 1] = 7;
            }
        }
        // With a PGN loaded, the generator is picked by ply parity alone. In play, the player's
        // own moves go through pulsargenmovesblack and the other side's through
        // pulsargenmoveswhite.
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
        // For a White player the colour swap also changed the drop codes, so they are swapped
        // back: -8 becomes -2 and -2 becomes -8.
        if (useCrazy == 1 && !playLikeBlack) {
            for (int i = 1; i <= self.genMovesTop; i++) {
                if (genMovesFrom[i] < 0) {
                    if (genMovesFrom[i] < -6) {
                        genMovesFrom[i] = genMovesFrom[i] + 6;
                    } else {
                        genMovesFrom[i] = genMovesFrom[i] - 6;
                    }
                }
            }
        }

        // Finds the real king of the side at genPlayer on the unswapped board: code 12 on odd
        // plies and 6 on even ones. kingsqr stays -1 when that king is gone.
        int kingsqr = -1;
        for (x = 0; x < 64; x++) { //find the kings location.
            if (genPlayer % 2 == 1 && board[x] == 12) {
                kingsqr = x;
                break;
            } else if (genPlayer % 2 == 0 && board[x] == 6) {
                kingsqr = x;
                break;
            }
        }
        // Outside Giveaway and Atomic, each move is played on a copy of board and struck (both
        // squares set to -1) if it leaves the mover's king attacked. A king move is tested on its
        // new square, any other move on kingsqr. Chess960 castles tagged -1 or -2 are skipped.
        // genMovesTop is not reduced, so later code must skip -1 entries.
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
                if (self.fischeryes[i] != -1 && self.fischeryes[i] != -2) {
                    if (self.genMovesFrom[i] >= 0 && (board[self.genMovesFrom[i]] == 6 || board[self.genMovesFrom[i]] == 12) && self.genMovesFrom[i] >= 0) { //king moved, check new square, otherwise check standard king square...

                        if (incheck(self.genMovesTo[i] + 1, tempboard, playerColor) == 1) {
                            self.genMovesFrom[i] = -1; //king left himself in check
                            self.genMovesTo[i] = -1;
                        }
                    } else {
                        if (incheck(kingsqr + 1, tempboard, playerColor) == 1) {
                            self.genMovesFrom[i] = -1;
                            self.genMovesTo[i] = -1;
                        }
                    }
                }
            }
        }
        // Loser's and Giveaway force captures. If any remaining move takes a piece or is a pawn
        // diagonal, every move to an empty square is marked -1 except pawn diagonals, which keeps
        // en passant. For example, with one capture among twenty moves, nineteen are struck.
        if (self.ratingType.equals("Loser's") || self.ratingType.equals("Giveaway")) { //have to capture if possible.
            boolean canCapture = false;
            for (int i = 1; i <= self.genMovesTop; i++) {
                if (self.genMovesTo[i] != -1) {
                    if (board[self.genMovesTo[i]] > 0) canCapture = true;
                }
                //check pawn diagonals
                if (self.genMovesTo[i] != -1) {
                    if (board[self.genMovesFrom[i]] == 1 || board[self.genMovesFrom[i]] == 7) {
                        if ((self.genMovesFrom[i] - self.genMovesTo[i]) % 8 != 0) {
                            canCapture = true;
                        }
                    }
                }
            }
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
            // For example, -2, a white knight, becomes 102 and -8, a black knight, becomes 107,
            // the values getMoveFromSquare reads back as N@.
            if (genMovesFrom[i] < 0) {
                if (genMovesFrom[i] < -6) {
                    genMovesFrom[i] = self.crazySquareOffset - genMovesFrom[i] - 1;
                } else {
                    genMovesFrom[i] = self.crazySquareOffset - genMovesFrom[i];
                }
            }
        }

    }

    /**
     * Fills pseudo-legal black moves starting at index 1, leaving index 0 unused. from[i] receives
     * the square the piece stands on and to[i] the square it goes to, and genMovesTop ends as
     * the move count. Only castling consults an attack test, so other moves may leave the king
     * attacked. Squares run 1 to 64: 0 is empty, 1 to 6 can be captured, 7 to 12 are black pieces.
     */
    void pulsargenmovesblack(int to[], int from[], int plopMoves[], int useCrazy, int[] square, CastleStruct cs, int[] doublemovedblackpawnnumber, int[][] possrook, int[][] possbish, int useAtomic, int fischerandmove[], PulsarGameState ps) {
        int blackking;
        int blackqueensiderook, blackkingsiderook;
        boolean chess960;
        int[] alreadythis = new int[13];
        // Castling inputs are 1-based, so a lost right arrives as 0, which no z in 1 to 64
        // matches.
        blackqueensiderook = cs.r1b;
        blackkingsiderook = cs.r2b;
        blackking = cs.k1b;
        chess960 = ps.ratingType.equals("Chess960");
        for (int i = 1; i < 13; i++) {
            alreadythis[i] = 0;
        }
        // The count is written through self rather than ps; in fetchMoves' calls these are the
        // same object.
        self.genMovesTop = 0;
        int top = 0;
//generate the moves of every black piece on the board

        for (int z = 1; z < 65; z++) {
//pawn

            if (square[z] == 7) {

                // Pawns coded 7 advance toward lower indices, and a pawn on 49 to 64 may also step
                // two squares when both squares in front of it are empty.
                if ((z - 8 >= 0) && (square[z - 8] == 0)) {
                    top++;
                    from[top] = z;
                    to[top] = z - 8;
                }
                if (z > 48) {
                    if ((square[z - 16] == 0) && (square[z - 8] == 0)) {
                        top++;
                        from[top] = z;
                        to[top] = z - 16;
                    }
                }
                // Diagonal captures take codes 1 to 6 at z - 7 or z - 9; the z % 8 tests keep a
                // pawn on the right file (0) or the left file (1) from wrapping.
                int cptmp = square[z - 7];

                if ((cptmp > 0) && (cptmp < 7)) {
//capture if not edge
                    if (z % 8 != 0) {
                        top++;
                        from[top] = z;
                        to[top] = z - 7;
                    }
                }
//en passant
                if ((z - 7 > 0) && (doublemovedblackpawnnumber[z - 7] == 1)) {
                    // An en passant target is a square marked 1 in the passed array, and the enemy
                    // pawn (code 1) must stand beside this pawn on that side.
                    if ((z % 8 != 0) && (z + 1 < 65)) {
                        if (square[z + 1] == 1) {
                            top++;
                            from[top] = z;
                            to[top] = z - 7;
                        }
                    }
                }

                if (z - 9 > 0) {
                    cptmp = square[z - 9];
//capture if not edge
                    if ((cptmp > 0) && (cptmp < 7)) {
                        if (z % 8 != 1) {
                            top++;
                            from[top] = z;
                            to[top] = z - 9;
                        }
                    }
                }

//en passant
                if ((z - 9 > 0) && (doublemovedblackpawnnumber[z - 9] == 1)) {
                    if (z % 8 != 1 && z - 1 > 0) {
                        if (square[z - 1] == 1) {
                            top++;
                            from[top] = z;
                            to[top] = z - 9;
                        }
                    }
                }
            }
//knight, the file checks keep it from wrapping around the board edge
            if (square[z] == 8) {
                if ((z + 15 < 65) && (z % 8 != 1) && ((square[z + 15] == 0) || ((square[z + 15] > 0) && (square[z + 15] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 15;
                }
                if ((z + 17 < 65) && (z % 8 != 0) && ((square[z + 17] == 0) || ((square[z + 17] > 0) && (square[z + 17] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 17;
                }
                if ((z + 6 < 65) && (z % 8 != 1) && (z % 8 != 2) && ((square[z + 6] == 0) || ((square[z + 6] > 0) && (square[z + 6] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 6;
                }
                if ((z + 10 < 65) && (z % 8 != 7) && (z % 8 != 0) && ((square[z + 10] == 0) || ((square[z + 10] > 0) && (square[z + 10] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 10;
                }
                if ((z - 17 > 0) && (z % 8 != 1) && ((square[z - 17] == 0) || ((square[z - 17] > 0) && (square[z - 17] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 17;
                }
                if ((z - 15 > 0) && (z % 8 != 0) && ((square[z - 15] == 0) || ((square[z - 15] > 0) && (square[z - 15] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 15;
                }
                if ((z - 6 > 0) && (z % 8 != 0) && (z % 8 != 7) && ((square[z - 6] == 0) || ((square[z - 6] > 0) && (square[z - 6] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 6;
                }
                if ((z - 10 > 0) && (z % 8 != 1) && (z % 8 != 2) && ((square[z - 10] == 0) || ((square[z - 10] > 0) && (square[z - 10] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 10;
                }

            }
//bishop or queen diagonals
            if ((square[z] == 9) || (square[z] == 11)) {
//check 1

                for (int d = 1; d < 8; d++) {
                    // Each ray records an empty square and goes on, records an enemy piece and
                    // stops, and stops without recording at its own piece, the board edge or a
                    // file wrap. For example, from z = 8 the step to z + 9 = 17 lands on file 1,
                    // so the ray ends at once.
                    if ((z + (d * 8) + d < 65) && ((z + (d * 8) + d) % 8 != 1) && ((square[z + (d * 8) + d] == 0) || ((square[z + (d * 8) + d] > 0) && (square[z + (d * 8) + d] < 7)))) {
                        top++;
                        from[top] = z;
                        to[top] = z + (d * 8) + d;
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
                        from[top] = z;
                        to[top] = z + (d * 8) - d;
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
                        from[top] = z;
                        to[top] = z - (d * 8) + d;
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
                        from[top] = z;
                        to[top] = z - (d * 8) - d;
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
                    // Vertical lines need only the board-edge test; the sideways lines below also
                    // reject a step that wraps onto the opposite file.
                    if ((z + (d * 8) < 65) && ((square[z + (d * 8)] == 0) || ((square[z + (d * 8)] > 0) && (square[z + (d * 8)] < 7)))) {
                        top++;
                        from[top] = z;
                        to[top] = z + (d * 8);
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
                        from[top] = z;
                        to[top] = z - (d * 8);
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
                        from[top] = z;
                        to[top] = z + d;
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
                        from[top] = z;
                        to[top] = z - d;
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
                // The eight king steps use the same edge tests as the knight and slider code. They
                // do not look at attacks, which fetchMoves filters afterwards.
                if ((z + 8 < 65) && ((square[z + 8] == 0) || ((square[z + 8] > 0) && (square[z + 8] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 8;
                }
                if ((z + 9 < 65) && (z % 8 != 0) && ((square[z + 9] == 0) || ((square[z + 9] > 0) && (square[z + 9] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 9;
                }
                if ((z + 7 < 65) && (z % 8 != 1) && ((square[z + 7] == 0) || ((square[z + 7] > 0) && (square[z + 7] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 7;
                }
                if ((z + 1 < 65) && (z % 8 != 0) && ((square[z + 1] == 0) || ((square[z + 1] > 0) && (square[z + 1] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z + 1;
                }

                if ((z - 1 > 0) && (z % 8 != 1) && ((square[z - 1] == 0) || ((square[z - 1] > 0) && (square[z - 1] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 1;
                }

                if ((z - 7 > 0) && (z % 8 != 0) && ((square[z - 7] == 0) || ((square[z - 7] > 0) && (square[z - 7] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 7;
                }
                if ((z - 9 > 0) && (z % 8 != 1) && ((square[z - 9] == 0) || ((square[z - 9] > 0) && (square[z - 9] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 9;
                }
                if ((z - 8 > 0) && ((square[z - 8] == 0) || ((square[z - 8] > 0) && (square[z - 8] < 7)))) {
                    top++;
                    from[top] = z;
                    to[top] = z - 8;
                }
//normal castling
                if (chess960 == false) {
                    // z must equal the king's recorded start square. The square beyond the king's
                    // landing square (z - 3) must be empty unless it is on file 1, where the rook
                    // itself stands.
                    if (z == blackking) {
//queen side castle, the king may not start in, pass through or land on an attacked square
                        if ((square[blackqueensiderook] == 10) && (square[z - 1] == 0) && (square[z - 2] == 0) && ((square[z - 3] == 0) || (z - 3) % 8 == 1)) {
                            // The start, crossing and landing squares are each tested with the
                            // king code written there, because castleincheck picks the attacking
                            // colour from the code it finds, and 12 makes it look for codes 1 to
                            // 6. Each square is emptied again after its test.
                            int attackedsquare = castleincheck(z, square, possrook, possbish, useAtomic);
                            if (attackedsquare == 0) {
                                square[z - 1] = 12;
                                attackedsquare = castleincheck(z - 1, square, possrook, possbish, useAtomic);
                                square[z - 1] = 0;
                            }
                            if (attackedsquare == 0) {
                                square[z - 2] = 12;
                                attackedsquare = castleincheck(z - 2, square, possrook, possbish, useAtomic);
                                square[z - 2] = 0;
                            }
                            if (attackedsquare == 0) {
                                top++;
                                from[top] = z;
                                to[top] = z - 2;
                            }
                        }
//king side castle
                        if ((z == blackking) && (square[blackkingsiderook] == 10) && (square[z + 1] == 0) && (square[z + 2] == 0) && ((square[z + 3] == 0) || (z + 3) % 8 == 0)) {
                            int attackedsquare = castleincheck(z, square, possrook, possbish, useAtomic);
                            if (attackedsquare == 0) {
                                square[z + 1] = 12;
                                attackedsquare = castleincheck(z + 1, square, possrook, possbish, useAtomic);
                                square[z + 1] = 0;
                            }
                            if (attackedsquare == 0) {
                                square[z + 2] = 12;
                                attackedsquare = castleincheck(z + 2, square, possrook, possbish, useAtomic);
                                square[z + 2] = 0;
                            }
                            if (attackedsquare == 0) {
                                top++;
                                from[top] = z;
                                to[top] = z + 2;
                            }
                        }
                    }
                }
//Chess960 castling
                else if (chess960 == true) {
                    if (blackking == z) {
                        // The helper writes its count to ps.genMovesTop, which must be read back
                        // into top before any further move is added.
                        genfischerandmoveblack(from, to, top, blackking, fischerandmove, square, cs, ps);
                        top = ps.genMovesTop;
                    }
                }
            }

        }
        // Drops are offered only when useCrazy is 1 and plopMoves[0] is not -1. Entries
        // 1 to 31 are scanned, and alreadythis keeps each piece code from being listed twice,
        // since a second copy would add the same squares again.
        if ((useCrazy == 1) && (plopMoves[0] != -1)) {
            for (int f = 1; f < 32; f++) {
                if ((plopMoves[f] > 0) && (plopMoves[f] < 13) && (alreadythis[plopMoves[f]] == 0)) {

                    if ((plopMoves[f] > 0) && (plopMoves[f] < 13)) {
//drop the held piece on any empty square, a pawn not on the first or last rank
                        for (int s = 1; s < 65; s++) {

                            if (square[s] == 0) {
                                if ((plopMoves[f] > 7) || (s < 57 && s > 8)) {
                                    top++;
                                    // A negative from[] value marks a drop of that piece code, and
                                    // to[] holds the target square. Codes up to 7 are kept off
                                    // squares 1 to 8 and 57 to 64.
                                    from[top] = -plopMoves[f];
                                    to[top] = s;
                                }
                            }
                        }
                    }
//each kind of held piece only once
                    alreadythis[plopMoves[f]] = 1;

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
        // Targets depend on orientation and lie on the 1-based row 57 to 64. For a White player
        // the king lands on 59 or 63 with the rook on 60 or 62; for a Black player on 58 or 62
        // with the rook on 59 or 61. The first of each pair goes with cs.r1b, the lower-index
        // rook, and is tagged -1; the second goes with cs.r2b and is tagged -2.
        playerisW = !ps.playerColor.equals("Black");
        boolean cantcastle;
//king and rook target squares: queen side startkingsq and endrooksqfischer, king side endkingsqfischer and endrooksq
        int sq, startkingsq = 59, endkingsqfischer = 62, endrooksqfischer, endrooksq;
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
        // Even when castling is refused here, top is written back through ps.genMovesTop, because
        // the caller reloads its count from there.
        if (incheck == 1) {
            ps.genMovesTop = top;
            return;
        }
//queen side (lhs) castle
        if ((blackkingstart == blackking) && (square[blackking] == 12) && (square[blackqueensiderook] == 10)) {
            // Every square from the king to its target must be empty or hold the castling rook,
            // and must not be attacked when tested with 12 placed on it; the rook's path to its
            // target may hold only the king.
            sq = blackking;
            cantcastle = false;
//king moving left, each square on its path must be free and not attacked
            if (sq > startkingsq) {
                for (sq = blackking - 1; sq >= startkingsq; sq--) {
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
            // The castle is stored as king-from and king-to, and the -1 tag tells fetchMoves to
            // skip its own check test.
            if (cantcastle == false) {
                top++;
                from[top] = blackking;
                to[top] = startkingsq;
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

            // The second castle is tagged -2.
            if (cantcastle == false) {
                top++;
                from[top] = blackking;
                to[top] = endkingsqfischer;
                fischerandmove[top] = -2;
            }
        }

        // The new count goes back through ps, since top is only a copy of the caller's counter.
        ps.genMovesTop = top;
    }

/**
 * Mirror of pulsargenmovesblack for the side coded 1 to 6: pawns move toward higher indices,
 * captures take codes 7 to 12, and en passant targets are marked 7. Moves fill slots from 1,
 * genMovesTop ends as their count, and only castling checks attacks.
 */
void pulsargenmoveswhite(int[] srcToArray, int[] srcFromArray, int plopMoves[], int useCrazy,
                         int[] square, CastleStruct cs,
                         int[] enPassant, int[][] possrook, int[][] possbish, int useAtomic, int[] fischerandmove, PulsarGameState ps) {
    // Indexed by piece type, so repeated types in plopMoves produce only one set of drops.
    int[] moveSeen = new int[13];
    int j,i;

    int rookWhiteQueenSide = cs.r1w, rookWhiteKingSide = cs.r2w, kingWhite = cs.k1w;
    boolean chessVariant960 = ps.ratingType.equals("Chess960");

    for (i = 1; i < 13; i++) {
        moveSeen[i] = 0;
    }

    self.genMovesTop = 0;
    int numMoves = 0;
    //White Pawns
    for (i = 1; i < 65; i++) {
        int tf;
        if (square[i] == 1) {
            //White pawn normal move
            tf = i + 8;
            if (tf < 65 && square[tf] == 0) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }
            //First Move Can I move 2 squares?
            if (i < 17) {
                // Pawns on squares 1 to 16 may try the two-square step, passing through i + 8 to
                // reach i + 16.
                tf = i + 16;
                if (square[tf] == 0 && (square[i + 8] == 0)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;
                }
            }
            //White Pawan capture up right
            tf = i + 9;
            // Captures reject file 8 (i % 8 == 0) for the +9 step and file 1 for the +7 step, so a
            // pawn on an edge does not wrap to the far side.
            if ((tf < 65) && (square[tf] > 6 && square[tf] < 13) && !(i % 8 == 0)) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }
            //En Passant(white Pawn up right)
            if ((tf < 65 && enPassant[tf] == 7) && !(i % 8 == 0)) {
                // An en passant square is one marked 7 in enPassant, and a black pawn (code 7)
                // must stand beside this pawn on the same side.
                if ((i + 1) < 65 && square[i + 1] == 7) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;

                }
            }
            //White pawn capture up left
            tf = i + 7;
            if ((tf < 65) && (square[tf] > 6 && square[tf] < 13) && !(i % 8 == 1)) {
                numMoves++;
                srcFromArray[numMoves] = i;
                srcToArray[numMoves] = tf;
            }

            //En Passant(white Pawn up left)
            if ((tf < 65 && enPassant[tf] == 7) && !(i % 8 == 1)) {
                if ((i - 1) > 0 && square[i - 1] == 7) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = tf;

                }
            }
        }
        //White knights
        if (square[i] == 2) {
            int index, b2;
            index = i;
            //Up 2 left 1
            if (index + 15 < 65 && !(index % 8 == 1)) {
                b2 = square[index + 15];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 15;
                }
            }
            //Up 2 right 1
            if (index + 17 < 65 && !(index % 8 == 0)) {
                b2 = square[index + 17];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 17;
                }
            }
            //up 1 left 2
            if (index + 6 < 65 && !(index % 8 == 1 || index % 8 == 2)) {
                b2 = square[index + 6];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 6;
                }
            }
            //up 1 Right 2
            if (index + 10 < 65 && !(index % 8 == 7 || index % 8 == 0)) {
                b2 = square[index + 10];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index + 10;
                }

            }
            //down 2 left 1
            if (index - 17 > 0 && !(index % 8 == 1)) {
                b2 = square[index - 17];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 17;
                }
            }
            //down 2 right1
            if (index - 15 > 0 && !(index % 8 == 0)) {
                b2 = square[index - 15];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 15;
                }
            }
            //down 1 right 2
            if (index - 6 > 0 && !(index % 8 == 0 || index % 8 == 7)) {
                b2 = square[index - 6];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 6;
                }
            }
            //down 1 left 2
            if (index - 10 > 0 && !(index % 8 == 1 || index % 8 == 2)) {
                b2 = square[index - 10];
                if ((b2 == 0) || (b2 > 6 && b2 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = index;
                    srcToArray[numMoves] = index - 10;
                }
            }
        }
        //white bishops or queens
        if (square[i] == 3 || square[i] == 5) {
            // Slider rays for bishops and queens: an enemy piece is recorded and ends the ray by
            // setting j = 8, while an own piece or an edge wrap ends it without recording.
            for (j = 1; j < 8; j++) {
                int index = i + j * 8 + j;
                if (index < 65 && !(index % 8 == 1)) {
                    int b1 = square[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    int b1 = square[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    int b1 = square[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    int b1 = square[index];
                    if ((b1 == 0) || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
        }
        //push White rooks or queen
        if (square[i] == 4 || square[i] == 5) {
            // Rook and queen lines follow the same rule; vertical steps check only the board edge.
            for (j = 1; j < 8; j++) {
                int b1;
                int index = i + j * 8;
                if (index < 65) {
                    b1 = square[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    b1 = square[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    int b1 = square[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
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
                    int b1 = square[index];
                    if ((b1) == 0 || (b1 > 6 && b1 < 13)) {
                        numMoves++;
                        srcFromArray[numMoves] = i;
                        srcToArray[numMoves] = index;
                        if (square[index] != 0) {
                            j = 8;
                        }
                    } else
                        j = 8;
                } else
                    j = 8;
            }
        }
        //white king
        if (square[i] == 6) {
            // King steps go to the neighbours that are empty or hold codes 7 to 12, with file
            // tests against wrapping.
            int b1, index;
            index = i + 8;
            if (index < 65) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 9;
            if (index < 65 && !(i % 8 == 0)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 7;
            if (index < 65 && !(i % 8 == 1)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i + 1;
            if (index < 65 && !(i % 8 == 0)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 1;
            if (index > 0 && !(i % 8 == 1)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 7;
            if (index > 0 && !(i % 8 == 0)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && square[i - 1] < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 9;
            if (index > 0 && !(i % 8 == 1)) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && square[i - 1] < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }
            index = i - 8;
            if (index > 0) {
                b1 = square[index];
                if (b1 == 0 || (b1 > 6 && b1 < 13)) {
                    numMoves++;
                    srcFromArray[numMoves] = i;
                    srcToArray[numMoves] = index;
                }
            }

            // Standard castling. It needs the rook recorded in cs to still be a white rook
            // (4) and the king to stand on kingWhite.
            if (!(chessVariant960)) {
                int attackedsquare;

                if ((i == kingWhite) && (square[rookWhiteQueenSide] == 4)) {

                    // Queen side needs i - 1 and i - 2 empty, and i - 3 empty unless it is on file
                    // 1. The king code 6 is placed on each tested square, so castleincheck looks
                    // for attackers 7 to 12.
                    if ((square[i - 1] == 0) && (square[i - 2] == 0) && ((square[i - 3] == 0) || ((i - 3) % 8 == 1))) {
                        attackedsquare = castleincheck(i, square, possrook, possbish, useAtomic);
                        if (attackedsquare == 0) {
                            square[i - 1] = 6;
                            attackedsquare = castleincheck(i - 1, square, possrook, possbish, useAtomic);
                            square[i - 1] = 0;
                        }
                        if (attackedsquare == 0) {
                            square[i - 2] = 6;
                            attackedsquare = castleincheck(i - 2, square, possrook, possbish, useAtomic);
                            square[i - 2] = 0;
                        }
                        if (attackedsquare == 0) {

                            numMoves++;
                            srcFromArray[numMoves] = i;
                            srcToArray[numMoves] = i - 2;
                        }
                    }
                }
                if ((i == kingWhite) && (square[rookWhiteKingSide] == 4)) {

                    // King side checks i + 1 and i + 2, with i + 3 allowed to be occupied only
                    // when it is on file 8.
                    if ((square[i + 1] == 0) && (square[i + 2] == 0) && ((square[i + 3] == 0) || ((i + 3) % 8 == 0))) {
                        attackedsquare = castleincheck(i, square, possrook, possbish, useAtomic);
                        if (attackedsquare == 0) {
                            square[i + 1] = 6;
                            attackedsquare = castleincheck(i + 1, square, possrook, possbish, useAtomic);
                            square[i + 1] = 0;
                        }
                        if (attackedsquare == 0) {
                            square[i + 2] = 6;
                            attackedsquare = castleincheck(i + 2, square, possrook, possbish, useAtomic);
                            square[i + 2] = 0;
                        }

                        if (attackedsquare == 0) {
                            numMoves++;
                            srcFromArray[numMoves] = i;
                            srcToArray[numMoves] = i + 2;
                        }
                    }
                }
            } else {
                if (chessVariant960 && kingWhite == i) {
                    // The helper appends from numMoves+1 and reports its new total through
                    // ps.genMovesTop, which is then reloaded into numMoves.
                    genfischerandmovewhite(srcFromArray, srcToArray, numMoves, i, fischerandmove, square, cs, ps);
                    numMoves = ps.genMovesTop;
                }
            }
        }

    }
    //Piece drops: the source is the negated piece type, the target an empty square
    if (!(useCrazy == 1) || !(plopMoves[0] != -1)) {

        self.genMovesTop = numMoves;
        return;
    }
    for (i = 1; i < 32; i++) {

        // An entry indexes moveSeen only once it lies in 1..12, so the -1 sentinel is skipped.
        j = plopMoves[i];
        if (plopMoves[i] > 0 && plopMoves[i] < 13 && moveSeen[j] == 0) {

            if (plopMoves[i] > 0 && (plopMoves[i] < 7)) {

                for (j = 1; j < 65; j++) {
                    if (square[j] == 0) {

                        // Codes 2 to 6 may be dropped on any empty square, a pawn (code 1) only on
                        // squares 9 to 56.
                        if (plopMoves[i] > 1 || !((j >= 57) || (j <= 8))) {

                            numMoves++;
                            srcFromArray[numMoves] = -plopMoves[i];
                            srcToArray[numMoves] = j;

                        }
                    }
                }
            }
            // A code is marked after its first entry, so a second knight in hand adds no second
            // set of drops.
            moveSeen[plopMoves[i]] = 1;
        }
    }
    self.genMovesTop = numMoves;

}
    /**
     * Adds Chess960 castles for White after top. The king always ends on 3 (queen side) or 7
     * (king side). fischerandmove tags the move with -1 or -2, and the new total goes to
     * ps.genMovesTop.
     */
    void genfischerandmovewhite(int[] fromArray, int[] toArray, int top, int kingSquare, int[] fischerandmove, int[] square, CastleStruct cs, PulsarGameState ps) {
        int j, incheck;
        int rookWhiteQueenSide = cs.r1w, rookWhiteKingSide = cs.r2w, kingWhite = cs.k1w;

        // Even when castling is refused here, top is written back, because the caller reloads its
        // count from ps.genMovesTop.
        incheck = ps.incheckFR(kingSquare, square);
        if (incheck == 1) {
            ps.genMovesTop = top;
            return;
        }
        //White queen side
        if (kingWhite == kingSquare && square[kingSquare] == 6 && square[rookWhiteQueenSide] == 4) {
            boolean notAllowed = false;
            // The king walks toward square 3 from either side. Each square on the way must be
            // empty or hold the rook, and must not be attacked with 6 placed on it, which makes
            // incheckFR look for codes 7 to 12.
            if (kingSquare > 3) {
                for (j = kingSquare - 1; j >= 3; j--) {
                    int tmp = square[j];
                    if (tmp == 0 || j == rookWhiteQueenSide) {
                        square[j] = 6;
                        incheck = ps.incheckFR(j, square);
                        square[j] = tmp;
                    } else {

                        notAllowed = true;

                    }
                    if (incheck == 1)
                        notAllowed = true;
                }
            }
            if (kingSquare < 3) {
                for (j = kingSquare + 1; j <= 3; j++) {
                    int tmp = square[j];
                    if (tmp == 0 || j == rookWhiteQueenSide) {
                        square[j] = 6;
                        incheck = ps.incheckFR(j, square);
                        square[j] = tmp;
                    } else
                        notAllowed = true;
                    if (incheck == 1)
                        notAllowed = true;
                }
            }
            // The rook's path to square 4 may hold only the king.
            if (rookWhiteQueenSide > 4) {
                for (j = rookWhiteQueenSide - 1; j >= 4; j--) {
                    if (square[j] != 0 && square[j] != 6)
                        notAllowed = true;
                }
            }
            if (rookWhiteQueenSide < 4) {
                for (j = rookWhiteQueenSide + 1; j <= 4; j++) {
                    if (square[j] != 0 && square[j] != 6)
                        notAllowed = true;
                }
            }
            if (notAllowed == false) {

                top = top + 1;
                fromArray[top] = kingSquare;
                toArray[top] = 3;
                fischerandmove[top] = -1;
            }

        }
        //WHite King side
        if ((kingWhite == kingSquare && square[kingSquare] == 6 && square[rookWhiteKingSide] == 4)) {
            boolean notAllowed = false;
            if (kingSquare > 7) {
                for (j = kingSquare - 1; j >= 7; j--) {
                    int tmp = square[j];
                    if (tmp == 0 || j == rookWhiteKingSide) {
                        square[j] = 6;
                        incheck = ps.incheckFR(j, square);
                        square[j] = tmp;
                    } else
                        notAllowed = true;
                    if (incheck == 1) notAllowed = true;
                }
            }
            if (kingSquare < 7) {
                for (j = kingSquare + 1; j <= 7; j++) {
                    int tmp = square[j];
                    if (tmp == 0 || j == rookWhiteKingSide) {
                        square[j] = 6;
                        incheck = ps.incheckFR(j, square);
                        square[j] = tmp;
                    } else
                        notAllowed = true;
                    if (incheck == 1) notAllowed = true;
                }
            }
            // King side: the rook's path to square 6 may hold only the king.
            if (rookWhiteKingSide > 6) {
                for (j = rookWhiteKingSide - 1; j >= 6; j--) {
                    if (square[j] != 0 && square[j] != 6)
                        notAllowed = true;
                }
            }
            if (rookWhiteKingSide < 6) {
                for (j = rookWhiteKingSide + 1; j <= 6; j++) {
                    if (square[j] != 0 && square[j] != 6)
                        notAllowed = true;
                }
            }
            if (notAllowed == false) {
                top++;
                fromArray[top] = kingSquare;
                toArray[top] = 7;
                fischerandmove[top] = -2;
            }

        }

        ps.genMovesTop = top;

    }

    /**
     * Returns 1 when the 1-based square is attacked on a 65-slot board. A square holding 6 is
     * tested against codes 7 to 12 and any other square against codes 1 to 6; color is the offset
     * added to piece numbers 1 to 6. Out-of-range squares return 0. It reads the static ray
     * tables, so generatepossible must have run first.
     */
    int incheckFR(int oneFILERANK,int[] board){ //return 1 if player piece is in check
        if(oneFILERANK<1 || oneFILERANK>64){
            return 0;
        }

        int color;
        if(board[oneFILERANK]==6){
            color=6;
        }
        else{
            color=0;
        }
        // Pawn attacks: code 1 pawns on lower indices hit the square, code 7 pawns on higher ones,
        // and the file tests stop wraps.
        if(color==0) {

            if (oneFILERANK - 8 + 1 > 0 && (board[oneFILERANK - 8 + 1] == color + 1) && (oneFILERANK % 8) != 0 ){
                return 1;
            }

            if(oneFILERANK-8-1>0 && (board[oneFILERANK-8-1]==color+ 1) && (oneFILERANK%8)!=1){
                return 1;
            }

        }
        if(color==6){
            if(oneFILERANK+8-1<65 && (board[oneFILERANK+8-1]==(color+1)) && (oneFILERANK%8)!=1){
                return 1;
            }
            if(oneFILERANK+8+1<65 && (board[oneFILERANK+8+1]==(color+1)) && (oneFILERANK%8)!=0){
                return 1;
            }
        }

        // knight attacks
        if(oneFILERANK+8*2-1<65 && (oneFILERANK%8)!=1 && board[oneFILERANK+8*2-1]==(color+2)){
            return 1;
        }

        if(oneFILERANK+8*2+1<65 && (oneFILERANK%8)!=0 && board[oneFILERANK+8*2+1]==(color+2)){
            return 1;
        }

        if(oneFILERANK+8-2<65 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK+8-2]==(color+2)){
            return 1;
        }

        if(oneFILERANK+8+2<65 && (oneFILERANK%8)!=7 && (oneFILERANK%8)!=0 && board[oneFILERANK+8+2]==(color+2)){
            return 1;
        }


        if(oneFILERANK-8*2-1>0 && (oneFILERANK%8)!=1 && board[oneFILERANK-8*2-1]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8*2+1>0 && (oneFILERANK%8)!=0 && board[oneFILERANK-8*2+1]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8+2>0 && (oneFILERANK%8)!=0 && (oneFILERANK%8)!=7 && board[oneFILERANK-8+2]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8-2>0 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK-8-2]==(color+2)){
            return 1;
        }

        // sliding attacks along diagonals, then along ranks and files
        int loops=1;
        // Each ray walks at most its table count. The first occupied square either attacks (a
        // bishop or queen, or a king one step away) or blocks, and loops = 8 ends the walk since
        // every count is at most 7.
        while(loops<possbish[1][oneFILERANK]+1){
            int move=oneFILERANK+possbish[1][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[4][oneFILERANK]+1){
            int move=oneFILERANK+possbish[4][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[2][oneFILERANK]+1){
            int move=oneFILERANK+possbish[2][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[3][oneFILERANK]+1){
            int move=oneFILERANK+possbish[3][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        // Rook lines work the same way with possrook, matching rooks and queens.
        while(loops<possrook[1][oneFILERANK]+1){
            int move=oneFILERANK+possrook[1][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5  || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[3][oneFILERANK]+1){
            int move=oneFILERANK+possrook[3][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5  || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[2][oneFILERANK]+1){
            int move=oneFILERANK+possrook[2][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[4][oneFILERANK]+1){
            int move=oneFILERANK+possrook[4][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        return 0;
    }

    /**
     * Same test as incheckFR, but it uses the ray tables passed in rather than the static fields.
     * It returns 0 once useAtomic is 1, before any square is read.
     */
    int castleincheck(int oneFILERANK,int[] board, int[][] possrook,int[][] possbish,int useAtomic){ //return 1 if player piece is in check

        if(useAtomic==1){
            return 0;
        }

        if(oneFILERANK<1 || oneFILERANK>64){
            return 0;
        }

        int color;
        if(board[oneFILERANK]==6){
            color=6;
        }
        else{
            color=0;
        }

        if(color==0) {
            if (oneFILERANK - 8 + 1 > 0 && (board[oneFILERANK - 8 + 1] == color + 1) && (oneFILERANK % 8) != 0) {
                return 1;
            }
            if (oneFILERANK - 8 - 1 > 0 && (board[oneFILERANK - 8 - 1] == color + 1) && (oneFILERANK % 8) != 1) {
                return 1;
            }
        }

        if(color==6){
            if(board[oneFILERANK+8-1]==color+1 && (oneFILERANK%8)!=1){
                return 1;
            }
            if(board[oneFILERANK+8+1]==color+1 && (oneFILERANK%8)!=0){
                return 1;
            }
        }

        // knight attacks
        if((oneFILERANK+8*2-1)<65 && (oneFILERANK%8)!=1 && board[oneFILERANK+8*2-1]==(color+2)){
            return 1;
        }

        if((oneFILERANK+8*2+1)<65 && (oneFILERANK%8)!=0 && board[oneFILERANK+8*2+1]==(color+2)){
            return 1;
        }


        if((oneFILERANK+8-2)<65 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK+8-2]==(color+2)){
            return 1;
        }

        if((oneFILERANK+8+2)<65 && (oneFILERANK%8)!=7 && (oneFILERANK%8)!=0 && board[oneFILERANK+8+2]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8*2-1)>0 && (oneFILERANK%8)!=1 && board[oneFILERANK-8*2-1]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8*2+1)>0 && (oneFILERANK%8)!=0 && board[oneFILERANK-8*2+1]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8+2)>0 && (oneFILERANK%8)!=0 && (oneFILERANK%8)!=7 && board[oneFILERANK-8+2]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8-2)>0 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK-8-2]==(color+2)){
            return 1;
        }

        // sliding attacks along diagonals, then along ranks and files
        int loops=1;
        // The ray counts keep every probed square within 1 to 64, which is why these loops read
        // board[move] without a range test.
        while(loops<possbish[1][oneFILERANK]+1){
            int move=oneFILERANK+possbish[1][0]*loops;
            int checkedpiece=board[move];

            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || ((checkedpiece==color+6) && (loops==1))  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[4][oneFILERANK]+1){
            int move=oneFILERANK+possbish[4][0]*loops;
            int checkedpiece=board[move];

            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[2][oneFILERANK]+1){
            int move=oneFILERANK+possbish[2][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 ||  (checkedpiece==color+6 && loops==1) ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[3][oneFILERANK]+1){
            int move=oneFILERANK+possbish[3][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || (checkedpiece==color+ 6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[1][oneFILERANK]+1){
            int move=oneFILERANK+possrook[1][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[3][oneFILERANK]+1){
            int move=oneFILERANK+possrook[3][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[2][oneFILERANK]+1){
            int move=oneFILERANK+possrook[2][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[4][oneFILERANK]+1){
            int move=oneFILERANK+possrook[4][0]*loops;

            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }


        return 0;
    }

    /**
     * Loads each named book into its root tree; buildBook maps each name to a resource and a root.
     */
    void buildBooks(){//fills the move trees
        buildBook("atomicBlack.txt");
        buildBook("atomicWhite.txt");
        buildBook("losersBlack.txt");
        buildBook("losersWhite.txt");
        buildBook("crazyBlack.txt");
        buildBook("crazyWhite.txt");
        buildBook("suicideBlack.txt");
        buildBook("suicideWhite.txt");
        buildBook("threeBlack.txt");
        buildBook("threeWhite.txt");
        buildBook("bigbook.txt");
    }

    /**
     * Reads one raw resource into the tree whose root matches bookName. The whole text is read as
     * UTF-8 and the stream is closed in every case. Lines are split on runs of CR and LF, which
     * also drops blank lines, and passed to buildBookFromLines. A name with no match leaves
     * bookStream null, and nothing is read.
     */
    void buildBook(String bookName){

        InputStream bookStream=null;
        BookMove bookRoot=null;

        if( bookName.equals("bigbook.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.bigbook);
            bookRoot=chessBook;

        }

        if( bookName.equals("atomicBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.atomicbookblack);
            bookRoot=atomicBookBlack;
        }

        if( bookName.equals("atomicWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.atomicbookwhite);
            bookRoot=atomicBookWhite;
        }


        if( bookName.equals("losersBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.losersblack);
            bookRoot=loserblack;
        }


        if( bookName.equals("losersWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.loserswhite);
            bookRoot=losersWhite;

        }

        if( bookName.equals("suicideBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.suicidebookblack);
            bookRoot=suicideBlack;
        }

        if( bookName.equals("suicideWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.suicidebookwhite);
            bookRoot=suicideWhite;
        }

        if( bookName.equals("threeBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.threebookblack);
            bookRoot=threeBlack;
        }

        if( bookName.equals("threeWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.threebookwhite);
            bookRoot=threeWhite;
        }



        if(bookStream!=null){

            String everything;

            try {
                everything = IOUtils.toString(bookStream, "UTF-8");
            }catch(Exception e){
                // On a read failure, a fixed short text is parsed instead of the book.
                everything = "tempo";
            }finally {
                IOUtils.closeQuietly(bookStream);
            }

            buildBookFromLines(bookRoot, everything.split("[\\r\\n]+"));
        }
    }



    /**
     * Adds every line of a book as a path of four-character moves from bookRoot, and each node
     * returned by addMove becomes the parent of the next move. A chunk is added only while more
     * characters follow it, so an eight-character line e2e4e7e5 adds only e2e4. Repeated lines
     * raise the counts along their path.
     */
    void buildBookFromLines(BookMove bookRoot, String [] booklines){

        for(int i=0;i<booklines.length;i++){

            String line = booklines[i];

            // A fresh list per line; addMove only uses its size to tell a line's first move from
            // the later ones.
            ArrayList<String> lineMoves=new ArrayList<>();
            BookMove node=bookRoot;
            int strt=0;
            int end=4;

            // each move is four characters long
            while(strt<line.length()){
                if(end<line.length()){
                    String move=line.substring(strt,end);
                    node=addMove(node,move,lineMoves);
                    lineMoves.add(move);
                }
                strt=end;
                end=strt+4;
            }
        }


    }



    /**
     * Finds or creates the node for move under node, counts repeats, and returns it. For a line's
     * first move (empty moveList) the search runs along node's own right chain, starting with the
     * root itself. For later moves it runs along node.up's chain, creating node.up when absent.
     * For example, lines starting e2e4e7e5 and e2e4c7c5 give e2e4 with count 2, whose replies e7e5
     * and c7c5 are linked by right.
     */
    BookMove addMove(BookMove node, String move, ArrayList<String> moveList) {
        //Add all moves from end of moveList or leaf passed to a BookMoveObject if not already there

        if (node != null) {

            // A bare node given an empty move takes it with count 1.
            if (node.up == null && node.right == null && move.equals("")) {
                node.move = move;
                node.count = 1;
                return node;
            }
            if (moveList.size() != 0) {

                if (node.up == null) {
                    BookMove m = new BookMove();
                    node.up = m;
                    node= m;
                    node.move = move;
                    node.count = 1;
                    return node;

                } else {


                    node = node.up;
                    while (node != null) {

                        if (node.move.equals(move)) {
                            node.count++;
                            return node;
                        } else {
                            if (node.right != null) {
                                node = node.right;
                            } else {
                                BookMove m = new BookMove();
                                node.right = m;
                                node = m;
                                node.move = move;
                                node.count = 1;
                                return node;
                            }
                        }

                    }

                }
            } else {

                while (node != null) {

                    if (node.move.equals(move)) {
                        node.count++;
                        return node;
                    } else {
                        if (node.right != null) {
                            node = node.right;
                        } else {
                            BookMove m = new BookMove();
                            node.right = m;
                            node = m;
                            node.move = move;
                            node.count = 1;
                            return node;
                        }
                    }

                }
            }
        }

        return node;

    }

    /**
     * Follows the played moves through the tree: each must be found along the current right chain,
     * and every move but the last steps up to its replies. Returns the node of the last played
     * move, the root for an empty list, or null when a move is not in the book.
     */
    BookMove getBookMoveAt(BookMove node, ArrayList<String> moveList){

        for(int i=0;i<moveList.size();i++) {
            while (!node.move.equals(moveList.get(i))) {
                node = node.right;
                if(node==null){
                    return null;
                }
            }
            if(i<moveList.size()-1){
                node=node.up;
                if(node==null){
                    return null;
                }
            }

        }

        return node;

    }

    /**
     * Puts up to five book moves into thinkingLine and sets thinkingScore to a Book label when
     * there are any, clearing both otherwise.
     */
    void setThinkinToPossibleBookMoves(){ //adds info to thinking line for users consideration
        int bookMoves=5;

        thinkingLine=getThinkingBookMoves(bookMoves);

        if(thinkingLine.length()>0){


            thinkingScore=" Book: ";
        }
        else{
            thinkingScore="";
        }
    }

    /**
     * Lists the book replies to the position as text such as e4(120) d4(95), most played first,
     * with at most amount entries. With moves played, the candidates are the up chain of the last
     * played move; with none, they are the chain of first moves from the root. Each shown move is
     * converted by pgnWriter against a copy of board.
     */
    String getThinkingBookMoves(int amount){

        BookMove node = setBook(null);

        String bookMovesText="";

        // When setBook finds no node, because a move left the book or the variant has none, node
        // stays null and the chain loop below collects nothing, so empty text is returned.
        if(node!=null) {
            if (node==null) {
                return bookMovesText;
            }


            // A played move with no replies means the game has left the book.
            if (node.up == null && moveList.size()>0) {
                return bookMovesText;
            }

            if (moveList.size()!=0){
                node=node.up;
            }
        }

        ArrayList<String> moves=new ArrayList<>();
        ArrayList<Integer> counts=new ArrayList<>();
        String trimmed;

        while (node != null) {

            moves.add(node.move);
            counts.add(new Integer(node.count));

            node=node.right;
        }

        if(moves.size()<1 || counts.size()<1){
            return bookMovesText;
        }

        int index=0;
        int i=0;
        int j=0;


        // sort by count, highest first
        for(i=0;i<moves.size()-1;i++){
            // Each pair out of order is swapped, moves and counts together, so the lists end
            // sorted by count, highest first.
            for(j=i+1;j<moves.size();j++){
                String jm=moves.get(j);
                String im=moves.get(i);
                Integer jc=counts.get(j);
                Integer ic=counts.get(i);
                try {
                    if (jc > ic) {
                        moves.set(j, im);
                        moves.set(i, jm);
                        counts.set(j, ic);
                        counts.set(i, jc);
                    }
                }catch(Exception e){

                }
            }
        }




        // Only the entries that will be shown are turned into PGN notation.
        for(index=0;index<moves.size();index++){//limit the thinking space to the requested number of book moves

            if(index<amount) {
                //Trim moves
                trimmed = moves.get(index).trim();


                pgnWriter pgn = new pgnWriter();

                int whiteMove = 0;
                if (playerColor.equals("White")) {
                    whiteMove = 1;
                }

                int [] newboard = new int [64];
                for(int zi=0;zi<64;zi++){
                    newboard[zi]=board[zi];
                }

                String moveThinking = pgn.getPgn(moves.get(index),whiteMove,newboard);

                moves.set(index, moveThinking);
            }

        }



        for(i=0;i<amount && i<moves.size() && i<counts.size();i++){
            if(i==0){
                bookMovesText=moves.get(i)+"("+counts.get(i)+")";
            }
            else {
                bookMovesText = bookMovesText + " "+  moves.get(i)+"("+counts.get(i)+")";
            }
        }
        return bookMovesText;

    }

    /**
     * Picks a book reply at random, weighted by how often each was played, or returns empty text
     * when out of book. For example, counts 33, 6 and 3 give a draw from 0 to 41, where 0 to 32
     * picks the first, 33 to 38 the second and 39 to 41 the third.
     */
    String getABookMove() {
        BookMove Bookmove = setBook(null);
        if (Bookmove != null) {
            if (Bookmove == null) {
                return "";
            }
            if (Bookmove.up == null && moveList.size() > 0) {
                return "";
            }

            // with moves already played, the candidates are the replies one level up
            if (moveList.size() != 0)
                Bookmove = Bookmove.up;

            ArrayList<String> moveArray = new ArrayList<>();
            ArrayList<Integer> countArray = new ArrayList<>();
            int totalCount = 0;
            while (Bookmove != null) {
                moveArray.add(Bookmove.move);
                totalCount = totalCount + Bookmove.count;
                countArray.add(new Integer(Bookmove.count));
                Bookmove = Bookmove.right;
            }
            // After more than three plies, counts are capped at their average to flatten the
            // choice: 90, 6 and 3 total 99 with average 33, giving 33, 6 and 3.
            if (moveList.size() > 3) { // average counts
                int averageCount = totalCount / countArray.size();
                totalCount = 0;
                for (int i = 0; i < countArray.size(); i++) {
                    if (countArray.get(i) > averageCount)
                        countArray.set(i, averageCount);
                    totalCount = totalCount + countArray.get(i);
                }
            }
            int index = 0;
            Random r = new Random();
            // Crazyhouse books are used only through four plies, and there the choice is uniform.
            if (ratingType.equals("Crazyhouse")) {
                if (moveList.size() > 4)
                    return "";
                if (moveArray.size() == 1)
                    return moveArray.get(0);
                else {
                    index = r.nextInt(moveArray.size());
                    return moveArray.get(index);
                }
            }
            if (moveArray.size() == 1)
                return moveArray.get(0);
            int rand = r.nextInt(totalCount); // get between zero and total count for moves
            int accumulateCount = 0;
            for (int i = 0; i < moveArray.size(); i++) {
                accumulateCount = accumulateCount + countArray.get(i);
                if (rand < accumulateCount)
                    return moveArray.get(i);
            }
            return moveArray.get(moveArray.size() - 1);
        } else
            return "";
    }
    /**
     * Rotates a four-character book move by half a turn: each square is parsed as a board index
     * and written back with file and rank reversed. For example, e2e4 gives 52 and 36, written as
     * d7 and d5, so d7d5.
     */
    String flipWhiteBookMoveToBlack(String move) {
        if (move.length() != 4) // skip junk like  --
            return move; // garbage in no bookMove
        String from = move.substring(0, 2);
        String to = move.substring(2);
        int square = getSquareFromMove(from);
        int toSquare = getSquareFromMove(to);
        String fromNew = getAlgabraicFromSquare(square);
        String toNew = getAlgabraicFromSquare(toSquare);
        return fromNew+toNew;
    }
    /**
     * Converts an index to text in the rotated frame: row 0 is rank 1 and column 7 - index % 8 is
     * the file, so 52 gives d7.
     */
    String getAlgabraicFromSquare(int square) {
        String locate="";
        int row1=square/8;
        int col1=7-square%8;
        if(col1==0)
            locate=locate+"a";
        else if(col1==1)
            locate=locate+"b";
        else if(col1==2)
            locate=locate+"c";
        else if(col1==3)
            locate=locate+"d";
        else if(col1==4)
            locate=locate+"e";
        else if (col1==5)
            locate=locate+"f";
        else if (col1==6)
            locate=locate+"g";
        else if (col1==7)
            locate=locate+"h";

        if(row1==0)
            locate=locate+"1";
        else if(row1==1)
            locate=locate+"2";
        else if(row1==2)
            locate=locate+"3";
        else if(row1==3)
            locate=locate+"4";
        else if(row1==4)
            locate=locate+"5";
        else if (row1==5)
            locate=locate+"6";
        else if (row1==6)
            locate=locate+"7";
        else if (row1==7)
            locate=locate+"8";

        return locate;
    }
    /**
     * True when the book move is among the generated moves for the current position. A Black
     * player's book moves are rotated first. fetchMoves runs here, so genMovesFrom and genMovesTo
     * are overwritten, and moves struck as -1 cannot match.
     */
    boolean verifyBookMoveIsLegal(String move) {
        if (move.length() != 4) // skip junk like  --
            return false; // garbage in no bookMove
        String from;
        String to;
        from=move.substring(0,2);
        to=move.substring(2);
        if(playerColor.equals("Black")) { // reverse backwards moves
            move=flipWhiteBookMoveToBlack(move);
            from=move.substring(0,2);
            to=move.substring(2);
        }

        int square=getSquareFromMove(from);
        int toSquare=getSquareFromMove(to);
        fetchMoves();
        for(int i=1;i<=genMovesTop;i++) {
            if(square==genMovesFrom[i]&& toSquare==genMovesTo[i])
                return true;
        }
        return false;
    }
    void makecastleCapture(int castleType,int moveIndex,int[] chesspiece,String whiteMove,int boardOrentation) {
        if(whiteMove.equals("White")){}
        // An even moveIndex takes the white branch. The king and rook are lifted from the back
        // rank and put on fixed target squares chosen by orientation; codes 6 and 4 are the white
        // king and rook, and 12 and 10 are the black king and rook.
        if(moveIndex%2==0) {
            // castleType 1 is king side and 2 queen side. For a White player, the white king lands
            // on 62 with the rook on 61, or on 58 with the rook on 59; in the rotated frame on 1
            // and 2, or on 5 and 4. Both start squares are cleared first, so a king or rook
            // landing on the other's start square is not erased. If either piece is missing,
            // nothing moves.
            if(castleType==1){
                int kingFrom=getKingWhiteFR(chesspiece,boardOrentation);
                int rookFrom=getKingRookWhiteFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[62] = 6;
                    chesspiece[61] = 4;
                } else{
                    chesspiece[1] = 6;
                    chesspiece[2] = 4;
                }
            }
            if(castleType==2){
                int kingFrom=getKingWhiteFR(chesspiece,boardOrentation);
                int rookFrom=getQueenRookWhiteFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[58] = 6;
                    chesspiece[59] = 4;
                } else{
                    chesspiece[5] = 6;
                    chesspiece[4] = 4;
                }
            }
        } else { // black player
            // Black targets are 6 and 5, or 2 and 3, for a White player, and 57 and 58, or 61 and
            // 60, in the rotated frame.
            if(castleType==1){
                int kingFrom=getKingBlackFR(chesspiece,boardOrentation);
                int rookFrom=getKingRookBlackFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[6] = 12;
                    chesspiece[5] = 10;
                } else{
                    chesspiece[57] = 12;
                    chesspiece[58] = 10;
                }
            }
            if(castleType==2){
                int kingFrom=getKingBlackFR(chesspiece,boardOrentation);
                int rookFrom=getQueenRookBlackFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[2] = 12;
                    chesspiece[3] = 10;
                } else{
                    chesspiece[61] = 12;
                    chesspiece[60] = 10;
                }
            }
        }
    }
    /**
     * Finds the white king on its back row, 56 to 63 when orientation is 1 and 0 to 7 otherwise,
     * returning -1 if it is absent.
     */
    int getKingWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 56; i < 64; i++) {
                if (chesspiece[i] == 6)
                    return i; // white king was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 6)
                    return i; // white king was here
            }
        }
        return -1;
    }
    /**
     * The black king's back row is 0 to 7 when orientation is 1 and 56 to 63 otherwise.
     */
    int getKingBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==0) {
            for (int i = 56; i < 64; i++) {
                if (chesspiece[i] == 12)
                    return i; // black king was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 12)
                    return i; // black king was here
            }
        }
        return -1;
    }
    /**
     * The white king-side rook is the one nearest the h-file end of the row: the scan runs down
     * from 63 when orientation is 1, and up from 0 in the rotated frame, where the h-file lies at
     * the low indices.
     */
    int getKingRookWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 63; i >= 56; i--) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }
        return -1;
    }
    /**
     * The white queen-side rook is found by scanning from the other end of the row.
     */
    int getQueenRookWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 56; i <= 63; i++) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }else {
            for (int i = 7; i >= 0; i--) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }
        return -1;
    }
    /**
     * Black king-side rook: the scan runs down from 7 when orientation is 1 and up from 56
     * otherwise, the h-file end in each frame.
     */
    int getKingRookBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 7; i >= 0; i--) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }else {
            for (int i = 56; i <= 63; i++) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }
        return -1;
    }
    /**
     * Black queen-side rook, scanned from the opposite end of the same row.
     */
    int getQueenRookBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }else {
            for (int i = 63; i >= 56; i--) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }
        return -1;
    }
    /**
     * Converts a piece code to a holdings slot: 1 to 5 give 0 to 4 and 7 to 11 give 5 to 9, so a
     * black rook, 10, uses slot 8.
     */
    int getHoldingNumber(int index) {
        if(index<6)
            return index-1;
        else
            return index-2;
    }

    /**
     * Finds the book node for the moves played; for variants with no branch here, such as
     * Chess960, the argument is returned unchanged. A White player's lookups use moveList, cut at
     * scrollMoveTop while a PGN is browsed, in the engine side's book. Other players use
     * reverseMoveList in the white books. Chess and Crazyhouse share chessBook.
     */
    BookMove setBook(BookMove Bookmove){
        ArrayList<String> list = new ArrayList<>();
        if (pgnEntry != -1 && scrollMoveTop != moveTop && (scrollMoveTop >= 0 && scrollMoveTop < moveList.size())) {
            // while scrolled back through the game, only use the moves up to the scroll position
            for (int i = 0; i < scrollMoveTop; i++)
                list.add(moveList.get(i));
        } else
            list = moveList;
        if(ratingType.equals("Chess")|| ratingType.equals("Crazyhouse")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(chessBook, list);
            } else {
                Bookmove = getBookMoveAt(chessBook, reverseMoveList);
                for (int i = 0; i < moveList.size(); i++) {
                }
            }
        } else if(ratingType.equals("Loser's")) {
                if (playerColor.equals("White")) {
                    Bookmove = getBookMoveAt(loserblack, list);
                } else {
                    Bookmove = getBookMoveAt(losersWhite, reverseMoveList);
                }
        }else if(ratingType.equals("Three Checks")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(threeBlack, list);
            } else {
                Bookmove = getBookMoveAt(threeWhite, reverseMoveList);
            }
        }else if(ratingType.equals("Atomic")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(atomicBookBlack, list);
            } else {
                Bookmove = getBookMoveAt(atomicBookWhite, reverseMoveList);
            }
        } else if(ratingType.equals("Giveaway")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(suicideBlack, list);
            } else {
                Bookmove = getBookMoveAt(suicideWhite, reverseMoveList);
            }
        }
        return Bookmove;
    }

}//end class
