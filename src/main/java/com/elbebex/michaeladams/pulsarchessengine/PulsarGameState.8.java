package com.elbebex.michaeladams.pulsarchessengine;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Game state for the engine: the board, the moves played, and one opening book per variant and
 * side, each kept as a tree of BookMove nodes.
 */
public class PulsarGameState {

    /**
     * Ray tables for the sliding checks: row d (1 to 4) holds in column 0 the square offset of one
     * step, and in columns 1 to 64 how many steps fit from that square. Both must be filled before
     * any check test runs.
     */
    static int[][] possbish;
    static int[][] possrook;

    /**
     * Moves played so far; a non-empty list makes book lookups offer replies instead of first
     * moves.
     */
    ArrayList<String> moveList = new ArrayList<>();

    BookMove atomicBookBlack =new BookMove();
    BookMove atomicBookWhite =new BookMove();

    BookMove loserblack =new BookMove();
    BookMove losersWhite =new BookMove();

    BookMove suicideBlack =new BookMove();
    BookMove suicideWhite =new BookMove();

    BookMove threeBlack =new BookMove();
    BookMove threeWhite =new BookMove();

    BookMove chessBook =new BookMove();

    int[] board = new int[64];

    String playerColor;

    /**
     * Returns 1 if the piece on the given square (1 to 64) is attacked, else 0; squares out of
     * range give 0. Attacker codes are relative to the piece: a square holding 6 looks for codes 7
     * to 12, any other square for 1 to 6.
     */
    int incheckFR(int oneFILERANK,int[] board){ //return 1 if player piece is in check
        if(oneFILERANK<1 || oneFILERANK>64){
            return 0;
        }

        int color;
        if(board[oneFILERANK]==6){
            color=6;
        }
        else{
            color=0;
        }
        if(color==0) {

            // Squares are 1-based, so square%8 is 1 on the first file and 0 on the last; these
            // tests stop a step from wrapping to the far edge of the next row, e.g. 9+8-1 lands on
            // 16.
            if (oneFILERANK - 8 + 1 > 0 && (board[oneFILERANK - 8 + 1] == color + 1) && (oneFILERANK % 8) != 0 ){
                return 1;
            }

            if(oneFILERANK-8-1>0 && (board[oneFILERANK-8-1]==color+ 1) && (oneFILERANK%8)!=1){
                return 1;
            }

        }
        if(color==6){
            // With color 6 the code+1 attackers are looked for one row higher (+8) instead of one
            // row lower (-8).
            if(oneFILERANK+8-1<65 && (board[oneFILERANK+8-1]==(color+1)) && (oneFILERANK%8)!=1){
                return 1;
            }
            if(oneFILERANK+8+1<65 && (board[oneFILERANK+8+1]==(color+1)) && (oneFILERANK%8)!=0){
                return 1;
            }
        }

        // knight attacks
        if(oneFILERANK+8*2-1<65 && (oneFILERANK%8)!=1 && board[oneFILERANK+8*2-1]==(color+2)){
            return 1;
        }

        if(oneFILERANK+8*2+1<65 && (oneFILERANK%8)!=0 && board[oneFILERANK+8*2+1]==(color+2)){
            return 1;
        }

        // Two-file jumps also exclude the second and seventh files, where %8 of 2 or 7 would carry
        // a jump of two across the edge.
        if(oneFILERANK+8-2<65 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK+8-2]==(color+2)){
            return 1;
        }

        if(oneFILERANK+8+2<65 && (oneFILERANK%8)!=7 && (oneFILERANK%8)!=0 && board[oneFILERANK+8+2]==(color+2)){
            return 1;
        }


        if(oneFILERANK-8*2-1>0 && (oneFILERANK%8)!=1 && board[oneFILERANK-8*2-1]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8*2+1>0 && (oneFILERANK%8)!=0 && board[oneFILERANK-8*2+1]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8+2>0 && (oneFILERANK%8)!=0 && (oneFILERANK%8)!=7 && board[oneFILERANK-8+2]==(color+2)){
            return 1;
        }

