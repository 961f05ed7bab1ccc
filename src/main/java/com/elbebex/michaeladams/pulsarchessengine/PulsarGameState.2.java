package com.elbebex.michaeladams.pulsarchessengine;
import java.util.ArrayList;

public class PulsarGameState {
    int[] board = new int[64];

    static String lastEngineCommand = "";

    CastleStruct castleRights = new CastleStruct();

    class CastleStruct{
        /**
         * A castling right is set to -1 once lost.
         */
        int k1b, k1w, r1b, r1w, r2b, r2w;

    }



    int crazySquareOffset;


    /**
     * scrollMoveTop is static, so every instance shares it.
     */
    public static int getEngineTop() {
        return scrollMoveTop;
    }

    String getPGNPartialFen(){
        String partialFen = "";
        int squares[] = new int[self.board.length];
        for (int xx = 0; xx < squares.length; xx ++)
            squares[xx] = self.board[(self.board.length - 1) - xx];//reverse the order
        // The board is reversed once above and once here, so squares ends in the same order as
        // board: index 0 is a8 and index 63 is h1.
        flipSent(squares);

        for(int y = 0; y < 8; y ++){
            int emptySquaresSequence = 0;
            for(int x = 0; x < 8; x ++){
                // Piece codes are 1-6 for White PNBRQK and 7-12 for Black; 0 is empty. A run of
                // empties is written before the next piece and at the row end, as in "3P4".
                if(squares[(y * 8) + x] == 0) {
                    emptySquaresSequence++;
                    continue;
                }
                else {
                    if(emptySquaresSequence > 0){
                        partialFen += emptySquaresSequence;
                        emptySquaresSequence = 0;
                    }
                }

                if(squares[(y * 8) + x] == 1){
                    partialFen += "P";
                }
                else if(squares[(y * 8) + x] == 2){
                    partialFen += "N";
                }
                else if(squares[(y * 8) + x] == 3){
                    partialFen += "B";
                }
                else if(squares[(y * 8) + x] == 4){
                    partialFen += "R";
                }
                else if(squares[(y * 8) + x] == 5){
                    partialFen += "Q";
                }
                else if(squares[(y * 8) + x] == 6){
                    partialFen += "K";
                }
                if(squares[(y * 8) + x] == 7){
                    partialFen += "p";
                }
                else if(squares[(y * 8) + x] == 8){
                    partialFen += "n";
                }
                else if(squares[(y * 8) + x] == 9){
                    partialFen += "b";
                }
                else if(squares[(y * 8) + x] == 10){
                    partialFen += "r";
                }
                else if(squares[(y * 8) + x] == 11){
                    partialFen += "q";
                }
                else if(squares[(y * 8) + x] == 12){
                    partialFen += "k";
                }
            }
            if(emptySquaresSequence > 0){
                partialFen += emptySquaresSequence;
                emptySquaresSequence = 0;
            }
            // "/" goes only between rows, 7 in all.
            if(y < 7) {
                partialFen += "/";
            }
        }
        return partialFen;
    }

    void flipSent(int[] squares){
        int reversed[] = new int[64];
        int x = 0;
        for(int xx = 0; xx < 64; xx ++)
            reversed[xx] = squares[63 - xx];//reverse the order

        for(; x < 64; x ++)
            squares[x] = reversed[x];
    }//end method

    String getStockfishFen(){
        String stockfishFen = "";
        char whichTurn = 'w';
        if (getEngineTop() % 2 == 0)
            whichTurn = 'w';
        else whichTurn = 'b';
        // Side to move comes from the parity of scrollMoveTop, so an even count is White to move;
        // after 3 plies it is 'b'. Castling and en passant are always sent as "-". The trailing
        // newline lets "go infinite" follow on its own line.
        stockfishFen += getPGNPartialFen() + " " + whichTurn + " - - 0 \n";

        return stockfishFen;
    }

