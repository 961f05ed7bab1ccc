/*
 * Robolectric tests that drive MainActivity as a user would and hold the helpers that the other
 * test classes reuse. start() builds and sets up a fresh activity with the native library path in
 * place. chooseFromGameMenu() opens the Game button's popup menu and fires one item through its
 * listener. TextCanvas records the strings and counts the bitmaps that the board view draws. Each
 * helper idles the main looper after acting, so work posted by the app runs before the test
 * asserts, and each start() call overwrites controller.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Records the text that the board view draws. */
    static class TextCanvas extends Canvas {
        /**
         * Text is kept in drawing order and duplicates are kept, so tests can join it and search
         * for names or labels.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Counts calls to this one drawBitmap overload only; other overloads are not counted.
         */
        int bitmaps;

        TextCanvas() {
            // The backing bitmap is 1080x1920, the same size the tests lay the board view out at.
            super(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Nothing reaches the bitmap here, because super is not called; the text is only
            // recorded.
            texts.add(text);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Still draws through to the real canvas before counting.
            super.drawBitmap(bitmap, left, top, paint);
            bitmaps++;
        }
    }


    /** The controller of the activity that start() last started. */
    static ActivityController<MainActivity> controller;

    /** Starts the app with its native libraries where Android's installer puts them. */
    static MainActivity start() {
        // Set before setup() creates the activity, so the directory is already in place while the
        // activity starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                System.getProperty("java.library.path");
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs whatever the activity posted while starting, so it is settled when returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static void chooseFromGameMenu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.gameButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id; an id not in the menu would
        // pass null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstScreenShowsBoardPiecesNamesAndButtons() {
        // Created but not yet shown, so the draw below is the screen's first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Game", ((Button) activity.findViewById(R.id.gameButton)).getText().toString());
        assertEquals("Rules", ((Button) activity.findViewById(R.id.rulesButton)).getText().toString());
        assertNotNull(activity.findViewById(R.id.settingsButton));
        // The board view must be a child of the screen layout, not a separate window.
        assertSame(activity.findViewById(R.id.screen), activity.mView.getParent());
        assertEquals(10, activity.mygame.board[0]);   // black rook on a8
        assertEquals(6, activity.mygame.board[60]);   // white king on e1

        TextCanvas canvas = new TextCanvas();
        // The view needs a size before draw, and 0..1080 by 0..1920 matches the TextCanvas bitmap.
        activity.mView.layout(0, 0, 1080, 1920);
        activity.mView.draw(canvas);
        String drawn = String.join("|", canvas.texts);
        // Joining with "|" makes a failing assertion show everything drawn.
        assertFalse(drawn, drawn.contains("exception"));
        assertTrue(drawn, drawn.contains(activity.mygame.whiteName));
        assertTrue(drawn, drawn.contains(activity.mygame.blackName));
        // 32 pieces plus the 4 arrows; ">=" allows other bitmaps such as tiles.
        assertTrue(canvas.bitmaps >= 32 + 4);        // pieces and the four arrows
    }

    @Test
    public void savedVariantAndLevelComeBackAfterRestart() {
        MainActivity activity = start();
        chooseFromGameMenu(activity, activity.CHOICE_NEW_GAME);
        View popup = activity.popupWindow.getContentView();
        ((Spinner) popup.findViewById(R.id.variantSpinner)).setSelection(5);   // Three Checks
        ((Spinner) popup.findViewById(R.id.levelSpinner)).setSelection(4);     // 5 - Moderate
        // Lets the spinners' selection listeners run before Start reads them.
        shadowOf(getMainLooper()).idle();
        popup.findViewById(R.id.btnStart).performClick();
        assertEquals("Three Checks", activity.mygame.ratingType);

        // A second activity is built from scratch, and it must show the variant and level chosen
        // in the first.
        MainActivity restarted = start();
        assertEquals("Three Checks", restarted.mygame.ratingType);
        assertEquals(5, restarted.mygame.maxDepth);
    }

    @Test
    public void deletingTheLogLeavesThePopupButtonsWorking() throws Exception {
        MainActivity activity = start();
        File log = new File(activity.getExternalFilesDir(null), "android_pulsar_saved.pgn");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("[Event \"Pulsar Chess Easy\"]\n\n1. e2e4 e7e5 1-0\n");
        }
        chooseFromGameMenu(activity, activity.CHOICE_MANAGE_LOG);
        activity.popupWindow.getContentView().findViewById(R.id.btnDelete).performClick();
        // The delete confirmation is its own PopupWindow, found as the latest one the application
        // shadow recorded.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btnDelete).performClick();
        assertFalse(log.exists());
        // Confirming must both delete the log and close the log popup underneath.
        assertFalse(activity.popupWindow.isShowing());

        activity.findViewById(R.id.rulesButton).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Rules must open a new popup rather than reuse the closed confirmation window.
        assertNotSame(confirm, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void gameAtTheLastLevelIsLoggedUnderItsName() {
        MainActivity activity = start();
        chooseFromGameMenu(activity, activity.CHOICE_NEW_GAME);
        View popup = activity.popupWindow.getContentView();
        ((Spinner) popup.findViewById(R.id.levelSpinner)).setSelection(15);    // 40 moves 120 min
        shadowOf(getMainLooper()).idle();
        popup.findViewById(R.id.btnStart).performClick();
        // The Event tag is "Pulsar Chess " followed by the level's name.
        assertTrue(activity.mygame.getPgn().contains("[Event \"Pulsar Chess 40 moves 120 min\"]"));
    }
}
