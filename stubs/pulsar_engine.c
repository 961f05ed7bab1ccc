/*
 * Stand-in for the native Pulsar engine library (libPulsar2009ios.so), which is not in the sources.
 * It gives the JNI methods that PulsarBoardSquaresView and MainActivity declare and hands each
 * search to a served UCI engine: the npm package fairy-stockfish-nnue.wasm, run by Node.js
 * (`node --no-experimental-fetch <PULSAR_UCI_JS, else node_modules/fairy-stockfish-nnue.wasm/uci.js>`).
 * One engine process is kept alive across moves. Squares go back in the board frame that
 * PulsarBoardSquaresView._getAPulsarMove and setThinkingLines read (turned for a Black player).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t search_lock = PTHREAD_MUTEX_INITIALIZER;  /* one search at a time */
static pthread_mutex_t write_lock = PTHREAD_MUTEX_INITIALIZER;   /* commands from two threads */
static pid_t eng_pid = -1;
static int eng_in = -1, eng_out = -1, searching = 0, new_game = 1, cur_hash = 0, cur_960 = -1;
static char cur_variant[32], rbuf[65536], last_score[64], last_line[4096];
static int rlen = 0;

/* Squares: "real" indexes run a8 = 0 .. h1 = 63; the board frame turns them for a Black player. */
static int black_frame, mirror_line, is960;
static int real_board[64];

static void send_cmd(const char *s)
{
    pthread_mutex_lock(&write_lock);
    if (eng_in >= 0) {
        send(eng_in, s, strlen(s), MSG_NOSIGNAL);
        if (strncmp(s, "go ", 3) == 0) searching = 1;
    }
    pthread_mutex_unlock(&write_lock);
}

static int read_line(char *line, int max)
{
    for (;;) {
        char *nl = memchr(rbuf, '\n', rlen);
        if (nl) {
            int n = nl - rbuf, c = n < max - 1 ? n : max - 1;
            memcpy(line, rbuf, c);
            line[c] = 0;
            if (c > 0 && line[c - 1] == '\r') line[c - 1] = 0;
            rlen -= n + 1;
            memmove(rbuf, nl + 1, rlen);
            return 1;
        }
        if (rlen == (int) sizeof rbuf) rlen = 0;
        ssize_t k = read(eng_out, rbuf + rlen, sizeof rbuf - rlen);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return 0;
        rlen += k;
    }
}

static int wait_for(const char *word)
{
    char line[8192];
    while (read_line(line, sizeof line))
        if (strncmp(line, word, strlen(word)) == 0) return 1;
    return 0;
}

static int engine_up(void)
{
    if (eng_pid > 0) {
        int r = waitpid(eng_pid, NULL, WNOHANG);
        if (r == 0 || (r < 0 && kill(eng_pid, 0) == 0)) return 1;
    }
    if (eng_in >= 0) close(eng_in);
    if (eng_out >= 0) close(eng_out);
    eng_in = eng_out = -1;
    eng_pid = -1;
    rlen = 0;
    cur_variant[0] = 0;
    cur_960 = -1;
    cur_hash = 0;

    int in[2], out[2];
    if (socketpair(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0, in) != 0) return 0;
    if (pipe2(out, O_CLOEXEC) != 0) { close(in[0]); close(in[1]); return 0; }
    const char *js = getenv("PULSAR_UCI_JS");
    if (js == NULL || *js == 0) js = "node_modules/fairy-stockfish-nnue.wasm/uci.js";
    char *argv[] = { "node", "--no-experimental-fetch", (char *) js, NULL };
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, in[1], 0);
    posix_spawn_file_actions_adddup2(&fa, out[1], 1);
    pid_t pid;
    int rc = posix_spawnp(&pid, "node", &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    close(in[1]);
    close(out[1]);
    eng_in = in[0];
    eng_out = out[0];
    if (rc != 0) return 0;
    eng_pid = pid;
    send_cmd("uci\n");
    return wait_for("uciok");
}

static int real_of(int frame_sq) { return black_frame ? 63 - frame_sq : frame_sq; }

static int parse_sq(const char *s)
{
    if (s[0] < 'a' || s[0] > 'h' || s[1] < '1' || s[1] > '8') return -1;
    return (s[0] - 'a') + ('8' - s[1]) * 8;
}