    String getAccesssibleLastMove(){
        String spokenMove = self.lastMove.replace("..", "...");

        //space out the file letter so it is read on its own
        if(spokenMove.contains("a"))
            spokenMove = spokenMove.replace("a", " a ");
        else if(spokenMove.contains("b"))
            spokenMove = spokenMove.replace("b", " b ");
        else if(spokenMove.contains("c"))
            spokenMove = spokenMove.replace("c", " c ");
        else if(spokenMove.contains("d"))
            spokenMove = spokenMove.replace("d", " d ");
        else if(spokenMove.contains("e"))
            spokenMove = spokenMove.replace("e", " e ");
        else if(spokenMove.contains("f"))
            spokenMove = spokenMove.replace("f", " f ");
        else if(spokenMove.contains("g"))
            spokenMove = spokenMove.replace("g", " g ");
        else if(spokenMove.contains("h"))
            spokenMove = spokenMove.replace("h", " h ");

        if(spokenMove.contains("K"))
            spokenMove = spokenMove.replace("K", MainActivity.getAppActivity().getString(R.string.king));
        else if(spokenMove.contains("Q"))
            spokenMove = spokenMove.replace("Q", MainActivity.getAppActivity().getString(R.string.queen));
        else if(spokenMove.contains("R"))
            spokenMove = spokenMove.replace("R", MainActivity.getAppActivity().getString(R.string.rook));
        else if(spokenMove.contains("B"))
            spokenMove = spokenMove.replace("B", MainActivity.getAppActivity().getString(R.string.bishop));
        else if(spokenMove.contains("N"))
            spokenMove = spokenMove.replace("N", MainActivity.getAppActivity().getString(R.string.knight));

        // The three-move castles are checked before the two-move ones, because "o-o" is also a
        // substring of "o-o-o".
        if(spokenMove.contains("o-o-o"))
            spokenMove = spokenMove.replace("o-o-o", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("O-O-O"))
            spokenMove = spokenMove.replace("O-O-O", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("0-0-0"))
            spokenMove = spokenMove.replace("0-0-0", MainActivity.getAppActivity().getString(R.string.qsc));
        else if(spokenMove.contains("o-o"))
            spokenMove = spokenMove.replace("o-o", MainActivity.getAppActivity().getString(R.string.ksc));
        else if(spokenMove.contains("O-O"))
            spokenMove = spokenMove.replace("O-O", MainActivity.getAppActivity().getString(R.string.ksc));
        else if(spokenMove.contains("0-0"))
            spokenMove = spokenMove.replace("0-0", MainActivity.getAppActivity().getString(R.string.ksc));

        if(spokenMove.contains("+"))
            spokenMove = spokenMove.replace("+", MainActivity.getAppActivity().getString(R.string.check));

        if(spokenMove.contains("x"))
            spokenMove = spokenMove.replace("x", MainActivity.getAppActivity().getString(R.string.x));

        return spokenMove;
    }//end method

    void updateEngine(){
        String text = "";
        // Chess960 cannot use startpos, so a new game is started from a FEN.
        if(self.ratingType.equals("Chess960")){
            text+="stop\nstop\nucinewgame\nposition fen ";
            text += getStockfishFen();
            text += "go infinite\n";
        }//end if 960

        else {
            text += "";
            text+="stop\nstop\nposition startpos ";

            // With no moves, or scrolled to the start, the command is replaced whole so no empty
            // "moves" clause is sent.
            if (moveList.size() <= 0 || scrollMoveTop <= 0)
                text = "stop\nstop\nposition startpos\ngo infinite\n";

            for (int x = 0; x < moveList.size() && x < scrollMoveTop; x ++) {

                if(x == 0) {
                    text += "moves ";
                }

                // Moves are sent in lower case. Example: [E2E4,E7E5] with scrollMoveTop 1 gives
                // "position startpos moves e2e4" and then "go infinite".
                text += moveList.get(x).toLowerCase();

                if (x < moveList.size() - 1 && x < scrollMoveTop - 1)
                    text += " ";
                else text+= "\ngo infinite\n";

            }
        }

        boolean omitClear = false;

        if(MainActivity.analysisShowing && MainActivity.stopShowing)
            omitClear = true;

        // A pending "quit\n" is never cleared away, and the queue is kept while analysis is
        // showing in the stopped state.
        if(!MainActivity.engineQueue.contains("quit\n") && !omitClear)
            MainActivity.engineQueue.clear();
        lastEngineCommand = text;

        MainActivity.engineQueue.add(text);

    }//end method


    ArrayList<String> moveList = new ArrayList<>();
    ArrayList<String> reverseMoveList = new ArrayList<>();
    ArrayList<String> pgnMoveList = new ArrayList<>();
    ArrayList<String> pgnReverseMoveList = new ArrayList<>();
    int pgnEntry = -1;

    PulsarSharedSettings mySettings;

    bookLine line = new bookLine();

    boolean showBookMoves = true;


    static int scrollMoveTop;
    int moveTop;
    String flipType;
    String lastMove;
    String playerColor;
    String ratingType;

    PulsarGameState self = this;

