/*
 * Robolectric tests of reading PGN games through the app: bundled and app-written files are picked
 * from the file chooser or the Game menu, listed, loaded and stepped to their final move. The
 * board is then compared square by square as a 64-character string from placement(). Squares are
 * numbered row by row from a8 as 0 to h1 as 63, which tapSquares() turns into screen points. The
 * helpers build on MainActivityTest.start(), chooseFromGameMenu() and TextCanvas. One test feeds
 * PulsarPgnFileClass raw text directly to check how other programs' notation and variant moves
 * become from and to squares.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PgnFileTest {


    static void tap(MainActivity activity, float x, float y) {
        // Only an ACTION_DOWN is sent, with both times 0 and no ACTION_UP; the looper is idled so
        // anything the tap posts has run.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static void tapSquares(MainActivity activity, int... squares) {
        PulsarBoardSquaresView v = activity.mView;
        for (int s : squares) {
            // Taps the centre of each square. For example, square 52 is column 4, row 6, so the
            // tap lands at boardX + 4.5 * squareX and boardY + 6.5 * squareY, which is e2. boardX
            // and squareX are read as they stand, so callers lay out and draw the view first, as
            // these tests do.
            tap(activity, v.boardX + (s % 8 + .5f) * v.squareX, v.boardY + (s / 8 + .5f) * v.squareY);
        }
    }

    /** Taps the arrow that jumps to the last move. */
    static void tapLastMoveArrow(MainActivity activity) {
        // Scans the whole 1080x1920 test area in 4-pixel steps and taps the first point where
        // detectArrowClicked reports 4. Fails if no point matches.
        for (int y = 0; y < 1920; y += 4) {
            for (int x = 0; x < 1080; x += 4) {
                if (activity.mView.detectArrowClicked(x, y) == 4) {
                    tap(activity, x, y);
                    return;
                }
            }
        }
        fail("no arrow");
    }

    static String placement(int[] board) {
        StringBuilder s = new StringBuilder();
        for (int piece : board) {
            // The piece code indexes this string: 0 is a space, 1 to 6 give white PNBRQK and 7 to
            // 12 give black pnbrqk. For example, board[0] = 10 gives 'r'. A code above 12 would
            // throw.
            s.append(" PNBRQKpnbrqk".charAt(piece));
        }
        return s.toString();
    }

    /** The rows of the open game list, title and detail line each. */
    static String[] rows(MainActivity activity) {
        ListView list = activity.popupWindow.getContentView().findViewById(R.id.pgn_list);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row view is built fresh from the adapter with no view to recycle.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.txt)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.subTxt)).getText();
        }
        return rows;
    }

    /** Loads the game of the tapped row and steps to its end. */
    static void loadRow(MainActivity activity, int row) {
        ListView list = activity.popupWindow.getContentView().findViewById(R.id.pgn_list);
        // Clicks by position with no view; the row index also serves as the id.
        list.performItemClick(null, row, row);
        shadowOf(getMainLooper()).idle();
        // Lays out and draws at the scanned size, so the board and arrows have positions before
        // the arrow is searched for.
        activity.mView.layout(0, 0, 1080, 1920);
        activity.mView.draw(new MainActivityTest.TextCanvas());
        tapLastMoveArrow(activity);
    }

    static void chooseFile(MainActivity activity, String name) {
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_OPEN_APP_PGN);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser dialog's content is taken to hold a ListView as its first child, whose items
        // are file names compared with equals.
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) {
                files.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail(name + " not offered");
    }

    @Test
    public void bundledFileListsItsGamesNewestFirstAndLoadsOne() {
        MainActivity activity = MainActivityTest.start();
        chooseFile(activity, "Morphy-1858.pgn");
        String[] rows = rows(activity);
        assertEquals(3, rows.length);
        assertEquals("Morphy, Paul - Anderssen, Adolf, 1-0 | Paris m 1858.12.??", rows[0]);
        assertEquals("Morphy, Paul - Duke Karl / Count Isouard, 1-0 | Paris 1858.??.??", rows[2]);

        loadRow(activity, 0);
        MainActivityTest.TextCanvas canvas = new MainActivityTest.TextCanvas();
        activity.mView.draw(canvas);
        String drawn = String.join("|", canvas.texts);
        // The names are drawn with a trailing space, and the result is drawn between them.
        assertTrue(drawn, drawn.contains("Anderssen, Adolf |1-0|Morphy, Paul "));
        // The position after the game's last move, reached by loadRow().
        assertEquals("r bq b rppN   pp     k     Bp  Q    P       P   PPn K PPR      R",
                placement(activity.mygame.board));
    }

    @Test
    public void finishedGamesOfTheAppReadBackFromTheLog() throws Exception {
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_NEW_GAME);
        View popup = activity.popupWindow.getContentView();
        ((Switch) popup.findViewById(R.id.computerSwitch)).setChecked(false);
        popup.findViewById(R.id.btnStart).performClick();
        activity.mView.layout(0, 0, 1080, 1920);
        activity.mView.draw(new MainActivityTest.TextCanvas());
        // f2f3 e7e5 g2g4 d8h4 mates.
        tapSquares(activity, 53, 45, 12, 28, 54, 38, 3, 39);
        // Kept to compare with the position read back from the log.
        String mated = placement(activity.mygame.board);

        // A Chess960 game with castling on both sides, logged by the app's own writer.
        activity.mygame.ratingType = "Chess960";
        // The state is set directly, and saveToPgn() writes it with the app's own writer.
        activity.mygame.setFenBoard("rbbqnnkr/pppppppp/8/8/8/8/PPPPPPPP/RBBQNNKR w KQkq - 0");
        activity.mygame.moveList.clear();
        activity.mygame.moveList.addAll(Arrays.asList("f1g3", "f8g6", "o-o", "o-o"));
        activity.mygame.resultCode = "2";
        activity.mygame.saveToPgn();

        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_OPEN_PGN);
        String[] rows = rows(activity);
        // Two games are listed: the mated game and the Chess960 one, with the one written later in
        // row 0.
        assertEquals(2, rows.length);
        assertTrue(rows[1], rows[1].startsWith("Player - Player2, 0-1 | Pulsar Chess "));
        loadRow(activity, 1);
        // The first game reads back as plain Chess and reaches the same mated position.
        assertEquals("Chess", activity.mygame.ratingType);
        assertEquals(mated, placement(activity.mygame.board));

        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_OPEN_PGN);
        loadRow(activity, 0);
        assertEquals("Chess960", activity.mygame.ratingType);
        // After o-o on both sides, each king stands on g and each rook on f.
        assertEquals("rbbqnrk pppppppp      n                       N PPPPPPPPRBBQNRK ",
                placement(activity.mygame.board));
    }

    @Test
    public void fileWithoutGamesOpensNoList() throws Exception {
        MainActivity activity = MainActivityTest.start();
        try (FileWriter writer = new FileWriter(new File(activity.getExternalFilesDir(null), "notes.pgn"))) {
            writer.write("Only words, no tags.\n1. e4 e5\n");
        }
        chooseFile(activity, "notes.pgn");
        assertEquals(0, activity.mygame.myFile.gameList.size());
        // A file with no tags yields no games, and no list popup is shown.
        assertFalse(activity.popupShowing);
    }

    @Test
    public void sanOfOtherProgramsDropsAndAtomicGamesAreRead() {
        MainActivityTest.start();   // fills the tables that the pin test reads
        PulsarPgnFileClass file = new PulsarPgnFileClass();
        // The text mixes brace comments, a side variation, a $1 annotation, a ";" line comment,
        // "e.p.", the long form "Ne2-f4" and "0-0" with zeros. A new Variant tag starts each of
        // the next games, giving four games at indexes 0 to 3.
        file.spliceIntoGames("[Event \"a\"]\n[Variant \"Three checks\"]\n\n"
                + "1. d4 {pin (not a move)} e6 2. Nc3 Bb4 $1 (2... Nf6 3. Nf3) 3. e3 Nf6 4. Ne2 ; Nge2\n"
                + "4... O-O 5. h4 d5 6. h5 g5 7. hxg6 e.p. hxg6 8. Ne2-f4 Nc6 9. Bd3 Qe7 10. 0-0 a6 *\n"
                + "[Variant \"Atomic\"]\n\n1. Nf3 e6 2. Ng5 Qxg5 3. d4 1-0\n[Variant \"Crazyhouse\"]\n\n"
                + "1. h4 g5 2. hxg5 h6 3. gxh6 Nf6 4. h7 Ng8 5. hxg8Q Rxh1 6. P@h7 P@e3 *\n"
                + "[Event \"b\"]\n\n1. e4 d5 2. e5 Nf6 3. exd6 *\n");
        // The tag's "Three checks" comes back as "Three Checks".
        assertEquals("Three Checks", file.getVariantForGameAt(0));
        file.generateCoordinateMovesForGameAt(0, 500);
        PulsarPgnGameClass game = file.gameList.get(0);
        assertEquals("r b  rk  pp qp  p n pnp    p     b P N    NBP   PPP  PP R BQ RK ", placement(game.board));
        // Ten full moves give 20 plies.
        assertEquals(20, game.moveTop);
        // Ply 6 counts from 0: d4, e6, Nc3, Bb4, e3, Nf6, then Ne2.
        assertEquals(62, game.getFrom(6));     // Ne2 from g1: the c3 knight is pinned
        // Ply 12 is 7. hxg6, which goes from h5 (31) to g6 (22).
        assertEquals(31, game.getFrom(12));    // hxg6 e.p.
        assertEquals(22, game.getTo(12));
        // Ply 18 is 10. 0-0: e1 (60) to g1 (62).
        assertEquals(60, game.getFrom(18));    // 0-0 is the king's two-square move
        assertEquals(62, game.getTo(18));
        file.generateCoordinateMovesForGameAt(0, 3);
        assertEquals(3, game.moveTop);

        file.generateCoordinateMovesForGameAt(1, 500);
        assertEquals(5, file.gameList.get(1).moveTop);   // Ng5 is read after the quiet Nf3

        file.generateCoordinateMovesForGameAt(2, 500);
        game = file.gameList.get(2);
        assertEquals(5, game.promotion[8]);    // hxg8Q
        // Drops are given a negative from value: -1 for White's P@h7 at ply 10 and -7 for Black's
        // P@e3 at ply 11.
        assertEquals(-1, game.getFrom(10));    // P@h7
        assertEquals(15, game.getTo(10));
        assertEquals(-7, game.getFrom(11));    // black's P@e3

        file.generateCoordinateMovesForGameAt(3, 500);
        assertEquals(4, file.gameList.get(3).moveTop);   // d5 was not the last move: no exd6 e.p.
    }

    @Test
    public void mailGameOfALoadedGameSendsItsResult() {
        MainActivity activity = MainActivityTest.start();
        chooseFile(activity, "Capablanca.pgn");
        loadRow(activity, 2);                                          // Bernstein - Capablanca, 0-1
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_MAIL_GAME);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the send intent, whose text is the PGN.
        String mail = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail, mail.contains("[Result \"0-1\"]") && mail.endsWith("\n0-1\n"));
    }
}
