/*
 * Replays a game record on a 64-entry integer board and reads its tag pairs. Each move goes
 * through makeCoordinateMove, which records the from/to pair via addToLine into fixed 800-slot
 * arrays indexed by moveTop, updates the fifty-move counter and castling squares, then calls
 * makeAPhysicalMove to change board. makeAPhysicalMove handles drops, the rook hop when castling,
 * promotion, en passant removal and the Atomic explosion. The tag getters read raw lines from tags
 * through stripTag, and setFenBoard parses the FEN tag into fenBoard. initializeBoard copies
 * fenBoard when variant is Chess960, so setFenBoard must run first for that variant.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import java.util.ArrayList;

public class PulsarPgnGameClass {

  /**
   * Square values follow setFenBoard's mapping: 1 to 6 for 'P','N','B','R','Q','K', 7 to 12 for
   * their lowercase forms, and 0 for empty; index 0 is the first square of the FEN's first rank.
   */
  int board[] = new int[64];
  /**
   * Filled by setFenBoard from the FEN tag; initializeBoard copies it into board only for
   * Chess960.
   */
  int fenBoard[] = new int[64];

  /**
   * Holds square indices; makeCoordinateMove sets a field to -1 once the matching king or rook
   * moves from that square.
   */
  class pgnCastleStruct {
    int r1w;
    int r2w;
    int k1w;
    int r1b;
    int r2b;
    int k1b;
  }

  pgnCastleStruct castleRights = new pgnCastleStruct();

  /**
   * Flags of 0 or 1 written by setRights; enpas ends as 1 only after a two-square pawn push that
   * lands beside an opposing pawn.
   */
  class pgnHashRights {
    int wk;
    int wq;
    int bk;
    int bq;
    int enpas;
  }
  pgnHashRights rights = new pgnHashRights();
  /**
   * Reset to zero by initializeBoard and by any pawn move, pawn drop or capture in
   * makeCoordinateMove, and incremented otherwise.
   */
  int fiftyMoveCounter;
  /**
   * Parallel arrays indexed by move number, valid for entries 0 to moveTop-1. promotion is read
   * but not written here, so it must be filled before makeCoordinateMove runs for that move.
   */
  int[] from = new int[800];
  int[] to = new int[800];
  int[] fischerYes = new int[800];
  int[] promotion = new int[800];
  ArrayList<String> tags = new ArrayList<String>();
  ArrayList<String> movesList = new ArrayList<String>();
  PulsarPgnGameClass self = this;
  int maxmoves = 800;
  String moves = "";
  /**
   * Number of recorded moves and the next free slot; addToLine stops at maxmoves-1, so at most 799
   * moves are stored.
   */
  int moveTop = 0;
  String variant = "Chess";
  boolean parsed = false;

  /**
   * Resets board to a start position but leaves castleRights, rights and moveTop untouched.
   */
  void initializeBoard() {
    for (int z = 0; z < 64; z++) {
      if (variant.equals("Chess960")) {
        // The Chess960 start comes from the FEN tag, so setFenBoard must already have run.
        self.board[z] = self.fenBoard[z];
      } else {
        // Standard layout: indices 0 to 7 get 10,8,9,11,12,9,8,10 (r n b q k b n r), 8 to 15
        // value-7 pawns, 48 to 55 value-1 pawns, and 56 to 63 the uppercase back rank.
        if (z == 0) {
          self.board[z] = 10;
        } else if (z == 1) {
          self.board[z] = 8;
        } else if (z == 2) {
          self.board[z] = 9;
        } else if (z == 3) {
          self.board[z] = 11;
        } else if (z == 4) {
          self.board[z] = 12;
        } else if (z == 5) {
          self.board[z] = 9;
        } else if (z == 6) {
          self.board[z] = 8;
        } else if (z == 7) {
          self.board[z] = 10;
        } else if (z == 56) {
          self.board[z] = 4;
        } else if (z == 57) {
          self.board[z] = 2;
        } else if (z == 58) {
          self.board[z] = 3;
        } else if (z == 59) {
          self.board[z] = 5;
        } else if (z == 60) {
          self.board[z] = 6;
        } else if (z == 61) {
          self.board[z] = 3;
        } else if (z == 62) {
          self.board[z] = 2;
        } else if (z == 63) {
          self.board[z] = 4;
        } else if (z > 7 && z < 16) {
          self.board[z] = 7;
        } else if (z > 47 && z < 56) {
          self.board[z] = 1;
        } else {
          self.board[z] = 0;
        }
      }
    }
    self.fiftyMoveCounter = 0;
  }

  /**
   * When the arrays are full the move is dropped without error, yet makeCoordinateMove still plays
   * it on board.
   */
  void addToLine(int from, int to, int fischerYes) {
    int topline = self.moveTop;
    if (topline < self.maxmoves - 1) {
      self.from[topline] = from;
      self.to[topline] = to;
      self.fischerYes[topline] = fischerYes;
      topline++;
      self.moveTop = topline;
    }
  }

  /**
   * Always returns true. rm is the default promotion piece for the side on this move number: queen
   * value 5 on even numbers, 11 on odd. A promotion entry overrides it only when it names a
   * knight, bishop or rook of that side (2 to 4 or 8 to 10); e.g. move 3 with promotion[3] = 8
   * gives rm 8.
   */
  boolean makeCoordinateMove(int from, int to) {
    int movenum = self.moveTop;
    int rm = ((movenum % 2) == 1 ? 11 : 5);
    int promopiece = self.promotion[movenum];
    if (promopiece > 0) {
      if (rm == 5 && promopiece > 1 && promopiece < 5) {
        rm = promopiece;
      }
      if (rm == 11 && promopiece > 7 && promopiece < 11) {
        rm = promopiece;
      }
    }

    // Runs after promotion[movenum] is read, because it increments moveTop.
    addToLine(from, to, 0);
    // from -7 and -1 are drops of value-7 and value-1 pawns (see makeAPhysicalMove) and reset the
    // counter like pawn moves. The from >= 0 guards below keep negative drop codes out of board
    // indexing.
    if (from == -7 || from == -1) {
      self.fiftyMoveCounter = 0;
    } else if (from >= 0 && (self.board[from] == 1 || self.board[from] == 7)) {
      self.fiftyMoveCounter = 0;
    } else if (self.board[to] > 0) {
      self.fiftyMoveCounter = 0;
    } else {
      self.fiftyMoveCounter++;
    }
    // A king of value 6 moving clears all three white castle fields, while a rook of value 4
    // clears only the field whose stored square it leaves.
    if (from >= 0 && self.board[from] == 6) {
      self.castleRights.r2w = -1;
      self.castleRights.r1w = -1;
      self.castleRights.k1w = -1;
    }
    if (from >= 0 && self.board[from] == 4 && from == self.castleRights.r1w) {
      self.castleRights.r1w = -1;
    } else if (from >= 0 && self.board[from] == 4 && from == self.castleRights.r2w) {
      self.castleRights.r2w = -1;
    }
    if (from >= 0 && self.board[from] == 12) {
      self.castleRights.r2b = -1;
      self.castleRights.r1b = -1;
      self.castleRights.k1b = -1;
    }
    if (from >= 0 && self.board[from] == 10 && from == self.castleRights.r1b) {
      self.castleRights.r1b = -1;
    } else if (from >= 0 && self.board[from] == 10 && from == self.castleRights.r2b) {
      self.castleRights.r2b = -1;
    }
    // The board changes last so every check above sees the position before the move.
    makeAPhysicalMove(self.board, from, to, rm);
    return true;
  }

  /**
   * Returns 1 when a pawn of the other colour stands beside to on the same rank, else 0. On an
   * edge file only the inward side is checked, so the index cannot wrap to another rank; e.g. to =
   * 36 checks 35 and 37.
   */
  int checkReachability(int[] theboard, int from, int to) {
    int oppsid = (theboard[from] == 1 ? 7 : 1);
    if (to % 8 == 7) {
      if (theboard[to - 1] == oppsid) {
        return 1;
      }
    } else if (to % 8 == 0) {
      if (theboard[to + 1] == oppsid) {
        return 1;
      }
    } else {
      if (theboard[to - 1] == oppsid) {
        return 1;
      }
      if (theboard[to + 1] == oppsid) {
        return 1;
      }
    }
    return 0;
  }

  /**
   * Must be called before the move is applied, since it reads theboard[from]. Castle flags are
   * only cleared here, never set back to 1.
   */
  void setRights(int[] theboard, int from, int to) {
    self.rights.enpas = 0;
    // A value-7 pawn leaving 8 to 15 by +16, or a value-1 pawn leaving 48 to 55 by -16, is a
    // two-square push; e.g. 52 to 36.
    if (theboard[from] == 7 && from < 16 && from > 7 && to - from == 16) {
      self.rights.enpas = 1;
    }
    if (theboard[from] == 1 && from < 56 && from > 47 && from - to == 16) {
      self.rights.enpas = 1;
    }
    if (self.rights.enpas == 1) {
      self.rights.enpas = checkReachability(theboard, from, to);
    }
    if (theboard[from] == 6 || theboard[from] == 4) {
      if (theboard[from] == 6) {
        self.rights.wq = 0;
        self.rights.wk = 0;
      } else if (from == 63 && theboard[from] == 4) {
        self.rights.wk = 0;
      } else if (from == 56 && theboard[from] == 4) {
        self.rights.wq = 0;
      }
    }
    if (theboard[from] == 12 || theboard[from] == 10) {
      if (theboard[from] == 12) {
        self.rights.bq = 0;
        self.rights.bk = 0;
      } else if (from == 7 && theboard[from] == 10) {
        self.rights.bk = 0;
      } else if (from == 0 && theboard[from] == 10) {
        self.rights.bq = 0;
      }
    }
  }

  /**
   * Clears the eight neighbours of square except pawns (values 1 and 7), then square itself, so
   * the capturing piece goes too. File checks stop wrapping: a square on the left file (square % 8
   * == 0) skips square+7, square-9 and square-1.
   */
  void makeAtomicCapture(int square, int[] theboard) {
    if (square + 8 < 64) {
      if (theboard[square + 8] != 7 && theboard[square + 8] != 1) {
        theboard[square + 8] = 0;
      }
    }
    if (square + 7 < 64 && square % 8 != 0) {
      if (theboard[square + 7] != 7 && theboard[square + 7] != 1) {
        theboard[square + 7] = 0;
      }
    }
    if (square + 9 < 64 && (square + 1) % 8 != 0) {
      if (theboard[square + 9] != 7 && theboard[square + 9] != 1) {
        theboard[square + 9] = 0;
      }
    }
    if (square - 8 >= 0) {
      if (theboard[square - 8] != 7 && theboard[square - 8] != 1) {
        theboard[square - 8] = 0;
      }
    }
    if (square - 7 >= 0 && (square + 1) % 8 != 0) {
      if (theboard[square - 7] != 7 && theboard[square - 7] != 1) {
        theboard[square - 7] = 0;
      }
    }
    if (square - 9 >= 0 && (square) % 8 != 0) {
      if (theboard[square - 9] != 7 && theboard[square - 9] != 1) {
        theboard[square - 9] = 0;
      }
    }
    if (square + 1 < 64 && (square + 1) % 8 != 0) {
      if (theboard[square + 1] != 7 && theboard[square + 1] != 1) {
        theboard[square + 1] = 0;
      }
    }
    if (square - 1 >= 0 && (square) % 8 != 0) {
      if (theboard[square - 1] != 7 && theboard[square - 1] != 1) {
        theboard[square - 1] = 0;
      }
    }
    theboard[square] = 0;
  }

  void makeAPhysicalMove(int[] theboard, int from, int to, int promo) {
    // A negative from is a drop: the piece with value -from is placed on to and nothing else
    // happens. Codes -6 and -12 match no branch, so those drops leave the board unchanged.
    if (from < 0) {
      if (from == -1) {
        theboard[to] = 1;
      } else if (from == -2) {
        theboard[to] = 2;
      } else if (from == -3) {
        theboard[to] = 3;
      } else if (from == -4) {
        theboard[to] = 4;
      } else if (from == -5) {
        theboard[to] = 5;
      } else if (from == -7) {
        theboard[to] = 7;
      } else if (from == -8) {
        theboard[to] = 8;
      } else if (from == -9) {
        theboard[to] = 9;
      } else if (from == -10) {
        theboard[to] = 10;
      } else if (from == -11) {
        theboard[to] = 11;
      }
      return;
    }
    // oldval records whether to was occupied; it decides the atomic explosion and tells en passant
    // apart from ordinary diagonal captures below.
    int oldval = theboard[to];
    theboard[to] = theboard[from];
    theboard[from] = 0;
    if (self.variant.equals("Atomic") && oldval > 0) {
      makeAtomicCapture(to, theboard);
    }
    // allow for the white rook in castling
    if (from >= 0 && theboard[to] == 6 && (to - from == 2 || from - to == 2)) {
      if (to - from == 2) {
        theboard[63] = 0;
        theboard[to - 1] = 4;

      } else {
        theboard[56] = 0;
        theboard[to + 1] = 4;
      }
    }
    // black rook in castling
    if (from >= 0 && theboard[to] == 12 && (to - from == 2 || from - to == 2)) {
      if (to - from == 2) {
        theboard[7] = 0;
        theboard[to - 1] = 10;

      } else {
        theboard[0] = 0;
        theboard[to + 1] = 10;
      }

    }
    // promotion, white
    if (theboard[to] == 1 && to < 8) {
      if (promo != 0 && promo <= 5 && promo >= 2) {
        theboard[to] = promo;
      } else {
        theboard[to] = 5;
      }
    }
    //promotion, black
    if (theboard[to] == 7 && to >= 56) {
      if (promo != 0 && promo <= 11 && promo >= 8) {
        theboard[to] = promo;
      } else {
        theboard[to] = 11;
      }
    }
    // en-passant
    // capture for pawns, which could be en-passant
    if (to - from == 7 && theboard[to] == 1 && oldval == 0) {
      // do the removal
      theboard[to - 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (to - from == 9 && theboard[to] == 1 && oldval == 0) {
      // do the removal
      theboard[to - 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (from - to == 7 && theboard[to] == 1 && oldval == 0) {
      // do the removal
      theboard[to + 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (from - to == 9 && theboard[to] == 1 && oldval == 0) {
      // do the removal
      theboard[to + 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (to - from == 7 && theboard[to] == 7 && oldval == 0) {
      // do the removal
      theboard[to - 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (to - from == 9 && theboard[to] == 7 && oldval == 0) {
      // do the removal
      theboard[to - 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (from - to == 7 && theboard[to] == 7 && oldval == 0) {
      // do the removal
      theboard[to + 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }
    if (from - to == 9 && theboard[to] == 7 && oldval == 0) {
      // do the removal
      theboard[to + 8] = 0;
      if (self.variant.equals("Atomic")) {
        makeAtomicCapture(to, theboard);
      }
    }

  }

  /**
   * Returns the text between the first and second double quote, e.g. [Result "1-0"] gives 1-0.
   * Without a closing quote it returns the rest of the string, and with no quotes an empty string.
   * The closing-quote test comes before the append and the opening one after it, so neither quote
   * is copied.
   */
  String stripTag(String tag) {

    String retstr = "";
    int mode = 0;
    for (int z = 0; z < tag.length(); z++) {
      if (mode == 1 && tag.charAt(z) == '"') {
        mode++;

      }
      if (mode == 1) {
        retstr = retstr + tag.charAt(z);
      }
      if (mode == 0 && tag.charAt(z) == '"') {
        mode++;
      }

    }
    return retstr;
  }

  /**
   * Returns -1 for a move number at or beyond moveTop.
   */
  int getFrom(int movenum) {
    if (movenum < self.moveTop) {
      return self.from[movenum];
    } else {
      return -1;
    }
  }

  int getTo(int movenum) {
    if (movenum < self.moveTop) {
      return self.to[movenum];
    } else {
      return -1;
    }
  }

  int getFischerYes(int movenum) {
    if (movenum < self.moveTop) {
      return self.fischerYes[movenum];
    } else {
      return 0;
    }
  }

  /**
   * Expects movesList to hold at least moveTop entries; a shorter list makes get throw
   * IndexOutOfBoundsException.
   */
  String getMove(int movenum) {
    if (movenum < self.moveTop) {
      return self.movesList.get(movenum);
    } else {
      return "";
    }
  }

  /**
   * Returns 1, 0 or -1 for a white win, a draw or a black win, and 100 for any other or missing
   * result. Values of several Result tags are joined, so two such tags never match.
   */
  int getResult() {
    int retval = 100;
    String rstr = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.startsWith("[Result ")) {

        rstr = rstr + stripTag(tag);

      }
    }
    if (rstr.equals("1-0")) {
      retval = 1;
    } else if (rstr.equals("1/2-1/2")) {
      retval = 0;
    } else if (rstr.equals("0-1")) {
      retval = -1;
    }
    return retval;
  }

  /**
   * The tag-name prefix match is case-sensitive here and in getOpening and getVariation, while
   * getVariant and getFen lower-case the tag first.
   */
  String getEco() {
    String eco = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.startsWith("[ECO ")) {

        eco = eco + stripTag(tag);

      }
    }
    return eco;
  }

  String getOpening() {
    String opening = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.startsWith("[Opening ")) {

        opening = opening + stripTag(tag);

      }
    }
    return opening;
  }

  String getVariation() {
    String variation = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.startsWith("[Variation ")) {

        variation = variation + stripTag(tag);

      }
    }
    return variation;
  }

  String getVariant() {
    String variant = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.toLowerCase().startsWith("[variant ")) {

        variant = variant + stripTag(tag);

      }
    }
    return variant;
  }

  String getFen() {
    String fen = "";
    for (int z = 0; z < self.tags.size(); z++) {
      String tag = self.tags.get(z);

      if (tag.toLowerCase().startsWith("[fen ")) {

        fen = fen + stripTag(tag);

      }
    }
    return fen;
  }

  /**
   * Fills squares in reading order, skipping digit counts and ignoring '/'. An empty FEN leaves
   * fenBoard all zero.
   */
  void setFenBoard() {
    String fen = getFen();
    for (int z = 0; z < 64; z++) {
      self.fenBoard[z] = 0;
    }
    int square = 0;
    for (int z = 0; z < fen.length(); z++) {
      if (fen.charAt(z) == 'P') {
        self.fenBoard[square] = 1;
        square = square + 1;
      } else if (fen.charAt(z) == 'N') {
        self.fenBoard[square] = 2;
        square = square + 1;
      } else if (fen.charAt(z) == 'B') {
        self.fenBoard[square] = 3;
        square = square + 1;
      } else if (fen.charAt(z) == 'R') {
        self.fenBoard[square] = 4;
        square = square + 1;
      } else if (fen.charAt(z) == 'Q') {
        self.fenBoard[square] = 5;
        square = square + 1;
      } else if (fen.charAt(z) == 'K') {
        self.fenBoard[square] = 6;
        square = square + 1;
      } else if (fen.charAt(z) == 'p') {
        self.fenBoard[square] = 7;
        square = square + 1;
      } else if (fen.charAt(z) == 'n') {
        self.fenBoard[square] = 8;
        square = square + 1;
      } else if (fen.charAt(z) == 'b') {
        self.fenBoard[square] = 9;
        square = square + 1;
      } else if (fen.charAt(z) == 'r') {
        self.fenBoard[square] = 10;
        square = square + 1;
      } else if (fen.charAt(z) == 'q') {
        self.fenBoard[square] = 11;
        square = square + 1;
      } else if (fen.charAt(z) == 'k') {
        self.fenBoard[square] = 12;
        square = square + 1;
      } else if (fen.charAt(z) == '1') {
        square = square + 1;
      } else if (fen.charAt(z) == '2') {
        square = square + 2;
      } else if (fen.charAt(z) == '3') {
        square = square + 3;
      } else if (fen.charAt(z) == '4') {
        square = square + 4;
      } else if (fen.charAt(z) == '5') {
        square = square + 5;
      } else if (fen.charAt(z) == '6') {
        square = square + 6;
      } else if (fen.charAt(z) == '7') {
        square = square + 7;
      } else if (fen.charAt(z) == '8') {
        square = square + 8;
      }
      // Stops once 64 squares are filled, so letters in later FEN fields such as side to move or
      // castling are not read as pieces.
      if (square > 63) {
        return;
      }
    }
  }

  PulsarPgnGameClass() {

  }
}