static char *put_sq(char *o, int sq)
{
    *o++ = 'a' + sq % 8;
    *o++ = '8' - sq / 8;
    return o;
}

/* Turns one engine move into the app's form, playing it on real_board when line is set (so later
 * moves of a line are read against the position they are played in). */
static char *app_move(const char *m, int line, char *o)
{
    if (m[0] && m[1] == '@') {
        int to = parse_sq(m + 2);
        if (to < 0) return o;
        *o++ = toupper((unsigned char) m[0]);
        *o++ = '@';
        o = put_sq(o, mirror_line && line ? 63 - to : real_of(to));
        if (line) real_board[to] = 1;  /* only occupancy matters for what follows */
        return o;
    }
    int from = parse_sq(m), to = from < 0 ? -1 : parse_sq(m + 2);
    if (to < 0) return o;
    int p = real_board[from], q = real_board[to];
    int castle960 = is960 && (p == 6 || p == 12) && q == p - 2;
    if (castle960) {
        int kside = to % 8 > from % 8, rank = from - from % 8;
        if (!line) return o + sprintf(o, kside ? "o-o" : "o-o-o");
        real_board[from] = real_board[to] = 0;
        real_board[rank + (kside ? 5 : 3)] = q;
        to = rank + (kside ? 6 : 2);
        real_board[to] = p;
    } else if (line) {
        real_board[to] = p;
        real_board[from] = 0;
    }
    o = put_sq(o, mirror_line && line ? 63 - from : real_of(from));
    o = put_sq(o, mirror_line && line ? 63 - to : real_of(to));
    if (m[4] && isalpha((unsigned char) m[4]) && !castle960) *o++ = toupper((unsigned char) m[4]);
    return o;
}

static const char *variant_of(const char *rating)
{
    if (strcmp(rating, "Atomic") == 0) return "atomic";
    if (strcmp(rating, "Loser's") == 0) return "losers";
    if (strcmp(rating, "Three Checks") == 0) return "3check";
    if (strcmp(rating, "Giveaway") == 0) return "giveaway";
    if (strcmp(rating, "Crazyhouse") == 0) return "crazyhouse";
    return "chess";  /* Chess, and Chess960 with UCI_Chess960 */
}

static void get_ints(JNIEnv *env, jintArray a, int *buf, int n)
{
    memset(buf, 0, n * sizeof(int));
    if (a == NULL) return;
    int len = (*env)->GetArrayLength(env, a);
    (*env)->GetIntArrayRegion(env, a, 0, len < n ? len : n, (jint *) buf);
}

/* A castling letter for a king and rook (board frame) that keep the right and still stand there. */
static char *put_castle(char *o, const int *board, int k, int r, int white)
{
    int king = white ? 6 : 12, rank = white ? 56 : 0;
    if (k < 0 || r < 0 || k > 63 || r > 63 || board[k] != king || board[r] != king - 2) return o;
    int rk = real_of(k), rr = real_of(r);
    if (rk - rk % 8 != rank || rr - rr % 8 != rank) return o;
    if (!is960 && (rk % 8 != 4 || (rr % 8 != 0 && rr % 8 != 7))) return o;
    char c = is960 ? 'A' + rr % 8 : (rr % 8 > rk % 8 ? 'K' : 'Q');
    *o++ = white ? c : tolower(c);
    return o;
}

