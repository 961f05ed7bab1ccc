/*
 * Builds the settings popup by binding its spinners, switches and privacy button to one shared
 * PulsarSharedSettings object. The board, application and piece spinners turn their 0-based
 * position into a 1-based type on the settings. They recompute derived colors where the settings
 * need it, redraw the board view and persist the type as a long under a fixed preference key. The
 * hash spinner only records its position in pulsarHashChoice, and two helpers convert between
 * positions and hash multiples. The five switches are only given their initial checked state here
 * and are kept in fields.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class PulsarSettingsView {
    /**
     * Each switch is initialized from the settings in the constructor; this class attaches no
     * change listener to any of them.
     */
    Switch soundSwitch;
    Switch coordinatesSwitch;
    Switch legalSwitch;
    Switch thinkingSwitch;
    Switch bookMovesSwitch;

    /**
     * Spinner position 0..6; getHashMultipleForChoice turns it back into a multiple of 1..64.
     */
    int pulsarHashChoice;
    int piecesChoice;
    int boardChoice;
    int applicationChoice;

    /**
     * Unlike the *Choice fields, these keep the 1-based types as they were when the popup opened;
     * for example boardColorType 8 gives boardChoice 7 but initialBoardChoice 8.
     */
    int initialBoardChoice;
    int initialApplicationChoice;
    int initialPiecesChoice;

    PulsarSettingsView(PopupWindow popupWindow, PulsarGameState gameState, PulsarSharedSettings _mySettings, PulsarBoardSquaresView mView) {
        // Settings types are 1-based while spinner positions are 0-based, hence the subtraction
        // here and the +1 in each listener.
        boardChoice = _mySettings.boardColorType - 1;
        applicationChoice = _mySettings.applicationColorType - 1;
        piecesChoice = _mySettings.pieceType - 1;

        initialBoardChoice = _mySettings.boardColorType;
        initialApplicationChoice = _mySettings.applicationColorType;
        initialPiecesChoice = _mySettings.pieceType;

        final Activity activity = MainActivity.getAppActivity();

        // Board setup
        Spinner boardSpinner = popupWindow.getContentView().findViewById(R.id.boardSpinner);
        // Writes every board selection straight into the shared settings, so the change takes
        // effect and is saved without any separate confirm step.
        boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Position 0..11 becomes type 1..12; for example "Marble" at position 8 becomes
                // type 9, which setBoardColors maps to colorType 8, a tiled board with boardTile
                // 0.
                boardChoice = pos;
                _mySettings.boardColorType = boardChoice + 1;
                // Must follow the type update because setBoardColors reads boardColorType, and the
                // invalidate after it makes the redraw use the new colors.
                _mySettings.setBoardColors();
                mView.invalidate();

                // Saved with apply(), an asynchronous write, under the same file name and key that
                // PulsarSharedSettings.readPreferences reads at startup.
                MainActivity.getAppActivity().getSharedPreferences("com.example.pulsarchessengine", MainActivity.getAppContext().MODE_PRIVATE).edit()
                        .putLong("board_colors", _mySettings.boardColorType).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

// Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Order must match the cases in setBoardColors: position i is colorType i, the first eight
        // are flat color pairs and the last four select board tiles.
        list.add("Blue");
        list.add("Green");
        list.add("Purple");
        list.add("Gray");
        list.add("Tan");
        list.add("Green-2");
        list.add("Light Tan");
        list.add("Light Blue");
        list.add("Marble");
        list.add("Olive");
        list.add("Cherry");
        list.add("Wood");

// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

// Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        boardSpinner.setAdapter(dataAdapter);
        // Selects the stored position only if it lies inside the list; an out-of-range value
        // leaves the spinner on its first item.
        for (int i = 0; i < list.size(); i++) {
            if(boardChoice == i) {
                boardSpinner.setSelection(i);
                break;
            }
        }

        // Application setup
        Spinner applicationSpinner = popupWindow.getContentView().findViewById(R.id.applicationSpinner);
        applicationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Position 0..7 becomes type 1..8; positions 6 and 7 ("Wood Grain", "Wood Grain
                // 2") make setApplicationBackgroundColor switch to an image background.
                applicationChoice = pos;
                _mySettings.applicationColorType = applicationChoice + 1;
                // Background is recomputed first, then MainActivity's bottom button text colors
                // are refreshed, then the board is redrawn so all three use the new type.
                _mySettings.setApplicationBackgroundColor();
                MainActivity.setBottomButtonTextColors();
                mView.invalidate();

                MainActivity.getAppActivity().getSharedPreferences("com.example.pulsarchessengine", MainActivity.getAppContext().MODE_PRIVATE).edit()
                        .putLong("application_colors", _mySettings.applicationColorType).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

// Spinner Drop down elements
        list = new ArrayList<String>();
        // Order must match setApplicationBackgroundColor, which treats index i as colorType i.
        list.add("Blue");
        list.add("Green");
        list.add("Gray");
        list.add("Yellow");
        list.add("Black");
        list.add("White");
        list.add("Wood Grain");
        list.add("Wood Grain 2");
// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

// Drop down layout style - list view with radio button
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        applicationSpinner.setAdapter(dataAdapter2);
        for (int i = 0; i < list.size(); i++) {
            if(applicationChoice == i) {
                applicationSpinner.setSelection(i);
                break;
            }
        }

        // Pieces setup
        Spinner piecesSpinner = popupWindow.getContentView().findViewById(R.id.piecesSpinner);
        piecesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Piece sets need no derived recomputation, so only a redraw follows; the type
                // range 1..10 matches the bound readPreferences accepts.
                piecesChoice = pos;
                _mySettings.pieceType = piecesChoice + 1;
                mView.invalidate();

                MainActivity.getAppActivity().getSharedPreferences("com.example.pulsarchessengine", MainActivity.getAppContext().MODE_PRIVATE).edit()
                        .putLong("piece_types", _mySettings.pieceType).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

// Spinner Drop down elements
        list = new ArrayList<String>();
        // Position i is stored as pieceType i + 1; for example "Merida" at position 3 becomes 4,
        // the merida_pieces default.
        list.add("Fantasy");
        list.add("Spacial");
        list.add("Eyes");
        list.add("Merida");
        list.add("Alpha");
        list.add("MongeMix");
        list.add("USCF");
        list.add("Merida-2");
        list.add("Alpha-2");
        list.add("USCF-2");
// Creating adapter for spinner
        dataAdapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

// Drop down layout style - list view with radio button
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        piecesSpinner.setAdapter(dataAdapter2);
        for (int i = 0; i < list.size(); i++) {
            if(piecesChoice == i) {
                piecesSpinner.setSelection(i);
                break;
            }
        }

        // Sound switch
        soundSwitch = popupWindow.getContentView().findViewById(R.id.soundSwitch);
        // Reflects the current flag only; toggling a switch does not write back to the settings
        // through this class.
        soundSwitch.setChecked(_mySettings.pulsarSounds);

        // Coordinates switch
        coordinatesSwitch = popupWindow.getContentView().findViewById(R.id.coordinatesSwitch);
        coordinatesSwitch.setChecked(_mySettings.showCoordinates);

        // Legal switch
        legalSwitch = popupWindow.getContentView().findViewById(R.id.legalSwitch);
        legalSwitch.setChecked(_mySettings.showLegalMoves);

        // Thinking switch
        thinkingSwitch = popupWindow.getContentView().findViewById(R.id.thinkingSwitch);
        thinkingSwitch.setChecked(_mySettings.showThinking);

        // Book moves switch
        bookMovesSwitch = popupWindow.getContentView().findViewById(R.id.bookMovesSwitch);
        bookMovesSwitch.setChecked(_mySettings.showBookMoves);

        // The hash spinner is wired in its own method using the same popup and settings.
        setHashSpinner(popupWindow, gameState,  _mySettings, mView);

        // Privacy button
        Button privacyButton = popupWindow.getContentView().findViewById(R.id.btnPrivacy);
        // Opens the privacy policy page in an external viewer through an ACTION_VIEW intent
        // started from MainActivity.myActivity.
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://www.chessapp.example/pulsarchess-privacypolicy.html"));
                MainActivity.myActivity.startActivity(intent);
            }
        });
    }

    /**
     * Maps the stored userHashMultiple to a position, fills seven entries and selects that
     * position; its listener records the position only and writes neither the settings nor
     * preferences.
     */
    void setHashSpinner(PopupWindow popupWindow,PulsarGameState gameState, PulsarSharedSettings _mySettings, PulsarBoardSquaresView mView) {
        pulsarHashChoice = getChoiceForHashMultiple(_mySettings.userHashMultiple);
        final Activity activity = MainActivity.getAppActivity();
        Spinner pulsarHashSpinner = popupWindow.getContentView().findViewById(R.id.pulsarHashSpinner);
        pulsarHashSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Only the field changes; converting back to a multiple goes through
                // getHashMultipleForChoice.
                pulsarHashChoice = pos;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });




// Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Position i pairs with multiple 2^i through the helpers; for example "16 Megs" at
        // position 3 corresponds to multiple 8.
        list.add("2 Megs");
        list.add("4 Megs");
        list.add("8 Megs");
        list.add("16 Megs");
        list.add("32 Megs");
        list.add("64 Megs");
        list.add("128 Megs");

// Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

// Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
        pulsarHashSpinner.setAdapter(dataAdapter);
        // getChoiceForHashMultiple always returns 0..6, so exactly one index matches and
        // setSelection runs once.
        for (int i = 0; i < list.size(); i++) {
            if(i == getChoiceForHashMultiple(_mySettings.userHashMultiple)) {
                pulsarHashSpinner.setSelection(i);
            }
        }
    }

    /**
     * Maps the powers of two 1..64 to positions 0..6; any other value, including 0 or 128, falls
     * back to position 0. For example, 8 gives 3.
     */
    int getChoiceForHashMultiple(int hashMultiple) {
        if(hashMultiple == 1) return 0;
        else if(hashMultiple == 2) return 1;
        else if(hashMultiple == 4) return 2;
        else if(hashMultiple == 8) return 3;
        else if(hashMultiple == 16) return 4;
        else if(hashMultiple == 32) return 5;
        else if(hashMultiple == 64) return 6;
        else return 0;
    }

    /**
     * Inverse of getChoiceForHashMultiple; positions outside 0..6 return 1, so the seven powers of
     * two round-trip unchanged.
     */
    int getHashMultipleForChoice(int choice) {
        if(choice == 0) return 1;
        else if(choice == 1) return 2;
        else if(choice == 2) return 4;
        else if(choice == 3) return 8;
        else if(choice == 4) return 16;
        else if(choice == 5) return 32;
        else if(choice == 6) return 64;
        else return 1;
    }

}
