package com.elbebex.michaeladams.pulsarchessengine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PulsarGameState {
    PulsarGameState self = this;

    int round = 0;

    int board[] = new int[64];
    int fenBoard[] = new int[64];

    boolean blackClockRunning;
    boolean whiteClockRunning;

    String clockRunning;

    String getPgn() {
        String[] pulsarRatingNames = {"Easy", "Beginner", "Patzer", "Normal", "Moderate", "Strong", "Difficult", "More Difficult", "40 moves 3 min", "40 moves 5 min", "40 moves 10 min",
                "40 moves 15 min", "40 moves 25 min", "40 moves 40 min", "40 moves 60 min"};
        List<String> list = new ArrayList<>(Arrays.asList(pulsarRatingNames));


        // PGN saving stuff
        String retval = "";
        String tmpstr = "[Event \"Pulsar " + self.ratingType + " ";
        // maxDepth is a 1-based index into the names, so 1 gives "Easy". Out of range, the number
        // maxDepth-1 is written instead, so 20 gives "19".
        if (self.maxDepth-1 >= 0 && self.maxDepth-1< list.size()) {
            retval += tmpstr + list.get(self.maxDepth-1) + "\"]\n";
        } else {
            retval += tmpstr + (self.maxDepth-1) + "\"]\n";
        }
        retval += "[Site \"" + "Android" + "\"]\n";
        retval += "[Date \"";
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Month and day are zero-padded to give
        // YYYY.MM.DD.
        String date_month = "" + (calendar.get(Calendar.MONTH) + 1);
        if (date_month.length() == 1) {
            date_month = "0" + date_month;
        }
        String date_day = "" + calendar.get(Calendar.DATE);
        if (date_day.length() == 1) {
            date_day = "0" + date_day;
        }
        String date_string = "" + calendar.get(Calendar.YEAR)+"."+date_month+"."+date_day;
        retval += date_string;
        retval += "\"]\n";
        retval += "[Round \"" + round + "\"]\n";
        retval += "[White \"" + self.whiteName + "\"]\n";
        retval += "[Black \"" + self.blackName + "\"]\n";
        // resultCode must be set before this is called, since equals is invoked on it. "0" means
        // white won, "1" black won and "2" a draw; anything else becomes "*".
        if (resultCode.equals("0")) {
            retval += "[Result \"1-0\"]\n";
        } else if (self.resultCode.equals("1")) {
            retval += "[Result \"0-1\"]\n";
        } else if (self.resultCode.equals("2")) {
            retval += "[Result \"1/2-1/2\"]\n";
        } else {
            retval += "[Result \"*\"]\n";
        }
        if (self.ratingType.equals("Chess960")) {
            retval += "[Fen \"";
            retval += getFRFen();
            retval += "\"]\n";
        }

        if (self.ratingType.equals("Crazyhouse")) {
            retval += "[Variant \"Crazyhouse\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Atomic")) {
            retval += "[Variant \"Atomic\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Three Checks")) {
            retval += "[Variant \"Three checks\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Loser's")) {
            retval += "[Variant \"Loser's chess\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Giveaway")) {
            retval += "[Variant \"Giveaway\"]\n";
            retval += "\n";
        } else if (self.ratingType.equals("Chess960")) {
            retval += "[Variant \"Chess960\"]\n";
            retval += "\n";
        }

        int fmc = 0;
        for (int i = 0; i < self.moveList.size(); ++i) {
            // Each even index starts a new move number, so white's and black's moves share one
            // number.
            if (i % 2 == 0) {
                fmc += 1;
                retval += fmc + ". ";
            }
            // moveList is used when the player is white and reverseMoveList otherwise. The latter
            // must hold at least moveList.size() entries.
            if (self.playerColor.equals("White")) {
                retval += processPromotion(self.moveList.get(i));
            } else {
                retval += processPromotion(self.reverseMoveList.get(i));
            }
            retval += " ";
        }
        retval += "\n{";
        retval += self.gameNumber;
        retval += "}\n";
        if (self.resultCode.equals("0")) {
            retval += "1-0\n";
        } else if (self.resultCode.equals("1")) {
            retval += "0-1\n";
        } else if (self.resultCode.equals("2")) {
            retval += "1/2-1/2\n";
        } else {
            retval += "*\n";
        }

        return retval;
    }

    String processPromotion(String move) {
        if (move.length() != 5) {
            return move;
        }
        // "o-o-o" is also five characters long but is castling, so it is left unchanged.
        if (move.startsWith("o-")) {
            return move;
        }
        // A 5-character coordinate move such as "e7e8q" becomes "e7e8=q".
        return move.substring(0, 4) + "=" + move.substring(4, 5);
    }

    String getFRFen() {
        String retval = "";
        for (int rank = 0; rank < 8; ++rank) {
            int ctr = 0;
            for (int file = 0; file < 8; ++file) {
                // Runs of empty squares collapse into one digit, which is flushed before the next
                // piece or at the end of the rank.
                if (fenBoard[rank * 8 + file] == 0) {
                    ctr += 1;
                } else {
                    if (ctr > 0) {
                        retval += "" + ctr;
                        ctr = 0;
                    }
                    if (fenBoard[rank * 8 + file] == 1) {
                        retval += "P";
                    } else if (fenBoard[rank * 8 + file] == 2) {
                        retval += "N";
                    } else if (fenBoard[rank * 8 + file] == 3) {
                        retval += "B";
                    } else if (fenBoard[rank * 8 + file] == 4) {
                        retval += "R";
                    } else if (fenBoard[rank * 8 + file] == 5) {
                        retval += "Q";
                    } else if (fenBoard[rank * 8 + file] == 6) {
                        retval += "K";
                    } else if (fenBoard[rank * 8 + file] == 7) {
                        retval += "p";
                    } else if (fenBoard[rank * 8 + file] == 8) {
                        retval += "n";
                    } else if (fenBoard[rank * 8 + file] == 9) {
                        retval += "b";
                    } else if (fenBoard[rank * 8 + file] == 10) {
                        retval += "r";
                    } else if (fenBoard[rank * 8 + file] == 11) {
                        retval += "q";
                    } else if (fenBoard[rank * 8 + file] == 12) {
                        retval += "k";
                    }
                }
            }
            if (ctr > 0) {
                retval += "" + ctr;
                ctr = 0;
            }
            if (rank < 7) {
                retval += "/";
            }
        }
        // Only the placement comes from fenBoard; side to move, castling rights and the remaining
        // fields are always this fixed suffix.
        retval += " w KQkq - 0";
        return retval;
    }

    boolean useFenBoard = false;

    void setFenBoard(String str) {
        //"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0"
        for (int i = 0; i < 64; ++i) {
            fenBoard[i] = 0;
        }
        useFenBoard = true;
        int up = 0;
        for (int i = 0; i < str.length(); ++i) {
            // pieces and digits advance the square, any other character does not
            if (str.charAt(i) == 'P') {
                fenBoard[up] = 1;
                up += 1;
            } else if (str.charAt(i) == 'N') {
                fenBoard[up] = 2;
                up += 1;
            } else if (str.charAt(i) == 'B') {
                fenBoard[up] = 3;
                up += 1;
            } else if (str.charAt(i) == 'R') {
                fenBoard[up] = 4;
                up += 1;
            } else if (str.charAt(i) == 'Q') {
                fenBoard[up] = 5;
                up += 1;
            } else if (str.charAt(i) == 'K') {
                fenBoard[up] = 6;
                up += 1;
            } else if (str.charAt(i) == 'p') {
                fenBoard[up] = 7;
                up += 1;
            } else if (str.charAt(i) == 'n') {
                fenBoard[up] = 8;
                up += 1;
            } else if (str.charAt(i) == 'b') {
                fenBoard[up] = 9;
                up += 1;
            } else if (str.charAt(i) == 'r') {
                fenBoard[up] = 10;
                up += 1;
            } else if (str.charAt(i) == 'q') {
                fenBoard[up] = 11;
                up += 1;
            } else if (str.charAt(i) == 'k') {
                fenBoard[up] = 12;
                up += 1;
            } else if (str.charAt(i) == '1') {
                up += 1;
            } else if (str.charAt(i) == '2') {
                up += 2;
            } else if (str.charAt(i) == '3') {
                up += 3;
            } else if (str.charAt(i) == '4') {
                up += 4;
            } else if (str.charAt(i) == '5') {
                up += 5;
            } else if (str.charAt(i) == '6') {
                up += 6;
            } else if (str.charAt(i) == '7') {
                up += 7;
            } else if (str.charAt(i) == '8') {
                up += 8;
            }
            // Stop once all 64 squares are filled so the fields after the placement are never read
            // as pieces: the "b" side to move would become a bishop and the "KQkq" castling
            // letters would become kings and queens. Because this check runs after every
            // character, up is at most 63 at the top of each pass.
            if (up > 63) {
                break;
            }
        }
    }

    void setCrazyBoard(String response) {
        int ctr = 0;
        String whiteHoldings = "";
        String blackHoldings = "";
        boolean loopFlag = true;
        int i = 3;
        // The scan starts reading at index 4 and stops only at the sixth space, where the black
        // holdings begin; the fourth space marks the white holdings. A response with fewer spaces
        // makes substring throw StringIndexOutOfBoundsException.
        while (loopFlag) {
            i += 1;
            String tmp = response.substring(i, i + 1);
            if (tmp.equals(" ")) {
                ctr += 1;
                if (ctr == 4) {
                    whiteHoldings = getNameFromString(response, i);
                    i += 1;
                }
                if (ctr == 6) {
                    blackHoldings = getNameFromString(response, i);
                    loopFlag = false;
                    i += 1;
                }
            }
        }
        whiteHoldings = whiteHoldings.trim();
        blackHoldings = blackHoldings.trim();
        parseCrazyHoldings(whiteHoldings, blackHoldings);
    }

    void parseCrazyHoldings(String white, String black) {
        String a;
        String blackPart;
        int i;
        // Counts are zeroed first so they do not accumulate across calls. Indexes 0-4 hold white
        // P, N, B, R, Q and 5-9 hold black; other letters are not counted.
        initializeCrazyHoldings();
        // This drops the first and last character of the white field, so "[PN]" becomes "PN".
        a = white.substring(1, white.length() + 1 - 2);
        blackPart = black.substring(1, black.length() - 2);
        for (i = 0; i < a.length(); ++i) {
            String tmp = a.substring(i, i + 1);
            if (tmp.equals("P")) {
                self.holdings[0] += 1;
            }
            if (tmp.equals("N")) {
                self.holdings[1] += 1;
            }
            if (tmp.equals("B")) {
                self.holdings[2] += 1;
            }
            if (tmp.equals("R")) {
                self.holdings[3] += 1;
            }
            if (tmp.equals("Q")) {
                self.holdings[4] += 1;
            }
        }
        for (i = 0; i < blackPart.length(); ++i) {
            String tmp = blackPart.substring(i, i + 1);
            if (tmp.equals("P")) {
                self.holdings[5] += 1;
            }
            if (tmp.equals("N")) {
                self.holdings[6] += 1;
            }
            if (tmp.equals("B")) {
                self.holdings[7] += 1;
            }
            if (tmp.equals("R")) {
                self.holdings[8] += 1;
            }
            if (tmp.equals("Q")) {
                self.holdings[9] += 1;
            }
        }
    }

    void initializeCrazyHoldings() {
        for (int i = 0; i < 10; ++i) {
            self.holdings[i] = 0;
        }
    }


    void setLastFromTo(String move) {
        if (move.length() < 4) {
            return;
        }
        String sfile = move.substring(0, 1);
        String srank = move.substring(1, 2);
        String dfile = move.substring(2, 3);
        String drank = move.substring(3, 4);
        int column = getColumn(sfile);
        int row = getRow(srank);
        // Squares are row * 8 + column with rank 8 at row 0, so "e2e4" gives src 6*8+4 = 52 and
        // dst 4*8+4 = 36. Characters after the fourth, such as a promotion letter, are ignored.
        int src = row * 8 + column;
        column = getColumn(dfile);
        row = getRow(drank);
        int dst = row * 8 + column;
        self.lastFrom = src;
        self.lastTo = dst;
    }

    /**
     * Unknown input returns 0, the same as the a-file.
     */
    int getColumn(String str) {
        if (str.length() != 1) {
            return 0;
        }
        if (str.equals("a")) {
            return 0;
        }
        if (str.equals("b")) {
            return 1;
        }
        if (str.equals("c")) {
            return 2;
        }
        if (str.equals("d")) {
            return 3;
        }
        if (str.equals("e")) {
            return 4;
        }
        if (str.equals("f")) {
            return 5;
        }
        if (str.equals("g")) {
            return 6;
        }
        if (str.equals("h")) {
            return 7;
        }
        return 0;
    }

    /**
     * Ranks are reversed so rank 8 maps to row 0. Unknown input also returns 0.
     */
    int getRow(String str) {
        if (str.length() != 1) {
            return 0;
        }
        if (str.equals("1")) {
            return 7;
        }
        if (str.equals("2")) {
            return 6;
        }
        if (str.equals("3")) {
            return 5;
        }
        if (str.equals("4")) {
            return 4;
        }
        if (str.equals("5")) {
            return 3;
        }
        if (str.equals("6")) {
            return 2;
        }
        if (str.equals("7")) {
            return 1;
        }
        if (str.equals("8")) {
            return 0;
        }
        return 0;
    }

    void myGameEnded() {
        self.iamexamining = false;
    }

    void flipBoard() {
        // Copy first, because rotating in place would overwrite squares that have not been read
        // yet.
        int[] b = new int[64];
        for (int i = 0; i < 64; ++i) {
            b[i] = self.board[i];
        }
        for (int r = 0; r < 8; ++r) {
            for (int f = 0; f < 8; ++f) {
                int srcRank = r;
                int srcFile = f;
                int dstRank = 7 - r;
                int dstFile = 7 - f;
                // This is a 180 degree turn, so index i moves to 63 - i; a8 at 0 swaps with h1 at
                // 63.
                board[dstRank * 8 + dstFile] = b[srcRank * 8 + srcFile];
            }
        }
    }

    int stringToPiece(String str) {
        // "-" and any unrecognized string both mean an empty square. The codes match those in
        // fenBoard.
        if (str.equals("-")) {
            return 0;
        }
        if (str.equals("P")) {
            return 1;
        }
        if (str.equals("N")) {
            return 2;
        }
        if (str.equals("B")) {
            return 3;
        }
        if (str.equals("R")) {
            return 4;
        }
        if (str.equals("Q")) {
            return 5;
        }
        if (str.equals("K")) {
            return 6;
        }
        if (str.equals("p")) {
            return 7;
        }
        if (str.equals("n")) {
            return 8;
        }
        if (str.equals("b")) {
            return 9;
        }
        if (str.equals("r")) {
            return 10;
        }
        if (str.equals("q")) {
            return 11;
        }
        if (str.equals("k")) {
            return 12;
        }
        return 0;
    }

    String getNameFromString(String line, int a) {
        int i = a;
        boolean cont = true;
        // The character at a is never tested, so the scan finds the first space or newline after
        // it. A line with no later terminator makes substring throw.
        while (cont) {
            i += 1;
            String sub = line.substring(i, i + 1);
            if (sub.equals(" ") || sub.equals("\n")) {
                cont = false;
            }
        }
        // The result runs from a up to the terminator and is trimmed, so a leading space at a is
        // dropped.
        return line.substring(a, i + a - a).trim();
    }

    String getClockFromSeconds(String inseconds) {
        String retval;
        int a = 0;
        int seconds = 0;
        try {
            seconds = Integer.parseInt(inseconds);
        }catch(Exception ex) {
        }
        // Integer division truncates toward zero, so -75 gives minutes -1 and seconds -15, printed
        // as "-1:15"; -30 gives minutes 0 and seconds -30, printed as "-0:30"; 125 gives "2:05".
        // Input that does not parse leaves seconds at 0 and yields "0:00".
        int minutes = seconds / 60;
        retval = "";
        seconds = seconds - (minutes * 60);
        if (seconds < 0) {
            seconds *= -1;
            a = 1;
        }
        if (minutes < 0) {
            minutes *= -1;
            a = 1;
        }
        retval += minutes;
        retval += ":";
        String tmpstr = "" + seconds;
        if (tmpstr.length() == 1) {
            tmpstr = "0" + tmpstr;
        }
        retval += tmpstr;
        if (a == 1) {
            return "-" + retval;
        }
        return retval;
    }

    float runningClockMs;
    double currentClockStartMs;

    void runningClockUpdate(String color, String time, String running) {
        if (running.equals("0")) {
            // turn clocks off
            if (color.equals("B") && self.whiteClockRunning == true) {
                return;
            }
            if (color.equals("W") && self.blackClockRunning == true) {
                return;
            }
            self.whiteClockRunning = false;
            self.blackClockRunning = false;
            self.clockRunning = "0";
        } else {
            // Any color other than "W" starts black's clock.
            if (color.equals("W")) {
                self.whiteClockRunning = true;
                self.blackClockRunning = false;
            } else {
                self.whiteClockRunning = false;
                self.blackClockRunning = true;
            }
            try {
                // If time does not parse, the previous runningClockMs is kept.
                self.runningClockMs = Float.parseFloat(time);
            } catch(Exception ex) {
            }

            Calendar calendar = Calendar.getInstance();
            long timeInMillis = calendar.getTimeInMillis();
            // This records the wall-clock time in milliseconds at which this clock started.
            self.currentClockStartMs = timeInMillis;
            self.clockRunning = "1";
        }
    }


    String resultCode;


}
