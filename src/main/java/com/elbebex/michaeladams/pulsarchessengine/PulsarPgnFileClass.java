package com.elbebex.michaeladams.pulsarchessengine;

import java.io.File;
import java.util.ArrayList;

/**
 * One PGN file split into its games, kept in file order. Each game's moves, in SAN or in the
 * coordinates of the app's own log, are read on the game's board, where square 0 is a8 and
 * square 63 is h1.
 */
public class PulsarPgnFileClass {

    ArrayList<PulsarPgnGameClass> gameList = new ArrayList<PulsarPgnGameClass>();
    File theFile;
    String whiteName = "";
    String blackName = "";

    /**
     * A tag line that follows movetext starts a new game. Text before the first tag line is not a
     * game, so a file without tags gives an empty gameList.
     */
    void spliceIntoGames(String text) {
        PulsarPgnGameClass game = null;
        for (String line : text.split("\n")) {
            if (line.trim().startsWith("[")) {
                if (game == null || !game.moves.trim().equals("")) {
                    game = new PulsarPgnGameClass();
                    gameList.add(game);
                }
                game.tags.add(line.trim());
            } else if (game != null) {
                game.moves = game.moves + line + "\n";
            }
        }
    }

    String getTag(PulsarPgnGameClass game, String name) {
        for (int z = 0; z < game.tags.size(); z++) {
            if (game.tags.get(z).startsWith("[" + name + " ")) {
                return game.stripTag(game.tags.get(z));
            }
        }
        return "";
    }

    /**
     * With listing, the list row's title "White - Black, result". Otherwise only the result, shown
     * beside the top player's name, and whiteName and blackName are set for this game.
     */
    String getGameEntryForGameAt(int which, boolean listing) {
        PulsarPgnGameClass game = gameList.get(which);
        int code = game.getResult();
        String result = (code == 1 ? "1-0" : code == 0 ? "1/2-1/2" : code == -1 ? "0-1" : "*");
        if (listing) {
            return getTag(game, "White") + " - " + getTag(game, "Black") + ", " + result;
        }
        whiteName = getTag(game, "White");
        blackName = getTag(game, "Black");
        return result;
    }

    /**
     * ECO, opening and variation; a game without them, such as one of the log, shows its event and
     * date.
     */
    String getDetailGameEntryForGameAt(int which) {
        PulsarPgnGameClass game = gameList.get(which);
        String detail = (game.getEco() + " " + game.getOpening()).trim();
        if (!game.getVariation().equals("")) {
            detail = detail + ", " + game.getVariation();
        }
        if (detail.equals("")) {
            detail = getTag(game, "Event") + " " + getTag(game, "Date");
        }
        return detail;
    }

    /**
     * The game's moves, one a half-move, without move numbers, comments, variations, NAGs, check
     * marks and the result.
     */
    ArrayList<String> getMoveListForGameAt(int which) {
        PulsarPgnGameClass game = gameList.get(which);
        if (!game.parsed) {
            StringBuilder text = new StringBuilder();
            int depth = 0;
            for (int i = 0; i < game.moves.length(); i++) {
                char c = game.moves.charAt(i);
                if (c == '{' || c == ';') {
                    int end = game.moves.indexOf(c == '{' ? '}' : '\n', i);
                    i = (end < 0 ? game.moves.length() : end);
                    c = ' ';
                } else if (c == '(' || c == ')') {
                    depth = Math.max(0, depth + (c == '(' ? 1 : -1));
                    c = ' ';
                }
                if (depth == 0) {
                    text.append(c);
                }
            }
            for (String move : text.toString().split("\\s+")) {
                move = move.replace("e.p.", "").replaceAll("^\\d*\\.+", "").replaceAll("[+#!?]+$", "");
                if (!move.equals("") && !move.startsWith("$") && !move.matches("1-0|0-1|1/2-1/2|\\*")) {
                    game.movesList.add(move);
                }
            }
            game.parsed = true;
        }
        return game.movesList;
    }

    /**
     * Fills the game's from, to, promotion and fischerYes for up to maxMoves half-moves. The first
     * move that cannot be read ends the game there.
     */
    void generateCoordinateMovesForGameAt(int which, int maxMoves) {
        PulsarPgnGameClass game = gameList.get(which);
        ArrayList<String> moves = getMoveListForGameAt(which);
        game.variant = getVariantForGameAt(which);
        game.setFenBoard();
        game.initializeBoard();
        game.moveTop = 0;
        for (int i = 0; i < moves.size() && i < maxMoves && i < game.maxmoves - 1; i++) {
            if (!readMove(game, moves.get(i))) {
                break;
            }
        }
    }

