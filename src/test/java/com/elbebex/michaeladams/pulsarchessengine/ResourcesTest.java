/*
 * Robolectric tests that reach the app's popups, spinners, asset pages and bundled PGN files
 * through its buttons and Game menu, checking that each holds content. A fresh activity is started
 * before each test and kept in activity. popup() asserts that the current popup is showing before
 * returning its content. click() idles the main looper after each click so posted work has run.
 * The last test turns book moves on and checks that the computer's opening move as White comes
 * from the book.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The layouts, strings, assets and books that the app names, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = MainActivityTest.start();
    }

    View popup() {
        // Fails at once if the expected popup closed or never opened.
        assertTrue(activity.popupWindow.isShowing());
        return activity.popupWindow.getContentView();
    }

    void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    String page(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        return MainActivity.convertStreamToString(activity.getAssets().open(url.substring(22)));
    }

    @Test
    public void buttonsAndGameMenuOpenEveryPopup() throws Exception {
        click(activity.getWindow().getDecorView(), R.id.settingsButton);
        View settings = popup();
        for (int id : new int[] {R.id.boardSpinner, R.id.applicationSpinner, R.id.piecesSpinner, R.id.pulsarHashSpinner}) {
            // Each setting spinner must offer more than one choice.
            assertTrue(((Spinner) settings.findViewById(id)).getAdapter().getCount() > 1);
        }
        click(settings, R.id.btnCancel);
        assertFalse(activity.popupWindow.isShowing());

        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_NEW_GAME);
        Spinner variants = popup().findViewById(R.id.variantSpinner);
        assertEquals(7, variants.getCount());
        click(popup(), R.id.btnCancel);

        // The rules page tells of every variant that the New game popup offers.
        click(activity.getWindow().getDecorView(), R.id.rulesButton);
        String rules = page(popup().findViewById(R.id.webView));
        for (int i = 0; i < variants.getCount(); i++) {
            // The variant's name is the failure message.
            assertTrue((String) variants.getItemAtPosition(i), rules.contains((String) variants.getItemAtPosition(i)));
        }
        click(popup(), R.id.btnDone);

        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_OPEN_BEAT_PULSAR);
        assertTrue(page(popup().findViewById(R.id.webView)).contains("Pulsar"));
        click(popup(), R.id.btnDone);

        // Without a log the Mail and Delete buttons are blanked; with one they keep their captions.
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_MANAGE_LOG);
        // Without a log file, Mail has an empty caption.
        assertEquals("", ((Button) popup().findViewById(R.id.btnMail)).getText().toString());
        click(popup(), R.id.btnCancel);
        try (FileWriter writer = new FileWriter(new File(activity.getExternalFilesDir(null), "android_pulsar_saved.pgn"))) {
            writer.write("[Event \"Pulsar Chess Easy\"]\n\n1. e2e4 e7e5 1-0\n");
        }
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_MANAGE_LOG);
        assertEquals("Mail", ((Button) popup().findViewById(R.id.btnMail)).getText().toString());
        click(popup(), R.id.btnDelete);
        // Delete opens a confirmation in a second PopupWindow.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(activity.popupWindow, confirm);
        // Back closes only the confirmation; the log popup stays open, which popup() checks on the
        // next line.
        click(confirm.getContentView(), R.id.btnBack);
        assertFalse(confirm.isShowing());
        click(popup(), R.id.btnCancel);
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void everyBundledPgnListsGamesThatReadToTheirLastMove() {
        String[] files = {"64_great_games.pgn", "aeroflotopa19.pgn", "Capablanca.pgn", "fischer_60_mem.pgn",
                "Kasparov.pgn", "norway17.pgn", "WijkaanZee2017.pgn", "Morphy-1858.pgn", "CarlsenMagnus.pgn"};
        for (String name : files) {
            PgnFileTest.chooseFile(activity, name);
            ListView list = popup().findViewById(R.id.pgn_list);
            // Every bundled file must list at least two games.
            assertTrue(name, list.getCount() >= 2);
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(((TextView) row.findViewById(R.id.txt)).getText().toString().contains(" - "));
            assertFalse(((TextView) row.findViewById(R.id.subTxt)).getText().toString().isEmpty());
            PulsarPgnFileClass file = activity.mygame.myFile;
            for (int i = 0; i < file.gameList.size(); i++) {
                file.generateCoordinateMovesForGameAt(i, 500);
                // Every game must convert in full, so moveTop equals the length of its move list;
                // 500 is the cap on moves.
                assertEquals(name + " game " + i, file.getMoveListForGameAt(i).size(), file.gameList.get(i).moveTop);
            }
            // Closes the list before the next file is chosen.
            click(popup(), R.id.pgnCancel);
        }
    }

    @Test
    public void chessBookGivesTheComputersFirstMove() throws Exception {
        click(activity.getWindow().getDecorView(), R.id.settingsButton);
        ((Switch) popup().findViewById(R.id.bookMovesSwitch)).setChecked(true);
        click(popup(), R.id.btnDone);
        MainActivityTest.chooseFromGameMenu(activity, activity.CHOICE_NEW_GAME);
        ((Spinner) popup().findViewById(R.id.variantSpinner)).setSelection(2);   // Chess
        ((Spinner) popup().findViewById(R.id.colorSpinner)).setSelection(2);     // Black
        ((Switch) popup().findViewById(R.id.computerSwitch)).setChecked(true);
        shadowOf(getMainLooper()).idle();
        click(popup(), R.id.btnStart);
        // Waits until the computer has played its first move.
        EngineTest.waitForEngine();

        // A single ply has been played.
        assertEquals(1, activity.mygame.moveTop);
        String first = activity.mygame.reverseMoveList.get(0);
        // The move must be one of four book openings.
        assertTrue(first, first.matches("e2e4|d2d4|c2c4|g1f3"));
        assertTrue("the engine was asked", activity.mygame.resetPulsarHash);   // reset by a search
        // The book's replies for the player are offered with their counts.
        assertEquals(" Book: ", activity.mygame.thinkingScore);
        // Book replies are listed as a move and a count, for example "e7e5 (12) ".
        assertTrue(activity.mygame.thinkingLine, activity.mygame.thinkingLine.matches("(\\S+ ?\\(\\d+\\) ?)+"));
    }
}
