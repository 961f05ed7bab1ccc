/*
 * Holds the app's display and play settings as one mutable object shared by the views. The
 * constructor sets defaults, derives colors from the default types, then overlays values stored in
 * the private SharedPreferences file. boardColorType and applicationColorType are 1-based codes;
 * setBoardColors and setApplicationBackgroundColor turn them into colors plus tile and
 * image-background flags, and must be called again whenever a type changes. Construction needs
 * MainActivity's activity and context to exist, because readPreferences fetches both.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

public class PulsarSharedSettings {
    PulsarSharedSettings self = this;

    // This flag is for the Amazon build

    boolean amazonBuild = false;

    double fontSize = 18.0;
    double fontMinSize = 7.0;
    double fontMaxSize = 24.0;

    /**
     * Only a starting value; the constructor's setBoardColors call overwrites it.
     */
    int darkSquareColor = Color.parseColor("#0E72C7");
    int lightSquareColor;
    int boardBackgroundColor;

    boolean showStatusBar;
    boolean sendILoggedOn;
    boolean lockScreen;

    boolean showLegalMoves;
    boolean pulsarSounds;
    boolean gameSounds;
    boolean otherSounds;
    String mainChatSelector;
    String mainSelectedPrefix;
    String mainVisibleSelectedPrefix;
    String splitSelectedPrefix;
    String splitVisibleSelectedPrefix;
    String bottomChatSelector;
    String topChatSelector;
    boolean splitBoardShowing = false;
    boolean saveNamePass;
    String whoAmI;
    String lastTeller;

    boolean showCoordinates;


    /**
     * 1-based piece set codes that match the settings spinner's position + 1; maxPieces bounds the
     * stored value in readPreferences.
     */
    int fantasy_pieces = 1;
    int spatial_pieces = 2;
    int eyes_pieces = 3;
    int merida_pieces = 4;
    int alpha_pieces = 5;
    int monge_mix = 6;
    int maxPieces = 10;
    int pieceType = merida_pieces;

    int applicationColorType;
    int boardColorType;
    int maxApplicationColorTypes;
    int maxBoardColorTypes;

    boolean enginePlay;
    boolean dragMove;

    /**
     * Set by setBoardColors: tile mode turns on for board types 9 and above, with boardTile
     * choosing the tile.
     */
    boolean useBoardTile;
    int boardTile;

    /**
     * Set by setApplicationBackgroundColor: types 7 and 8 enable an image background, with type 0
     * or 1.
     */
    boolean useImageBackground;
    int backgroundImageType;

    boolean showThinking;

    boolean showBookMoves;
    boolean scoreAsWhite;
    /**
     * A power of two from 1 to 64 as mapped by the settings view's helpers.
     */
    int userHashMultiple;


    PulsarSharedSettings()
    {
        lightSquareColor = Color.parseColor("#CBE0FF");
        boardBackgroundColor = Color.parseColor("#9BD0FF");


        gameSounds = true;
        otherSounds = true;

        showStatusBar = true;
        sendILoggedOn = false;
        lockScreen = true;
        showLegalMoves = true;
        pulsarSounds = true;
        showCoordinates = true;
        mainChatSelector = new String("");
        bottomChatSelector = new String("");
        topChatSelector = new String("");
        this.mainSelectedPrefix = "Command";
        this.splitSelectedPrefix = "Command";
        this.mainVisibleSelectedPrefix = "Command";
        this.splitVisibleSelectedPrefix = "Command";
        this.splitBoardShowing = false;
        this.saveNamePass = true;
        this.whoAmI = new String("");
        this.lastTeller = new String("");

        pieceType = merida_pieces;
        // Defaults that readPreferences replaces whenever a positive stored value exists.
        applicationColorType = 6;
        boardColorType = 8;
        enginePlay = true;
        maxApplicationColorTypes = 8;
        // Computed here for the defaults and again in readPreferences after stored values are
        // applied.
        setApplicationBackgroundColor();
        maxBoardColorTypes = 7;
        setBoardColors();
        dragMove = false;
        useBoardTile = false;
        boardTile = 0;

        useImageBackground = false;
        backgroundImageType = 0;

        showThinking = false;
        showBookMoves = false;

        scoreAsWhite = false;

        // Defaults to 1, raised to 8 on Android 7.0 (API 24) and later.
        userHashMultiple = 1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            userHashMultiple = 8;

        // read shared preferences values
        readPreferences();
    }

    /**
     * Converts the 1-based type to an index. Indices 0..7 pick a flat dark and light pair with
     * tiling off, and any other index turns tiling on over the first color pair. For example, type
     * 11 gives index 10 and boardTile 2, while type 0 gives index -1 and boardTile 0.
     */
    void setBoardColors()
    {
        int colorType = boardColorType - 1;
        // Reset first so choosing a flat color clears a tile left by an earlier choice.
        useBoardTile = false;

        if(colorType == 0)
        {
            this.darkSquareColor = Color.parseColor("#0E72C7");
            this.lightSquareColor = Color.parseColor("#CBE0FF");
        }
        else if(colorType == 1)
        {
            this.darkSquareColor = Color.parseColor("#00A080");
            this.lightSquareColor = Color.parseColor("#F0F0E0");
        }
        else if(colorType == 2)
        {
            this.darkSquareColor = Color.parseColor("#A584C6");
            this.lightSquareColor = Color.parseColor("#D5B4DD");
        }
        else if(colorType == 3)
        {
            this.darkSquareColor = Color.parseColor("#969696");
            this.lightSquareColor = Color.parseColor("#F0F0F0");
        }
        else if(colorType == 4)
        {
            this.darkSquareColor = Color.parseColor("#A0522C");
            this.lightSquareColor = Color.parseColor("#D2B48C");
        }
        else if(colorType == 5)
        {
            this.darkSquareColor = Color.parseColor("#405D44");
            this.lightSquareColor = Color.parseColor("#8CB687");
        }
        else if(colorType == 6)
        {
            this.darkSquareColor = Color.parseColor("#BD7656");
            this.lightSquareColor = Color.parseColor("#F6D6AA");
        }
        else if(colorType == 7)
        {
            this.darkSquareColor = Color.parseColor("#80A1C9");
            this.lightSquareColor = Color.parseColor("#FFFFFB");
        }
        else
        {
            useBoardTile = true;
            // Base square colors are still set under the tile, so they are defined whenever tiling
            // is on.
            this.darkSquareColor = Color.parseColor("#0E72C7");
            this.lightSquareColor = Color.parseColor("#CBE0FF");
            // Default covers indices outside 8..11 that reach this branch.
            boardTile  = 0;
            if(colorType == 8)
                boardTile  = 0;
            else if(colorType == 9)
                boardTile  = 1;
            else if(colorType == 10)
                boardTile  = 2;
            else if(colorType == 11)
                boardTile  = 3;

        }
    }

    /**
     * Indices 0..5 pick a flat background color and every other index gets the fallback color. The
     * image flag is cleared first so a flat choice turns off an earlier image.
     */
    void setApplicationBackgroundColor() {
        this.useImageBackground = false;
        int colorType = applicationColorType - 1;

        if(colorType == 0)
            boardBackgroundColor = Color.parseColor("#90D0FF");
        else if(colorType == 1)
            boardBackgroundColor = Color.parseColor("#90FFD0");
        else if(colorType == 2)
            boardBackgroundColor = Color.parseColor("#BDBDBD");
        else if(colorType == 3)
            boardBackgroundColor = Color.parseColor("#DDCD82");
        else if(colorType == 4)
            boardBackgroundColor = Color.parseColor("#000000");
        else if(colorType == 5)
            boardBackgroundColor = Color.parseColor("#FFFFFF");
        else
            boardBackgroundColor = Color.parseColor("#90D0FF");

        // Image types keep the fallback color from above as boardBackgroundColor; index 6 gives
        // image 0 and index 7 gives image 1.
        if(colorType == 6 || colorType == 7) {
            useImageBackground = true;
            this.backgroundImageType = 0;
            if(colorType == 7)
                backgroundImageType = 1;
        }
    }

    /**
     * Reads longs with a default of 0, so 0 means the key is absent and the current value is kept.
     */
    void readPreferences() {
        Activity activity = MainActivity.getAppActivity();
        SharedPreferences pref = activity.getSharedPreferences("com.example.pulsarchessengine", MainActivity.getAppContext().MODE_PRIVATE);

        long tempValue = pref.getLong("board_colors", 0);
        // Only positive values are accepted here; an oversized value still resolves through the
        // tile branch of setBoardColors, for example 20 gives index 19 and boardTile 0.
        if(tempValue > 0) {
            boardColorType = (int) tempValue;
        }
        // Runs whether or not a value was stored, so derived colors always match boardColorType.
        setBoardColors();

        tempValue = pref.getLong("application_colors", 0);
        if(tempValue > 0)
            applicationColorType = (int) tempValue;
        setApplicationBackgroundColor();

        // Any positive value is taken as is; the settings view maps values other than 1..64 to its
        // first position.
        tempValue = pref.getLong("pulsar_hash", 0);
        if(tempValue > 0)
            userHashMultiple = (int) tempValue;

        // user preferences
        tempValue = pref.getLong("piece_types", 0);
        // Accepts 1..10 only; anything else leaves the merida_pieces default.
        if(tempValue > 0 && tempValue < (maxPieces + 1))
            pieceType = (int) tempValue;

        // Booleans are stored as three states: 0 (absent) keeps the default, 1 means true, 2 means
        // false, and other values are ignored; this key drives pulsarSounds.
        tempValue = pref.getLong("game_sounds", 0);
        if(tempValue == 1)
            pulsarSounds = true;
        else if(tempValue == 2)
            pulsarSounds = false;

        tempValue = pref.getLong("show_coordinates", 0);
        if(tempValue == 1)
            showCoordinates = true;
        else if(tempValue == 2)
            showCoordinates = false;

        tempValue = pref.getLong("show_thinking", 0);
        if(tempValue == 1)
            showThinking = true;
        else if(tempValue == 2)
            showThinking = false;

        tempValue = pref.getLong("show_book_moves", 0);
        if(tempValue == 1)
            showBookMoves = true;
        else if(tempValue == 2)
            showBookMoves = false;

        tempValue = pref.getLong("show_legal_moves", 0);
        if(tempValue == 1)
            showLegalMoves = true;
        else if(tempValue == 2)
            showLegalMoves = false;
    }



}