    void possibleSwapBackToPgnMoveList(int moveTop){
        boolean movesMatch = true;
        boolean printN = false;

        if(self.moveList == null || self.pgnMoveList == null) return;//poss no moves initially in moveList

        if(moveTop > pgnMoveList.size()) return;

        if(moveTop == pgnMoveList.size())
            printN = true;

        int matchTop = 0;

        // When moveTop is the PGN length, the last move is left out of the comparison and no swap
        // follows below.
        for(; matchTop < moveTop - (printN? 1 : 0); matchTop ++) {
            if (!self.moveList.get(matchTop).equals(self.pgnMoveList.get(matchTop))) {
                movesMatch = false;
                break;
            }//end if
        }//end for

        // Swap only if the first moves all match and then either the next move differs or moveList
        // ends while the PGN goes on. Example: moveList [e4,e5], PGN [e4,e5,Nf3], moveTop 2 swaps
        // the PGN back in.
        if(movesMatch && !printN) {
            if (matchTop < self.moveList.size()) {
                if (!self.moveList.get(matchTop).equals(self.pgnMoveList.get(matchTop)))
                    swapInPgnMoves(moveTop);
            }//end if
            else if(self.pgnMoveList.size() > matchTop)
                swapInPgnMoves(moveTop);
        }//end if moves match up
    }//end method

    void swapInPgnMoves(int theMoveTop){
        self.moveList.clear();
        self.reverseMoveList.clear();
        for(int x = 0; x < self.pgnMoveList.size(); x ++) {
            self.moveList.add(self.pgnMoveList.get(x));
            self.reverseMoveList.add(self.pgnReverseMoveList.get(x));
        }//end for x
        // scrollMoveTop changes only when it is below the new list length. pgnReverseMoveList must
        // be at least as long as pgnMoveList.
        if(theMoveTop < self.moveList.size())
            scrollMoveTop = theMoveTop;

        self.moveTop = self.moveList.size();
    }//end method

    void setMaterialCount(){
        int whiteCount = 0, blackCount = 0;

        // Kings are not counted. P=1, N/B=3, R=5, Q=9, so the start position gives "39-39".
        for(int x = 0; x < self.board.length; x ++){
            if(self.board[x] == 1)
                whiteCount ++;
            else if(self.board[x] == 2 || self.board[x] == 3)
                whiteCount += 3;
            else if(self.board[x] == 4)
                whiteCount += 5;
            else if(self.board[x] == 5)
                whiteCount += 9;
            else if(self.board[x] == 7)
                blackCount ++;
            else if(self.board[x] == 8 || self.board[x] == 9)
                blackCount += 3;
            else if(self.board[x] == 10)
                blackCount += 5;
            else if(self.board[x] == 11)
                blackCount += 9;

        }//end for
        String count = whiteCount + "-" + blackCount;
        // The material string is stored in initialTime.
        self.initialTime = count;
    }//end set material method

    void addToLine(int fromTh, int toTh){
        // Squares become 1-based. For White they are then mirrored, so 0 becomes 1 and then 64.
        fromTh ++;
        toTh ++;

        if(self.playerColor.equals("White")) {
            fromTh = 65 - fromTh;
            toTh = 65 - toTh;
        }

        // The move is stored one slot past moveTop.
        self.line.from[self.moveTop + 1] = fromTh;
        self.line.to[self.moveTop + 1] = toTh;
    }//end addToLine

    String getMoveFromSquare(int square){

        String returnVal = "";

        // Negative values are drops; -1..-5 and -7..-11 give the same letters for each color.
        if(square < 0){
            if(square == -1)
                returnVal += "P@";
            else if(square == -2)
                returnVal += "N@";
            else if(square == -3)
                returnVal += "B@";
            else if(square == -4)
                returnVal += "R@";
            else if(square == -5)
                returnVal += "Q@";
            else if(square == -7)
                returnVal += "P@";
            else if(square == -8)
                returnVal += "N@";
            else if(square == -9)
                returnVal += "B@";
            else if(square == -10)
                returnVal += "R@";
            else if(square == -11)
                returnVal += "Q@";

            return returnVal;
        }//end if negative square

        else if(square > crazySquareOffset){//crazy house square
            // With flipType "0" the two groups of five reserve slots trade places; offset+2
            // becomes offset+7, and both give "N@".
            if(self.flipType.equals("0")){
                if(square > crazySquareOffset + 5)
                    square -= 5;
                else square += 5;
            }

            if(square == crazySquareOffset + 1)
                returnVal += "P@";
            else if(square == crazySquareOffset + 2)
                returnVal += "N@";
            else if(square == crazySquareOffset + 3)
                returnVal += "B@";
            else if(square == crazySquareOffset + 4)
                returnVal += "R@";
            else if(square == crazySquareOffset + 5)
                returnVal += "Q@";

            else if(square == crazySquareOffset + 6)
                returnVal += "P@";
            else if(square == crazySquareOffset + 7)
                returnVal += "N@";
            else if(square == crazySquareOffset + 8)
                returnVal += "B@";
            else if(square == crazySquareOffset + 9)
                returnVal += "R@";
            else if(square == crazySquareOffset + 10)
                returnVal += "Q@";

            return returnVal;
        }//end if crazy square ish

        else {//regular piece
            // Row 0 is rank 8 and column 0 is file a, so square 12 gives "e7". A square equal to
            // crazySquareOffset also lands here.
            int row = square / 8;
            int column = square % 8;

            if (column == 0)
                returnVal += "a";
            else if (column == 1)
                returnVal += "b";
            else if (column == 2)
                returnVal += "c";
            else if (column == 3)
                returnVal += "d";
            else if (column == 4)
                returnVal += "e";
            else if (column == 5)
                returnVal += "f";
            else if (column == 6)
                returnVal += "g";
            else if (column == 7)
                returnVal += "h";

            if (row == 0)
                returnVal += "8";
            else if (row == 1)
                returnVal += "7";
            else if (row == 2)
                returnVal += "6";
            else if (row == 3)
                returnVal += "5";
            else if (row == 4)
                returnVal += "4";
            else if (row == 5)
                returnVal += "3";
            else if (row == 6)
                returnVal += "2";
            else if (row == 7)
                returnVal += "1";

            return returnVal;
        }//end else


    }//end getMoveFromSquare

