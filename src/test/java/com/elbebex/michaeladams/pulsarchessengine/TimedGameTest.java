package com.elbebex.michaeladams.pulsarchessengine;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clocks read the wall clock (System.currentTimeMillis, Calendar) and tick on a
 * java.util.Timer thread, so a short real pause is what lets them run.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedGameTest {


    /** Starts a "40 moves 3 min" game in the given variant and colour from the new game popup. */
    static MainActivity timedGame(boolean computer, int variant, int colour) {
        MainActivity a = MainActivityTest.start();
        MainActivityTest.chooseFromGameMenu(a, a.CHOICE_NEW_GAME);
        View popup = a.popupWindow.getContentView();
        ((Spinner) popup.findViewById(R.id.levelSpinner)).setSelection(8);
        ((Spinner) popup.findViewById(R.id.variantSpinner)).setSelection(variant);
        ((Spinner) popup.findViewById(R.id.colorSpinner)).setSelection(colour);
        ((Switch) popup.findViewById(R.id.computerSwitch)).setChecked(computer);
        shadowOf(getMainLooper()).idle();
        popup.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("3:00", a.mygame.whiteClock);
        assertEquals("3:00", a.mygame.blackClock);
        return a;
    }

    static void pause() throws InterruptedException {
        Thread.sleep(1200);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void twoPlayerClockRunsForTheSideToMoveAndANewGameStopsIt() throws Exception {
        MainActivity a = timedGame(false, 2, 1);   // Chess, White
        EngineTest.tap(a, 52);
        EngineTest.tap(a, 36);                       // e2-e4
        pause();
        assertTrue(a.mygame.blackClock, a.mygame.blackClock.matches("2:5\\d"));
        assertEquals("3:00", a.mygame.whiteClock);

        MainActivityTest.chooseFromGameMenu(a, a.CHOICE_NEW_GAME);
        a.popupWindow.getContentView().findViewById(R.id.btnStart).performClick();
        pause();
        assertEquals("3:00", a.mygame.blackClock);   // the last game's clock ticks no more
    }

    @Test
    public void engineThinksOnItsClockThenThePlayersRunsUntilMate() throws Exception {
        MainActivity a = timedGame(true, 2, 1);    // Chess, White
        EngineTest.tap(a, 48);
        EngineTest.tap(a, 40);                       // a2-a3, out of the opening book
        pause();
        assertTrue(a.mygame.blackClock, a.mygame.blackClock.matches("2:5\\d"));
        assertEquals("3:00", a.mygame.whiteClock);

        EngineTest.waitForEngine();
        String black = a.mygame.blackClock;
        pause();
        assertEquals(black, a.mygame.blackClock);
        assertTrue(a.mygame.whiteClock, a.mygame.whiteClock.matches("2:5\\d"));

        EngineTest.position(a, "7k/5K1p/7P/8/8/8/8/R7");
        EngineTest.tap(a, 56);
        EngineTest.tap(a, 0);                        // Ra8 mate
        assertEquals("Player Wins", a.mygame.gameNumber);
        shadowOf(getMainLooper()).idle();            // ticks posted before the mate
        String white = a.mygame.whiteClock;
        pause();
        assertEquals(white, a.mygame.whiteClock);
    }

    @Test
    public void asBlackThePlayersClockKeepsItsControlWhileTheComputerOpens() throws Exception {
        MainActivity a = timedGame(true, 3, 2);      // Chess960, Black: no book, the computer searches
        pause();
        assertTrue(a.mygame.whiteClock, a.mygame.whiteClock.matches("2:5\\d"));
        assertEquals("3:00", a.mygame.blackClock);
        EngineTest.waitForEngine();
    }

    @Test
    public void blackPlayerGetsTheNextControlAfterFortyMoves() {
        MainActivity a = timedGame(false, 2, 1);   // Chess, White
        PulsarGameState g = a.mygame;
        g.playerColor = "Black";
        g.moveTop = 80;                              // Black has just made its 40th move
        g.runningClockUpdate("B", "10000", "1");     // with 10 seconds left
        a.mView.stopPlayerClock();
        assertTrue(g.blackClock, g.blackClock.matches("3:(09|10)"));
        assertTrue(g.times[80] > 189000);
    }
}
