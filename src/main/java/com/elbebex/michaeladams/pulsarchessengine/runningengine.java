package com.elbebex.michaeladams.pulsarchessengine;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Runs a UCI engine binary as a process for the analysis of a loaded Chess or Chess960 game. Every
 * command text queued in MainActivity.engineQueue is written as it is until "quit\n", and the
 * engine's lines for the position shown go to analysisTextView in SAN, with depth and score.
 */
class runningengine implements Runnable {
    // First move of the best line for the position shown, in coordinates ("" until one is known).
    static String bestMove = "";
    static String bestMovePgn = "";
    static String lastEngineTextSet = "";

    // MainActivity points this at the new view when it rebuilds the layout.
    volatile TextView analysisTextView;

    File exec;
    // The game board (a8 = 0, loaded games are shown from White's side), copied for each search.
    int[] board;
    int[] searchBoard = new int[64];
    int linesShowing;

    Writer toEngine;
    String lastPosition = "";
    String[] engineLines = new String[5];
    // Searches started whose bestmove has not come back. The lines read belong to the last one
    // only when it is the one left, as a bestmove follows the leading "stop" of the next command.
    int searches = 0;
    final Handler handler = new Handler(Looper.getMainLooper());

    runningengine(File exec, TextView analysisTextView, int[] board, int analysisLinesShowing, PulsarSharedSettings mySettings) {
        this.exec = exec;
        this.analysisTextView = analysisTextView;
        this.board = board;
        this.linesShowing = analysisLinesShowing;
    }

    @Override
    public void run() {
        Process engine = null;
        try {
            engine = new ProcessBuilder(exec.getAbsolutePath()).redirectErrorStream(true).start();
            toEngine = new OutputStreamWriter(engine.getOutputStream());
            BufferedReader fromEngine = new BufferedReader(new InputStreamReader(engine.getInputStream()));
            send("uci\nsetoption name Hash value " + MainActivity.hashUsed +
                    "\nsetoption name Threads value " + MainActivity.coresUsed +
                    "\nsetoption name MultiPV value " + linesShowing + "\n");

            while (true) {
                String command = MainActivity.engineQueue.poll();
                if (command != null) {
                    if (command.startsWith("quit")) {
                        break;
                    }
                    lastPosition = command;
                    send(command);
                }
                // The +/- buttons change the number of lines; the search starts again with them.
                if (linesShowing != MainActivity.analysisLinesShowing) {
                    linesShowing = MainActivity.analysisLinesShowing;
                    send("stop\nsetoption name MultiPV value " + linesShowing + "\n" + lastPosition);
                }
                if (fromEngine.ready()) {
                    readEngineLine(fromEngine.readLine());
                } else {
                    Thread.sleep(20);
                }
            }
            send("quit\n");
            engine.waitFor();
        } catch (Exception e) {
            if (engine != null) {
                engine.destroy();
            }
        }
    }

    void send(String text) throws IOException {
        toEngine.write(text);
        toEngine.flush();
        if (text.contains("\ngo ")) {
            searches++;
            // The board already shows the position that was queued.
            System.arraycopy(board, 0, searchBoard, 0, 64);
            engineLines = new String[5];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bestMove = "";
                }
            });
        }
    }

    // e.g. "info depth 3 seldepth 3 multipv 1 score cp 75 nodes 169 ... pv d2d4 c7c6 b1d2"; a
    // finished position (mate or stalemate) gets its score with no pv: "info depth 0 score mate 0"
    void readEngineLine(String line) {
        if (line == null) {
            return;
        }
        if (line.startsWith("bestmove")) {
            searches--;
            return;
        }
        int pvAt = line.indexOf(" pv ");
        if (searches != 1 || !line.startsWith("info") || (pvAt < 0 && !line.contains(" score "))) {
            return;
        }
        String[] words = line.substring(0, pvAt < 0 ? line.length() : pvAt).split(" ");
        String depth = "";
        String score = "";
        int multipv = 1;
        for (int i = 0; i < words.length - 1; i++) {
            if (words[i].equals("depth")) {
                depth = words[i + 1];
            } else if (words[i].equals("multipv")) {
                multipv = Integer.parseInt(words[i + 1]);
            } else if (words[i].equals("cp")) {
                score = String.format(Locale.US, "%.2f", Integer.parseInt(words[i + 1]) / 100.0);
            } else if (words[i].equals("mate")) {
                score = "Mate " + words[i + 1];
            }
        }
        final String pv = pvAt < 0 ? "" : line.substring(pvAt + 4).trim();
        final String pgn = pvAt < 0 ? "" : new pgnWriter().getPgn(pv, 1, searchBoard).trim();
        final boolean best = multipv == 1;
        if (multipv > engineLines.length) {
            return;
        }
        engineLines[multipv - 1] = "Depth: " + depth + " Score: " + score + "  " + pgn;

        String text = "";
        for (int i = 0; i < linesShowing && engineLines[i] != null; i++) {
            text += (i > 0 ? "\n" : "") + engineLines[i];
        }
        final String newText = text;
        // The best move is set on the UI thread too, so that Move Now reads it and its SAN together.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing more is shown once this run is stopped or replaced.
                if (MainActivity.runner == runningengine.this && MainActivity.stopShowing) {
                    if (best) {
                        bestMovePgn = pgn.split(" ")[0];
                        bestMove = pv.split(" ")[0];
                    }
                    analysisTextView.setText(newText);
                    lastEngineTextSet = newText;
                }
            }
        });
    }
}
