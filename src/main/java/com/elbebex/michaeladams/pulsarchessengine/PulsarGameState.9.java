package com.elbebex.michaeladams.pulsarchessengine;
import java.util.ArrayList;
import java.util.Random;

public class PulsarGameState {
    ArrayList<String> moveList = new ArrayList();
    ArrayList<String> reverseMoveList = new ArrayList();
    BookMove atomicBookBlack = new BookMove();
    BookMove atomicBookWhite = new BookMove();
    BookMove loserblack = new BookMove();
    BookMove losersWhite = new BookMove();
    BookMove suicideBlack = new BookMove();
    BookMove suicideWhite = new BookMove();
    BookMove threeBlack = new BookMove();
    BookMove threeWhite = new BookMove();
    BookMove chessBook = new BookMove();
    /**
     * Static, so the scroll position is shared by every PulsarGameState instance.
     */
    static int scrollMoveTop;
    int pgnEntry = -1;
    String playerColor;
    String ratingType;
    int moveTop;
    int genMovesTop;
    int[] genMovesFrom;
    int[] genMovesTo;

    String getABookMove() {
        BookMove Bookmove = setBook(null);
        if (Bookmove != null) {
            if (Bookmove == null) {
                return "";
            }
            // A move has been played, so the matched node needs a parent to offer replies.
            if (Bookmove.up == null && moveList.size() > 0) {
                return "";
            }

            // with moves already played, the candidates are the replies one level up
            if (moveList.size() != 0)
                Bookmove = Bookmove.up;

            ArrayList<String> moveArray = new ArrayList<>();
            ArrayList<Integer> countArray = new ArrayList<>();
            int totalCount = 0;
            while (Bookmove != null) {
                BookMove newB = new BookMove();
                newB.move = Bookmove.move;
                newB.count = Bookmove.count;
                moveArray.add(newB.move);
                totalCount = totalCount + Bookmove.count;
                countArray.add(new Integer(Bookmove.count));
                Bookmove = Bookmove.right;
            }
            // After more than three moves played, each count is capped at the integer average so
            // that one heavy line cannot dominate. For example, counts 10 and 2 average 6, which
            // gives 6 and 2 and a new total of 8.
            if (moveList.size() > 3) { // average counts
                int averageCount = totalCount / countArray.size();
                totalCount = 0;
                for (int i = 0; i < countArray.size(); i++) {
                    if (countArray.get(i) > averageCount)
                        countArray.set(i, averageCount);
                    totalCount = totalCount + countArray.get(i);
                }
            }
            int index = 0;
            Random r = new Random();
            // Crazyhouse ignores the counts and picks uniformly, and it stops using the book once
            // more than four moves are played.
            if (ratingType.equals("Crazyhouse")) {
                if (moveList.size() > 4)
                    return "";
                if (moveArray.size() == 1)
                    return moveArray.get(0);
                else {
                    index = r.nextInt(moveArray.size());
                    return moveArray.get(index);
                }
            }
            if (moveArray.size() == 1)
                return moveArray.get(0);
            // Weighted pick: rand falls in [0, totalCount), and each move owns a slice as wide as
            // its count. With counts 3 and 1, rand 0 to 2 gives the first move and 3 gives the
            // second. This relies on the counts summing above zero, because nextInt rejects zero.
            int rand = r.nextInt(totalCount); // get between zero and total count for moves
            int accumulateCount = 0;
            for (int i = 0; i < moveArray.size(); i++) {
                accumulateCount = accumulateCount + countArray.get(i);
                if (rand < accumulateCount)
                    return moveArray.get(i);
            }
            return moveArray.get(moveArray.size() - 1);
        } else
            return "";
    }
    /**
     * Only four-character moves are remapped, square by square, through getSquareFromMove and
     * back; anything else comes back unchanged.
     */
    String flipWhiteBookMoveToBlack(String move) {
        if (move.length() != 4) // skip junk like  --
            return move; // garbage in no bookMove
        String from = move.substring(0, 2);
        String to = move.substring(2);
        int square = getSquareFromMove(from);
        int toSquare = getSquareFromMove(to);
        String fromNew = getAlgabraicFromSquare(square);
        String toNew = getAlgabraicFromSquare(toSquare);
        return fromNew+toNew;
    }
    String getAlgabraicFromSquare(int square) {
        String locate="";
        int row1=square/8;
        // Files are mirrored, so square 0 is h1 and square 63 is a8. A square outside 0 to 63
        // yields a partial or empty string.
        int col1=7-square%8;
        if(col1==0)
            locate=locate+"a";
        else if(col1==1)
            locate=locate+"b";
        else if(col1==2)
            locate=locate+"c";
        else if(col1==3)
            locate=locate+"d";
        else if(col1==4)
            locate=locate+"e";
        else if (col1==5)
            locate=locate+"f";
        else if (col1==6)
            locate=locate+"g";
        else if (col1==7)
            locate=locate+"h";

        if(row1==0)
            locate=locate+"1";
        else if(row1==1)
            locate=locate+"2";
        else if(row1==2)
            locate=locate+"3";
        else if(row1==3)
            locate=locate+"4";
        else if(row1==4)
            locate=locate+"5";
        else if (row1==5)
            locate=locate+"6";
        else if (row1==6)
            locate=locate+"7";
        else if (row1==7)
            locate=locate+"8";

        return locate;
    }
    boolean verifyBookMoveIsLegal(String move) {
        if (move.length() != 4) // skip junk like  --
            return false; // garbage in no bookMove
        String from;
        String to;
        from=move.substring(0,2);
        to=move.substring(2);
        if(playerColor.equals("Black")) { // reverse backwards moves
            move=flipWhiteBookMoveToBlack(move);
            from=move.substring(0,2);
            to=move.substring(2);
        }

        int square=getSquareFromMove(from);
        int toSquare=getSquareFromMove(to);
        // This regenerates the legal moves for the current position before matching the from/to
        // pair. Promotion pieces are not compared.
        fetchMoves();
        for(int i=0;i<genMovesTop;i++) {
            if(square==genMovesFrom[i]&& toSquare==genMovesTo[i])
                return true;
        }
        return false;
    }
    void makecastleCapture(int castleType,int occupied,int[] chesspiece,String whiteMove,int boardOrentation) {
        if(whiteMove.equals("White")){}
        // An even occupied code takes the white branch. The king and rook are lifted from the back
        // rank and put on fixed target squares chosen by orientation; codes 6 and 4 are the white
        // king and rook, and 12 and 10 are the black king and rook.
        if(occupied%2==0) {
            if(castleType==1){
                int kingFrom=getKingWhiteFR(chesspiece,boardOrentation);
                int rookFrom=getKingRookWhiteFR(chesspiece, boardOrentation);
                // The board is left untouched when either piece is missing from its back rank.
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[62] = 6;
                    chesspiece[61] = 4;
                } else{
                    chesspiece[1] = 6;
                    chesspiece[2] = 4;
                }
            }
            if(castleType==2){
                int kingFrom=getKingWhiteFR(chesspiece,boardOrentation);
                int rookFrom=getQueenRookWhiteFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[58] = 6;
                    chesspiece[59] = 4;
                } else{
                    chesspiece[5] = 6;
                    chesspiece[4] = 4;
                }
            }
        } else { // black player
            if(castleType==1){
                int kingFrom=getKingBlackFR(chesspiece,boardOrentation);
                int rookFrom=getKingRookBlackFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[6] = 12;
                    chesspiece[5] = 10;
                } else{
                    chesspiece[57] = 12;
                    chesspiece[58] = 10;
                }
            }
            if(castleType==2){
                int kingFrom=getKingBlackFR(chesspiece,boardOrentation);
                int rookFrom=getQueenRookBlackFR(chesspiece, boardOrentation);
                if(kingFrom==-1||rookFrom==-1)
                    return;
                chesspiece[kingFrom]=0;
                chesspiece[rookFrom]=0;
                if(boardOrentation==1) {
                    chesspiece[2] = 12;
                    chesspiece[3] = 10;
                } else{
                    chesspiece[61] = 12;
                    chesspiece[60] = 10;
                }
            }
        }
    }
    /**
     * Only the eight back-rank squares for this orientation are searched. The return is -1 when no
     * king is there.
     */
    int getKingWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 56; i < 64; i++) {
                if (chesspiece[i] == 6)
                    return i; // white king was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 6)
                    return i; // white king was here
            }
        }
        return -1;
    }
    int getKingBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==0) {
            for (int i = 56; i < 64; i++) {
                if (chesspiece[i] == 12)
                    return i; // black king was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 12)
                    return i; // black king was here
            }
        }
        return -1;
    }
    /**
     * The scan direction decides which rook is taken when both stand on the rank. Orientation 1
     * scans from 63 downward, so the rook nearest square 63 wins.
     */
    int getKingRookWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 63; i >= 56; i--) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }else {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }
        return -1;
    }
    /**
     * This scans the opposite way from getKingRookWhiteFR, so the other rook on the rank is found
     * first.
     */
    int getQueenRookWhiteFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 56; i <= 63; i++) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }else {
            for (int i = 7; i >= 0; i--) {
                if (chesspiece[i] == 4)
                    return i; // white rook was here
            }
        }
        return -1;
    }
    int getKingRookBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 7; i >= 0; i--) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }else {
            for (int i = 56; i <= 63; i++) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }
        return -1;
    }
    int getQueenRookBlackFR(int[] chesspiece,int boardOriention){
        if(boardOriention==1) {
            for (int i = 0; i <= 7; i++) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }else {
            for (int i = 63; i >= 56; i--) {
                if (chesspiece[i] == 10)
                    return i; // black rook was here
            }
        }
        return -1;
    }
    /**
     * Codes below 6 shift down by one and the rest by two, so 1 maps to 0, 5 to 4 and 7 to 5. Both
     * 5 and 6 map to 4.
     */
    int getHoldingNumber(int index) {
        if(index<6)
            return index-1;
        else
            return index-2;
    }

    class CastleStruct {
        int k1b;
        int k1w;
        int r1b;
        int r1w;
        int r2b;
        int r2w;
    }

    class bookLine{
     int[] from = new int[3000],to=new int[3000];
    }
    BookMove setBook(BookMove Bookmove){
        ArrayList<String> list = new ArrayList<>();
        // While scrolled back through a loaded game, only the moves before the scroll position are
        // matched against the book. The black side still uses reverseMoveList whatever the scroll
        // position.
        if (pgnEntry != -1 && scrollMoveTop != moveTop && (scrollMoveTop >= 0 && scrollMoveTop < moveList.size())) {
            int startHistory = 0;
            // while scrolled back through the game, only use the moves up to the scroll position
            for (int i = startHistory; i < scrollMoveTop; i++)
                list.add(moveList.get(i));
        } else
            list = moveList;
        // Chess and Crazyhouse share one book for both colours. Any other ratingType leaves the
        // argument unchanged, so getABookMove returns "" for it.
        if(ratingType.equals("Chess")|| ratingType.equals("Crazyhouse")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(chessBook, list);
            } else {
                Bookmove = getBookMoveAt(chessBook, reverseMoveList);
                for (int i = 0; i < moveList.size(); i++) {
                }
            }
        } else if(ratingType.equals("Loser's")) {
                if (playerColor.equals("White")) {
                    Bookmove = getBookMoveAt(loserblack, list);
                } else {
                    Bookmove = getBookMoveAt(losersWhite, reverseMoveList);
                }
        }else if(ratingType.equals("Three Checks")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(threeBlack, list);
            } else {
                Bookmove = getBookMoveAt(threeWhite, reverseMoveList);
            }
        }else if(ratingType.equals("Atomic")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(atomicBookBlack, list);
            } else {
                Bookmove = getBookMoveAt(atomicBookWhite, reverseMoveList);
            }
        } else if(ratingType.equals("Giveaway")) {
            if (playerColor.equals("White")) {
                Bookmove = getBookMoveAt(suicideBlack, list);
            } else {
                Bookmove = getBookMoveAt(suicideWhite, reverseMoveList);
            }
        }
        return Bookmove;
    }

}
