/*
 * Robolectric tests of the Settings popup and of move entry in two-player games. openSettings()
 * and select() drive the popup and idle the main looper so spinner listeners run. assertChosen()
 * holds the values that one chosen set of settings must give, and it is checked both on the live
 * activity and on a freshly started one. twoPlayerGame() starts a game from the New game popup
 * with the computer off. The tests then set positions and tap squares through EngineTest helpers,
 * reading board codes back where square 0 is a8.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {


    static View openSettings(MainActivity a) {
        a.findViewById(R.id.settingsButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Returns the content of whichever popup the settings button put in popupWindow.
        return a.popupWindow.getContentView();
    }

    static void select(View popup, int spinner, int position) {
        ((Spinner) popup.findViewById(spinner)).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * One set of expectations serves both the live check and the check after restart.
     */
    static void assertChosen(MainActivity a) {
        assertTrue(a.mySettings.useBoardTile);
        assertEquals(1, a.mySettings.boardTile);                       // Olive tiles
        assertEquals(Color.BLACK, a.mySettings.boardBackgroundColor);  // Black background
        assertEquals(1, a.mySettings.pieceType);                       // Fantasy pieces
        assertEquals(32, a.mygame.userHashMultiple);                   // 64 Megs
        assertFalse(a.mySettings.pulsarSounds);
        assertFalse(a.mySettings.showCoordinates);
        assertFalse(a.mySettings.showLegalMoves);
        assertTrue(a.mygame.showThinking);
        assertTrue(a.mygame.showBookMoves);
    }

    @Test
    public void settingsChosenInThePopupApplyAndComeBackAfterRestart() {
        MainActivity a = MainActivityTest.start();
        View popup = openSettings(a);
        // Board choice 10 is applied as soon as it is selected, before Done is pressed.
        select(popup, R.id.boardSpinner, 10);                          // Cherry, shown at once
        assertEquals(2, a.mySettings.boardTile);
        popup.findViewById(R.id.btnCancel).performClick();
        // Cancel leaves board tiles off even though a tile was previewed.
        assertFalse(a.mySettings.useBoardTile);

        popup = openSettings(a);
        select(popup, R.id.boardSpinner, 9);
        select(popup, R.id.applicationSpinner, 4);
        select(popup, R.id.piecesSpinner, 0);
        select(popup, R.id.pulsarHashSpinner, 5);
        for (int id : new int[] {R.id.soundSwitch, R.id.coordinatesSwitch, R.id.legalSwitch,
                R.id.thinkingSwitch, R.id.bookMovesSwitch})
            ((Switch) popup.findViewById(id)).toggle();
        popup.findViewById(R.id.btnDone).performClick();
        assertChosen(a);
        // The hash size changed, so the engine's hash is flagged for reset.
        assertTrue(a.mygame.resetPulsarHash);
        // With the black background chosen, the button text is expected to be white.
        assertEquals(Color.WHITE,
                ((Button) a.findViewById(R.id.gameButton)).getCurrentTextColor());

        MainActivityTest.TextCanvas canvas = new MainActivityTest.TextCanvas();
        a.mView.layout(0, 0, 1080, 1920);
        a.mView.draw(canvas);
        assertNotNull(a.mView.mysizedpieces[0][5]);                   // the Fantasy set is drawn
        // Coordinate labels such as "a" and "8" must not appear among the drawn text.
        assertFalse(canvas.texts.contains("a"));                       // no coordinates
        assertFalse(canvas.texts.contains("8"));

        // A freshly started activity must come back with the same settings.
        assertChosen(MainActivityTest.start());
    }

    /** Starts a two-player game of the variant, White at the bottom, from the new game popup. */
    static MainActivity twoPlayerGame(int variant) {
        MainActivity a = MainActivityTest.start();
        MainActivityTest.chooseFromGameMenu(a, a.CHOICE_NEW_GAME);
        View popup = a.popupWindow.getContentView();
        select(popup, R.id.variantSpinner, variant);
        select(popup, R.id.colorSpinner, 1);                           // White at the bottom
        ((Switch) popup.findViewById(R.id.computerSwitch)).setChecked(false);
        popup.findViewById(R.id.btnStart).performClick();
        return a;
    }

    @Test
    public void inATwoPlayerChess960GameTheTopSideCastlesOnTheSideOfItsRook() {
        MainActivity a = twoPlayerGame(3);                             // Chess960
        // Kings on d and rooks on a and g, with everything else empty.
        EngineTest.position(a, "r2k2r1/pppppppp/8/8/8/8/PPPPPPPP/R2K2R1");
        EngineTest.tap(a, 48);                                         // a2-a3
        EngineTest.tap(a, 40);
        // Castling is entered by moving the king onto its own rook, d8 (3) onto g8 (6).
        EngineTest.tap(a, 3);                                          // king d8 onto rook g8
        EngineTest.tap(a, 6);
        // Black's castle is the second move in the list.
        assertEquals("o-o", a.mygame.moveList.get(1));
        assertEquals(12, a.mygame.board[6]);                           // king g8
        assertEquals(10, a.mygame.board[5]);                           // rook f8
        // Only the g8 rook moves; the a8 rook keeps its square.
        assertEquals(10, a.mygame.board[0]);                           // rook a8 stays
    }

    @Test
    public void inChess960EachSideCastlesOnlyByTappingItsOwnRook() {
        MainActivity a = twoPlayerGame(3);                             // Chess960
        EngineTest.position(a, "rk2r3/pppppppp/8/8/8/8/PPPPPPPP/RK2R3");
        EngineTest.tap(a, 57);                                         // king b1 to the empty g1
        EngineTest.tap(a, 62);
        // Tapping the empty g1 square makes no move, since castling needs the rook's square.
        assertTrue(a.mygame.moveList.isEmpty());
        EngineTest.tap(a, 48);                                         // a2-a3
        EngineTest.tap(a, 40);
        EngineTest.tap(a, 1);                                          // king b8 onto White's rook a1
        EngineTest.tap(a, 56);
        assertEquals(1, a.mygame.moveList.size());
        // Black's king onto White's rook on a1 is refused: still one move, and a1 still holds code
        // 4.
        assertEquals(4, a.mygame.board[56]);
        EngineTest.tap(a, 1);                                          // king b8 onto its rook e8
        EngineTest.tap(a, 4);
        assertEquals("o-o", a.mygame.moveList.get(1));
        assertEquals(12, a.mygame.board[6]);                           // king g8
        // Castling short puts the king on g8 and the rook on f8, whichever square each started on.
        assertEquals(10, a.mygame.board[5]);                           // rook f8
    }

    @Test
    public void startPositionStandingForTheThirdTimeIsADraw() {
        MainActivity a = twoPlayerGame(2);                             // Chess
        // Each pass plays g1-f3, g8-f6, f3-g1 and f6-g8, so the start position stands again after
        // plies 4 and 8, its third time counting the first.
        for (int i = 0; i < 2; i++) {
            EngineTest.tap(a, 62);                                     // Nf3 Nf6 Ng1 Ng8
            EngineTest.tap(a, 45);
            EngineTest.tap(a, 6);
            EngineTest.tap(a, 21);
            EngineTest.tap(a, 45);
            EngineTest.tap(a, 62);
            EngineTest.tap(a, 21);
            EngineTest.tap(a, 6);
        }
        assertEquals(8, a.mygame.moveList.size());
        // gameNumber carries the game's status text, here the draw by repetition.
        assertEquals("Draw/Rep", a.mygame.gameNumber);
    }
}