    void makeFrCastleMove(String move, int pieceIndex){
        boolean white = true;
        int castleType;

        if(move.equals("o-o"))
            castleType = 1;
        else castleType = 2;

        // The white flag is inverted when the player is Black.
        if(self.playerColor.equals("Black"))
            white = !white;

        makecastleCapture(castleType, pieceIndex, board, self.playerColor, white?1:0);

        // Even pieceIndex clears White's rights and odd clears Black's; -1 marks a right as lost.
        if(pieceIndex % 2 == 0){
            self.castleRights.r2w = -1;
            self.castleRights.r1w = -1;
            self.castleRights.k1w = -1;
        }//white's move
        else{
            self.castleRights.r2b = -1;
            self.castleRights.r1b = -1;
            self.castleRights.k1b = -1;
        }//black's move
    }//end fr style castle move



    void reloadMovesFromMoveList(){

        int savedMoveTop;
        // makeMove is followed by moveTop++ in the loop, so moveTop is saved and restored around
        // the replay.
        savedMoveTop = self.moveTop;
        initializeBoard();

        int xx = 0;

        for(xx = 0; xx < self.moveList.size(); xx ++){
            if(xx >= PulsarGameState.scrollMoveTop)
                break;

            String move = self.moveList.get(xx);
            int pNum = self.pgnEntry;
            String moveString;

            //the most recently played or shown move
            if((xx == self.moveList.size() - 1) || (xx == PulsarGameState.scrollMoveTop - 1)){

                moveString = self.moveList.get(xx);

                if(!playerColor.equals("White") && self.reverseMoveList.size() > xx) {
                    moveString = self.reverseMoveList.get(xx);
                }//end if reverse move display

               // Drops and castles are shown as stored and skip pgnWriter.
               if(!self.moveList.get(xx).contains("@") && !self.moveList.get(xx).equals("o-o")  && !self.moveList.get(xx).equals("o-o-o"))
                    moveString = new pgnWriter().getPgn(moveString, (playerColor.equals("White")? 1 : 0), board);
                // Move number is (xx+2)/2: xx 0 gives "1 e4" and xx 1 gives "1.. e5". The ".." is
                // widened for speech in getAccesssibleLastMove.
                self.lastMove = ((xx + 2)/ 2) + (xx % 2 == 0? " " : ".. ") + moveString;
            }//end if most recently played move, store to show the move line with last moves

            makeMove(move, xx);

            self.moveTop ++;



        }//end for

        self.moveTop = savedMoveTop;
        copyToDisplayBoard();

        if(xx > 0) {
            int lastMoveIndex = self.moveTop < scrollMoveTop ? self.moveTop : scrollMoveTop;

            int moveNumber;

            if (lastMoveIndex % 2 == 1) {
                moveNumber = lastMoveIndex/2;
            }//end if
            else{
                moveNumber = lastMoveIndex/2;
            }//end else
        }
        else lastMove = "";
        setMaterialCount();

        if (moveTop == moveList.size()) {
            updateDrawBoard();
        }

        // Book moves are shown only without engine play, and only at the current top or when a PGN
        // is loaded.
        if(self.showBookMoves && !MainActivity.myActivity.mySettings.enginePlay &&
                (self.moveTop == PulsarGameState.scrollMoveTop || self.pgnEntry > -1))
            setThinkinToPossibleBookMoves();

        // Only standard chess and Chess960 are sent to the engine.
        if(ratingType.equals("Chess") || ratingType.equals("Chess960"))
            updateEngine();

        if(self.pgnEntry > -1)
            possibleSwapBackToPgnMoveList(moveList.size() > scrollMoveTop ? scrollMoveTop : moveList.size());

    }//end reload moves from move list method

}//end class
