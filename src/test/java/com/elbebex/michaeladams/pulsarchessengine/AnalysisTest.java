/*
 * Robolectric tests that run the app's real analysis engine process on a game loaded from a
 * bundled PGN file and read what the analysis view shows. Each test starts with analysis already
 * running on that game's first position, and ends, in engineEnds, only once no engine child
 * process is left. The checks need the engine's output, which runningengine posts to the UI
 * thread, so every wait goes through waitFor. waitFor idles the main looper on each pass so that
 * those posted updates to bestMove and the text view take effect.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    MainActivity activity;

    /** Opens the last game of a bundled PGN file, a Chess game, at its first position. */
    @Before
    public void openChessGame() {
        // This is static and is read when analysis starts, so a line count raised by an earlier
        // test would otherwise carry over.
        MainActivity.analysisLinesShowing = 1;
        activity = MainActivityTest.start();
        activity.openFileChooser(activity.getExternalFilesDir(null), false);
        ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if ("Capablanca.pgn".equals(files.getItemAtPosition(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        ListView games = activity.popupWindow.getContentView().findViewById(R.id.pgn_list);
        shadowOf(games).performItemClick(0);
        assertEquals("Chess", activity.mygame.ratingType);
        activity.findViewById(R.id.stopAnalysis).performClick();   // Start
    }

    /** Every test ends with the engine process gone. */
    @After
    public void engineEnds() {
        // Move Now has already cleared stopShowing, so the click runs only when analysis is still
        // shown.
        if (MainActivity.stopShowing) {
            activity.findViewById(R.id.stopAnalysis).performClick();
        }
        waitFor(() -> !engineRunning());
    }

    static boolean engineRunning() {
        // The engine runs as a child process of the test JVM, so it is found by the file name that
        // its command ends with.
        return ProcessHandle.current().children().anyMatch(
                p -> p.info().command().orElse("").endsWith("lib_stockfish.so"));
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without this, the runnables that runningengine posts never run, and bestMove and the
            // view would never change.
            shadowOf(getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    String shown() {
        return ((TextView) activity.findViewById(R.id.analysis_view)).getText().toString();
    }

    /** True once the best line of the position shown is there, its first move from one of these ranks. */
    boolean bestLineFrom(String ranks) {
        String[] lines = shown().split("\n");
        // For White's first move, "e2e4" matches "[a-h][12].*", and a line such as "Depth: 12
        // Score: 0.35  e4 e5" passes the second check. A mate score has no decimal point, so it
        // never matches.
        return runningengine.bestMove.matches("[a-h][" + ranks + "].*") &&
                lines[0].matches("Depth: \\d+ Score: -?\\d+\\.\\d\\d  \\S.*") &&
                lines[0].contains("  " + runningengine.bestMovePgn);
    }

    @Test
    public void linesFollowTheShownPositionAndTheLineCount() {
        waitFor(() -> bestLineFrom("12"));
        assertTrue(engineRunning());

        // Tap the forward arrow: Black is to move, and the lines are Black's.
        PulsarBoardSquaresView board = activity.mView;
        // The view is laid out and drawn at 1080x1920 before the arrow's position is read and
        // touched.
        board.layout(0, 0, 1080, 1920);
        board.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                board.getArrowX("3") + 5, board.getArrowY(), 0));
        assertEquals(1, PulsarGameState.scrollMoveTop);
        waitFor(() -> bestLineFrom("78"));

        activity.findViewById(R.id.linesplus).performClick();
        activity.findViewById(R.id.linesplus).performClick();
        // Two clicks from 1 give 3 lines, and runningengine starts the search again with MultiPV
        // 3.
        waitFor(() -> shown().split("\n").length == 3 && bestLineFrom("78"));

        activity.findViewById(R.id.stopAnalysis).performClick();
        waitFor(() -> !engineRunning());
    }

    @Test
    public void moveNowPlaysTheBestMoveAndStopsTheEngine() {
        waitFor(() -> bestLineFrom("12"));
        // Copied first because Move Now changes the board in place.
        int[] before = activity.mygame.board.clone();
        activity.findViewById(R.id.moveNow).performClick();

        String played = activity.mygame.moveList.get(0).toLowerCase();
        int from = activity.mygame.getSquareFromMove(played.substring(0, 2));
        int to = activity.mygame.getSquareFromMove(played.substring(2, 4));
        assertEquals(before[from], activity.mygame.board[to]);
        assertEquals(0, activity.mygame.board[from]);
        String pgn = new pgnWriter().getPgn(played, 1, before).trim();
        assertEquals("\n\n       Made move " + pgn, shown());
        // Move Now ends the analysis, so the engine process exits without a Stop click.
        assertFalse(MainActivity.stopShowing);
        waitFor(() -> !engineRunning());
    }

    @Test
    public void aMatedPositionShowsItsOwnScoreAndNoMoves() {
        // Stops the run begun in setup, so that a new one starts on the newly loaded position.
        activity.findViewById(R.id.stopAnalysis).performClick();
        waitFor(() -> !engineRunning());
        PgnFileTest.chooseFile(activity, "Morphy-1858.pgn");
        PgnFileTest.loadRow(activity, 2);                              // ends 17. Rd8#
        PulsarBoardSquaresView board = activity.mView;
        PgnFileTest.tap(activity, board.getArrowX("2") + 5, board.getArrowY());   // back
        activity.findViewById(R.id.stopAnalysis).performClick();       // Start
        waitFor(() -> shown().startsWith("Depth: ") && shown().contains("Score: Mate 1  Rd8"));

        PgnFileTest.tap(activity, board.getArrowX("3") + 5, board.getArrowY());   // onto the mate
        // On a mated board the engine sends "info depth 0 score mate 0" with no pv. readEngineLine
        // still shows its score, and the first move of its empty line is "".
        waitFor(() -> shown().matches("Depth: 0 Score: Mate 0\\s*"));
        assertEquals("", runningengine.bestMove);
    }
}