    /**
     * Reads one move of the side to move and makes it on the game's board: SAN, a coordinate move
     * such as e2e4 or e7e8=Q, a drop such as P@e4, or castling (O-O, 0-0, o-o and the long forms).
     */
    boolean readMove(PulsarPgnGameClass game, String move) {
        int[] board = game.board;
        boolean black = game.moveTop % 2 == 1;
        int own = (black ? 6 : 0);
        String pieces = " PNBRQK";
        int promo = 0;
        if (move.matches(".*[1-8]=?[NBRQKnbrqk]")) {
            promo = pieces.indexOf(Character.toUpperCase(move.charAt(move.length() - 1))) + own;
            move = move.replaceAll("=?.$", "");
        }
        game.promotion[game.moveTop] = promo;
        if (move.matches("[oO0]-[oO0](-[oO0])?")) {
            return castle(game, move.length() > 3 ? 2 : 1, black);
        }
        int from;
        int to;
        if (move.matches("[a-h][1-8][a-h][1-8]")) {
            from = square(move, 0);
            to = square(move, 2);
            if (board[from] <= own || board[from] > own + 6) {
                return false;
            }
        } else if (move.matches("[PNBRQ]?@[a-h][1-8]")) {
            if (move.startsWith("@")) {
                move = "P" + move;
            }
            from = new moveToCordinates().getxmove(move, 0, 1, (black ? 1 : 0));
            to = square(move, 2);
            if (board[to] != 0) {
                return false;
            }
        } else {
            move = move.replaceAll("[x:-]", "");
            if (!move.matches("[PNBRQK]?[a-h]?[1-8]?[a-h][1-8]")) {
                return false;
            }
            int type = Math.max(1, pieces.indexOf(move.charAt(0)));
            if (Character.isUpperCase(move.charAt(0))) {
                move = move.substring(1);
            }
            to = square(move, move.length() - 2);
            String hint = move.substring(0, move.length() - 2);
            // A pawn that does not capture stays on its file.
            if (type == 1 && hint.equals("")) {
                hint = move.substring(0, 1);
            }
            from = findFrom(game, type + own, to, hint);
            if (from < 0) {
                return false;
            }
        }
        return game.makeCoordinateMove(from, to);
    }

    /**
     * The square from which a piece of this code reaches to, with the SAN's file and rank hints,
     * or -1. When several do, one whose move leaves its own king safe is taken. En passant needs
     * the game's previous move to be the captured pawn's double step.
     */
    int findFrom(PulsarPgnGameClass game, int piece, int to, String hint) {
        int[] board = game.board;
        int[] starts = new int[300];
        int[] ends = new int[300];
        int side = (piece < 7 ? 1 : 0);
        int type = (piece - 1) % 6 + 1;
        moveGenerator generator = new moveGenerator();
        if (game.moveTop > 0) {
            generator.lastFrom = game.from[game.moveTop - 1];
            generator.lastTo = game.to[game.moveTop - 1];
        }
        int count = 0;
        if (type == 1) {
            count = generator.generatePawnMoves(starts, ends, board, count, side, piece, 1);
        } else if (type == 2) {
            count = generator.generateKnightMoves(starts, ends, board, count, side, piece);
        }
        if (type == 3 || type == 5) {
            count = generator.generateBishopMoves(starts, ends, board, count, side, piece);
        }
        if (type == 4 || type == 5) {
            count = generator.generateRookMoves(starts, ends, board, count, side, piece);
        }
        for (int i = 0; type == 6 && i < 64; i++) {
            if (board[i] == piece && Math.abs(i % 8 - to % 8) < 2 && Math.abs(i / 8 - to / 8) < 2) {
                count = generator.addMove(i, to, starts, ends, count);
            }
        }
        int found = -1;
        pgnWriter writer = new pgnWriter();
        for (int i = 0; i < count; i++) {
            boolean fits = (ends[i] == to);
            for (char h : hint.toCharArray()) {
                fits = fits && (h >= 'a' ? starts[i] % 8 == h - 'a' : starts[i] / 8 == '8' - h);
            }
            // Side 1 makes isPinned test either king on this board's a8 = 0 frame.
            if (fits && (found < 0 || writer.isPinned(found, to, 1, board))) {
                found = starts[i];
            }
        }
        return found;
    }

    /**
     * Castling outside Chess960 is the king's two-square move. In Chess960 the king goes to the g
     * (type 1) or c (type 2) file and the rook nearest that corner beside it, as the app castles,
     * and the move is stored with fischerYes 1 or 2.
     */
    boolean castle(PulsarPgnGameClass game, int type, boolean black) {
        int[] board = game.board;
        int rank = (black ? 0 : 56);
        int king = (black ? 12 : 6);
        int kingFrom = -1;
        int rookFrom = -1;
        for (int i = rank; i < rank + 8; i++) {
            if (board[i] == king) {
                kingFrom = i;
            }
            if (board[i] == king - 2 && (type == 1 || rookFrom < 0)) {
                rookFrom = i;
            }
        }
        int kingTo = rank + (type == 1 ? 6 : 2);
        if (!game.variant.equals("Chess960")) {
            return kingFrom == rank + 4 && game.makeCoordinateMove(kingFrom, kingTo);
        }
        if (kingFrom < 0 || rookFrom < 0) {
            return false;
        }
        board[kingFrom] = 0;
        board[rookFrom] = 0;
        board[kingTo] = king;
        board[rank + (type == 1 ? 5 : 3)] = king - 2;
        game.addToLine(kingFrom, kingTo, type);
        return true;
    }

    // "e4" at index i gives 36.
    int square(String move, int i) {
        moveToCordinates coordinates = new moveToCordinates();
        return coordinates.getxmove(move, i, 1, 0) + 8 * (7 - coordinates.getymove(move, i));
    }

    /**
     * One of the seven names the app compares with. The log writes "Three checks" and "Loser's
     * chess"; a game without a Variant tag is Chess.
     */
    String getVariantForGameAt(int which) {
        String variant = gameList.get(which).getVariant().toLowerCase();
        if (variant.contains("960") || variant.contains("fischer")) {
            return "Chess960";
        } else if (variant.contains("atomic")) {
            return "Atomic";
        } else if (variant.contains("loser")) {
            return "Loser's";
        } else if (variant.contains("three") || variant.contains("3")) {
            return "Three Checks";
        } else if (variant.contains("giveaway") || variant.contains("suicide") || variant.contains("anti")) {
            return "Giveaway";
        } else if (variant.contains("crazyhouse")) {
            return "Crazyhouse";
        }
        return "Chess";
    }

    String getFenForGameAt(int which) {
        String fen = gameList.get(which).getFen();
        if (fen.equals("")) {
            return "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }
        return fen;
    }
}
