/*
 * Fills the new-game popup's level, variant and colour spinners and its computer switch,
 * preselecting each one from the current game state. The spinner listeners write the user's picks
 * into levelChopice, variantChoice and colorChoice, which callers read once the popup is done. The
 * computer switch is turned on whenever a PGN entry is loaded, and otherwise copies the shared
 * enginePlay setting.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class PulsarNewGameView {
    List<String> variants;
    String variantChoice = "Chess";
    List<String> colors;
    /**
     * Spinner index of the level, equal to maxDepth minus one: a maxDepth of 4 gives index 3, "4 -
     * Normal".
     */
    int levelChopice = 0;
    String colorChoice = "White";
    Switch computerSwitch;

    PulsarNewGameView(PopupWindow popupWindow, PulsarGameState gs, PulsarSharedSettings p) {
        variantChoice = gs.ratingType;
        levelChopice = gs.maxDepth - 1;
        colorChoice = gs.colorChoice;
        Activity a = MainActivity.getAppActivity();
        Spinner levelSpinner = popupWindow.getContentView().findViewById(R.id.levelSpinner);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                levelChopice = i;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Position matters: index i stands for maxDepth i+1, so the eight named levels are depths
        // 1 to 8 and the timed controls follow from index 8.
        List<String> levelArray = new ArrayList<>();
        levelArray.add("1 - Easy");
        levelArray.add("2 - Beginner");
        levelArray.add("3 - Patzer");
        levelArray.add("4 - Normal");
        levelArray.add("5 - Moderate");
        levelArray.add("6 - Strong");
        levelArray.add("7 - Difficult");
        levelArray.add("8 - More Difficult");
        levelArray.add("40 moves 3 min");
        levelArray.add("40 moves 5 min");
        levelArray.add("40 moves 10 min");
        levelArray.add("40 moves 15 min");
        levelArray.add("40 moves 25 min");
        levelArray.add("40 moves 40 min");
        levelArray.add("40 moves 60 min");
        levelArray.add("40 moves 120 min");
        ArrayAdapter levelsAdapter = new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, levelArray);
        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(levelsAdapter);
        // A saved oldMaxDepth takes over from maxDepth, so an oldMaxDepth of 6 selects index 5, "6
        // - Strong".
        if (gs.oldMaxDepth > -1)
            levelChopice = gs.oldMaxDepth - 1;
        levelSpinner.setSelection(levelChopice);

        Spinner variantSpinner = popupWindow.getContentView().findViewById(R.id.variantSpinner);
        variantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The variants field is read at callback time, so the list built below is the one
                // indexed.
                variantChoice = variants.get(i);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        variants = new ArrayList<>();
        variants.add("Crazyhouse");
        variants.add("Loser's");
        variants.add("Chess");
        variants.add("Chess960");
        variants.add("Atomic");
        variants.add("Three Checks");
        variants.add("Giveaway");
        ArrayAdapter ad = new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, variants);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        variantSpinner.setAdapter(ad);
        // If gs.ratingType matches no entry, setSelection is skipped and variantChoice keeps the
        // game-state string until the user picks.
        for (int i = 0; i < variants.size(); i++) {
            if (variantChoice.equals(variants.get(i))) {
                variantSpinner.setSelection(i);
                break;
            }
        }

        Spinner colorSpinner = popupWindow.getContentView().findViewById(R.id.colorSpinner);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                colorChoice = colors.get(i);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        colors = new ArrayList<>();
        // Index 0 is "Rotate Color", so the colour index is not the same as a side.
        colors.add("Rotate Color");
        colors.add("White");
        colors.add("Black");
        ad = new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, colors);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(ad);
        for (int i = 0; i < colors.size(); i++) {
            if (colorChoice.equals(colors.get(i))) {
                colorSpinner.setSelection(i);
                break;
            }
        }

        computerSwitch = popupWindow.getContentView().findViewById(R.id.computerSwitch);
        // A pgnEntry above -1 forces the switch on, ignoring p.enginePlay.
        if (gs.pgnEntry > -1)
            computerSwitch.setChecked(true);
        else
            computerSwitch.setChecked(p.enginePlay);
    }
}
