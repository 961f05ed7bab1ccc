package com.elbebex.michaeladams.pulsarchessengine;

class moveToCordinates {
    /*
    Converts a move to cordinates that our engine can understand as an integer from 0 - 63, or to a negative
    piece code for moves written with '@'.

    Also we mirror PGN and make 'a' 7, b 6, c 5, d 4, e 3, f 2, g 1, h 0. If we need to mirror the board, for example
    our PGN string played moves for the black player. We use 7 - x to get the mirrored cordinate backs.
    Also depends on what string we pass in starting from string char X position.

    We can do this since the board is symmetrical horizontally.

     */

    int getxmove(String move, int string_index_beginning_x, int side, int dropColor) {
        int newx = 0;

        // Drop notation such as "N@" is only recognised at the string start. It returns -1 to -5
        // for P, N, B, R, Q, and an odd dropColor shifts that to -7 to -11; any other letter
        // before '@' gives 0 or -6.
        if (string_index_beginning_x == 0 && move.charAt(1) == '@') {
            int piece_x = 0 + string_index_beginning_x;

            if (move.charAt(piece_x) == 'P') {
                newx = -1;
            }
            if (move.charAt(piece_x) == 'N') {
                newx = -2;
            }
            if (move.charAt(piece_x) == 'B') {
                newx = -3;
            }
            if (move.charAt(piece_x) == 'R') {
                newx = -4;
            }
            if (move.charAt(piece_x) == 'Q') {
                newx = -5;
            }
            if (dropColor % 2 == 1) {
                newx -= 6;
            }

            return newx;

        }

        int x = 0 + string_index_beginning_x;

        if (move.charAt(x) == 'a') {
            newx += 7;
        }
        if (move.charAt(x) == 'b') {
            newx += 6;
        }
        if (move.charAt(x) == 'c') {
            newx += 5;
        }
        if (move.charAt(x) == 'd') {
            newx += 4;
        }
        if (move.charAt(x) == 'e') {
            newx += 3;
        }
        if (move.charAt(x) == 'f') {
            newx += 2;
        }
        if (move.charAt(x) == 'g') {
            newx += 1;
        }
        //'h' and anything else stays 0

        if (side == 1) {
            // Example: 'e' gives 3, and for side 1 it becomes 4, so 'a' maps to 0 instead of 7.
            newx = 7 - newx;
        }//Flip if we are black or white

        return newx;
    }

    /*
    Converts a move to a rank that our engine can understand as an integer from 0 to 7.

    Also we mirror PGN and make 1 0, 2 1, 3 2, 4 3, 5 4, 6 5, 7 6, 8 7. If we need to mirror the board, for example
    our PGN string played moves for the black player. We use 7 - x to get the mirrored cordinate backs.
    Also depends on what string we pass in starting from string char X position.

    We can do this since the board is symmetrical horizontally.

     */
    int getymove(String move, int string_index_beginning_y) {
        int newy = 0;

        // Only the single character after the file letter is read; a string too short for it makes
        // charAt throw StringIndexOutOfBoundsException.
        int y = 1 + string_index_beginning_y; //Step over the file letter to find the number.

        if (move.charAt(y) == '1') {
            newy = 0;
            return newy;
        }
        if (move.charAt(y) == '2') {
            newy = 1;
            return newy;
        }
        if (move.charAt(y) == '3') {
            newy = 2;
            return newy;
        }
        if (move.charAt(y) == '4') {
            newy = 3;
            return newy;
        }
        if (move.charAt(y) == '5') {
            newy = 4;
            return newy;
        }
        if (move.charAt(y) == '6') {
            newy = 5;
            return newy;
        }
        if (move.charAt(y) == '7') {
            newy = 6;
            return newy;
        }
        if (move.charAt(y) == '8') {
            newy = 7;
            return newy;
        }

        // Any character other than '1' to '8' is read as rank index 0, the same as '1'.
        return 0;


    }
}