JNIEXPORT jstring JNICALL
Java_com_elbebex_michaeladams_pulsarchessengine_PulsarBoardSquaresView_getAnEngineMove(
        JNIEnv *env, jobject self, jboolean islocal, jint aDepth, jint moveTop, jint pvdepth,
        jint atimec, jint atimecm, jstring aratingtype, jint awc, jint abc, jstring playerColor,
        jint postop, jintArray drawboards, jintArray jboard, jintArray jwhiteplops,
        jintArray jblackplops, jintArray jwhitepawns, jintArray jblackpawns,
        jintArray jwhiteenpassant, jintArray jblackenpassant, jint k1w, jint r1w, jint r2w,
        jint k1b, jint r1b, jint r2b, jboolean resetPulsarHash, jint userHashMultiple)
{
    int board[64], wplops[32], bplops[32], wpawns[17], bpawns[17], wep[64], bep[64];
    get_ints(env, jboard, board, 64);
    get_ints(env, jwhiteplops, wplops, 32);
    get_ints(env, jblackplops, bplops, 32);
    get_ints(env, jwhitepawns, wpawns, 17);
    get_ints(env, jblackpawns, bpawns, 17);
    get_ints(env, jwhiteenpassant, wep, 64);
    get_ints(env, jblackenpassant, bep, 64);
    const char *rt = (*env)->GetStringUTFChars(env, aratingtype, NULL);
    const char *pc = (*env)->GetStringUTFChars(env, playerColor, NULL);
    char rating[32];
    snprintf(rating, sizeof rating, "%s", rt);
    int black = strcmp(pc, "Black") == 0;
    (*env)->ReleaseStringUTFChars(env, aratingtype, rt);
    (*env)->ReleaseStringUTFChars(env, playerColor, pc);

    pthread_mutex_lock(&search_lock);
    black_frame = black;
    is960 = strcmp(rating, "Chess960") == 0;
    mirror_line = !strcmp(rating, "Giveaway") || !strcmp(rating, "Atomic") || !strcmp(rating, "Loser's");
    const char *variant = variant_of(rating);
    int house = strcmp(variant, "crazyhouse") == 0;
    char answer[16] = "";

    /* FEN: pieces rank 8 to 1, [holdings], side, castling, en passant, [checks left], clocks */
    char fen[256], *o = fen;
    for (int sq = 0; sq < 64; sq++) {
        int f = real_of(sq), p = board[f];
        real_board[sq] = p >= 0 && p <= 12 ? p : 0;
        if (sq % 8 == 0 && sq > 0) *o++ = '/';
        if (real_board[sq] == 0) {
            if (o > fen && o[-1] >= '1' && o[-1] <= '7') o[-1]++;
            else *o++ = '1';
            continue;
        }
        p = real_board[sq];
        *o++ = "PNBRQKpnbrqk"[p - 1];
        if (house && p % 6 >= 2 && p % 6 <= 5) {  /* a piece on a pawn's square is a promoted pawn */
            int *pawns = p < 7 ? wpawns : bpawns;
            for (int i = 1; i < 17; i++)
                if (pawns[i] == f) { *o++ = '~'; break; }
        }
    }
    if (house) {
        *o++ = '[';
        for (int i = 1; i < 32; i++) {
            if (wplops[i] >= 1 && wplops[i] <= 5) *o++ = "PNBRQ"[wplops[i] - 1];
            if (bplops[i] >= 7 && bplops[i] <= 11) *o++ = "pnbrq"[bplops[i] - 7];
        }
        *o++ = ']';
    }
    int white_to_move = moveTop % 2 == 0;
    o += sprintf(o, " %c ", white_to_move ? 'w' : 'b');
    char *c0 = o;
    o = put_castle(o, board, k1w, r1w, 1);
    if (r2w != r1w) o = put_castle(o, board, k1w, r2w, 1);
    o = put_castle(o, board, k1b, r1b, 0);
    if (r2b != r1b) o = put_castle(o, board, k1b, r2b, 0);
    if (o == c0) *o++ = '-';
    *o++ = ' ';
    /* the square a double step passed, while the pawn still stands beyond it */
    int ep = -1;
    for (int f = 0; f < 64; f++) {
        int sq = real_of(f);
        if (white_to_move && bep[f] == 1 && sq / 8 == 2 && real_board[sq] == 0 && real_board[sq + 8] == 7) ep = sq;
        if (!white_to_move && wep[f] == 7 && sq / 8 == 5 && real_board[sq] == 0 && real_board[sq - 8] == 1) ep = sq;
    }
    if (ep >= 0) o = put_sq(o, ep);
    else *o++ = '-';
    if (strcmp(variant, "3check") == 0)
        o += sprintf(o, " %d+%d", awc < 3 ? 3 - awc : 0, abc < 3 ? 3 - abc : 0);
    sprintf(o, " 0 %d", moveTop / 2 + 1);

    if (engine_up()) {
        char cmd[512];
        if (strcmp(cur_variant, variant) != 0) {
            snprintf(cmd, sizeof cmd, "setoption name UCI_Variant value %s\n", variant);
            send_cmd(cmd);
            snprintf(cur_variant, sizeof cur_variant, "%s", variant);
            new_game = 1;
        }
        if (cur_960 != is960) {
            snprintf(cmd, sizeof cmd, "setoption name UCI_Chess960 value %s\n", is960 ? "true" : "false");
            send_cmd(cmd);
            cur_960 = is960;
        }
        int hash = userHashMultiple > 0 ? 2 * userHashMultiple : 1;
        if (hash != cur_hash) {
            snprintf(cmd, sizeof cmd, "setoption name Hash value %d\n", hash);
            send_cmd(cmd);
            cur_hash = hash;
        }
        if (new_game || resetPulsarHash) send_cmd("ucinewgame\n");
        new_game = 0;
        send_cmd("isready\n");
        wait_for("readyok");

        snprintf(cmd, sizeof cmd, "position fen %s\n", fen);
        send_cmd(cmd);
        if (aDepth > pvdepth)  /* timed: an even share of the control over its moves */
            snprintf(cmd, sizeof cmd, "go movetime %ld\n", (long) atimec * 1000L / atimecm);
        else
            snprintf(cmd, sizeof cmd, "go depth %d\n", aDepth);
        send_cmd(cmd);

        char line[8192], pv[4096] = "";
        int depth = 0;
        last_score[0] = 0;
        while (read_line(line, sizeof line)) {
            if (strncmp(line, "bestmove ", 9) == 0) {
                char best[16];
                sscanf(line + 9, "%15s", best);
                if (strcmp(best, "(none)") != 0) *app_move(best, 0, answer) = 0;
                break;
            }
            char *d = strstr(line, " depth "), *s = strstr(line, " score "), *p = strstr(line, " pv ");
            if (strncmp(line, "info ", 5) != 0 || !d || !s || !p) continue;
            int v;
            depth = atoi(d + 7);
            if (sscanf(s, " score cp %d", &v) == 1)
                snprintf(last_score, sizeof last_score, "D: %d S: %.2f", depth, v / 100.0);
            else if (sscanf(s, " score mate %d", &v) == 1)
                snprintf(last_score, sizeof last_score, "D: %d S: Mate %d", depth, v);
            snprintf(pv, sizeof pv, "%s", p + 4);
        }
        pthread_mutex_lock(&write_lock);
        searching = 0;
        pthread_mutex_unlock(&write_lock);

        /* the principal line, read against the position it starts from */
        char *l = last_line, *tok = strtok(pv, " ");
        for (; tok && l < last_line + sizeof last_line - 16; tok = strtok(NULL, " ")) {
            char *e = app_move(tok, 1, l);
            if (e > l) { l = e; *l++ = ' '; }
        }
        *l = 0;
    }
    pthread_mutex_unlock(&search_lock);
    return (*env)->NewStringUTF(env, answer);
}

