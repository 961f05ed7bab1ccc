package com.elbebex.michaeladams.pulsarchessengine;

import android.graphics.Bitmap;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The computer's moves come from the engine stand-in in stubs/ through the app's own paths. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {


    /** Starts the app and a new level 1 game from the new game popup. */
    static MainActivity newGame(int variant, int colour) {
        MainActivity a = MainActivityTest.start();
        a.showNewGame();
        View popup = a.popupWindow.getContentView();
        ((Spinner) popup.findViewById(R.id.variantSpinner)).setSelection(variant);
        ((Spinner) popup.findViewById(R.id.levelSpinner)).setSelection(0);
        ((Spinner) popup.findViewById(R.id.colorSpinner)).setSelection(colour);
        shadowOf(getMainLooper()).idle();
        popup.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Sets up a position (a8 first, as in a FEN) the way a new game does with its FEN board. */
    static void position(MainActivity a, String rows) {
        PulsarGameState g = a.mygame;
        g.useFenBoard = true;
        int i = 0;
        for (char c : rows.toCharArray())
            if (Character.isDigit(c)) for (int n = c - '0'; n > 0; n--) g.fenBoard[i++] = 0;
            else if (c != '/') g.fenBoard[i++] = "PNBRQKpnbrqk".indexOf(c) + 1;
        g.moveList.clear();
        g.reverseMoveList.clear();
        g.moveTop = PulsarGameState.scrollMoveTop = 0;
        g.reloadMovesFromMoveList();
        g.fetchMoves();
    }

    static void tap(MainActivity a, int square) {
        PulsarBoardSquaresView v = a.mView;
        v.layout(0, 0, 1080, 1920);
        v.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        float x = v.boardX + (square % 8 + 0.5f) * v.squareX, y = v.boardY + (square / 8 + 0.5f) * v.squareY;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Lets the engine thread finish, running what it posts to the UI thread. */
    static void waitForEngine() throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof PulsarBoardSquaresView.RunPulsar && t.isAlive())) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void turningThePhoneKeepsTheGameInPlay() throws Exception {
        MainActivity a = newGame(2, 1);   // Chess, White
        tap(a, 52);                       // e2
        tap(a, 36);                       // e4
        waitForEngine();
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;
        MainActivityTest.controller.configurationChange(landscape);
        shadowOf(getMainLooper()).idle();

        assertSame(a, MainActivityTest.controller.get());
        assertSame(a, MainActivity.myActivity);
        assertEquals(2, a.mygame.moveList.size());
        assertEquals("e2e4", a.mygame.moveList.get(0));
    }

    @Test
    public void whiteInChessGetsALegalReplyThatStandsOnTheBoard() throws Exception {
        MainActivity a = newGame(2, 1);   // Chess, White
        a.mygame.showThinking = true;
        tap(a, 0);                        // lays out the board
        PulsarBoardSquaresView v = a.mView;   // a mouse leaves a8: taps still go where they land
        v.dispatchHoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_EXIT, v.boardX + 5, v.boardY + 5, 0));
        tap(a, 48);                       // a2
        tap(a, 40);                       // a3, out of the opening book
        tap(a, 12);                       // e7-e5 while the computer thinks is not taken
        tap(a, 28);
        waitForEngine();

        assertEquals(2, a.mygame.moveList.size());
        String reply = a.mygame.moveList.get(1);
        String legal = "b8a6 b8c6 g8f6 g8h6";
        for (char f = 'a'; f <= 'h'; f++) legal += " " + f + "7" + f + "6 " + f + "7" + f + "5";
        assertTrue(reply, legal.contains(reply));
        int from = a.mygame.getSquareFromMove(reply.substring(0, 2));
        int to = a.mygame.getSquareFromMove(reply.substring(2, 4));
        assertEquals(0, a.mygame.board[from]);
        assertTrue(a.mygame.board[to] > 6);
        assertEquals("", a.mygame.gameNumber);
        assertTrue(a.mygame.thinkingScore, a.mygame.thinkingScore.startsWith("D: 1 S: "));
        assertFalse(a.mygame.thinkingLine.isEmpty());
    }

    @Test
    public void asBlackTheComputerOpensTheGame() throws Exception {
        MainActivity a = newGame(3, 2);   // Chess960 (no opening book), Black
        assertEquals(0, a.mygame.moveList.size());   // the computer thinks off the screen's thread
        waitForEngine();
        assertEquals(1, a.mygame.moveList.size());
        String move = a.mygame.moveList.get(0);
        int from = a.mygame.getSquareFromMove(move.substring(0, 2));
        int to = a.mygame.getSquareFromMove(move.substring(2, 4));
        assertEquals(0, a.mygame.board[from]);
        int piece = a.mygame.board[to];
        assertTrue(move, piece == 1 || piece == 2);   // a white pawn or knight
        assertTrue(move, to / 8 == 2 || to / 8 == 3);   // on the turned board White moves down
    }

    @Test
    public void crazyhouseDropIsPlayedFromTheHoldings() throws Exception {
        MainActivity a = newGame(0, 2);   // Crazyhouse, Black
        waitForEngine();
        position(a, "6rk/6pp/8/8/8/8/8/K7");
        a.mygame.whiteplops[1] = 2;       // White holds a knight: N@f7 mates
        a.mView._getAPulsarMove();

        assertEquals("N@c2", a.mygame.moveList.get(0));   // f7 on the turned board
        assertEquals(2, a.mygame.board[50]);
        assertTrue(a.mygame.gameNumber, a.mygame.gameNumber.endsWith("Wins"));
    }

    @Test
    public void giveawayCaptureIsForcedAndPlayed() throws Exception {
        MainActivity a = newGame(6, 2);   // Giveaway, Black
        waitForEngine();
        position(a, "rnbqkbnr/ppp1pppp/8/8/8/3p4/PPPPPPPP/RNBQKBNR");
        a.mView._getAPulsarMove();

        String move = a.mygame.moveList.get(0);
        assertEquals("e6", move.substring(2, 4));         // d3 on the turned board
        assertEquals(1, a.mygame.board[20]);
        int black = 0;
        for (int p : a.mygame.board) if (p > 6) black++;
        assertEquals(15, black);
    }

    @Test
    public void chess960CastlingMateIsPlayedAndLogged() throws Exception {
        MainActivity a = newGame(3, 1);   // Chess960, White
        position(a, "5k1r/8/2n1PKP1/4PPP1/8/8/P7/8");
        File log = new File(a.getExternalFilesDir(null), "android_pulsar_saved.pgn");
        log.delete();
        tap(a, 48);
        tap(a, 40);
        waitForEngine();

        assertEquals("o-o", a.mygame.moveList.get(1));
        assertEquals(12, a.mygame.board[6]);    // king g8
        assertEquals(10, a.mygame.board[5]);    // rook f8
        assertEquals("Pulsar Wins", a.mygame.gameNumber);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("0-1"));
    }
}
