/*
 * Runs the chess screen, wiring the board view, the bottom buttons, the game menu and every popup
 * around one shared PulsarGameState and PulsarSharedSettings. onCreate builds the settings, game
 * state and board view, and setMainLayout then puts the view into the current layout and attaches
 * the button listeners. setToLayout swaps between the plain layout and the two analysis layouts,
 * and it reruns setMainLayout each time because each setContentView replaces every widget.
 * Top-level popups share the popupWindow field and the popupShowing flag, so each close path has
 * to clear that flag or no further popup can open. Engine analysis runs on its own thread through
 * the static runner, and putting "quit" on engineQueue stops it.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MainActivity extends Activity {

    static {
        // Runs once when the class is loaded, before any instance exists, so the native method
        // abortSearchNow can be resolved from this library.
        System.loadLibrary("Pulsar2009ios");   // Load the library
    }

    /**
     * These three objects are created once in onCreate and handed to the board view and the popup
     * views. A change made through one reference is therefore seen by the board, the settings
     * popup and the new-game popup.
     */
    PulsarGameState mygame=null;
    PulsarBoardSquaresView mView=null;
    PulsarSharedSettings mySettings=null;

    /**
     * Holds whichever popup opened most recently, because each show method overwrites it.
     * popupSowing is not the name; popupShowing is the gate that stops a second popup from
     * replacing this reference while the first is still open.
     */
    PopupWindow popupWindow;
    boolean popupShowing=false;

    //engine menu extension
    final int CHOICE_NEW_GAME = 1;
    /**
     * These are final fields initialised with constant expressions, so Java treats them as
     * constant variables and the switch in populateMenu can use them as case labels. Each value
     * has to stay unique, since the switch dispatches on the item ID alone.
     */
    final int CHOICE_REMATCH = 2;
    final int CHOICE_RETRACT_MOVE = 3;
    final int CHOICE_MANAGE_LOG = 4;
    final int CHOICE_RESIGN = 5;
    final int CHOICE_MAIL_GAME = 6;
    final int CHOICE_OPEN_PGN = 7;
    final int CHOICE_OPEN_BEAT_PULSAR = 8;
    final int CHOICE_OPEN_APP_PGN = 9;
    final int CHOICE_FLIP_BOARD = 10;
    /**
     * Starts with one name, but startAnalysis overwrites it with "lib_stockfish.so". copyFile uses
     * whatever value the field holds when it is called.
     */
    String ENGINE_FILE_NAME = "stockfish-armeabi";
    static public boolean portorait = false;
    /**
     * analysisShowing is static, so it survives when the activity is recreated. It is true only
     * while an analysis layout is shown.
     */
    static public boolean analysisShowing = false;
    /**
     * A true value means the engine is running, so the button reads Stop and Move Now is visible.
     * runStopStartAnalysis flips the value on every call.
     */
    static public boolean stopShowing = true;
    /**
     * The engine thread for the current analysis session. startAnalysis replaces it on each start,
     * and setAnalysisLayout points it at the new TextView after a layout change.
     */
    static runningengine runner = null;
    /**
     * Created only when it is still null, so a single queue lasts for the whole process and is
     * shared with the engine thread. Commands such as "quit" reach the engine through this queue.
     */
    static ConcurrentLinkedQueue<String> engineQueue;
    /**
     * The plus and minus buttons keep this between 1 and 5. Each new runningengine receives the
     * value when it is constructed.
     */
    static int analysisLinesShowing = 1;
    static int coresUsed = 1;
    static int hashUsed = 16;

    public native void abortSearchNow();

    @Override
    public void onBackPressed() {
        // The first back press closes an open popup and consumes the event. It also nulls the
        // reference, so a second press falls through to the normal back behaviour.
        if (popupShowing && popupWindow != null) {
            popupShowing = false;
            popupWindow.dismiss();
            popupWindow=null;
            return;
        }

        // Covers the flag being set while no window is held. Clearing the flag keeps later popups
        // from being locked out before the activity handles back.
        if (popupShowing) {
            popupShowing = false;
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing with the engine running queues "quit" through the toggle. That leaves
        // stopShowing false, so the engine does not restart by itself on resume.
        if (analysisShowing && stopShowing) {
            runStopStartAnalysis();
        }
    }

    /**
     * Set in onCreate and read through the static getters. Code that calls getAppContext or
     * getAppActivity before the first onCreate receives null.
     */
    private static Context context;
    public static MainActivity myActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this call comes
        // before the layout is set further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getApplicationContext();
        myActivity = this;
        // Guarded so that recreating the activity keeps the existing queue and any commands
        // already waiting in it.
        if (engineQueue == null) {
            engineQueue = new ConcurrentLinkedQueue<String>();
        }
        mySettings = new PulsarSharedSettings();
        // The game state copies the hash multiple and the two display flags from the settings. The
        // settings popup later updates both copies together, so they stay in step.
        mygame = new PulsarGameState();
        mygame.mySettings = mySettings;
        mygame.userHashMultiple = mySettings.userHashMultiple;
        mygame.showThinking = mySettings.showThinking;
        mygame.showBookMoves = mySettings.showBookMoves;
        // The board view is built before any layout exists. setMainLayout adds it to the
        // R.id.screen container once setContentView has supplied that container.
        mView=new PulsarBoardSquaresView(this,mygame,mySettings);
        setContentView(R.layout.pulsar_layout);
        setMainLayout();
        // Runs on every creation, but copyPgnFile skips any file that already exists, so repeated
        // starts do not copy the assets again.
        installPgn();
    }

    boolean accessiblityEnabled() {
        // Returns true when the accessibility service is on or touch exploration is on, and false
        // only when both are off.
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        if (isAccessibilityEnabled || isExploreByTouchEnabled) {
            return true;
        }
        return false;
    }

    /**
     * This has to run after setContentView, because every findViewById here searches the current
     * layout. mView must also have no parent, which setToLayout ensures before it calls this
     * method.
     */
    void setMainLayout() {

        LinearLayout vg=findViewById(R.id.screen);
        vg.addView(mView);
        mView.invalidate();

        Button gameButton=findViewById(R.id.gameButton);
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new PopupMenu is built on each tap, and populateMenu both fills and shows it.
                // The menu items therefore always reflect the game state at the moment of the tap.
                PopupMenu p = new PopupMenu(MainActivity.getAppActivity(), v);
                populateMenu(p);
            }
        });

        Button rulesButton=findViewById(R.id.rulesButton);
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking and setting the shared flag here means a second tap, or any other
                // popup, is ignored until Done clears the flag.
                if (popupShowing) {
                    return;
                } else {
                    popupShowing = true;
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.rules_layout, null);

                // Full width and content height. The false argument makes the window
                // non-focusable.
                popupWindow=new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);

                popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

                Button btnDd = popupView.findViewById(R.id.btnDone);
                btnDd.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        popupShowing = false;
                        popupWindow.dismiss();
                    }
                });

                WebView gv=popupWindow.getContentView().findViewById(R.id.webView);
                // The page name comes from a string resource and is loaded from the app's assets
                // folder.
                String url = "file:///android_asset/" + getString(R.string.ruleshtml);
                gv.loadUrl(url);
            }
        });

        Button settingsButton=findViewById(R.id.settingsButton);
        // On API level 25 and above, the layout's own button appearance is kept unless
        // accessibility is on. Older levels, and any device with accessibility on, get the text
        // label "Settings".
        if (Build.VERSION.SDK_INT>=25 && !accessiblityEnabled()) {
            ; //want icon on older sdk only, only accessibility enabled turns it on for all.
        } else {
            settingsButton.setText("Settings");
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing) {
                    return;
                } else {
                    popupShowing = true;
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.pulsar_settings_layout, null);

                popupWindow=new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        false
                );
                popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

                // The settings view is built after the window is shown, and it records the initial
                // board, piece and application choices. Cancel compares against those recorded
                // values.
                settingsViewWindow = new PulsarSettingsView(popupWindow,mygame,mySettings,mView);

                Button btnDd = popupView.findViewById(R.id.btnCancel);
                btnDd.setOnClickListener(new Button.OnClickListener() {
                    // Cancel restores only the board colours, the piece set and the application
                    // colours, and only when they differ from the recorded initial values. The
                    // switches and the hash size are left alone. Redrawing and saving happen only
                    // when at least one of the three changed.
                    public void onClick(View v) {
                        popupShowing = false;
                        boolean sync = false;
                        if (mySettings.boardColorType != settingsViewWindow.initialBoardChoice) {
                            mySettings.boardColorType = settingsViewWindow.initialBoardChoice;
                            sync = true;
                        }
                        if (mySettings.pieceType != settingsViewWindow.initialPiecesChoice) {
                            mySettings.pieceType = settingsViewWindow.initialPiecesChoice;
                            sync = true;
                        }
                        if (mySettings.applicationColorType != settingsViewWindow.initialApplicationChoice) {
                            mySettings.applicationColorType = settingsViewWindow.initialApplicationChoice;
                            sync = true;
                        }
                        if (sync) {
                            mySettings.setApplicationBackgroundColor();
                            mySettings.setBoardColors();
                            mView.invalidate();
                            setBottomButtonTextColors();
                            // Every save in this class uses this single private preferences file
                            // with long values. Any code that reads them back has to use the same
                            // file name and keys.
                            SharedPreferences prefs = getAppActivity().getSharedPreferences(
                                    "com.example.pulsarchessengine", Context.MODE_PRIVATE);
                            prefs.edit().putLong("board_colors",mySettings.boardColorType).apply();
                            prefs.edit().putLong("application_colors",mySettings.applicationColorType).apply();
                            prefs.edit().putLong("piece_types",mySettings.pieceType).apply();
                        }
                        popupWindow.dismiss();
                    }
                });

                Button btnDone = popupView.findViewById(R.id.btnDone);
                btnDone.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        popupShowing = false;
                        // The settings view holds zero-based indices, and the stored values are
                        // one-based. For example, picking the first board colour (index 0) stores
                        // 1, and the application scheme that setBottomButtonTextColors checks as 5
                        // is index 4.
                        mySettings.boardColorType = settingsViewWindow.boardChoice+1;
                        mySettings.applicationColorType = settingsViewWindow.applicationChoice+1;
                        mySettings.pieceType = settingsViewWindow.piecesChoice+1;
                        if (settingsViewWindow.soundSwitch.isChecked()) {
                            mySettings.pulsarSounds = true;
                        } else {
                            mySettings.pulsarSounds=false;
                        }
                        if (settingsViewWindow.coordinatesSwitch.isChecked()) {
                            mySettings.showCoordinates = true;
                        } else {
                            mySettings.showCoordinates=false;
                        }
                        if (settingsViewWindow.thinkingSwitch.isChecked()) {
                            mySettings.showThinking = true;
                            mygame.showThinking = true;
                        } else {
                            mySettings.showThinking=false;
                            mygame.showThinking = false;
                        }
                        if (settingsViewWindow.bookMovesSwitch.isChecked()) {
                            mySettings.showBookMoves = true;
                            mygame.showBookMoves = true;
                        } else {
                            mySettings.showBookMoves=false;
                            mygame.showBookMoves = false;
                            // With book moves turned off in a two-player game, the thinking text
                            // is cleared so stale book suggestions do not stay on screen.
                            if (!mySettings.enginePlay) {
                                mygame.thinkingScore = "";
                                mygame.thinkingLine = "";
                            }
                        }
                        if (settingsViewWindow.legalSwitch.isChecked()) {
                            mySettings.showLegalMoves = true;
                        } else {
                            mySettings.showLegalMoves=false;
                        }
                        // The hash size is compared against the mapped value of the current
                        // choice. Only a real change updates both copies and raises
                        // resetPulsarHash, which tells the game state to rebuild its table.
                        if (mySettings.userHashMultiple !=  settingsViewWindow.getHashMultipleForChoice(settingsViewWindow.pulsarHashChoice)) {
                            mySettings.userHashMultiple =  settingsViewWindow.getHashMultipleForChoice(settingsViewWindow.pulsarHashChoice);
                            mygame.userHashMultiple = mySettings.userHashMultiple;
                            mygame.resetPulsarHash = true;
                        }
                        // Colours are recomputed before the invalidate so the next draw uses the
                        // new scheme. The popup is then dismissed, and the values are saved after
                        // that.
                        mySettings.setBoardColors();
                        mySettings.setApplicationBackgroundColor();
                        mView.invalidate();
                        popupWindow.dismiss();
                        SharedPreferences prefs = getAppActivity().getSharedPreferences(
                                "com.example.pulsarchessengine", Context.MODE_PRIVATE);
                        prefs.edit().putLong("board_colors",mySettings.boardColorType).apply();
                        prefs.edit().putLong("pulsar_hash",mySettings.userHashMultiple).apply();
                        prefs.edit().putLong("application_colors",mySettings.applicationColorType).apply();
                        prefs.edit().putLong("piece_types",mySettings.pieceType).apply();
                        // Booleans are saved as 1 for on and 2 for off, never 0. Code that reads
                        // them back has to decode them with the same mapping.
                        if (mySettings.showThinking) {
                            prefs.edit().putLong("show_thinking",1).apply();
                        } else {
                            prefs.edit().putLong("show_thinking",2).apply();
                        }
                        if (mySettings.showBookMoves) {
                            prefs.edit().putLong("show_book_moves",1).apply();
                        } else {
                            prefs.edit().putLong("show_book_moves",2).apply();
                        }
                        if (mySettings.pulsarSounds) {
                            prefs.edit().putLong("game_sounds",1).apply();
                        } else {
                            prefs.edit().putLong("game_sounds",2).apply();
                        }
                        if (mySettings.showCoordinates) {
                            prefs.edit().putLong("show_coordinates",1).apply();
                        } else {
                            prefs.edit().putLong("show_coordinates",2).apply();
                        }
                        if (mySettings.showLegalMoves) {
                            prefs.edit().putLong("show_legal_moves",1).apply();
                        } else {
                            prefs.edit().putLong("show_legal_moves",2).apply();
                        }
                    }
                });
            }
        });

        //after setting colors.
        setBottomButtonTextColors();
    }

    /**
     * Assigned each time the settings popup opens. The Cancel and Done listeners read this field
     * when they are clicked, so they act on the popup that is currently open.
     */
    PulsarSettingsView settingsViewWindow;

    void showBeatPulsar() {
        // Uses the same gate and the same rules layout as the Rules button. Only the asset page
        // named by the string resource differs.
        if (popupShowing) {
            return;
        } else {
            popupShowing = true;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.rules_layout, null);

        popupWindow=new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);

        popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        Button btnDd = popupView.findViewById(R.id.btnDone);
        btnDd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });

        WebView gv=popupWindow.getContentView().findViewById(R.id.webView);
        String url = "file:///android_asset/" + getString(R.string.beatpulsar);
        gv.loadUrl(url);
    }

    /**
     * Called after setMainLayout, and only for the analysis layouts. Every visibility here comes
     * from the static flags, so it shows the state that survived the layout switch.
     */
    void setAnalysisLayout() {

        TextView tv=findViewById(R.id.analysis_view);
        tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // With more than one analysis line shown, long engine lines scroll sideways instead of
        // wrapping.
        if (analysisLinesShowing > 1) {
            tv.setHorizontallyScrolling(true);
        } else {
            tv.setHorizontallyScrolling(false);
        }

        if (!analysisShowing) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        TextView tvl=findViewById(R.id.engineLabel);
        if (!analysisShowing) {
            tvl.setVisibility(View.INVISIBLE);
        } else {
            tvl.setVisibility(View.VISIBLE);
        }

        Button tvs = findViewById(R.id.stopAnalysis);
        final Button tvm = findViewById(R.id.moveNow);
        // The Stop/Start button exists only while analysis is showing. Move Now is visible only
        // while the engine runs, because it needs a current best move.
        if (analysisShowing) {
            tvs.setVisibility(View.VISIBLE);
            if (stopShowing) {
                tvs.setText(getString(R.string.stop));
                tvm.setVisibility(View.VISIBLE);
            } else {
                tvs.setText(getString(R.string.start));
                tvm.setVisibility(View.INVISIBLE);
            }
        } else {
            tvs.setVisibility(View.INVISIBLE);
            tvm.setVisibility(View.INVISIBLE);
        }

        // An engine started under an earlier layout would keep writing to a TextView that is no
        // longer on screen. Redirecting it here sends its output to the widget that was just
        // inflated.
        if (runner != null) {
            TextView analysisTextView = findViewById(R.id.analysis_view);
            analysisTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            analysisTextView.setTextColor(Color.parseColor("#000000"));
            runner.analysisTextView = analysisTextView;
        }

        tvs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runStopStartAnalysis();
            }
        });

        tvm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only while the engine runs, moveNumber is null or empty, and the best move
                // has at least four characters. For "e2e4" the from-square is "e2" and the
                // to-square is "e4". The promotion piece is passed empty, so only the first four
                // characters are used. Analysis then stops, and the panel shows the move in PGN
                // form.
                if (analysisShowing && stopShowing &&
                        ((mygame.moveNumber == null) || mygame.moveNumber.equals("")) &&
                        (runningengine.bestMove.length() >= 4)) {
                    String fromR = runningengine.bestMove.substring(0, 2);
                    String toR = runningengine.bestMove.substring(2, 4);
                    int bestFrom = mygame.getSquareFromMove(fromR);
                    int bestTo = mygame.getSquareFromMove(toR);
                    String promoteOne = "";
                    mView.sendMove(bestFrom, bestTo, promoteOne, 0);
                    runStopStartAnalysis();
                    String madeMoveText = "\n\n       Made move " + runningengine.bestMovePgn;
                    tv.setText(madeMoveText);
                    // Saving the shown text in lastEngineTextSet records that the panel now holds
                    // this message.
                    runningengine.lastEngineTextSet = madeMoveText;
                }
            }
        });

        Button analysisLinesUp = findViewById(R.id.linesplus);
        final Button analysisLinesDown = findViewById(R.id.linesminus);
        analysisLinesUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analysisShowing) {
                    // Raising the count above 1 turns on sideways scrolling straight away. The cap
                    // of 5 keeps the count within the engine's supported range.
                    if (analysisLinesShowing < 5) {
                        analysisLinesShowing++;
                        tv.setHorizontallyScrolling(true);
                    }
                }
            }
        });
        analysisLinesDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analysisShowing) {
                    if (analysisLinesShowing > 1) {
                        analysisLinesShowing--;
                    }
                }
                // Checked outside the analysisShowing test, so reaching a single line always turns
                // sideways scrolling back off.
                if (analysisLinesShowing == 1) {
                    tv.setHorizontallyScrolling(false);
                }
            }
        });
        if (!analysisShowing) {
            analysisLinesUp.setVisibility(View.INVISIBLE);
            analysisLinesDown.setVisibility(View.INVISIBLE);
        } else {
            analysisLinesUp.setVisibility(View.VISIBLE);
            analysisLinesDown.setVisibility(View.VISIBLE);
        }
    }

    static public Context getAppContext() {
        return context;
    }

    static public Activity getAppActivity() {
        return myActivity;
    }

    void populateMenu(PopupMenu p) {
        Menu menu = p.getMenu();
        // The order values are tracked with offset so the items stay in sequence whichever
        // optional ones appear. In a normal game with a log file the order is: New Game 0, Rematch
        // 1, Retract 2, Open Log 3, Manage 4, Open Apps PGN 5, Resign 6, How to Beat 7. In PGN
        // viewing with no log it is: New Game 0, Manage 1, Apps 2, Mail 3, Flip 4, How to Beat 5.
        menu.add(0, CHOICE_NEW_GAME, 0, getString(R.string.configuregame));
        int offset = 1;
        if (mView.mygame.pgnEntry == -1) {
            offset = 3;
            p.getMenu().add(0, CHOICE_REMATCH, 1, getString(R.string.rematch));
            p.getMenu().add(0, CHOICE_RETRACT_MOVE, 2, getString(R.string.retractmove));
        }

        // Starts as true, so if the existence check throws, the Open Log File item is still
        // offered.
        boolean foundLogFile = true;
        try {
            File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
            foundLogFile = file.exists();
        } catch (Exception e) {
            ;
        }
        if (foundLogFile) {
            p.getMenu().add(0, CHOICE_OPEN_PGN, offset, getString(R.string.openlogfile));
            offset++;
        }

        p.getMenu().add(0,CHOICE_MANAGE_LOG, offset,"Manage Log File");
        offset++;

        p.getMenu().add(0,CHOICE_OPEN_APP_PGN, offset,"Open Apps PGN");
        offset++;

        // Resign appears only for a game that is live and not loaded from a PGN. Otherwise Mail
        // Game takes its place.
        if (mView.mygame.gameNumber.equals("") && mView.mygame.pgnEntry == -1) {
            p.getMenu().add(0, CHOICE_RESIGN, offset, getString(R.string.resign));
            offset++;
        } else {
            p.getMenu().add(0, CHOICE_MAIL_GAME, offset, getString(R.string.mailgame));
            offset++;
        }

        //flip feature in pgn window most useful.
        if (mView.mygame.pgnEntry != -1) {
            p.getMenu().add(0,CHOICE_FLIP_BOARD,offset,getString(R.string.flip));
            offset++;
        }

        p.getMenu().add(0,CHOICE_OPEN_BEAT_PULSAR,offset,getString(R.string.howtobeat));

        // The menu is shown before the listener is attached. Both run on the UI thread, so the
        // listener is in place before any tap can be delivered.
        p.show();

        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case CHOICE_NEW_GAME: {
                        showNewGame();
                    }
                        break;
                    case CHOICE_REMATCH: {
                        // Both clocks are stopped before startGame, because startGame resets the
                        // clock strings while a running clock could still be ticking.
                        if (mView.mygame.timedGame) {
                            mView.stopPlayerClock();
                            mView.stopComputerClock();
                        }
                        startGame();
                    }
                        break;
                    case CHOICE_RETRACT_MOVE: {
                        // Retracting is allowed in two-player games, in timed games, or while the
                        // engine is not searching. retractMove then applies its own checks on move
                        // counts.
                        if ((!mView.mySettings.enginePlay) || //allow retracts anytime in two player games.
                                            mView.mygame.timedGame ||
                                                    (!mView.gettingAPulsarMove)) {
                            retractMove();
                        }
                    }
                        break;
                    case CHOICE_MANAGE_LOG: {
                        showManageLogOne();
                    }
                        break;
                    case CHOICE_RESIGN: {
                        if (mView.mygame.gameNumber.equals("")) {
                            // When the engine is searching in a timed game, the native search is
                            // aborted before resigning. The second branch covers every remaining
                            // case except an untimed engine game during a search, and in that case
                            // nothing happens.
                            if ((mView.mySettings.enginePlay == true) &&
                                    (mView.mygame.timedGame == true) &&
                                    (mView.gettingAPulsarMove == true)) {
                                abortSearchNow();
                                resign();
                            } else if ((mView.mySettings.enginePlay != true) ||
                                    (mView.mygame.timedGame == true) ||
                                    (mView.gettingAPulsarMove != true)) {
                                resign();
                            }
                        }
                    }
                        break;
                    case CHOICE_MAIL_GAME: {
                        mailGame();
                    }
                        break;
                    case CHOICE_OPEN_PGN: {
                        OpenLogFile();
                    }
                        break;
                    case CHOICE_OPEN_BEAT_PULSAR: {
                        showBeatPulsar();
                    }
                        break;
                    case CHOICE_OPEN_APP_PGN: {
                        openFileChooser(getAppActivity().getExternalFilesDir(null),false);
                    }
                        break;

                    case CHOICE_FLIP_BOARD: {
                        // Toggles between "1" and "0". copyToDisplayBoard has to run before
                        // invalidate so the redraw uses the flipped board.
                        if (mView.mygame.flipType.equals("1")) {
                            mView.mygame.flipType = "0"; //turns off.
                        } else {
                            mView.mygame.flipType = "1"; //turns on
                        }
                        mView.mygame.copyToDisplayBoard();
                        mView.invalidate();
                    }
                        break;
                    default: {
                    }
                    break;
                }
                return true;
            }
        });
    }

    void openFileChooser(File path,boolean allowFolders)
    {
        new FileChooser(getAppActivity(),path,allowFolders).setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                // Choosing any file that does not end in .pgn (checked without case) resets the
                // board and loads nothing.
                if (!file.getPath().toLowerCase().endsWith(".pgn")){
                    resetBoard();
                    return;
                }
                String instr = "";
                // A failed read leaves instr empty. The spliced file may then hold no games, and
                // in that case no list is shown.
                try {
                    instr = MainActivity.getStringFromFile(file.getPath());
                } catch (Exception e) {
                    ;
                }
                PulsarPgnFileClass newFile = new PulsarPgnFileClass();
                newFile.spliceIntoGames(instr);
                // The file is recorded on the game state before the list opens, so later code can
                // reach the source file through theFile.
                mygame.myFile = newFile;
                mygame.myFile.theFile = file;
                if (mygame.myFile.gameList.size() > 0) {
                    openPgnGameList(false);
                }
            }
        }).showDialog();
    }

    static void setBottomButtonTextColors() {
        // This is static, so it works through the activity stored by onCreate. It has to run after
        // setContentView, because the buttons are looked up in the current layout.
        MainActivity main = (MainActivity)getAppActivity();
        Button gameButton=main.findViewById(R.id.gameButton);
        Button rulesButton=main.findViewById(R.id.rulesButton);
        Button settingsButton=main.findViewById(R.id.settingsButton);
        try {
            // Colour scheme 5 uses white button text, except while a PGN game of variant "Chess" or
            // "Chess960" is shown in the analysis layout. Errors are swallowed, so a missing button
            // leaves the colours unchanged.
            if ((main.mySettings.applicationColorType == 5) &&
                    ((main.mygame.pgnEntry <= -1) || (!main.mygame.ratingType.equals("Chess") &&
                            !main.mygame.ratingType.equals("Chess960")))) {
                gameButton.setTextColor(Color.parseColor("#ffffff")); //white
                rulesButton.setTextColor(Color.parseColor("#ffffff"));
                settingsButton.setTextColor(Color.parseColor("#ffffff"));
            } else {
                gameButton.setTextColor(Color.parseColor("#000000")); //black
                rulesButton.setTextColor(Color.parseColor("#000000"));
                settingsButton.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            ;
        }
    }

    PulsarNewGameView newGameViewWindow;
    void showNewGame() {

        // The new-game dialog uses the same single-popup gate. Cancel clears the flag, and Start
        // clears it before calling startGame, which rebuilds the layout.
        if (popupShowing) {
            return;
        } else {
            popupShowing = true;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.new_game_layout, null);

        popupWindow=new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
        );
        popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        Button btnDd = popupView.findViewById(R.id.btnCancel);
        btnDd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });

        // The new-game view is built after the window is shown and reads its initial choices from
        // the shared game state and settings.
        newGameViewWindow = new PulsarNewGameView(popupWindow,mygame,mySettings);

        Button btnDone = popupView.findViewById(R.id.btnStart);
        btnDone.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupShowing = false;
                mygame.ratingType = newGameViewWindow.variantChoice;
                // The chosen level index is zero-based, and maxDepth becomes that index plus 1.
                // startGame treats any maxDepth above maxDifficulties as a timed level rather than
                // a search depth.
                mView.mygame.maxDepth = (newGameViewWindow.levelChopice + 1);
                mygame.colorChoice = newGameViewWindow.colorChoice;
                // This has to be set before startGame, because startGame uses enginePlay to choose
                // the titles, the names and who moves first.
                mySettings.enginePlay = newGameViewWindow.computerSwitch.isChecked();
                startGame();
                popupWindow.dismiss();
                // The reference is dropped once the game starts. A later Start could only come
                // from a new popup that builds its own view.
                newGameViewWindow = null;
            }
        });
    }

    /**
     * This confirmation window stacks on top of the first log window and is held only in the local
     * w2. popupWindow still refers to the first window, which is passed in as w1.
     */
    void showManageLogTwo(final PopupWindow w1) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.manage_log_screen_two, null);

        final PopupWindow w2 =new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);

        w2.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        final WebView label = popupView.findViewById(R.id.labelText);

        String mhtml = "<html><body><font size=\\\"+1\\\">Click Delete Log to confirm the user wants to delete their log file. " +
                "It's recommended the user export first and confirm reciept.</font> " +
                "</body></html>";

        label.loadDataWithBaseURL("", mhtml, "text/html", "UTF-8", "");

        Button btnMwa = popupView.findViewById(R.id.btnBack);
        // Back closes only the confirmation. The first window stays open and popupShowing stays
        // true, so the first window's own Cancel is still needed.
        btnMwa.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                w2.dismiss();
            }
        });

        Button btnMwd = popupView.findViewById(R.id.btnDelete);
        btnMwd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The do/while(false) lets break skip the delete when the file is missing. Any
                    // exception is ignored, and both windows are closed in every case.
                    do {
                        File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
                        if (!file.exists()) {
                            break;
                        }
                        file.delete();
                    } while (false);
                } catch (Exception e) {
                    ;
                }
                w2.dismiss();
                w1.dismiss();
                // The flag is cleared only here, after both windows are gone. That reopens the
                // menu's popups.
                popupShowing = false;
            }
        });
    }

    void showManageLogOne() {

        // Assumed true and set to false only when the log file is missing. It decides whether the
        // Mail and Delete buttons get listeners.
        boolean logExists = true;
        if (popupShowing) {
            return;
        } else {
            popupShowing = true;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.manage_log_screen_one, null);

        popupWindow=new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);

        popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        final WebView label = popupView.findViewById(R.id.labelText);

        String mhtml = "<html><body><font size=\\\"+1\\\">You can delete or mail your log file out to export here with buttons on bottom. " +
                "To view the games go to the menu's Open log file.  If you want to delete it, such as " +
                "after an export, you will be prompted to confirm.</font> " +
                "</body></html>";
        try {
            do {
                File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
                if (!file.exists()) {
                    logExists = false;
                    mhtml = "<html><body><font size=\\\"+1\\\">No log file found. If the user plays games that end with a result " +
                            "an option to export a game file out to be read by other software in PGN format will appear here.  The user will also be able to delete it, such " +
                            "as to start over after export. The user will also have an option to open their log file within the app once games are logged.</font> " +
                            "</body></html>";
                    break;
                }
            } while (false);
        } catch (Exception e) {
            ;
        }

        // The base URL is empty because the page is built entirely from this string and loads
        // nothing else.
        label.loadDataWithBaseURL("", mhtml, "text/html", "UTF-8", "");

        Button btnDd = popupView.findViewById(R.id.btnCancel);
        btnDd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });

        Button btnMa = popupView.findViewById(R.id.btnMail);
        if (logExists) {
            btnMa.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    try {
                        do {

                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
                            if (!file.exists()) {
                                break;
                            }
                            Uri U = Uri.fromFile(file);
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            // The email MIME type together with the stream extra lets the chooser
                            // offer apps that can attach the log file.
                            i.setType("vnd.android.cursor.dir/email");
                            i.putExtra(Intent.EXTRA_STREAM, U);
                            i.putExtra(Intent.EXTRA_SUBJECT, "Pulsar Chess on Android Log");
                            startActivity(Intent.createChooser(i, "Send email..."));
                        } while (false);
                    } catch (Exception e) {
                        ;
                    }
                    popupShowing = false;
                    popupWindow.dismiss();
                }
            });
        } else {
            // With no log file, the Mail button is blanked and gets no listener, so tapping it
            // does nothing.
            btnMa.setText("");
        }

        Button btnD = popupView.findViewById(R.id.btnDelete);
        if (logExists) {
            btnD.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    showManageLogTwo(popupWindow);
                }
            });

        } else {
            // The Delete button is handled the same way. With no log file it is blanked and inert,
            // so the confirmation window cannot open.
            btnD.setText("");
        }
    }

    void mailGame() {
        try {
            // Sends the current game's PGN as the message body rather than as an attachment. Any
            // failure, including having no app to handle the intent, is ignored.
            String pgnText = mygame.getPgn();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("vnd.android.cursor.dir/email");
            i.putExtra(Intent.EXTRA_SUBJECT, "Pulsar Chess on Android Game");
            i.putExtra(Intent.EXTRA_TEXT, pgnText);
            startActivity(Intent.createChooser(i, "Send email..."));
        } catch (Exception e) {
            ;
        }
    }

    void startGame() {

        // Resetting oldMaxDepth to -1 lets the next PGN load record the level it should restore.
        mView.mygame.oldMaxDepth = -1; //should clear to restore old if any great game was showing.

        //leaving pgn mode clear and start.
        mygame.moveList.clear();
        mygame.reverseMoveList.clear();

        // Leaving PGN mode by clearing pgnEntry makes the menu offer Rematch, Retract and Resign
        // again.
        if (mygame.pgnEntry > -1) {
            mygame.pgnEntry = -1;
        }

        mygame.lastFrom = -1;
        mygame.lastTo = -1;
        mygame.postop = 0;
        PulsarGameState.scrollMoveTop = 0;
        mygame.moveTop = 0;

        // "*" is the unfinished-game result code, and an empty gameNumber marks the game as live.
        // Resign and the menu both test that empty value.
        mygame.resultCode = "*";
        mygame.moveNumber = "";
        mygame.gameNumber = "";
        mygame.thinkingLine = "";
        mygame.thinkingScore = "";

        mygame.resetPulsarHash = true;

        mygame.useFenBoard = false;//default
        // Only Chess960 uses a FEN start position, which is generated fresh for each game. Every
        // other variant starts from the standard board.
        if (mygame.ratingType.equals("Chess960")) {
            mygame.useFenBoard = true;
            mygame.generateChess960FenBoard();
        }

        // Each level above maxDifficulties is a time control. maxDifficulties + k for k from 1 to
        // 8 gives 3, 5, 10, 15, 25, 40, 60 and 120 minutes. For example, maxDepth equal to
        // maxDifficulties + 2 sets 300 seconds, and both clocks start from
        // getClockFromSeconds("300"). A level past + 8 leaves timeControl unchanged.
        if (mView.mygame.maxDepth > mView.mygame.maxDifficulties) {

            mView.mygame.timedGame = true;
            mView.startStopClock("0");
            if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 1) {
                mView.mygame.timeControl = 3 * 60;          // 3 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 2) {
                mView.mygame.timeControl = 5 * 60;          // 5 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 3) {
                mView.mygame.timeControl = 10 * 60;          // 10 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 4) {
                mView.mygame.timeControl = 15 * 60;          // 15 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 5) {
                mView.mygame.timeControl = 25 * 60;          // 25 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 6) {
                mView.mygame.timeControl = 40 * 60;          // 40 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 7) {
                mView.mygame.timeControl = 60 * 60;          // 60 minutes per game
            } else if (mView.mygame.maxDepth == mView.mygame.maxDifficulties + 8) {
                mView.mygame.timeControl = 120 * 60;          // 120 minutes per game
            }
            int timeControlVal = mView.mygame.timeControl;

            mView.mygame.whiteClock = mView.mygame.getClockFromSeconds("" + timeControlVal);
            mView.mygame.blackClock = mView.mygame.getClockFromSeconds("" + timeControlVal);

        } else {

            // Untimed games stop the clock and blank both clock strings, so nothing is drawn for
            // them.
            mView.mygame.timedGame = false;
            mView.startStopClock("0");

            //blank clocks for freeplay
            mView.mygame.whiteClock = "";
            mView.mygame.blackClock = "";

        }

        // With a Rotate choice, every game after the first swaps colours. The first game keeps the
        // current playerColor. Any other choice string is copied straight into playerColor.
        if (mygame.colorChoice.startsWith("Rotate") &&
                !mygame.firstGame){
            if (mygame.playerColor.equals("White")) {
                mygame.playerColor = "Black";
            } else {
                mygame.playerColor = "White";
            }
        } else if (mygame.firstGame && mygame.colorChoice.startsWith("Rotate")) {
            //keep the current player color
        } else {
            mygame.playerColor = mygame.colorChoice;
        }

        // The side played by the engine gets the title "C". Two-player games clear both titles.
        if (mygame.playerColor.equals("White")) {
            mygame.whiteTitle = "";
            if (!mySettings.enginePlay) {
                mygame.blackTitle = "";
            } else {
                mygame.blackTitle = "C";
            }
        }else {
            mygame.blackTitle = "";
            if (!mySettings.enginePlay) {
                mygame.whiteTitle = "";
            } else {
                mygame.whiteTitle = "C";
            }
        }

        if (!mySettings.enginePlay) {
            mygame.whiteName = "Player";
            mygame.blackName = "Player2";
        } else if (mygame.playerColor.equals("White")) {
            mygame.whiteName = "Player";
            mygame.blackName = "Pulsar";
        } else {
            mygame.whiteName = "Pulsar";
            mygame.blackName = "Player";
        }

        mygame.reloadMovesFromMoveList();

        // black on bottom, first move
        if ( (!mygame.playerColor.equals("Black") ||
                !mySettings.enginePlay)) {
            mygame.fetchMoves();
        } else {
            mView.new RunPulsar().start();
        } //else will be after pulsar move

        mView.promotionShowing = false;
        // setToLayout rebuilds the content view and stops any running analysis. It has to come
        // before invalidate so the view that gets redrawn is the one now attached.
        setToLayout("regular");
        mView.invalidate();

        if (mySettings.pulsarSounds) {
            mView.playSound( "gamestart");
        }

        if (mygame.showBookMoves) {
            mygame.setThinkinToPossibleBookMoves();
        }

        //save some item to prime application level
        SharedPreferences prefs = getAppActivity().getSharedPreferences(
                "com.example.pulsarchessengine", Context.MODE_PRIVATE);
        prefs.edit().putString("variant_type",mygame.ratingType).apply();
        // The level is saved as maxDepth plus 1. For example, maxDepth 4 is stored as 5, so code
        // reading it back has to subtract the same amount.
        prefs.edit().putLong("level_type",mygame.maxDepth+1).apply();
    }

    void retractMove() {
        if (mView.mySettings.enginePlay) {
            // In engine games a retract removes a full move pair and is allowed only when it is
            // the player's turn. For White that means an even moveTop of at least 2. For Black it
            // means an odd moveTop of at least 3, which keeps the engine's opening move. During a
            // timed engine search nothing is removed.
            if ((mygame.timedGame && mView.gettingAPulsarMove) ||
                    (mView.mygame.playerColor.equals("White") && (((mView.mygame.moveTop % 2) != 0) || (mView.mygame.moveTop < 2))) ||
                    (mView.mygame.playerColor.equals("Black") && (((mView.mygame.moveTop % 2) != 1) || (mView.mygame.moveTop < 3)))
                    ) {
                return;
            }
        } else { //two player
            if (mView.mygame.moveTop == 0) {
                return;
            }
        }
        if (mView.mySettings.enginePlay) {

            //take back the user move and the engine reply together.
            mView.mygame.moveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.reverseMoveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.moveTop--;

            mView.mygame.moveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.reverseMoveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.moveTop--;

            if (mView.mygame.postop > 0) {
                mView.mygame.postop--;
            } //else presumes >= 0

            PulsarGameState.scrollMoveTop = mView.mygame.moveTop;

            // The position is rebuilt from the shortened move list before legal moves are fetched
            // again, so the board and the move list agree.
            mView.mygame.reloadMovesFromMoveList();
            mView.mygame.fetchMoves();

            // Retracting back to the start position of a timed game resets both clocks to the full
            // time control.
            if (mView.mygame.timedGame && (mView.mygame.moveTop == 0)) {
                mygame.blackClock = mygame.getClockFromSeconds( ""+mygame.timeControl);
                mygame.whiteClock = mygame.getClockFromSeconds( ""+mygame.timeControl);
            }

        } else {

            mView.mygame.moveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.reverseMoveList.remove(mView.mygame.moveTop - 1);
            mView.mygame.moveTop--;

            if (mView.mygame.postop > 0) {
                mView.mygame.postop--;
            } //else presumes >= 0

            PulsarGameState.scrollMoveTop = mView.mygame.moveTop;

            mView.mygame.reloadMovesFromMoveList();
            mView.mygame.fetchMoves();

            // In two-player timed games, returning to the start resets both clocks and then
            // restarts the side to move with the full time in milliseconds. For example, 300
            // seconds becomes "300000". Otherwise the clock of whoever is now on move is
            // restarted.
            if (mygame.timedGame && (mygame.moveTop == 0)) {
                mygame.blackClock = mygame.getClockFromSeconds( ""+mygame.timeControl);
                mygame.whiteClock = mygame.getClockFromSeconds( ""+mygame.timeControl);
                if (playerOnMove()) {
                    mygame.runningClockUpdate("W", "" + (mygame.timeControl * 1000), "1");

                } else {
                    mygame.runningClockUpdate("B", "" + (mygame.timeControl * 1000), "1");
                }
                mView.startStopClock("1");
            } else if (mView.mygame.timedGame) {
                mView.startStopClock( "0");
                if (playerOnMove()) {
                    mView.startPlayerClock();
                } else {
                    mView.startComputerClock();
                }
            }
        }

        mView.mygame.gameNumber = "";

        mView.invalidate();
    }

    boolean playerOnMove() {
        // Parity of moveTop gives the side to move: even means White is to move and odd means
        // Black. For example, moveTop 3 with the player as Black returns true.
        if (((mView.mygame.moveTop % 2) == 1) &&
                (mView.mygame.playerColor.equals("Black"))) {
            return true;
        }
        if (((mView.mygame.moveTop % 2) == 0) &&
                (mView.mygame.playerColor.equals("White"))) {
            return true;
        }
        return false;
    }

    void resign()
    {
        // Acts only on a live game. Setting gameNumber marks the game as over, and that text is
        // what the menu and the later checks test.
        if (mView.mygame.gameNumber.equals("")) {
            if ( mView.mySettings.enginePlay ) {
                mView.mygame.gameNumber = "Player Resigns";
            } else if ( (mView.mygame.moveTop % 2 == 0) &&
                    (mView.mygame.playerColor.equals("White")) ) {
                mView.mygame.gameNumber = "Player Resigns";
            } else if ( (mView.mygame.moveTop % 2 == 1) &&
                (mView.mygame.playerColor.equals("Black")) ) {
                mView.mygame.gameNumber = "Player Resigns";
            } else {
                mView.mygame.gameNumber = "Player2 Resigns";
            }
            // In engine games the player always loses. White resigning gives "1", which the PGN
            // mapping writes as 0-1, and Black resigning gives "0". In two-player games an even
            // moveTop means White resigned.
            if (mView.mySettings.enginePlay && mView.mygame.playerColor.equals("White")) {
                mView.mygame.resultCode = "1";
            }
            else if (mView.mySettings.enginePlay && mView.mygame.playerColor.equals("Black")) {
                mView.mygame.resultCode = "0";
            }
            else if ((mView.mygame.moveTop % 2 == 0)) {
                mView.mygame.resultCode = "1";
            } else {
                mView.mygame.resultCode = "0";
            }
            if (mView.mygame.timedGame) {
                mView.startStopClock("0");
            }
            mView.from = -1;
            if (mView.mySettings.pulsarSounds) {
                mView.playSound("gameend");
            }
            mView.invalidate();
            // The finished game is appended to the saved log only after the result code and end
            // text are set, so the log records the final result.
            mView.mygame.saveToPgn();
        }
    }

    void OpenLogFile() {
        // A missing file or a failed read returns silently, leaving the current game and file
        // untouched.
        String instr;
        try {
            File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");

            if (!file.exists()) {
                return;
            }
            instr = getStringFromFile(file.getPath());
        } catch (Exception e) {
            return;
        }
        PulsarPgnFileClass newFile = new PulsarPgnFileClass();
        newFile.spliceIntoGames(instr);
        mygame.myFile = newFile;
        if (newFile.gameList.size() > 0) {
            openPgnGameList(false);
        }
    }

    //Method to convert File to String
    public static String getStringFromFile(String filePath) throws Exception {
        // Lines are read with the platform default charset. convertStreamToString adds "\n" after
        // every line, so the text always ends with a newline and any original line endings become
        // "\n".
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    void openPgnGameList(boolean right) {

        // Unlike the other popups, the flag is set only after the checks pass, so an empty or
        // missing file does not lock out other popups.
        if (popupShowing) {
            return;
        }
        if (mygame.myFile == null) {
            if (!right) {
                return;
            }
        }
        if (mygame.myFile.gameList.size() < 1) {
            return;
        }
        popupShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.pgn_game_list, null);

        ListView listView = popupView.findViewById(R.id.pgn_list);
        ArrayList<String> gameList = new ArrayList<String>();

        // Summary lines are built in file order, position 0 first, using the list form of
        // getGameEntryForGameAt.
        for (int ii = 0; ii < mygame.myFile.gameList.size(); ii++) {
            String gameEntry = mygame.myFile.getGameEntryForGameAt(ii, true);
            gameList.add(gameEntry);
        }
        gamesAdapter adapter = new gamesAdapter(getAppContext(), gameList, mygame.myFile);

        listView.setAdapter(adapter);

        popupWindow=new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                popupShowing = false;
                // Loading happens before dismiss, and the flag is cleared first because loading
                // rebuilds the layout through setToLayout.
                loadPgnGameScratch(position);
                //load current pgn game.
                popupWindow.dismiss();
            }
        });

        Button btnBack = popupView.findViewById(R.id.pgnCancel);

        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });

        Button btnMailGames = popupView.findViewById(R.id.mailGamesButton);

        btnMailGames.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    do {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
                        if (!file.exists()) {
                            break;
                        }
                        Uri U = Uri.fromFile(file);
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("vnd.android.cursor.dir/email");
                        i.putExtra(Intent.EXTRA_STREAM, U);
                        i.putExtra(Intent.EXTRA_SUBJECT, "Pulsar Chess on Android Log");
                        startActivity(Intent.createChooser(i, "Send email..."));
                    } while (false);
                } catch (Exception e) {
                    ;
                }
            }
        });

        // With right set, the window is shown 500 ms later on the main looper instead of at once.
        // Everything else is set up before either path shows it.
        if (right) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);
                }
            }, 500);
        } else {
            popupWindow.showAtLocation(getAppActivity().<View>findViewById(R.id.screen), Gravity.CENTER, 0, 0);
        }
    }

    void loadPgnGameScratch(int position) {

        // The tapped position is mirrored into a file index. With 10 games, position 0 loads game
        // 9 and position 9 loads game 0.
        int lastIndex = mygame.myFile.gameList.size() - 1;
        int which = lastIndex - position;

        mygame.pgnListing = mygame.myFile.getGameEntryForGameAt(which,false);
        // getPgn writes the Result from resultCode: "0" is 1-0, "1" is 0-1 and "2" a draw.
        mygame.resultCode = mygame.pgnListing.equals("1-0") ? "0" : mygame.pgnListing.equals("0-1") ? "1"
                : mygame.pgnListing.equals("1/2-1/2") ? "2" : "*";

        // Only the first PGN load stores the level. resetBoard then forces maxDepth to 4, and
        // startGame clears oldMaxDepth again.
        if (mView.mygame.oldMaxDepth == -1) { //remember the level to restore later.
            mView.mygame.oldMaxDepth = mView.mygame.maxDepth;
        }

        // This has to come before pgnEntry is set below, because resetBoard clears pgnEntry to -1.
        resetBoard();

        this.mView.mygame.playerColor = "White";

        this.mView.mygame.whiteName = mView.mygame.myFile.whiteName;
        this.mView.mygame.blackName = mView.mygame.myFile.blackName;
        if (mView.mygame.whiteName.equals("Pulsar")) {
            this.mView.mygame.whiteTitle = "C";
        } else {
            this.mView.mygame.whiteTitle = "";
        }
        if (mView.mygame.blackName.equals("Pulsar")) {
            this.mView.mygame.blackTitle = "C";
        } else {
            this.mView.mygame.blackTitle = "";
        }

        //play, so can step thru, go backwards, etc using user board controls with no special setup.
        mySettings.enginePlay = false;

        mygame.flipType = "1";

        // The variant is set to "Chess" while the move lists are generated, and then replaced with
        // the variant recorded in the file.
        mygame.ratingType = "Chess";

        mygame.realPgnMoveList = mygame.myFile.getMoveListForGameAt( which); //for use by coordinate
        mygame.myFile.generateCoordinateMovesForGameAt( which, 500);  //generates pgnMoveList

        mView.mygame.ratingType = mView.mygame.myFile.getVariantForGameAt( which);
        mygame.pgnEntry = which;

        // Chess960 games start from the FEN stored in the file. Every other variant turns the FEN
        // board off and starts from the standard position.
        if (mygame.ratingType.equals("Chess960")) {
            mygame.setFenBoard(mygame.myFile.getFenForGameAt( which));
        } else {
            mygame.useFenBoard = false;
        }

        mView.loadPgnGame();

        PulsarGameState.scrollMoveTop = 0;
        mygame.gameNumber = "";

        this.mygame.lastTo = -1;
        this.mygame.lastFrom = -1;

        mygame.reloadMovesFromMoveList();
        mygame.fetchMoves();

        // The analysis layout appears only for Chess and Chess960 games. For Chess960 the panel
        // starts with a note about castling instead of engine output.
        if (!mygame.ratingType.equals("Chess") &&
                !mygame.ratingType.equals("Chess960")) {
            setToLayout("regular");
        } else {
            setToLayout("analysis_regular");
            if (mygame.ratingType.equals("Chess960")) {
                TextView analysisTextView = findViewById(R.id.analysis_view);
                analysisTextView.setText("Stockfish available in Chess960 without considering castling.");
            }
        }
        mView.invalidate();
    }

    void resetBoard() {
        // Returns the game state to an empty, untimed start position. Clocks are stopped and
        // blanked, pgnEntry is cleared, and maxDepth is set to 4 whatever level was chosen before.
        mygame.initializeBoard();

        PulsarGameState.scrollMoveTop = 0;
        mygame.moveTop = 0;
        mygame.lastFrom = -1;
        mygame.lastTo = -1;
        mygame.lastMove = "";
        mygame.gameNumber = "";
        mygame.pgnEntry = -1;
        mygame.moveList.clear();
        mygame.reverseMoveList.clear();
        mView.mygame.timedGame = false;
        mView.startStopClock( "0");
        mView.mygame.whiteClock = "";
        mView.mygame.blackClock = "";
        mView.mygame.maxDepth =4;

        mygame.reloadMovesFromMoveList();
        mygame.thinkingLine = "";
        mygame.thinkingScore = "";
        //allows display here in case clock timed out.
        mygame.fetchMoves();
        mView.promotionShowing = false;
        mView.invalidate();
    }

    //put in activities and onPause
    void runStopStartAnalysis() {
        // Does nothing outside the analysis layouts. Inside them, a running engine gets "quit"
        // through the queue, while a stopped one is restarted through startAnalysis.
        if (!analysisShowing) {
            return;
        }
        if (stopShowing) {
            engineQueue.add("quit\n");
        } else {
            startAnalysis();
        }
        // XOR with true negates the flag. The buttons are then updated from the new value, so
        // Start hides Move Now and Stop shows it.
        stopShowing = stopShowing ^ true;
        Button tvs = findViewById(R.id.stopAnalysis);
        Button tvm = findViewById(R.id.moveNow);
        if (stopShowing) {
            tvs.setText(getString(R.string.stop));
            tvm.setVisibility(View.VISIBLE);
        } else {
            tvs.setText(getString(R.string.start));
            tvm.setVisibility(View.INVISIBLE);
        }
    }

    void startAnalysis() {

        if (!analysisShowing) {
            return;
        }
        // The engine is loaded from the app's native library directory under a fixed name. If that
        // file is missing, analysis quietly does not start.
        ENGINE_FILE_NAME = "lib_stockfish.so";
        String libdir  = getApplicationInfo().nativeLibraryDir;
        File exec      = new File(libdir, ENGINE_FILE_NAME);

        if (!exec.exists()) {
            return;
        }
        exec.setExecutable(true);

        // updateEngine runs only when no commands are waiting, so a "quit" that the old engine has
        // not yet taken is not followed by a second setup.
        if (engineQueue.size() == 0) {
            mygame.updateEngine();
        }
        // Each start builds a new runner with the current board and line count, and runs it on a
        // new thread. Stopping it later still needs "quit".
        runner = new runningengine(exec, findViewById(R.id.analysis_view),mygame.board,analysisLinesShowing,mySettings);
        (new Thread(runner)).start();

        //like this, need to stop it with quit.
    }

    //copy an app file to the phone device.
    void copyFile() {
        // getDataPath returns the relative path "data", so this first check uses a path relative
        // to the process. The copy below writes under the app's files directory.
        String targetPath  = getDataPath() + File.separator + ENGINE_FILE_NAME;
        if (new File(targetPath).exists()) {
            return;
        }

        try {
            InputStream engineInputStream = getAssets().open(ENGINE_FILE_NAME);

            Log.d("TAG", "copyFile: made in ");

            File outdir = new File( getFilesDir().getAbsolutePath() +
                    File.separator + "data");
            if (!outdir.exists())
                outdir.mkdirs();

            File outFile = new File(outdir, ENGINE_FILE_NAME);
            if (!outFile.exists()) {
                outFile.createNewFile();
            } else {
                return;
            }

            // The asset is copied in chunks through a buffer of 800,000 bytes until read returns 0
            // or less. IO errors are logged and the copy is abandoned.
            DataOutputStream dataOutputStream = new DataOutputStream(
                    new FileOutputStream(outFile.getAbsolutePath()));
            // 800K buffer
            byte[] buffer = new byte[800 * 1000];
            int numBytesRead;
            while ((numBytesRead = engineInputStream
                    .read(buffer)) > 0) {
                dataOutputStream.write(buffer, 0, numBytesRead);
            }

            engineInputStream.close();
            dataOutputStream.close();
        } catch (IOException ex) {
            Log.e("Error", ex.toString());
        }
    }

    String getEngineFile(String path) {

        File dir = new File(path);
        File[] directoryListing = dir.listFiles();
        boolean armv7Found = false;
        boolean arm64Found = false;
        if (directoryListing != null) {
            // An x86 name is returned as soon as it is seen. The ARM names are returned only after
            // the whole listing has been scanned, with armv7 preferred over arm64. A null listing
            // or no match gives "none".
            for (int i = 0; i < directoryListing.length; i++) {
                if (directoryListing[i].getName().contains( "stockfish-11-arm64-pgo.so")) {
                    arm64Found = true;
                }
                else if (directoryListing[i].getName().contains( "stockfish-10-armv7.so")) {
                    armv7Found = true;
                }
                else if (directoryListing[i].getName().contains( "stockfish-x86_64.so")) {
                    return "stockfish-x86_64.so";
                } else if (directoryListing[i].getName().contains( "stockfish-x86.so")) {
                    return "stockfish-x86.so";
                }
            }
        }
        if (armv7Found) {
            return "stockfish-10-armv7.so";
        } else if (arm64Found) {
            return "stockfish-11-arm64-pgo.so";
        }
        return "none";
    }

    public static String getDataPath() {
        return "data";
    }

    void installPgn() {
        // These nine bundled PGN files are copied into the app's external files directory, where
        // the Open Apps PGN chooser looks for them.
        String[] pgnList = new String[9];
        pgnList[0] = "64_great_games.pgn";
        pgnList[1] = "aeroflotopa19.pgn";
        pgnList[2] = "Capablanca.pgn";
        pgnList[3] = "fischer_60_mem.pgn";
        pgnList[4] = "Kasparov.pgn";
        pgnList[5] = "norway17.pgn";
        pgnList[6] = "WijkaanZee2017.pgn";
        pgnList[7] = "Morphy-1858.pgn";
        pgnList[8] = "CarlsenMagnus.pgn";

        for (int i=0;i<pgnList.length;i++) {
            copyPgnFile(pgnList[i]);
        }
    }

    // copy a PGN file to the phone device.
    void copyPgnFile(String fileName) {
        try {
            File outFile = new File(MainActivity.getAppActivity().getExternalFilesDir(null), fileName);
            // An existing copy is never overwritten, so files the user has changed survive later
            // starts.
            if (outFile.exists()) {
                return;
            }
            // The empty file is created before reading. If the asset read fails, an empty string
            // is appended, which leaves an empty file that the existence check will then skip on
            // every later start.
            outFile.createNewFile();
            InputStream pgnInputStream = getAssets().open(fileName);
            {
                String ss = "";
                try {
                    ss = getStringFromInputStream(pgnInputStream);
                } catch (Exception e) {
                    ;
                }
                pgnInputStream.close();
                try {
                    BufferedWriter G_writer = new BufferedWriter(new FileWriter(outFile, true));
                    G_writer.write(ss);
                    G_writer.close();
                } catch (Exception e) {
                    ;
                }
            }
        } catch (IOException ex) {
            Log.e("Error", ex.toString());
        }
    }

    // Reads the whole stream as UTF-8 text.
    public static String getStringFromInputStream(InputStream is) throws IOException {

        // Reads through a 4096-character buffer until read returns -1, decoding the bytes as
        // UTF-8.
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    /**
     * The thread only posts work to the main looper with a 50 ms delay. _getAThinkingPulsarMove
     * therefore runs on the UI thread, and it receives btn, which stays null unless it is
     * assigned.
     */
    class RunPulsarThinking extends Thread {

        RunPulsarThinking() {}

        Button btn=null;
        @Override
        public void run() {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView._getAThinkingPulsarMove(btn);
                }
            }, 50);
        }
    }

    void setToLayout(String layoutString) {
        // A view can have only one parent, and addView throws if mView is still attached.
        // Detaching it here lets setMainLayout add it to the new layout.
        if(mView.getParent()!=null) {
            ((LinearLayout)mView.getParent()).removeView(mView);
        }

        // A running engine is stopped before the widgets it writes to are replaced.
        if (analysisShowing && stopShowing) {
            runStopStartAnalysis();
        }

        if (layoutString.equals("analysis_regular")) {
            analysisShowing = true;
            // Analysis layouts open with the engine stopped and the Start button showing. The
            // engine begins only when the user taps Start.
            stopShowing = false;
            setContentView(R.layout.pulsar_analysis_view);
            setMainLayout();
            setAnalysisLayout();
        } else if (layoutString.equals("analysis_landscape")) {
            analysisShowing = true;
            stopShowing = false;
            setContentView(R.layout.pulsar_analysis_view_landscape);
            setMainLayout();
            setAnalysisLayout();
        } else {
            analysisShowing = false;
            stopShowing = false;
            setContentView(R.layout.pulsar_layout);
            setMainLayout();
        }
    }
}
