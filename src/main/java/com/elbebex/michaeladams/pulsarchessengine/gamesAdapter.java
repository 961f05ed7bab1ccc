package com.elbebex.michaeladams.pulsarchessengine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the games of a PGN file, newest first.
 */
class gamesAdapter extends ArrayAdapter<String> {
    PulsarPgnFileClass myFile;

    public gamesAdapter(Context context, ArrayList<String> gameEntries, PulsarPgnFileClass _myFile) {
        super(context, 0, gameEntries);
        myFile = _myFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data item for this position
        int backwardsIndex = myFile.gameList.size() - 1 - position;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.game_list_single, parent, false);
        }
        // Lookup view for data population
        TextView text1 = convertView.findViewById(R.id.txt);
        // Populate the data into the template view using the data object
        text1.setText(myFile.getGameEntryForGameAt(backwardsIndex, true));
        text1.setTextColor(Color.parseColor("#000000"));
        text1.setBackgroundColor(Color.parseColor("#FFFFFF"));

        TextView text2 = convertView.findViewById(R.id.subTxt);
        text2.setText(myFile.getDetailGameEntryForGameAt(backwardsIndex));
        text2.setTextColor(Color.parseColor("#000000"));
        text2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Return the completed view to render on screen
        return convertView;
    }
}