JNIEXPORT jstring JNICALL
Java_com_elbebex_michaeladams_pulsarchessengine_PulsarBoardSquaresView_getThinkingScore(
        JNIEnv *env, jobject self, jint giveNumber)
{
    pthread_mutex_lock(&search_lock);
    jstring s = (*env)->NewStringUTF(env, last_score);
    pthread_mutex_unlock(&search_lock);
    return s;
}

JNIEXPORT jstring JNICALL
Java_com_elbebex_michaeladams_pulsarchessengine_PulsarBoardSquaresView_getThinkingLine(
        JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&search_lock);
    jstring s = (*env)->NewStringUTF(env, last_line);
    pthread_mutex_unlock(&search_lock);
    return s;
}

/* The engine's "ucinewgame" clears its hash; it is sent before the next search. */
JNIEXPORT void JNICALL
Java_com_elbebex_michaeladams_pulsarchessengine_PulsarBoardSquaresView_deletePulsarHash(
        JNIEnv *env, jobject self)
{
    new_game = 1;
}

JNIEXPORT void JNICALL
Java_com_elbebex_michaeladams_pulsarchessengine_MainActivity_abortSearchNow(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&write_lock);
    if (searching && eng_in >= 0) send(eng_in, "stop\n", 5, MSG_NOSIGNAL);
    pthread_mutex_unlock(&write_lock);
}