        if(oneFILERANK-8-2>0 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK-8-2]==(color+2)){
            return 1;
        }

        // sliding attacks along diagonals, then along ranks and files
        int loops=1;
        // Each ray walks outward up to the table's step count, and the first occupied square ends
        // it. It counts only when it holds code+3 or +5 here (code+4 or +5 on the straight rays),
        // or code+6 one step away. Setting loops to 8 ends the loop for any step count of 8 or
        // less.
        while(loops<possbish[1][oneFILERANK]+1){
            int move=oneFILERANK+possbish[1][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[4][oneFILERANK]+1){
            int move=oneFILERANK+possbish[4][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[2][oneFILERANK]+1){
            int move=oneFILERANK+possbish[2][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[3][oneFILERANK]+1){
            int move=oneFILERANK+possbish[3][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 3|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[1][oneFILERANK]+1){
            int move=oneFILERANK+possrook[1][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5  || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[3][oneFILERANK]+1){
            int move=oneFILERANK+possrook[3][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5  || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[2][oneFILERANK]+1){
            int move=oneFILERANK+possrook[2][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[4][oneFILERANK]+1){
            int move=oneFILERANK+possrook[4][0]*loops;
            if(move >0 && move<65 && board[move]>0){
                if(board[move]==color+ 4|| board[move]==color+ 5 || (board[move]==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        return 0;
    }

    /**
     * Same test as incheckFR, but it uses the ray tables passed in rather than the static fields.
     * It returns 0 once castled is 1, before any square is read.
     */
    int castleincheck(int oneFILERANK,int[] board, int[][] possrook,int[][] possbish,int castled){ //return 1 if player piece is in check

        if(castled==1){
            return 0;
        }

        if(oneFILERANK<1 || oneFILERANK>64){
            return 0;
        }

        int color;
        if(board[oneFILERANK]==6){
            color=6;
        }
        else{
            color=0;
        }

        if(color==0) {
            if (oneFILERANK - 8 + 1 > 0 && (board[oneFILERANK - 8 + 1] == color + 1) && (oneFILERANK % 8) != 0) {
                return 1;
            }
            if (oneFILERANK - 8 - 1 > 0 && (board[oneFILERANK - 8 - 1] == color + 1) && (oneFILERANK % 8) != 1) {
                return 1;
            }
        }

        if(color==6){
            if(board[oneFILERANK+8-1]==color+1 && (oneFILERANK%8)!=1){
                return 1;
            }
            if(board[oneFILERANK+8+1]==color+1 && (oneFILERANK%8)!=0){
                return 1;
            }
        }

        // knight attacks
        if((oneFILERANK+8*2-1)<65 && (oneFILERANK%8)!=1 && board[oneFILERANK+8*2-1]==(color+2)){
            return 1;
        }

        if((oneFILERANK+8*2+1)<65 && (oneFILERANK%8)!=0 && board[oneFILERANK+8*2+1]==(color+2)){
            return 1;
        }


        if((oneFILERANK+8-2)<65 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK+8-2]==(color+2)){
            return 1;
        }

        if((oneFILERANK+8+2)<65 && (oneFILERANK%8)!=7 && (oneFILERANK%8)!=0 && board[oneFILERANK+8+2]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8*2-1)>0 && (oneFILERANK%8)!=1 && board[oneFILERANK-8*2-1]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8*2+1)>0 && (oneFILERANK%8)!=0 && board[oneFILERANK-8*2+1]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8+2)>0 && (oneFILERANK%8)!=0 && (oneFILERANK%8)!=7 && board[oneFILERANK-8+2]==(color+2)){
            return 1;
        }

        if((oneFILERANK-8-2)>0 && (oneFILERANK%8)!=1 && (oneFILERANK%8)!=2 && board[oneFILERANK-8-2]==(color+2)){
            return 1;
        }

        // sliding attacks along diagonals, then along ranks and files
        int loops=1;
        while(loops<possbish[1][oneFILERANK]+1){
            int move=oneFILERANK+possbish[1][0]*loops;
            int checkedpiece=board[move];

            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || ((checkedpiece==color+6) && (loops==1))  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[4][oneFILERANK]+1){
            int move=oneFILERANK+possbish[4][0]*loops;
            int checkedpiece=board[move];

            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[2][oneFILERANK]+1){
            int move=oneFILERANK+possbish[2][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 ||  (checkedpiece==color+6 && loops==1) ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possbish[3][oneFILERANK]+1){
            int move=oneFILERANK+possbish[3][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 3|| checkedpiece==color+ 5 || (checkedpiece==color+ 6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[1][oneFILERANK]+1){
            int move=oneFILERANK+possrook[1][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[3][oneFILERANK]+1){
            int move=oneFILERANK+possrook[3][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[2][oneFILERANK]+1){
            int move=oneFILERANK+possrook[2][0]*loops;
            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }

        loops=1;
        while(loops<possrook[4][oneFILERANK]+1){
            int move=oneFILERANK+possrook[4][0]*loops;

            int checkedpiece=board[move];
            if(checkedpiece>0){
                if(checkedpiece==color+ 4|| checkedpiece==color+ 5 || (checkedpiece==color+6 && loops==1)  ){
                    return 1;
                }
                else{
                    loops=8;
                }
            }
            loops++;
        }


        return 0;
    }

    /**
     * Each name fills its own tree, so the order of these calls does not change the result.
     */
    void buildBooks(){//fills the move trees
        buildBook("atomicBlack.txt");
        buildBook("atomicWhite.txt");
        buildBook("losersBlack.txt");
        buildBook("losersWhite.txt");
        buildBook("crazyBlack.txt");
        buildBook("crazyWhite.txt");
        buildBook("suicideBlack.txt");
        buildBook("suicideWhite.txt");
        buildBook("threeBlack.txt");
        buildBook("threeWhite.txt");
        buildBook("bigbook.txt");
    }

    /**
     * Maps a file name to its raw resource and tree; a name matching no branch leaves the stream
     * null and loads nothing. Loading the same book again adds to the same tree and raises its
     * counts.
     */
    void buildBook(String bookName){

        InputStream bookStream=null;
        BookMove bookLeaf=null;

        boolean useThisBook= bookName.equals("bigbook.txt");


        if(useThisBook){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.bigbook);
            bookLeaf=chessBook;

        }

        if( bookName.equals("atomicBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.atomicbookblack);
            bookLeaf=atomicBookBlack;
        }

        if( bookName.equals("atomicWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.atomicbookwhite);
            bookLeaf=atomicBookWhite;
        }


        if( bookName.equals("losersBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.losersblack);
            bookLeaf=loserblack;
        }


        if( bookName.equals("losersWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.loserswhite);
            bookLeaf=losersWhite;

        }

        if( bookName.equals("suicideBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.suicidebookblack);
            bookLeaf=suicideBlack;
        }

        if( bookName.equals("suicideWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.suicidebookwhite);
            bookLeaf=suicideWhite;
        }

        if( bookName.equals("threeBlack.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.threebookblack);
            bookLeaf=threeBlack;
        }

        if( bookName.equals("threeWhite.txt")){
            bookStream = MainActivity.getAppContext().getResources().openRawResource(R.raw.threebookwhite);
            bookLeaf=threeWhite;
        }



        if(bookStream!=null){

            String everything;

            // The stream is always closed in finally. If reading fails, the text "tempo" is parsed
            // instead, which adds the single move "temp" to the tree.
            try {
                everything = IOUtils.toString(bookStream, "UTF-8");
            }catch(Exception e){
                everything = "tempo";
            }finally {
                IOUtils.closeQuietly(bookStream);
            }

            // A run of CR and LF characters splits as one break, so blank lines and CRLF endings
            // add no empty lines in the middle.
            buildBookFromLines(bookLeaf, everything.split("[\\r\\n]+"));
        }
    }



    /**
     * Each line is one game path from the root: its first move goes into the root's sibling chain,
     * and each later move goes under the node of the move before it.
     */
    void buildBookFromLines(BookMove bookLeaf, String [] booklines){

        for(int i=0;i<booklines.length;i++){

            String line = booklines[i];

            // A fresh local list per line, shadowing the field; addMove only uses its size to tell
            // a line's first move from the later ones.
            ArrayList<String> moveList=new ArrayList<>();
            BookMove node=bookLeaf;
            int strt=0;
            int end=4;

            // each move is four characters long
            while(strt<line.length()){
                // A chunk is taken only when at least one character follows it, so a line's last
                // four characters and any shorter tail are not added: "e2e4e7e5" adds only "e2e4",
                // while "e2e4e7e5 " adds both moves.
                if(end<line.length()){
                    String move=line.substring(strt,end);
                    node=addMove(node,move,moveList);
                    moveList.add(move);
                }
                strt=end;
                end=strt+4;
            }
        }


    }



    /**
     * Tree layout: up leads to the first reply, right to the next alternative at the same ply.
     * This finds the move among node's followers (or among node and its siblings for a first
     * move). It raises that node's count or appends a new node with count 1, and returns that
     * node. A count is therefore the number of book lines passing through the node. A null node
     * returns null.
     */
    BookMove addMove(BookMove node, String move, ArrayList<String> moveList) {
        //Add all moves from end of moveList or leaf passed to a BookMoveObject if not already there

        if (node != null) {

            // An empty move on a fresh node only marks it with count 1.
            if (node.up == null && node.right == null && move.equals("")) {
                node.move = move;
                node.count = 1;
                return node;
            }
            if (moveList.size() != 0) {

                if (node.up == null) {
                    BookMove m = new BookMove();
                    node.up = m;
                    node= m;
                    node.move = move;
                    node.count = 1;
                    return node;

                } else {


                    node = node.up;
                    while (node != null) {

                        if (node.move.equals(move)) {
                            node.count++;
                            return node;
                        } else {
                            if (node.right != null) {
                                node = node.right;
                            } else {
                                BookMove m = new BookMove();
                                node.right = m;
                                node = m;
                                node.move = move;
                                node.count = 1;
                                return node;
                            }
                        }

                    }

                }
            } else {

                while (node != null) {

                    if (node.move.equals(move)) {
                        node.count++;
                        return node;
                    } else {
                        if (node.right != null) {
                            node = node.right;
                        } else {
                            BookMove m = new BookMove();
                            node.right = m;
                            node = m;
                            node.move = move;
                            node.count = 1;
                            return node;
                        }
                    }

                }
            }
        }

        return node;

    }

    /**
     * Follows moveList from the sibling chain of node, descending through up between moves. It
     * returns the node of the last move, or null as soon as a move is missing. With an empty list
     * the start node comes back unchanged.
     */
    BookMove getBookMoveAt(BookMove node, ArrayList<String> moveList){

        for(int i=0;i<moveList.size();i++) {
            while (!node.move.equals(moveList.get(i))) {
                node = node.right;
                if(node==null){
                    return null;
                }
            }
            if(i<moveList.size()-1){
                node=node.up;
                if(node==null){
                    return null;
                }
            }

        }

        return node;

    }

    String thinkingLine="";
    String thinkingScore="";

    /**
     * Shows up to five book moves; the " Book: " label is set only when at least one was found.
     */
    void setThinkinToPossibleBookMoves(){ //adds info to thinking line for users consideration
        int bookMoves=5;

        thinkingLine=getThinkingBookMoves(bookMoves);

        if(thinkingLine.length()>0){


            thinkingScore=" Book: ";
        }
        else{
            thinkingScore="";
        }
    }

    /**
     * Returns up to amount book replies as "move(count)" entries joined by spaces, most played
     * first, e.g. "e4(12) d4(9)"; returns an empty string when the book has nothing.
     */
    String getThinkingBookMoves(int amount){

        BookMove node=null;

        node = setBook(node);

        String noBook="";

        if(node!=null) {
            if (node==null) {
                return noBook;
            }


            // After moves have been played, the answers are the followers of the current node;
            // with none there is no book move.
            if (node.up == null && moveList.size()>0) {
                return noBook;
            }

            if (moveList.size()!=0){
                node=node.up;
            }
        }

        ArrayList<String> moves=new ArrayList<>();
        ArrayList<Integer> counts=new ArrayList<>();
        String trimmed;

        // Collects the whole sibling chain; a null node leaves both lists empty.
        while (node != null) {

            BookMove m = new BookMove();
            m.move = node.move;
            m.count = node.count;

            moves.add(m.move);
            int t = node.count;
            counts.add(new Integer(node.count));

            node=node.right;
        }

        if(moves.size()<1 || counts.size()<1){
            return noBook;
        }

        int index=0;
        int i=0;
        int j=0;


        // sort by count, highest first
        for(i=0;i<moves.size()-1;i++){
            for(j=i+1;j<moves.size();j++){
                String jm=moves.get(j);
                String im=moves.get(i);
                Integer jc=counts.get(j);
                Integer ic=counts.get(i);
                try {
                    // Moves and counts are swapped together so each move keeps its own count.
                    if (jc > ic) {
                        moves.set(j, im);
                        moves.set(i, jm);
                        counts.set(j, ic);
                        counts.set(i, jc);
                    }
                }catch(Exception e){

                }
            }
        }




        // Only the first amount entries are turned into notation; the rest are never shown.
        for(index=0;index<moves.size();index++){//limit the thinking space to the requested number of book moves

            if(index<amount) {
                //Trim moves
                trimmed = moves.get(index).trim();


                pgnWriter pgn = new pgnWriter();

                // whiteMove is 1 only when playerColor is exactly "White".
                int whiteMove = 0;
                if (playerColor.equals("White")) {
                    whiteMove = 1;
                }

                // getPgn gets a copy, so nothing it does to the array reaches the game board.
                int [] newboard = new int [64];
                for(int zi=0;zi<64;zi++){
                    newboard[zi]=board[zi];
                }

                String moveThinking = pgn.getPgn(moves.get(index),whiteMove,newboard);

                moves.set(index, moveThinking);
            }

        }



        for(i=0;i<amount && i<moves.size() && i<counts.size();i++){
            if(i==0){
                noBook=moves.get(i)+"("+counts.get(i)+")";
            }
            else {
                noBook = noBook + " "+  moves.get(i)+"("+counts.get(i)+")";
            }
        }
        return noBook;

    }

}
