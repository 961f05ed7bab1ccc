package com.elbebex.michaeladams.pulsarchessengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.constraint.solver.widgets.Rectangle;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All geometry fields are plain pixels recomputed by setOffsets at the top of every onDraw, and
 * hit-testing in handleMoveTap reads whatever the latest draw left, so a tap that arrives before
 * the first draw works against zero sizes.
 */
public class PulsarBoardSquaresView extends View {


    //theme options

    int lightSquareColor;
    /**
     * Both square colours are copied from mySettings at each onDraw, so settings changes show on
     * the next redraw; they fill board squares and holdings cells whenever board tiles are off.
     */
    int darkSquareColor;
    int backgroundColor;

    int maxColors = 3;
    int appearance=0; //not used


    //board location variables

    int squareX;
    /**
     * squareY is only ever assigned together with squareX in setOffsets, so the two stay equal;
     * code that steps rows by squareX relies on that.
     */
    int squareY;
    /**
     * boardX and boardY are the top-left pixel of square 0; boardY equals the bottom bar height
     * from setOffsets, and boardX is the coordinate margin or, with the analysis panel in
     * portrait, half the spare width.
     */
    int boardX;
    int boardY;
    /**
     * Shared paint for square fills, frames and error text; callers set its colour before use, so
     * a colour left by one drawing step carries no meaning into the next.
     */
    private Paint mPaint;
    /**
     * Landscape console box, filled in only by setConsoleBounds; getArrowX and getArrowY read it
     * when vertical is false, so the arrows are placed relative to it.
     */
    float consoleX;
    float consoleY;
    int consoleWidth;
    int consoleHeight;



    /**
     * Queried before each accessibility event and in detectSquareClicked, where active touch
     * exploration changes how a tap is resolved.
     */
    private AccessibilityManager mAccessibilityManager;


    //state variables
    int from=-1;
    /**
     * Selection state: -1 means none, 0 to 63 is an index into mygame.board, and values above
     * crazySquareOffset name a holdings slot. to only matters between the second tap and the
     * promotion panel tap; both return to -1 after a move is sent or a second tap is rejected.
     */
    int to=-1;
    Point dragPoint;

    /**
     * Holdings slots are encoded as crazySquareOffset plus a slot number from 1 to 10, so slot 1
     * is 101 and slot 10 is 110; subtracting the offset and then 1 gives the holdings array index.
     */
    int crazySquareOffset=100;
    /**
     * Pixel gap between the right edge of the board and the holdings column; setOffsets sets it to
     * 5.
     */
    int crazyXOffset;
    /**
     * Height of one holdings cell, set in setOffsets so ten cells fill nine tenths of the board
     * height; it is also the divisor when a tap is mapped to a cell.
     */
    int crazyY;

    /**
     * When true, setOffsets sets availableScreenHeight to zero, so the portrait board can take the
     * full width.
     */
    boolean embedded=false;
    /**
     * Set by setControls on every draw, true in portrait; getArrowX and getArrowY use it to choose
     * between the arrow row under the board and the landscape console.
     */
    boolean vertical=false;
    /**
     * While true, onDraw paints the promotion panel over the board and handleMoveTap sends every
     * tap to getPromotionPieceClicked until a choice is hit.
     */
    boolean promotionShowing=false;


    /**
     * Pixel width kept for rank numbers when coordinates are shown; setOffsets sets 30 under the
     * IPAD idiom and 20 otherwise, and subtracts it from the board height.
     */
    int coordinateDim;

    /**
     * Alias of this, used interchangeably with it throughout the class.
     */
    PulsarBoardSquaresView self=this;

    /**
     * Current sound player; playSound creates an empty one on first use, and each SoundThread
     * stops, replaces and releases it.
     */
    private MediaPlayer mp=null;

    /**
     * As initialised, IDIOM equals IPAD, so each IDIOM==IPAD test takes its first branch.
     */
    int IDIOM=1;

    int IPAD=1;

    /**
     * Number of piece sets; the set in use is row pieceType-1, so pieceType runs from 1 to 10.
     */
    int maxPieces=10;

    /**
     * Number of tile styles; mySettings.boardTile indexes them directly, from 0 to 4.
     */
    int MAX_TILES=5;

    /**
     * True while a native engine search is running and false once it returns.
     */
    public boolean gettingAPulsarMove=false;

    /**
     * Arrow width as a fraction of a square; onDraw sets it to 0.9 before scaling the arrow
     * images, and the arrow hit boxes use the same value.
     */
    float arrowStretch=1;

    /**
     * Set by setOffsets when more than 0.6 of a square is free below the board and no analysis
     * panel shows; it moves the arrow row and the lower portrait text down by a quarter square.
     */
    boolean lowerArrows=false;

    /**
     * While true, sendMove neither reloads the board after the move nor runs the Chess960
     * king-onto-rook castling test; loadPgnGame sets it around each replayed move.
     */
    boolean dontReloadMoves=false; //setting keeps moves from being reloaded

    /**
     * Set in setOffsets from the real display size: true when the display is narrower than it is
     * tall.
     */
    boolean portorait=true; //current screen orientation

    /**
     * One entry per board square in index order, so entry i has mId i; onDraw refreshes each
     * entry's bounds to the square drawn at that position.
     */
    private final List<VirtualView> mChildren = new ArrayList<VirtualView>();
    /**
     * Last square entry a hover exit landed in; while touch exploration is on, detectSquareClicked
     * returns its id for every tap.
     */
    private VirtualView mLastHoveredChild;

    //virtual ids of the four navigation arrows
    int virtualArrow1Num=64;
    /**
     * Ids 64 to 67 follow the 64 square ids; updateBoardAccessibleElement maps them to the four
     * arrow labels, while createVirtualChildren builds entries only for 0 to 63.
     */
    int virtualArrow2Num=65;
    int virtualArrow3Num=66;
    int virtualArrow4Num=67;


    /**
     * Game state this view reads and writes directly: board, display board, move lists, generated
     * moves, castling squares, clocks and result text all live there.
     */
    PulsarGameState mygame;

    /**
     * Display and play options, read on every draw and tap.
     */
    PulsarSharedSettings mySettings;

    /**
     * Decoded piece images indexed [set][code-1], where codes 1 to 6 are the white pawn, knight,
     * bishop, rook, queen and king and 7 to 12 the black ones in the same order.
     */
    Bitmap[][] mypieces;
    /**
     * Scaled images for drawing; each onDraw rescales only the row of the set in use, so other
     * rows keep whatever they last held.
     */
    Bitmap[][] mysizedpieces;

    /**
     * Eight arrow images: 0 to 3 are back-all, back, forward and forward-all in the dark style, 4
     * to 7 the same in white; drawArrow adds 4 on a black background.
     */
    Bitmap[] myarrows;
    Bitmap[] mysizedarrows;

    /**
     * Square tile images, one light and one dark per tile style, indexed by mySettings.boardTile.
     */
    Bitmap[] lightbitmap;
    Bitmap[] darkbitmap;

    Bitmap woodGrain;

    /**
     * Tile images scaled to the current square size in every onDraw.
     */
    Bitmap[] lightsizedbitmap;
    Bitmap[] darksizedbitmap;


    /**
     * Decodes every image up front, wires the touch listener and the 64 accessibility squares,
     * and, when the player is Black and no move has been made, starts the engine thread so the
     * engine makes White's first move.
     */
    public PulsarBoardSquaresView(Context context, PulsarGameState mygamex, PulsarSharedSettings mySettingsx) {

        super(context);


        mPaint = new Paint();


        mygame=mygamex;
        mySettings=mySettingsx;


        // Each set holds 12 images, one per piece code.
        mypieces=new Bitmap[maxPieces][12];
        mysizedpieces=new Bitmap[maxPieces][12];

        myarrows=new Bitmap[8];
        mysizedarrows=new Bitmap[8];

        lightbitmap=new Bitmap[MAX_TILES];
        darkbitmap=new Bitmap[MAX_TILES];


        //back x2, back, forward, forward x2 arrows - dark then white

        myarrows[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_back_x2);

        myarrows[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_back);

        myarrows[2] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_forward);

        myarrows[3] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_forward_x2);

        // Indexes 4 to 7 hold the white versions in the same order as 0 to 3.
        myarrows[4] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_back_x2_white);

        myarrows[5] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_back_white);

        myarrows[6] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_forward_white);

        myarrows[7] = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_forward_x2_white);


        // Tile styles 3 and 4 share one light image and differ only in their dark one.
        lightbitmap[0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mlight);
        darkbitmap[0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mdark);

        lightbitmap[1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.olight);
        darkbitmap[1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.odark);

        lightbitmap[2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.clight);
        darkbitmap[2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.cdark);

        lightbitmap[3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.wdlight);
        darkbitmap[3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.wddark2);

        lightbitmap[4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.wdlight);
        darkbitmap[4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.wddark);

        woodGrain = BitmapFactory.decodeResource(getResources(), R.drawable.grain_pattern_2);

        // The freshly allocated arrays are replaced at once by shallow clones, so the sized arrays
        // start out pointing at the unscaled tiles until the first onDraw scales them.
        lightsizedbitmap=new Bitmap[MAX_TILES];
        darksizedbitmap=new Bitmap[MAX_TILES];
        lightsizedbitmap=lightbitmap.clone();
        darksizedbitmap=darkbitmap.clone();

        // Set 0 follows the code order: white pawn, knight, bishop, rook, queen and king at 0 to
        // 5, then the black pieces at 6 to 11; every later set repeats it.
        mypieces[0][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wp);
        mypieces[0][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wn);
        mypieces[0][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wb);
        mypieces[0][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wr);
        mypieces[0][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wq);
        mypieces[0][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_wk);


        mypieces[0][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_bp);
        mypieces[0][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_bn);
        mypieces[0][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_bb);
        mypieces[0][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_br);
        mypieces[0][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_bq);
        mypieces[0][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.fantasy_bk);



        mypieces[1][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wp);
        mypieces[1][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wn);
        mypieces[1][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wb);
        mypieces[1][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wr);
        mypieces[1][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wq);
        mypieces[1][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_wk);


        mypieces[1][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_bp);
        mypieces[1][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_bn);
        mypieces[1][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_bb);
        mypieces[1][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_br);
        mypieces[1][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_bq);
        mypieces[1][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.spatial_bk);


        mypieces[2][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wp);
        mypieces[2][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wn);
        mypieces[2][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wb);
        mypieces[2][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wr);
        mypieces[2][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wq);
        mypieces[2][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_wk);


        mypieces[2][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_bp);
        mypieces[2][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_bn);
        mypieces[2][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_bb);
        mypieces[2][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_br);
        mypieces[2][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_bq);
        mypieces[2][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.eyes_bk);

        mypieces[3][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wp);
        mypieces[3][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wn);
        mypieces[3][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wb);
        mypieces[3][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wr);
        mypieces[3][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wq);
        mypieces[3][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_wk);


        mypieces[3][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_bp);
        mypieces[3][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_bn);
        mypieces[3][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_bb);
        mypieces[3][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_br);
        mypieces[3][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_bq);
        mypieces[3][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida_bk);

        mypieces[4][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wp);
        mypieces[4][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wn);
        mypieces[4][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wb);
        mypieces[4][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wr);
        mypieces[4][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wq);
        mypieces[4][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_wk);


        mypieces[4][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_bp);
        mypieces[4][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_bn);
        mypieces[4][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_bb);
        mypieces[4][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_br);
        mypieces[4][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_bq);
        mypieces[4][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_bk);


        mypieces[5][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wp);
        mypieces[5][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wn);
        mypieces[5][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wb);
        mypieces[5][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wr);
        mypieces[5][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wq);
        mypieces[5][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_wk);


        mypieces[5][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_bp);
        mypieces[5][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_bn);
        mypieces[5][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_bb);
        mypieces[5][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_br);
        mypieces[5][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_bq);
        mypieces[5][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.mongemix_bk);

        mypieces[6][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wp);
        mypieces[6][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wn);
        mypieces[6][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wb);
        mypieces[6][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wr);
        mypieces[6][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wq);
        mypieces[6][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_wk);


        mypieces[6][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_bp);
        mypieces[6][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_bn);
        mypieces[6][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_bb);
        mypieces[6][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_br);
        mypieces[6][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_bq);
        mypieces[6][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf_bk);

        mypieces[7][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wp);
        mypieces[7][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wn);
        mypieces[7][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wb);
        mypieces[7][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wr);
        mypieces[7][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wq);
        mypieces[7][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_wk);


        mypieces[7][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_bp);
        mypieces[7][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_bn);
        mypieces[7][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_bb);
        mypieces[7][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_br);
        mypieces[7][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_bq);
        mypieces[7][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.merida2_bk);

        mypieces[8][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wp);
        mypieces[8][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wn);
        mypieces[8][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wb);
        mypieces[8][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wr);
        mypieces[8][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wq);
        mypieces[8][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_wk);


        mypieces[8][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_bp);
        mypieces[8][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_bn);
        mypieces[8][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_bb);
        mypieces[8][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_br);
        mypieces[8][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_bq);
        mypieces[8][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha2_bk);

        mypieces[9][0]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wp);
        mypieces[9][1]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wn);
        mypieces[9][2]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wb);
        mypieces[9][3]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wr);
        mypieces[9][4]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wq);
        mypieces[9][5]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_wk);


        mypieces[9][6]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_bp);
        mypieces[9][7]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_bn);
        mypieces[9][8]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_bb);
        mypieces[9][9]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_br);
        mypieces[9][10]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_bq);
        mypieces[9][11]=BitmapFactory.decodeResource(getResources(),
                R.drawable.uscf2_bk);

        // Seeds the sized table with the originals so every set has a drawable image before the
        // first scaling pass.
        for (int p=0; p < maxPieces; p++)
            for (int p2=0; p2 < 12; p2++)
                mysizedpieces[p][p2]=mypieces[p][p2];

        setFocusable(true);

        // Every touch event goes to handleMoveTap and is reported as consumed, so the view keeps
        // receiving the gesture even though only ACTION_DOWN does any work.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {


                handleMoveTap(view, event);
                return true;

            }
        });



        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);


        // Builds the square entries before any hover can arrive; their bounds stay empty until the
        // first onDraw.
        createVirtualChildren();

        // A Black player with no moves yet gets the engine's first move at once, on a RunPulsar
        // thread.
        if (mygame.playerColor.equals("Black"))
            if (mygame.moveList.size()==0)
                new RunPulsar().start();



    }


    /**
     * Linear search of mChildren by id; returns null when no entry has it, for example for the
     * arrow ids 64 to 67.
     */
    private VirtualView findVirtualViewById(int id)
    {
        List<VirtualView> children = mChildren;
        final int childCount = children.size();
        for (int i = 0; i < childCount; i++) {
            VirtualView child = children.get(i);
            if (child.mId == id) {
                return child;
            }
        }
        return null;
    }



    /**
     * Adds one entry per board square with an empty rectangle; onDraw gives each its real bounds,
     * so before the first draw no hover can match a square.
     */
    private void createVirtualChildren() {



        for (int i = 0; i < 64; ++i)
        {
            VirtualView item = new VirtualView(i,  new Rect(0,0,0,0), "Virtual view " + i);
            mChildren.add(item);
        }




    }



    /**
     * Walks every square entry whose bounds contain the pointer, but only ACTION_HOVER_EXIT is
     * acted on: the entry is remembered as mLastHoveredChild and announced. Because
     * onHoverVirtualView returns false on every path, handled stays false and super.onHoverEvent
     * runs as well.
     */
    public @Override
    boolean dispatchHoverEvent(MotionEvent event) {
        // Delegate to virtual views first.
        final List<VirtualView> children = mChildren;
        final int childCount = children.size();
        boolean handled = false;
        for (int i = 0; i < childCount; i++) {
            VirtualView child = children.get(i);


            if (child.mBounds.contains((int)event.getX(), (int)event.getY())) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_HOVER_EXIT:


                        mLastHoveredChild = child;
                        handled |= onHoverVirtualView(child, event);
                        // Puts the original action back on the event, so any later matching entry
                        // and the super call see the same action.
                        event.setAction(action);
                }
            }
        }

        // Handle the event ourselves, if needed.
        if (!handled) {
            handled |= super.onHoverEvent(event);
        }

        return handled;
    }


    /**
     * Turns a hover exit into a TYPE_VIEW_HOVER_ENTER event for that square; the return value is
     * false on every path.
     */
    private boolean onHoverVirtualView(VirtualView virtualView, MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {

            // Generate an accessibility event for the hovered virtual view.
            sendAccessibilityEventForVirtualView(
                    virtualView, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

            return false;
        }


        return false;
    }


    /**
     * Sends nothing unless touch exploration is on. The event text is rebuilt from the current
     * board each time, so it reflects moves made since the last hover, and the same text is also
     * spoken through announceForAccessibility.
     */
    private void sendAccessibilityEventForVirtualView(VirtualView virtualView, int eventType) {
        if (mAccessibilityManager.isTouchExplorationEnabled()) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(eventType);

            event.setPackageName(getContext().getPackageName());
            event.setClassName(virtualView.getClass().getName());




            // This view and its virtual descendants
            // have the same ID. This is fine as we are
            // uniquely identifying a virtual view
            // within this table.
            event.setSource(this, virtualView.mId);

            // This is how a virtual view reports its text.
            virtualView.text=updateBoardAccessibleElement(virtualView.mId);
            event.getText().add(virtualView.text);

            announceForAccessibility(virtualView.text);


            // The event is handed to the parent, which is how an Android view passes an
            // accessibility event up for dispatch.
            getParent().requestSendAccessibilityEvent(this, event);
        }
    }

    /**
     * Replays stored game pgnEntry from mygame.myFile into the live move lists by feeding each
     * stored ply through sendMove, then copies the resulting lists into pgnMoveList and
     * pgnReverseMoveList for later navigation.
     */
    void loadPgnGame()
    {
        self.mygame.pgnMoveList.clear();
        self.mygame.pgnReverseMoveList.clear();

        PulsarPgnGameClass ppgc=self.mygame.myFile.gameList.get(self.mygame.pgnEntry);

        for (int s=0; s < ppgc.moveTop; s++)
        {
            String promotionString="";

            int from = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getFrom(s);
            int to = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getTo(s);
            int fischeryes = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getFischerYes(s);

            int promotionPiece = ppgc.promotion[s];

            // Promotion codes map to a letter by piece kind for either colour: 2 or 8 N, 3 or 9 B,
            // 4 or 10 R, 5 or 11 Q, 6 or 12 K; any other value, such as 0, leaves the string
            // empty, so no promotion is sent.
            if (promotionPiece == 5 || promotionPiece == 11)
                promotionString = "Q";
            if (promotionPiece == 4 || promotionPiece == 10)
                promotionString = "R";
            if (promotionPiece == 3 || promotionPiece == 9)
                promotionString = "B";
            if (promotionPiece == 2 || promotionPiece == 8)
                promotionString = "N";
            if (promotionPiece == 6 || promotionPiece == 12)
                promotionString = "K";

            // The flag covers only this one sendMove call, which then skips the per-move board
            // reload and the Chess960 king-onto-rook test; castling in a stored game arrives
            // through fischeryes 1 or 2 instead.
            dontReloadMoves = true;
            sendMove(from,to,promotionString, fischeryes);
            dontReloadMoves = false;



        }

        // For a non-empty game the pgn lists are rebuilt from moveList; a reverse entry is copied
        // only while its index exists in reverseMoveList, so the pgn lists differ in length
        // exactly when the live lists do.
        if (ppgc.moveTop > 0)
        {
            self.mygame.pgnMoveList.clear();
            self.mygame.pgnReverseMoveList.clear();
            for (int xx=0; xx < self.mygame.moveList.size();xx++)
            {
                self.mygame.pgnMoveList.add(self.mygame.moveList.get(xx));

                if (xx<self.mygame.reverseMoveList.size())
                self.mygame.pgnReverseMoveList.add(self.mygame.reverseMoveList.get(xx));
            }
        }





    }

    /**
     * Frames every generated destination of the selected origin with a green fill inset by 3
     * pixels inside a 3-pixel black frame. It draws nothing unless legal-move display is on and
     * from is a board square or a holdings value.
     */
    void drawLegalToSquares(Canvas canvas, Paint mPaint2)
    {

        if (mySettings.showLegalMoves == false) return;

        // from must be 0 to 63 or at least crazySquareOffset; -1 and 64 to 99 return without
        // drawing.
        if (self.from >= 0)
        if (self.from <= 63 || self.from >= self.crazySquareOffset)
        {

        }
        else
            return;
        else
            return;


        // The generated move arrays are 1-based: entries 1 to genMovesTop are valid.
        for (int a = 1; a <= mygame.genMovesTop; a++)
        {


            // Both colour branches apply the same filter, so only moves whose origin is from are
            // kept whichever colour the player has.
            if (mygame.playerColor.equals("White"))
                if (mygame.genMovesFrom[a] != self.from)
                    continue;

            if (mygame.playerColor.equals("Black"))
                if (mygame.genMovesFrom[a] != self.from)
                    continue;





            // Board indexes are row-major from the top-left: for example a destination of 19 gives
            // row 2, column 3.
            int atoy = mygame.genMovesTo[a] / 8;

            int atox = mygame.genMovesTo[a] % 8;



            // Chess960 castling moves flagged -1 or -2 are marked on the rook's square of the side
            // to move. This only happens when that rook square is above 0.
            if (mygame.ratingType.equals("Chess960"))
            {
                if (mygame.colorToMove().equals("White"))
                    if (mygame.fischeryes[a] == -1)
                        if (mygame.castleRights.r1w > 0)
                        {
                            atoy = mygame.castleRights.r1w / 8;
                            atox = mygame.castleRights.r1w % 8;
                        }

                if (mygame.colorToMove().equals("White"))
                    if (mygame.fischeryes[a] == -2)
                        if (mygame.castleRights.r2w > 0)
                        {
                            atoy = mygame.castleRights.r2w / 8;
                            atox = mygame.castleRights.r2w % 8;
                        }

            }

            // The Black branch mirrors the White one, using r1b for flag -1 and r2b for flag -2.
            if (mygame.ratingType.equals("Chess960"))
            {
                if (mygame.colorToMove().equals("Black"))
                    if (mygame.fischeryes[a] == -1)
                        if (mygame.castleRights.r1b > 0)
                        {
                            atoy = mygame.castleRights.r1b / 8;
                            atox = mygame.castleRights.r1b % 8;
                        }

                if (mygame.colorToMove().equals("Black"))
                    if (mygame.fischeryes[a] == -2)
                        if (mygame.castleRights.r2b > 0)
                        {
                            atoy = mygame.castleRights.r2b / 8;
                            atox = mygame.castleRights.r2b % 8;
                        }

            }

            // While a stored game is viewed with flipType 0 the board is drawn turned 180 degrees,
            // so (x, y) becomes (7-x, 7-y), the same turn onDraw and detectSquareClicked apply.
            if (mygame.pgnEntry != -1 && mygame.flipType.equals("0"))
            {
                atox=7-atox;
                atoy=7-atoy;
            }

            //(x, y, width, height)
            Rectangle r = new Rectangle();
            // Rows also step by squareX, which works because setOffsets keeps squareY equal to
            // squareX.
            r.x = boardX + squareX * atox;
            r.y = boardY + squareX * atoy;
            r.width = squareX;
            r.height = squareX;


            int borderThickness = 3;
            int borderColor = Color.parseColor("#32CD32");


            mPaint2.setColor(borderColor);

            // The inset fill leaves a 3-pixel margin that the black frame drawn next covers.
            canvas.drawRect(new Rect(r.x+borderThickness, r.y+borderThickness, r.x + r.width - borderThickness, r.y + r.height - borderThickness), mPaint2);

            mPaint2.setColor(Color.parseColor("#000000"));

            drawColoredLineAroundSquare(canvas, mPaint2, atox, atoy, 3);

        }

    }

    /**
     * Draws borderThickness one-pixel lines inward from each edge of cell (atox, atoy), making a
     * solid frame inside the cell; with thickness 4 and squareX 100, column 2's left lines lie 200
     * to 203 pixels right of boardX.
     */
    void drawColoredLineAroundSquare(Canvas canvas, Paint mPaint2,  int atox, int atoy, int borderThickness)
    {
        for (int a = 0; a < borderThickness; a++)
        {
            //top
            canvas.drawLine(boardX + atox * squareX, boardY + atoy * squareY + a, boardX+squareX*(atox+1), boardY + squareY * atoy + a, mPaint2);
            //left
            canvas.drawLine(boardX + atox * squareX + a, boardY + atoy * squareY, boardX+squareX*(atox) + a, boardY + squareY * (atoy + 1), mPaint2);

            //right
            canvas.drawLine(boardX + (atox+1) * squareX - a, boardY + atoy * squareY, boardX+squareX*(atox+1)- a, boardY + squareY * (atoy + 1), mPaint2);
            //bottom
            canvas.drawLine(boardX + atox * squareX, boardY + (atoy+1) * squareY-a, boardX+squareX*(atox+1), boardY + squareY * (atoy+1) - a, mPaint2);

        }
    }


    /**
     * Redraws everything from state each frame. setOffsets runs first because every later step and
     * the tap tests use its sizes, and all bitmaps are rescaled every frame to match. Squares go
     * down before the legal-target frames, pieces after them, and the promotion panel last so it
     * covers the board.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The background is reapplied on every draw from the settings, either a tiled image or the
        // plain colour.
        backgroundColor=mySettings.boardBackgroundColor;

        if (mySettings.useImageBackground)
        {
            if (mySettings.backgroundImageType==0)
                this.setBackground(getResources().getDrawable(R.drawable.grain_pattern_2));
            else
                this.setBackground(getResources().getDrawable(R.drawable.wood_grain_2));
        }
        else
            setBackgroundColor(backgroundColor);


        int screenX=canvas.getWidth();
        int screenY=canvas.getHeight();

        Rectangle r = new Rectangle(); //our point and dimension




        // Must come before any drawing: it fixes squareX, squareY, boardX, boardY, crazyY and
        // lowerArrows for this frame.
        setOffsets(screenX, screenY);


        //SQUARE  COLORS
        if (mySettings!=null) {
            // Copied on every draw so settings changes apply at the next redraw.
            lightSquareColor = mySettings.lightSquareColor;
            darkSquareColor = mySettings.darkSquareColor;
        }

        // Arrows are scaled to 0.9 of a square wide and 3/5 of a square tall; the hit boxes in
        // detectArrowClicked use the same 0.9 width.
        for (int a = 0; a < 8; a++) {
            arrowStretch=.9f;
            mysizedarrows[a] = Bitmap.createScaledBitmap(myarrows[a], (int)(squareX *arrowStretch), squareY * 3 / 5, false);
        }

        //BOARD CONTROLS: drawn once the arrows above are scaled
        setControls(canvas,  screenX,  screenY);



        // Only the set in use is rescaled, 2 pixels smaller than a square; drawPiece draws at a
        // 2-pixel offset so the piece sits inside its square.
        for (int p = 0; p < 12; p++) {
            mysizedpieces[mySettings.pieceType-1][p] = Bitmap.createScaledBitmap(mypieces[mySettings.pieceType-1][p], squareX-2, squareY-2, false);
        }




        // Every tile style is rescaled, not only the one in use.
        for (int p = 0; p < MAX_TILES; p++) {
            lightsizedbitmap[p] = Bitmap.createScaledBitmap(lightbitmap[p],  squareX, squareY, false);
            darksizedbitmap[p] = Bitmap.createScaledBitmap(darkbitmap[p],  squareX, squareY, false);
        }


        //board

        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++)
            {
                // The fill rectangle spans squareX-2 pixels each way, leaving a 2-pixel gap
                // between neighbours where the background shows; with squareX 100, square 0 covers
                // pixels 0 to 98 from boardX.
                r = new Rectangle();
                r.x = boardX + squareX * col;
                r.y = boardY + squareX * row;
                r.width = squareX-1;
                r.height = squareX-1;
                // cl is odd on light squares: row 0 column 0 gives 1 (light), row 0 column 1 gives
                // 2 (dark), row 1 column 0 gives 0 (dark).
                int cl = (row + 1) % 2 + col;

                Rect rr=new Rect(r.x, r.y, r.x + r.width-1, r.y + r.height-1);

                // Each accessibility entry takes the bounds of the square drawn at its position;
                // an index with no entry is skipped by the empty catch.
                try
                {
                    mChildren.get(row * 8 + col).mBounds=rr;
                }
                catch (Exception rrr)
                {

                }


                int oldColor;

                    // The selected origin is painted red; under the 180-degree turn for a stored
                    // game with flipType 0, drawn position i holds board square 63-i, so the test
                    // compares 63-i with from.
                    if ((row*8+col)==self.from && (mygame.pgnEntry==-1 || mygame.flipType.equals("1")))
                        oldColor=Color.parseColor("#C81D10");
                    else
                    if (63-(row*8+col) ==self.from && mygame.pgnEntry!=-1 && mygame.flipType.equals("0"))
                        oldColor=Color.parseColor("#C81D10");
                    else
                        if (cl%2 == 0)
                        oldColor = darkSquareColor;
                    else
                        oldColor = lightSquareColor;





                mPaint.setColor(oldColor);
                mPaint.setStyle(Paint.Style.FILL);


                // The selected square always gets a plain red fill; other squares get the scaled
                // tile when tiles are enabled.
                if (((mygame.pgnEntry!=-1 && mygame.flipType.equals("0")) ? 63-(row*8+col) : row*8+col)==self.from || mySettings.useBoardTile==false)
                    canvas.drawRect(rr, mPaint);
                else
                {
                    if (cl%2 == 0)
                        canvas.drawBitmap(darksizedbitmap[mySettings.boardTile], r.x, r.y, null);
                    else
                        canvas.drawBitmap(lightsizedbitmap[mySettings.boardTile], r.x, r.y, null);
                }


                // Last-move squares are turned into drawn positions: flipType 1 maps i to 63-i,
                // and so does a stored game with flipType 0; for example lastFrom 12 becomes 51.
                int fl=mygame.lastFrom;
                int tl=mygame.lastTo;
                if (mygame.flipType.equals("1"))
                {
                    fl=63-fl;
                    tl=63-tl;
                }

                if (mygame.pgnEntry!=-1 && mygame.flipType.equals("0"))
                {
                    fl=63-fl;
                    tl=63-tl;
                }


                // The last-move frame is red at the newest ply and magenta while an earlier ply is
                // shown.
                int LastMoveColor=Color.parseColor("#D71414");
                if (PulsarGameState.scrollMoveTop!=mygame.moveTop)
                    LastMoveColor=Color.parseColor("#d714C8");

                // A 4-pixel frame marks the origin and destination of the last move; cleared
                // values of -1 match no square, so no frame shows.
                if ((row*8+col)==fl)
                {
                    mPaint.setColor(LastMoveColor);
                    drawColoredLineAroundSquare(canvas, mPaint, col, row, 4);

                }
                else
                if ((row*8+col)==tl)
                {
                    mPaint.setColor(LastMoveColor);
                    drawColoredLineAroundSquare(canvas, mPaint, col, row,  4);
                }



            }
        }

        // Legal-target frames go over the squares but under the pieces.
        drawLegalToSquares(canvas, mPaint);


        // draw pieces


        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++)
            {
                // Pieces come from displayBoard, not board; 0 is empty and 1 to 12 are piece codes
                // passed to drawPiece.
                if (mygame.displayBoard[row*8+col]>0)
                {
                    r = new Rectangle();
                    r.x = boardX + squareX * col;
                    r.y = boardY + squareX * row;
                    r.width = squareX;
                    r.height = squareX;


                    drawPiece(canvas, mPaint, r, mygame.displayBoard[row*8+col]);


                }



            }


        }


        ////////////////////////////////////////////////////Holdings
        if (mygame.ratingType.equals("Crazyhouse")) {

            // Ten holdings cells are stacked in a column right of the board, cell cc at step 9-cc
            // so cell 0 is lowest. Holdings indexes 0 to 4 are the white pawn, knight, bishop,
            // rook and queen, 5 to 9 the black ones.
            for (int cc = 0; cc < 10; cc++) {


                // hypoFrom is the cell to paint red for a selected holdings slot. The slot index
                // is from minus crazySquareOffset minus 1; unless flipType is 1 the two colour
                // halves swap cells, so from 103 gives index 2, drawn in cell 7.
                int hypoFrom = -1;

                if (self.from > self.crazySquareOffset) {
                    int nf = self.from - self.crazySquareOffset - 1;
                    hypoFrom = nf;
                    if (mygame.flipType.equals("1") == false)
                        hypoFrom = (nf < 5) ? nf + 5 : nf - 5;

                }

                int oldColor;

                if (cc==hypoFrom)
                    oldColor=Color.parseColor("#C81D10");
                else
                if (cc % 2 == 0)
                    oldColor = darkSquareColor;
                else
                    oldColor = lightSquareColor;


                mPaint.setColor(oldColor);
                mPaint.setStyle(Paint.Style.FILL);

                // rr is the cell's fill rectangle: one crazyY tall and one square wide, starting
                // the offset gap right of the board.
                Rect rr = new Rect(boardX + squareX * 8 + crazyXOffset, boardY + (9-cc) * crazyY, boardX + squareX * 9 + crazyXOffset, boardY + (9-cc) * crazyY + crazyY);



                // r places the tile and the piece a fifth of a cell higher than the fill;
                // drawPiece reads only its x and y.
                r = new Rectangle();
                r.x = boardX + squareX * 8 + crazyXOffset ;
                r.y = boardY + (9-cc) * crazyY - (int)(crazyY*.2f);
                r.width = squareX-crazyXOffset ;
                r.height = crazyY-(int)(crazyY*2f/3f);


                if (mySettings.useBoardTile == false || cc==hypoFrom)
                    canvas.drawRect(rr, mPaint);
                else
                {
                    if (cc%2 == 0)
                        canvas.drawBitmap(darksizedbitmap[mySettings.boardTile], r.x, r.y, null);
                    else
                        canvas.drawBitmap(lightsizedbitmap[mySettings.boardTile], r.x, r.y, null);
                }

                // With flipType 1 cell cc shows holdings[cc]; otherwise it shows the other
                // colour's entry, cc+5 or cc-5.
                if (mygame.flipType.equals("1")) {
                    if (mygame.holdings[cc] > 0) {


                        // Holdings index to piece code skips the white king: index 3 gives code 4,
                        // the white rook, and index 7 gives 9, the black bishop.
                        int m = cc;

                        if (m > 4)
                            m += 1; //skip the white king

                        m++;


                        drawPiece(canvas, mPaint, r, m);

                        // A count is written only when two or more pieces of that kind are held.
                        if (mygame.holdings[cc] > 1)
                            drawPlunkCount(canvas, "" + mygame.holdings[cc], r.x, (int)(r.y+crazyY*.2));

                    }

                } else {
                    int cd = cc - 5;
                    if (cc < 5) cd = cc + 5;

                    if (mygame.holdings[cd] > 0) {


                        int m = cd;

                        if (m > 4)
                            m += 1; //skip the white king

                        m++;


                        drawPiece(canvas, mPaint, r, m);

                        if (mygame.holdings[cd] > 1)
                            drawPlunkCount(canvas, "" + mygame.holdings[cd], r.x, (int) (r.y + crazyY * .2));

                    }

                }

            }
        }
        ////////////////////////////////////////////////////Holdings


        if (promotionShowing)
            drawPromotionView(canvas);

    } //draw

    /**
     * Draws arrow whichArrow (0 back-all, 1 back, 2 forward, 3 forward-all) with its top a third
     * of a square above y. On a black background the white images and a higher opacity are used;
     * back arrows fade at the first ply and forward arrows at the newest one. Any exception is
     * reported as text on the canvas.
     */
    void drawArrow(int whichArrow, float x, float y, Canvas canvas)
    {
        try
        {

            int arrowOffset=0;


            if (backgroundColor==Color.parseColor("#000000"))arrowOffset=4;

            Paint paint=new Paint();

            // Alpha is 80 normally and 250 on black; a faded arrow gets 30, or 140 on black.
            paint.setAlpha(80);
            if (arrowOffset==4) paint.setAlpha(250);

            if (whichArrow==0 || whichArrow==1)
                if (PulsarGameState.scrollMoveTop<1)
                {
                    if (arrowOffset==4) paint.setAlpha(140);
                    else
                        paint.setAlpha(30);
                }
            if (whichArrow==2 || whichArrow==3)
                if (PulsarGameState.scrollMoveTop==mygame.moveTop)
                {
                    if (arrowOffset==4) paint.setAlpha(140);
                    else
                        paint.setAlpha(30);
                }


            // The bitmap top is a third of a square above the arrow line. The tap strip from
            // getArrowY extends half a square each way.
            canvas.drawBitmap(mysizedarrows[whichArrow+arrowOffset], x, y-squareY/3, paint);
        }
        catch (Exception xx)
        {
            canvas.drawText("exception ", 250,40, mPaint);

        }
    }

    /**
     * p is a piece code from 1 to 12, drawn 2 pixels in from r's corner from the scaled set; a
     * code or set index out of range ends in the catch, which writes text instead of a piece.
     */
    void drawPiece (Canvas canvas, Paint mPaint, Rectangle r, int p)
    {

        try {


            canvas.drawBitmap(mysizedpieces[mySettings.pieceType-1][p - 1], r.x+2, r.y+2, null);

        }
        catch (Exception x)
        {
            canvas.drawText("exception ", 250,40, mPaint);

        }

    }

    /**
     * Covers board rows 1 and 2 with a white panel and draws the choices in one row. xx runs from
     * promotionLimit+1 down to 2, so with the usual limit 4 the queen, rook, bishop and knight sit
     * at 2, 3, 4 and 5 squares across; Giveaway's limit 5 adds the king at 2 squares and shifts
     * the rest right.
     */
    void drawPromotionView(Canvas canvas)
    {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FFFFFF"));

        Rect promPanel=new Rect();

        promPanel.top=boardY+squareX;
        promPanel.bottom=boardY+squareX*3;
        promPanel.right=boardX+squareX*8;
        promPanel.left=boardX;

        canvas.drawRect(promPanel, mPaint);


        int promotionOffset = 0;


        int promotionLimit=4;
        if (self.mygame.ratingType.equals("Giveaway"))
            promotionLimit=5;

        // An odd moveList size selects the black codes by adding 6: xx 5 then draws code 11, the
        // black queen.
        if (self.mygame.moveList.size()%2==1)
            promotionOffset=1;


        for (int xx=promotionLimit+1; xx > 1; xx--)
        {


            Rectangle fr = new Rectangle();
            fr.x  = squareX*2 + squareX*(promotionLimit-xx+1);
            fr.y = boardY + (int)(squareX*1.5);
            fr.width = (int)(squareX * .9);
            fr.height = (int)(squareX*.9);


            drawPiece(canvas, mPaint, fr,(promotionOffset*6)+xx);


        }


    }

    /**
     * Repeats drawPromotionView's layout to find the choice containing the point. Returns xx, the
     * piece kind within a colour (2 knight, 3 bishop, 4 rook, 5 queen, 6 king), or -1; the bounds
     * are strict, so a tap exactly on an edge misses.
     */
    int getPromotionPieceClicked(int x, int y)
    {

        int promotionOffset = 0;



        int promotionLimit=4;
        if (self.mygame.ratingType.equals("Giveaway"))
            promotionLimit=5;

        if (self.mygame.moveList.size()%2==1)
            promotionOffset=1;


        for (int xx=promotionLimit+1; xx > 1; xx--)
        {


            Rectangle fr = new Rectangle();
            fr.x  = squareX*2 + squareX*(promotionLimit-xx+1);
            fr.y = boardY + (int)(squareX*1.5);
            fr.width = (int)(squareX * .9);
            fr.height = (int)(squareX*.9);


            if (x > fr.x)
                if (x < fr.x+fr.width)
                    if (y > fr.y)
                        if (y < fr.y+fr.height)
                        {

                            return xx;
                        }

        }

        return -1;
    }




    /**
     * Extra space used while examining: 40 pixels under the IPAD idiom, 25 otherwise, and 0 when
     * not examining.
     */
    int getExamineOffset()
    {

        int examineOffset=0; //offset for vertical because UI doesn't rearrange nicely for short phones

        if (self.mygame.iamexamining)
            if (IDIOM==IPAD)
                examineOffset=15+25;
            else
                examineOffset=25;

        return examineOffset;
    }

    /**
     * Works out board size and placement from the canvas size, display orientation, coordinates,
     * examine mode, the analysis panel and the variant. Portrait example with the initial IDIOM
     * and no examining, coordinates or analysis: 1080 by 1920 gives availableScreenHeight 90,
     * bottombar 336 and heightLeft 1494, so the board is 1080 wide, squareX 135, crazyY 97, boardY
     * 336, and 168 free pixels below the board set lowerArrows.
     */
    void setOffsets(int screenX, int screenY)
    {
        Point p=new Point();

        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRealSize(p);

        // Orientation comes from the real display size, not the canvas passed in.
        if (p.x<p.y) //if using actual screen dimensions
            portorait=true;
        else
            portorait=false;

        int examineOffset=getExamineOffset();



        coordinateDim=20;
        if (IDIOM==IPAD)
            coordinateDim=30;

        int availableScreenHeight=50;
        if (IDIOM==IPAD)
            availableScreenHeight=90;
        availableScreenHeight+=examineOffset;

        int availableScreenHeightLandscape = 60;

        if (portorait==false)
            availableScreenHeightLandscape = screenY/13;




        // Embedded views reserve nothing; outside the IPAD idiom the reserve becomes 95 plus the
        // examine offset.
        if (embedded)
            availableScreenHeight=0;
        else if (IDIOM!=IPAD)
            availableScreenHeight=95+examineOffset;

        // It is 40 percent of the height left over after a square board and later becomes boardY,
        // the space above the board.
        int bottombar=(screenY - screenX)*4/10;  //bottombar roughly equal to the menu

        int bottombar2=screenY/11;
        // With the analysis panel shown, at least an eleventh of the height is kept above the
        // board.
        if (bottombar<bottombar2 && MainActivity.analysisShowing==true) bottombar=bottombar2; ///for analysis panel

        if (portorait==false)
            bottombar=10;

        int skreenHeight;

        // In portrait the board side is the width when that fits in heightLeft; otherwise it is
        // the larger of width minus the reserve and heightLeft. Landscape uses the height minus a
        // thirteenth.
        if (portorait) {
            skreenHeight = screenX - availableScreenHeight;
            int heightLeft = screenY - availableScreenHeight - bottombar;
            if (screenX < heightLeft)
                skreenHeight = screenX;
            else
            if (skreenHeight<heightLeft)
                skreenHeight = heightLeft;
        } else
            skreenHeight = screenY - availableScreenHeightLandscape;

        int y = screenY - bottombar;

        if (self.mySettings.showCoordinates)
            skreenHeight -= coordinateDim;

        // With the analysis panel in portrait the board shrinks to 17/20, and by another 4/5 when
        // the height below bottombar is still less than board plus bottombar.
        if (MainActivity.analysisShowing && portorait) {
            skreenHeight = skreenHeight * 17/20;
            if ( screenY -bottombar< skreenHeight+bottombar)
                skreenHeight = skreenHeight*4/5;
        }

        // Eight squares share the height, nine in Crazyhouse so the holdings column fits beside
        // the board.
        self.squareY = self.squareX = skreenHeight / 8;

        if (self.mygame.ratingType.equals("Crazyhouse")) {
            self.squareY = self.squareX = skreenHeight / 9;
        }


        // Integer steps: a 1080-pixel height gives 972, then 97 pixels per cell.
        crazyY=skreenHeight*9/10 / 10;

        crazyXOffset=5;

        boardX = 0;
        if (self.mySettings.showCoordinates)
            boardX += coordinateDim;


        // With analysis in portrait the board is centred when half the spare width exceeds the
        // coordinate margin.
        if (MainActivity.analysisShowing && portorait) {
            int spareWidth = (screenX - ((self.squareX * 8)));
            if (spareWidth/2>boardX)
                boardX=spareWidth/2;
        }

        boardY = bottombar;

        int endY=boardY+self.squareY*8;

        // spaceLeft is the room between the board's bottom edge and the top of the bottom bar.
        int spaceLeft=(y-endY);

        //lower the arrows when there is room below the board
        if (spaceLeft>(int)(self.squareY*.6) && MainActivity.analysisShowing==false)
            lowerArrows=true;
        else
            lowerArrows=false;


    }



    /**
     * Fills the landscape console box to the right of the board, or of the holdings column in
     * Crazyhouse, 200 pixels down and three squares tall. It returns at once for a canvas taller
     * than wide, and calls setOffsets again so the sizes it uses are fresh.
     */
    void setConsoleBounds (int screenX, int screenY)
    {
        if (screenX<screenY)
        return;


        setOffsets(screenX, screenY);

        getExamineOffset();

        if (!portorait)
        {


            consoleY=200;
            consoleX=boardX + 8 * squareX + 5;


            if (self.mygame.ratingType.equals("Crazyhouse")) {
                consoleX = boardX + 9 * squareX + 5;
            }

            consoleWidth= (int)(screenX-consoleX-10);
            consoleHeight=squareY*3;
        }

    }

    /**
     * Writes a holdings count in black at 0.4 square text size, 0.05 squares into the holdings
     * column and 0.8 squares below y.
     */
    void drawPlunkCount(Canvas canvas, String count, int x, int y)
    {

        Paint p=new Paint();
        p.setTextSize(squareX * .4f);
        p.setColor(Color.BLACK);


        canvas.drawText(count, boardX+squareX*8+(int)(squareX*.05), y+(int)(squareX*.8), p);



    }


    /**
     * Draws the text around the board, then, while examining, the four arrows, then the
     * coordinates. It also sets vertical, which getArrowX and getArrowY depend on, so arrow
     * positions and taps follow the layout of the latest draw. Landscape puts the text in a column
     * right of the board; portrait puts it above and below.
     */
    void setControls(Canvas canvas, int screenX, int screenY)
    {
        if (!portorait) //landscape
        {

            vertical=false;


            Paint paint=new Paint();

            // Text is white on a black background and black otherwise.
            if (backgroundColor==Color.parseColor("#000000"))paint.setColor(Color.parseColor("#FFFFFF"));
            else
                paint.setColor(Color.parseColor("#000000"));


            paint.setTextSize(squareX * .4f);

            // The text column starts 8 pixels right of the board, or of the holdings column in
            // Crazyhouse.
            float x= boardX+squareX*8+8;
            if (self.mygame.ratingType.equals("Crazyhouse"))
                x = boardX + squareX * 9 + 8;



            float y=10+paint.getTextSize();

            float y2;

            String gameInfo="";

            // The header line joins material count, increment, rated flag and variant, separated
            // by spaces.
            gameInfo=gameInfo+mygame.materialCount+" ";

            gameInfo=gameInfo+mygame.increment+" ";


            gameInfo=gameInfo+mygame.rated+" ";

            gameInfo=gameInfo+mygame.ratingType;

            canvas.drawText(gameInfo, x, y, paint);

            // The last move goes 3 squares down, or 4 with the analysis panel.
            y2=(int)(squareX*3.0);

            if (MainActivity.analysisShowing)
                y2+=squareX;




            String gameInfo2="";

            if (mygame.lastMove.equals("none") == false)
                gameInfo2 = gameInfo2 + " " + mygame.lastMove;

            canvas.drawText(gameInfo2, x, y2, paint);


            String gameInfo3="";

            // White's name and clock go at the top when a Black player is in a live game or a
            // stored game is viewed with flipType 0, matching the turned board.
            if (mygame.playerColor.equals("Black")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="0")
            {
                y=80+paint.getTextSize();

                gameInfo3=gameInfo3+mygame.whiteName;

                if (mygame.whiteTitle.equals("")==false)
                {
                    gameInfo3=gameInfo3+"(";

                    gameInfo3=gameInfo3+mygame.whiteTitle;

                    gameInfo3=gameInfo3+")";
                }

                canvas.drawText(gameInfo3, x, y, paint);
                canvas.drawText("" + mygame.whiteClock, x + 20, y + squareY / 2, paint);


            }




            // Black's name goes low, 6 squares plus 40 pixels below boardY, when White is on top,
            // and at the top otherwise.
            if (mygame.playerColor.equals("Black")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="0")
                y=squareY*6+40f+boardY;
            else
                y=80+paint.getTextSize();


            gameInfo3="";



            gameInfo3=gameInfo3+mygame.blackName;

            if (mygame.blackTitle.equals("")==false)
            {
                gameInfo3=gameInfo3+"(";

                gameInfo3=gameInfo3+mygame.blackTitle;

                gameInfo3=gameInfo3+")";
            }


            canvas.drawText(gameInfo3, x, y, paint);



            // When a stored game is viewed, Black's clock slot shows pgnListing instead.
            String pgnListing="" + mygame.blackClock;
            if (mygame.pgnEntry>-1)
                pgnListing=mygame.pgnListing;

            canvas.drawText(pgnListing, x + 20, y + squareY / 2, paint);


            // White goes low in the opposite case: a White player in a live game, or a stored game
            // with flipType 1.
            if (mygame.playerColor.equals("White")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="1")
            {
                y=squareY*6+40f+boardY;

                gameInfo3="";

                gameInfo3=gameInfo3+mygame.whiteName;

                if (mygame.whiteTitle.equals("")==false)
                {
                    gameInfo3=gameInfo3+"(";

                    gameInfo3=gameInfo3+mygame.whiteTitle;

                    gameInfo3=gameInfo3+")";
                }

                canvas.drawText(gameInfo3, x, y, paint);
                canvas.drawText("" + mygame.whiteClock, x + 20, y + squareY / 2, paint);
            }

            // gameNumber, which also carries result text, is shown 2.5 squares down.
            y2=squareY*2.5f;


            gameInfo2=""+mygame.gameNumber;

            canvas.drawText(gameInfo2, 20+x, y2, paint);


            gameInfo2="";
            gameInfo2=gameInfo2+mygame.whiteELO;

            gameInfo3="";
            gameInfo3=gameInfo3+mygame.blackELO;


            // The two ratings are stacked so the lower one belongs to the player drawn lower.
            if (mygame.playerColor.equals("White")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="1")
            {
                canvas.drawText(gameInfo3, x, squareY*3.5f, paint);
                canvas.drawText(gameInfo2, x, squareY*4f, paint);


            }
            else
            {
                canvas.drawText(gameInfo2, x, squareY*3.5f, paint);
                canvas.drawText(gameInfo3, x, squareY*4f, paint);
            }


            y2=squareY*7+40f+boardY;
            y2+=squareX * .45;

            paint.setTextSize(squareX * .25f);

            String thinkingScore2 = mygame.thinkingScore;


            // With thinking shown, D: is spelled out as Depth: and S: as Score:.
            if (mygame.showThinking)
            if (mygame.thinkingScore.length() > 0)
                thinkingScore2 = mygame.thinkingScore.replace("D:", "Depth:");


            if (mygame.showThinking)
            if (mygame.thinkingScore.length() > 0)
                thinkingScore2 = thinkingScore2.replace("S:", "Score:");




            canvas.drawText(thinkingScore2, x, y2, paint);



            y2+=squareX*.45;
            canvas.drawText(mygame.thinkingLine, x, y2, paint);



        } else { //////////////////////// portrait


            // xdiff moves the lower portrait text down a quarter square whenever the arrows are
            // lowered, keeping the two rows apart.
            float xdiff=0;


            if (lowerArrows)
            xdiff=(float)(squareY * .25);

            Paint paint=new Paint();

            if (backgroundColor==Color.parseColor("#000000"))paint.setColor(Color.parseColor("#FFFFFF"));
            else
                paint.setColor(Color.parseColor("#000000"));


            paint.setTextSize(squareX * .4f);



            vertical=true;

            float examineOffset= getExamineOffset();

            int clockX = boardX + squareX * 6;

            // Clock text is raised by 5 pixels, or by 1 under the IPAD idiom or while examining,
            // but only when its line is more than 50 pixels down.
            int xDiffExamineValue=5; //subtract smallheight gaps

            if (IDIOM==IPAD || mygame.iamexamining)
                xDiffExamineValue=1;

            float x = boardX + 15;
            float y = boardY - 5;


            ////// TOP TEXT LINE

            String gameInfo = "" + mygame.gameNumber + " ";


            gameInfo = gameInfo + mygame.materialCount + " ";

            gameInfo = gameInfo + mygame.increment+" " ;
            gameInfo = gameInfo +mygame.rated+" ";
            gameInfo = gameInfo +mygame.ratingType;

            // Under the IPAD idiom the last move joins the header; otherwise it is written on the
            // arrow line below the board.
            if (mygame.lastMove.equals("none")==false&& IDIOM==IPAD) gameInfo=gameInfo+"   "+mygame.lastMove;

            canvas.drawText(gameInfo, x, y, paint);

            ///// LAST MOVE ON THE ARROW LINE

            float arrowY = getArrowY();

            if (mygame.lastMove.equals("none")==false && IDIOM!=IPAD)
                canvas.drawText("" + mygame.lastMove, x, arrowY, paint);


            //TOP PLAYER

            String name;
            String clockString;

            // White on top: name, title and rating on one line, and the clock or pgnListing 6
            // squares across.
            if (mygame.playerColor.equals("Black") && mygame.pgnEntry == -1 || mygame.pgnEntry > -1 && mygame.flipType == "0") {
                float cd = boardY - paint.getTextSize() - 5;

                name = "" + mygame.whiteName;

                if (mygame.whiteTitle.equals("") == false) {
                    name = name + "(";

                    name = name + mygame.whiteTitle;

                    name = name + ")";
                }

                canvas.drawText(name + " " + mygame.whiteELO, x, cd, paint);

                clockString = "" + mygame.whiteClock;

                if (cd > 50)
                    cd -= xDiffExamineValue;

                if (mygame.pgnEntry > -1)
                    canvas.drawText(mygame.pgnListing, clockX, cd - 5, paint);
                else
                    canvas.drawText(clockString, clockX, cd - 5, paint);
            }


            float cd;
            boolean blackOnTop;
            // Black's line goes 8.6 squares below boardY, plus the examine, coordinate and
            // lowering offsets, when White is on top; otherwise it goes above the board.
            if (mygame.playerColor.equals("Black") && mygame.pgnEntry == -1 || mygame.pgnEntry > -1 && mygame.flipType == "0") {
                cd = (float) (squareY * 8.6) + boardY + examineOffset + coordinateDim + xdiff;
                blackOnTop = false;
            } else {
                cd = boardY - paint.getTextSize() - 5;
                blackOnTop = true;
            }

            name = "" + mygame.blackName;

            if (mygame.blackTitle.equals("")==false)
            {
                name=name+"(";

                name=name+mygame.blackTitle;

                name=name+")";
            }

            canvas.drawText(name + " " + mygame.blackELO, x, cd, paint);

            clockString = "" + mygame.blackClock;

            if (cd > 50)
                cd -= xDiffExamineValue;

            // pgnListing replaces Black's clock only when Black is drawn on top.
            if (mygame.pgnEntry > -1 && blackOnTop)
                canvas.drawText(mygame.pgnListing, clockX, cd - 5, paint);
            else
                canvas.drawText(clockString, clockX, cd - 5, paint);


            //BOTTOM WHITE PLAYER

            if (mygame.playerColor.equals("White")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="1")
            {
                cd = (float) (squareY * 8.6) + boardY + examineOffset + coordinateDim + xdiff;

                name = "" + mygame.whiteName;

                if (mygame.whiteTitle.equals("")==false)
                {
                    name=name+"(";

                    name=name+mygame.whiteTitle;

                    name=name+")";
                }

                canvas.drawText(name + " " + mygame.whiteELO, x, cd, paint);

                clockString = "" + mygame.whiteClock;

                canvas.drawText(clockString, clockX, cd - xDiffExamineValue - 5, paint);
            }

            // Engine text starts at the height of the lower player line.
            float y2 = (float) (squareY * 8.6) + boardY + examineOffset + coordinateDim + xdiff;


            String thinkingScore2;

            // Score text starts a fifth of the way across, 60 pixels further for book lines.
            float centerLow=getWidth() / 5;

            if (mygame.thinkingScore.trim().startsWith("Book"))
                centerLow=centerLow+60;


            // With the arrows lowered there is room for two lines in larger text; otherwise score
            // and line share one small line, enlarged and moved two squares into the board when
            // the analysis panel shows.
            if (xdiff>0)
            {
                // Three Checks pushes the lines down a further 0.45 squares.
                if (mygame.ratingType.equals("Three Checks"))
                    y2+=squareX * .45;
                paint.setTextSize(squareX * .35f);

                thinkingScore2 = mygame.thinkingScore;


                if (mygame.showThinking)
                if (mygame.thinkingScore.length() > 0)
                    thinkingScore2 = mygame.thinkingScore.replace("D:", "Depth:");


                if (mygame.showThinking)
                if (mygame.thinkingScore.length() > 0)
                    thinkingScore2 = thinkingScore2.replace("S:", "Score:");


                canvas.drawText(thinkingScore2, centerLow, y2, paint);



                canvas.drawText(mygame.thinkingLine, getWidth()/20, (float) (y2 + squareX * .45), paint);
            }
            else
            {

                paint.setTextSize(squareX * .17f);


                if (MainActivity.analysisShowing && portorait)
                {
                    paint.setTextSize(squareX * .4f);
                    centerLow=boardX + squareX * 2;
                }


                canvas.drawText(mygame.thinkingScore+" "+mygame.thinkingLine, centerLow, y2, paint);
            }


        } // end portrait/landscape ALL CONTROLS


        Paint paint=new Paint();

        if (backgroundColor==Color.parseColor("#000000"))paint.setColor(Color.parseColor("#FFFFFF"));
        else
            paint.setColor(Color.parseColor("#000000"));


        paint.setTextSize(squareX * .4f);


        // Arrows appear only while examining; in landscape the console box is laid out first
        // because the arrow positions are measured from it.
        if (mygame.iamexamining)
        {

            if (portorait==false)
            setConsoleBounds(screenX,screenY);

            int whichArrow=0;
            float y = getArrowY();



            // whichArrow runs 0 to 3 while positions "1" to "4" are used, so image i sits at
            // position i+1.
            drawArrow(whichArrow++, getArrowX("1"), y, canvas);

            drawArrow(whichArrow++, getArrowX("2"), y, canvas);

            drawArrow(whichArrow++, getArrowX("3"), y, canvas);

            drawArrow(whichArrow++, getArrowX("4"), y, canvas);


        }



        if (mySettings.showCoordinates)
        {
            paint.setTextSize(squareX * .25f);

            // Rank labels: the top row reads 8 when White is at the bottom and 1 otherwise; they
            // sit at the left margin, or just left of the centred board with the analysis panel.
            for (int a = 0; a < 8; a++) {
                String cd = "" + (a + 1);

                if (mygame.playerColor.equals("White")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="1")
                {
                    cd = "" + (8-a) ;
                }


                int y2 = boardY + a * squareY + squareX / 6;

                int x2=2;
                if (MainActivity.analysisShowing && portorait)
                    x2=boardX - coordinateDim+2;

                canvas.drawText(cd, x2, y2, paint);
            }

            // File labels sit 8.2 squares below boardY, running h to a when the board is turned
            // (Black in a live game, or a stored game with flipType 0) and a to h otherwise.
            for (int a = 0; a < 8; a++) {
                String cd = "" + (a + 1);

                if (mygame.playerColor.equals("Black")&&mygame.pgnEntry==-1 || mygame.pgnEntry>-1 && mygame.flipType=="0")
                {
                    cd = "" + (8-a) ;
                }


                cd=getFileLetter(cd);


                canvas.drawText(cd, boardX + a * squareX + squareX / 4, boardY + (int)(squareY * 8.2), paint);
            }
        }


    }

    /**
     * Maps "1" to "7" onto a to g; any other string, "8" included, gives h.
     */
    String getFileLetter (String s)
    {
        if (s.equals("1"))
            return "a";
        if (s.equals("2"))
            return "b";
        if (s.equals("3"))
            return "c";
        if (s.equals("4"))
            return "d";
        if (s.equals("5"))
            return "e";
        if (s.equals("6"))
            return "f";
        if (s.equals("7"))
            return "g";
        return "h";


    }


    /**
     * Builds the same boxes detectArrowClicked tests: half a square above and below the arrow
     * line, 0.9 squares wide, except arrow 3 at 0.6 squares. Any other number returns an empty
     * rectangle.
     */
    Rect getArrowRectangle(int forArrow)
    {

        Rect r=new Rect(0,0,0,0);
        float z=(float)(squareY*.5);
        float y=getArrowY();
        float widthNum=squareX* arrowStretch;

        if (forArrow==1)
        {
            float x=getArrowX("1");
            r=new Rect((int)x,(int)(y-z),(int)(x+widthNum),(int)(y+z));
        } else
        if (forArrow==2)
        {
            float x=getArrowX("2");
            r=new Rect((int)x,(int)(y-z),(int)(x+widthNum),(int)(y+z));


        }
        else if (forArrow==3)
        {
            float x=getArrowX("3");
            r=new Rect((int)x,(int)(y-z),(int)(x+z*1.2),(int)(y+z));


        }
        else
        if (forArrow==4)
        {
            float x=getArrowX("4");
            r=new Rect((int)x,(int)(y-z),(int)(x+widthNum),(int)(y+z));


        }

          return r;

    }

    /**
     * Vertical centre of the arrow row. Portrait: 8.5 squares below boardY with coordinates or 8.3
     * without, plus a quarter square when lowered; squareY 135, boardY 336, no coordinates and
     * lowered gives 1490.25. Landscape: 5 pixels below the console box.
     */
    float getArrowY()
    {

        float extra=(float)(squareY*.25);
        if (!lowerArrows)
            extra=0;

        float y;


        if (vertical) {

            if (mySettings.showCoordinates)
                y=squareY*8.5f+boardY;
            else
                y=squareY*8.3f+boardY;

            y=y+extra;
        }
        else
        {

            y=consoleY+consoleHeight+5;
        }

        return y;

    }

    /**
     * Left edge of each arrow: in portrait at 1.9, 3.1, 4.0 and 5.2 squares from boardX; in
     * landscape 50 pixels into the console, 75 either side of its middle, and 100 before its right
     * edge. An unknown name returns 0.
     */
    float getArrowX(String whichArrow)
    {

        if (vertical)
        {
            if (whichArrow.equals("1"))
                return (float)(boardX+squareX*1.9);
            if (whichArrow.equals("2"))
                return (float)(boardX+squareX*3.1);
            if (whichArrow.equals("3"))
                return (float)(boardX+squareX*4.);
            if (whichArrow.equals("4"))
                return (float)(boardX+squareX*5.2);

        }


        if (whichArrow.equals("1"))
            return consoleX+50;
        if (whichArrow.equals("2"))
            return consoleX+consoleWidth/2-75;
        if (whichArrow.equals("3"))
            return consoleX+consoleWidth/2+75;
        if (whichArrow.equals("4"))
            return consoleX+consoleWidth-100;

        return 0;

    }


    /**
     * Handles only ACTION_DOWN, in this order: promotion choice, arrows while examining, refusals
     * (a non-empty gameNumber, an earlier ply in a live game, the engine's turn), reselection of
     * another own piece, a first tap to pick an origin, a second tap to move. Paths that finish an
     * action return true; a plain selection or a rejected second tap falls through to invalidate
     * and false.
     */
    boolean handleMoveTap(View v, MotionEvent event)
    {
        int a;

        Point p;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            p=new Point();
            p.x = (int)event.getX();
            p.y = (int)event.getY();


            if (self.promotionShowing)
            {
                int who=getPromotionPieceClicked(p.x, p.y);

                if (who==-1) return true; //still showing promotion view

                // who is the piece kind from getPromotionPieceClicked: 6 gives K, offered only in
                // Giveaway, then 5 Q, 4 R, 3 B, 2 N, and Q stays the default.
                String promopiece="Q";
                if (who==6) promopiece="K";
                else
                if (who==5) promopiece="Q";
                else
                if (who==4) promopiece="R";
                else
                if (who==3) promopiece="B";
                else
                if (who==2) promopiece="N";

                // from and to were kept from the second tap that opened the panel; both are
                // cleared once the move is sent.
                sendMove(self.from, self.to, promopiece,0);
                self.to =-1; //no one to square clicked yet
                self.from =-1; //no one to square clicked yet
                self.promotionShowing=false;
                this.invalidate();


                return true;
            }



            // Arrows 1 to 4 jump to the start, step back, step forward and jump to the end. Each
            // clears the selection, moves the static scrollMoveTop, rebuilds the board from the
            // move list and, for a stored game, regenerates moves.
            if (mygame.iamexamining) {
                int arrow=detectArrowClicked(p.x, p.y);


                if (arrow>0)
                {
                    if (arrow==1)
                    {
                        self.to = -1;
                        self.from = -1;
                        // At the start there is no last move, so its highlight is cleared.
                        PulsarGameState.scrollMoveTop=0;

                        mygame.lastTo=-1;
                        mygame.lastFrom=-1;

                        mygame.reloadMovesFromMoveList();


                        if (mygame.pgnEntry>-1)
                            mygame.fetchMoves();

                        // Clearing gameNumber in a stored game stops it from blocking later taps,
                        // since the check below returns early on any non-empty value.
                        if (mygame.pgnEntry>-1)
                            mygame.gameNumber="";

                        invalidate();


                    }

                    if (arrow==2)
                    {
                        self.to =-1;//no one to square clicked yet
                        self.from =-1;//no one to square clicked yet

                        // Never goes below 0; reaching 0 also clears the highlight.
                        if (PulsarGameState.scrollMoveTop>0)
                            PulsarGameState.scrollMoveTop--;

                        if (PulsarGameState.scrollMoveTop==0)
                        {
                            mygame.lastTo=-1;
                            mygame.lastFrom=-1;
                        }

                        mygame.reloadMovesFromMoveList();


                        if (mygame.pgnEntry>-1)
                            mygame.fetchMoves();

                        if (mygame.pgnEntry>-1)
                            mygame.gameNumber="";

                        invalidate();
                    }

                    if (arrow==3)
                    {
                        self.to =-1;//no one to square clicked yet
                        self.from =-1;//no one to square clicked yet

                        // Never goes past moveTop.
                        if (PulsarGameState.scrollMoveTop<mygame.moveTop)
                            PulsarGameState.scrollMoveTop++;

                        mygame.reloadMovesFromMoveList();

                        if (mygame.pgnEntry>-1)
                            mygame.fetchMoves();

                        invalidate();
                    }


                    if (arrow==4)
                    {
                        self.to =-1;//no one to square clicked yet
                        self.from =-1;//no one to square clicked yet
                        PulsarGameState.scrollMoveTop=mygame.moveTop;

                        mygame.reloadMovesFromMoveList();


                        if (mygame.pgnEntry>-1)
                            mygame.fetchMoves();

                        invalidate();
                    }


                    return true;
                }
            }



            // Any non-empty gameNumber, such as a result string set by checkResult, blocks every
            // board tap.
            if (mygame.gameNumber.equals("")==false)
            {
                return true;
            }


            // In a live game an earlier ply can only be viewed; in a stored game a move there is
            // allowed and sendMove drops the later moves.
            if (mygame.moveTop != PulsarGameState.scrollMoveTop)
            if (mygame.pgnEntry==-1) return true;

            // Against the engine, taps do nothing while it is the engine's turn to move.
            if (mySettings.enginePlay && mygame.pgnEntry==-1 &&
                    !mygame.colorToMove().equals(mygame.playerColor)) return true;


            if (self.from >-1 &&self.promotionShowing==false ) { //a piece is already selected; a click on another own piece reselects it




                // A tap on another piece of the side to move replaces the selection: white codes 1
                // to 6 need an even moveList size and black codes 7 to 12 an odd one, and only in
                // live games. Any other tap falls through to the destination handling below.
                a = detectSquareClicked(p.x, p.y);

                if (a!=this.from)
                    if (a>-1)
                    {
                        if (this.mygame.board[a]>0)
                            if (mygame.playerColor.equals("White")) {
                                if (mygame.board[a]<7 && mygame.moveList.size()%2==0)
                                if (mygame.pgnEntry==-1)
                                if (!(mygame.ratingType.equals("Chess960") && mygame.board[a]==4)) //a Chess960 rook click may be castling
                                {
                                    self.from =a;
                                    this.invalidate();
                                    return true;
                                }


                            }
                            else
                            if (mygame.board[a]>6 && mygame.moveList.size()%2==1)
                            if (mygame.pgnEntry==-1)
                            if (!(mygame.ratingType.equals("Chess960") && mygame.board[a]==10))
                            {
                                self.from =a;
                                this.invalidate();
                                return true;
                            }




                    }
            }


            if (self.from < 0) //if we haven't found a piece yet
            {


                self.from =detectSquareClicked(p.x, p.y); //from will still be -1 if nothing clicked

                // A board origin must be 0 to 63, occupied and of the side to move according to
                // IMovedMyPiece; otherwise from goes back to -1.
                if (self.from<self.crazySquareOffset)
                    if (self.from<=-1 || self.from>=64 || this.mygame.board[self.from]==0)
                    {
                        self.from =-1;
                    }
                    else
                        if (IMovedMyPiece(self.from)==false)
                        {
                            self.from =-1;
                        }

                if (self.from> self.crazySquareOffset)
                {
                    // A holdings origin is dropped when its slot, from minus crazySquareOffset
                    // minus 1, holds nothing.
                    if (self.from - self.crazySquareOffset - 1 > -1)
                    if (mygame.holdings[self.from - self.crazySquareOffset - 1] < 1)
                    {
                        self.from =-1;
                    }

                }

                // Finally the origin must start a generated move; a holdings value passes only if
                // genMovesFrom holds the same 100-plus-slot number.
                if (self.from>-1)
                    if (checkIfPsuedoLegalFrom()==false)
                    {
                        self.from =-1;
                    }


                if (self.from>-1) {
                    // A board square is announced with its piece and the selected suffix; a
                    // holdings value yields "none".
                    announceForAccessibility(updateBoardAccessibleElement(self.from));


                }

            }
            else
            {
                this.to = detectSquareClicked(p.x, p.y);



                if (this.to >-1) {
                    // Tapping the origin again cancels the selection.
                    if (this.to == this.from)
                    {
                        this.to = -1;

                        this.from = -1;
                        this.invalidate();
                        return true;
                    }


                    if (this.from<this.crazySquareOffset)
                    if (checkIfPsuedoLegal())
                    {
                        boolean showPromotionView = false;

                        // A pawn, code 1 or 7, reaching the top or bottom row opens the panel;
                        // from and to stay set for the panel tap.
                        if ((this.to >= 56 || this.to <= 7) && self.from >=0)
                        if (this.mygame.board[this.from] == 7 || this.mygame.board[this.from] == 1)
                            showPromotionView = true;

                        if (showPromotionView) {
                            promotionShowing=true;
                            this.invalidate();
                            return true;
                        } else {
                            sendMove(self.from, self.to, "",0);
                            this.to =-1;
                            this.from =-1;
                            return true;
                        }
                    }


                            // A holdings origin needs no generated-move match here; a drop onto an
                            // empty square is sent at once.
                            if (self.from>=self.crazySquareOffset)
                            {
                                //holdings pieces can't be dropped on an occupied square
                                if (self.to>-1)
                                if (this.mygame.board[this.to]>0)
                                {
                                    self.to=-1;
                                    self.from=-1;
                                    this.invalidate();
                                    return true;
                                }


                                sendMove(self.from, self.to, "",0);
                                this.to =-1;//no one to square clicked yet
                                this.from =-1;//no one to square clicked yet

                                return true;

                            }
                            // A second tap that matched nothing clears both fields, so the next
                            // tap starts a new selection.
                            this.to =-1;//no one to square clicked yet
                        this.from =-1;//no one to square clicked yet


                }
            }

            this.invalidate();


        }



        // Non-down events, plain selections and rejected taps end here.
        return false;




    } //handle tap



    /**
     * Checks that square a holds a piece of the side to move, taken from ply parity: even means
     * White (codes 1 to 6), odd Black (7 to 12). While a stored game is viewed at an earlier ply,
     * that ply's parity is used, so moveTop 7 scrolled to 4 asks for a white piece. Out-of-range
     * squares fail; an empty square passes, so callers test occupancy first.
     */
    boolean IMovedMyPiece(int a)
    {

        int moveTop = mygame.moveTop;
        if (moveTop > PulsarGameState.scrollMoveTop)
            if (mygame.pgnEntry > -1)
                moveTop = PulsarGameState.scrollMoveTop;

        if (moveTop %2==0)
            if (a<0 || a > 63 || mygame.board[a]>6)
                return false;

        if (moveTop%2==1)
            if (a<0 || a > 63 || mygame.board[a]<7)
                return false;

        return true;
    }


    /**
     * True when any generated move, entries 1 to genMovesTop, starts at from.
     */
    boolean checkIfPsuedoLegalFrom()
    {
        for (int a=1; a <=mygame.genMovesTop; a++)
        {
            if (mygame.genMovesFrom[a]==self.from) return true;


        }

        return false;



    }

    /**
     * First refuses a capture of a piece of the same colour (white 1 to 6 or black 7 to 12 on both
     * squares), except in Chess960 when to is one of the four castling rook squares, where the
     * test is skipped. Then looks for a generated move from from to to; a Chess960 move flagged -1
     * or -2 matches only when to is the matching rook square of the side to move.
     */
    boolean checkIfPsuedoLegal()
    {

        int fromPiece=this.mygame.board[self.from];
        int toPiece=this.mygame.board[self.to];

        if (this.mygame.ratingType.equals("Chess960"))
        {
            if (to == self.mygame.castleRights.r1b)
            {

            }
            else
            if (to == self.mygame.castleRights.r2b)
            {

            }
            else
                if (to == self.mygame.castleRights.r1w)
                {

                }
                else
                    if (to == self.mygame.castleRights.r2w)
                    {

                    }
                    else
                    {
                        if (fromPiece>0)
                            if (fromPiece<7)
                                if (toPiece>0)
                                    if (toPiece<7)
                                        return false;

                        if (fromPiece>6)
                            if (fromPiece<13)
                                if (toPiece>6)
                                    if (toPiece<13)
                                        return false;


                    }
        }
        else
        {
            if (fromPiece>0)
                if (fromPiece<7)
                    if (toPiece>0)
                        if (toPiece<7)
                            return false;

            if (fromPiece>6)
                if (fromPiece<13)
                    if (toPiece>6)
                        if (toPiece<13)
                            return false;

        }

        for (int a=1; a <=mygame.genMovesTop; a++)
        {
            // A Chess960 castle (fischeryes -1 or -2) is only taken through its rook square.
            if (mygame.genMovesFrom[a]==self.from)
                if (mygame.genMovesTo[a]==self.to)
                    if (!mygame.ratingType.equals("Chess960") || mygame.fischeryes[a] >= 0)
                        return true;

            if (mygame.genMovesFrom[a]==self.from)
            {
                // In Chess960 a king-onto-rook tap matches a generated move flagged -1 (r1 rook)
                // or -2 (r2 rook) for the side to move.
                if (mygame.ratingType.equals("Chess960"))
                {
                    if (mygame.colorToMove().equals("White"))
                        if (to==self.mygame.castleRights.r1w)
                            if (mygame.fischeryes[a]==-1)
                                return true;

                    if (mygame.colorToMove().equals("White"))
                        if (to==self.mygame.castleRights.r2w)
                            if (mygame.fischeryes[a]==-2)
                                return true;

                    if (mygame.colorToMove().equals("Black"))
                        if (to==self.mygame.castleRights.r1b)
                            if (mygame.fischeryes[a]==-1)
                                return true;

                    if (mygame.colorToMove().equals("Black"))
                        if (to==self.mygame.castleRights.r2b)
                            if (mygame.fischeryes[a]==-2)
                                return true;

                }

                }



        }

        return false;

    }

    /**
     * Returns 1 to 4 for the arrow whose box holds the point, or 0. The band is half a square
     * either side of getArrowY; boxes start at getArrowX and are 0.9 squares wide, arrow 3 only
     * 0.6. With squareX 135 and boardX 0 in portrait, arrow 1 spans 256.5 to 378, so a tap at x
     * 300 inside the band returns 1.
     */
    int detectArrowClicked(float x, float y)
    {
        float z=(float)(squareY*.5);
        float y2=getArrowY();

        if (y>y2-z)
        if (y<y2+z)
        {
            float x2=getArrowX("1");
            float widthNum=squareX* arrowStretch;

            if (x>x2 && x<x2+widthNum)
                return 1;


            x2=getArrowX("2");

            if (x>x2 && x<x2+widthNum)
                return 2;


            x2=getArrowX("3");

            if (x>x2 && x<x2+z*1.2)
                return 3;

            x2=getArrowX("4");

            if (x>x2 && x<x2+widthNum)
                return 4;

        }

        return 0;
    }



    //return square number
    int detectSquareClicked( float x, float y) //0 is the top left square, return -1 if nowhere
        {

            // While touch exploration is on, a tap resolves to the square last explored by hover
            // and the coordinates are not used.
            if (mLastHoveredChild != null && mAccessibilityManager.isTouchExplorationEnabled()) return mLastHoveredChild.mId;


            // Square bounds are half-open, so a tap on a shared edge belongs to the lower-right
            // square. With boardX 0, boardY 336 and squareX 135, a tap at (300, 500) is column 2,
            // row 1, square 10, or 53 under the stored-game 180-degree turn.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    if (x>=boardX + col * squareX) {
                        if (x < boardX + (col + 1) * squareX) {
                if (y>=boardY + row * squareY) {
                                if (y < boardY + (row + 1) * squareY) {
                        if (self.mygame.pgnEntry != -1 && self.mygame.flipType.equals("0"))
                        {
                            return 63-(row*8+col);

                        }

                                    return row * 8 + col;
                                }
                            }
                        }

                    }
                }
            }


            // Holdings cells are tested only after the board misses. The cell is 9 minus the whole
            // crazyY steps below boardY, so the top cell is 9, matching onDraw; the value returned
            // is crazySquareOffset plus the slot number 1 to 10.
            if (self.mygame.ratingType.equals("Crazyhouse")) {
                    if (x>=boardX + squareX * 8+crazyXOffset)
                    if (x <= boardX + squareX * 9){
                    if (y>=boardY)
                    if (y<=boardY + squareY * 8) {

                                int whichCrazy = (9-((int)y - boardY)/crazyY);

                                if (whichCrazy < 0) return -1;
                                if (whichCrazy > 9) return -1;


                                // Unless flipType is 1, cells map to the other colour half, as in
                                // onDraw.
                                if (self.mygame.flipType.equals("0"))
                                {
                                    int a=whichCrazy;


                                    if (a<5)
                                    a+=5;
                                    else
                                    a-=5;

                                    a++;
                                    // With something already selected a holdings cell answers only
                                    // if it is the selected slot, which handleMoveTap treats as a
                                    // cancel; otherwise it returns -1, so a holdings cell never
                                    // becomes a destination.
                                    if (self.from >=0)
                                    if (self.from - crazySquareOffset==a)
                                        {

                                        }
                                        else
                                        return -1;



                                    return self.crazySquareOffset+a;
                                }

                                int a=whichCrazy+1;

                                if (self.from >=0)
                                if (self.from - crazySquareOffset==a)
                                {

                                }
                                else
                                    return -1;


                                return self.crazySquareOffset+a;


                        }
                    }
            }

            return -1;



        }



        /**
         * Ends the player's turn on the clock: remaining time is runningClockMs minus the time
         * since currentClockStartMs. A Black player gets timeControl seconds back at each control
         * point and the black clock text is refreshed; the remainder is stored in times at moveTop
         * before the tick timer stops.
         */
        void stopPlayerClock() {
            double x = mygame.runningClockMs;
            x -= System.currentTimeMillis() - mygame.currentClockStartMs;
            x = x / 1000 * 1000;

            // Every timeControlMoves*2 plies, a time control's worth of seconds is added back.
            // Example: timeControlMoves 40 adds time when moveTop is a multiple of 80.
            if (mygame.playerColor.equals("Black"))
                if (mygame.moveTop % (mygame.timeControlMoves * 2) == 0) {

                    x = x + mygame.timeControl * 1000;

                    mygame.blackClock = mygame.getClockFromSeconds("" + (int) (x / 1000));


                }

            mygame.times[mygame.moveTop] = x;


            startStopClock("0");

        }

        /**
         * Restarts the player's clock from the remainder stored one ply back, adding timeControl
         * seconds for a White player at each control point. The opening plies reset to the full
         * allowance, ply 1 for Black and ply 2 for White, so timeControl 300 gives 300000 ms. The
         * value goes to runningClockUpdate under the player's colour letter, then the tick timer
         * starts.
         */
        void startPlayerClock() {
            int currentTimeMs = 0;

            int curTimeIndex = mygame.moveTop;
            if (curTimeIndex > 0) {
                curTimeIndex--;
                currentTimeMs = (int) mygame.times[curTimeIndex];
            }

            if (mygame.playerColor.equals("White"))
                if (mygame.moveTop % (mygame.timeControlMoves * 2) == 0)
                    currentTimeMs += mygame.timeControl * 1000;

            if (mygame.playerColor.equals("Black") && mygame.moveTop == 1) {
                currentTimeMs = mygame.timeControl * 1000;

            }

            if (mygame.playerColor.equals("White") && mygame.moveTop == 2) {
                currentTimeMs = mygame.timeControl * 1000;

            }


            if (mygame.playerColor.equals("White"))
                mygame.runningClockUpdate("W", "" + currentTimeMs, "1");
            else
                mygame.runningClockUpdate("B", "" + currentTimeMs, "1");


            startStopClock("1");

        }


        /**
         * Opponent-side twin of stopPlayerClock: the bonus applies when the player is White and
         * rewrites the black clock text; the remainder is stored at times[moveTop] and the tick
         * timer stops.
         */
        void stopComputerClock() {
            double x = mygame.runningClockMs;
            x -= System.currentTimeMillis() - mygame.currentClockStartMs;
            x = x / 1000 * 1000;

            int moveTop = mygame.moveTop;

            if (mygame.playerColor.equals("White"))
                if (moveTop % (mygame.timeControlMoves * 2) == 0) {

                    x = x + mygame.timeControl * 1000;

                    mygame.blackClock = mygame.getClockFromSeconds("" + (int) (x / 1000));


                }


            mygame.times[mygame.moveTop] = x;


            startStopClock("0");

        }

        /**
         * Starts the opponent's clock: the full allowance at ply 1 or 2, otherwise the remainder
         * stored one ply back, and 0 at ply 0; with a Black player the opponent gets the bonus at
         * control points. The other colour's letter goes to runningClockUpdate.
         */
        void startComputerClock() {
            int currentTimeMs = 0;

            int moveTop = mygame.moveTop;
            if (moveTop == 1 || moveTop == 2) {
                currentTimeMs = mygame.timeControl * 1000;
            } else {
                if (moveTop > 1) {
                    currentTimeMs = (int) mygame.times[moveTop - 1];
                }
            }

            if (mygame.playerColor.equals("Black"))
                if (moveTop % (mygame.timeControlMoves * 2) == 0)
                    currentTimeMs += mygame.timeControl * 1000;


            if (mygame.playerColor.equals("White"))
                mygame.runningClockUpdate("B", "" + currentTimeMs, "1");
            else
                mygame.runningClockUpdate("W", "" + currentTimeMs, "1");

            startStopClock("1");

        }


        /**
         * Drops the moves after the viewed ply from both lists: with moveTop 10 and scrollMoveTop
         * 6 the loop runs for 9 down to 6 and removes four entries from each list's end.
         * reverseMoveList must hold at least that many entries.
         */
        void resetMoveLists ()
        {
            for (int a=mygame.moveTop-1; a >= PulsarGameState.scrollMoveTop; a--)
            {
                mygame.moveList.remove(mygame.moveList.size()-1);
                mygame.reverseMoveList.remove(mygame.reverseMoveList.size()-1);
            }


            mygame.moveTop=PulsarGameState.scrollMoveTop; //clear moves ahead of the displayed position

        }

        /**
         * Records one move and keeps play going. It trims later moves when an earlier ply is
         * shown, writes the move in coordinate form to moveList and its 180-degree-turned form to
         * reverseMoveList, reloads the board unless a stored game is being replayed, tests for a
         * result, plays sounds, then starts the engine thread or switches clocks in a timed
         * two-player game. isFischer is 1 or 2 only for stored Chess960 castles.
         */
        void sendMove(int from, int to, String promotionPiece, int isFischer)
        {

            if (mygame.moveTop != PulsarGameState.scrollMoveTop) //moving from an earlier position drops the later moves
                    resetMoveLists ();


            boolean castled=false;

            if (this.mygame.ratingType.equals("Chess960"))
            {


                    // Stored castles arrive as 1, written o-o, or 2, written o-o-o, with no square
                    // names.
                    if (isFischer>0)
                    {
                        if (isFischer == 1) {

                            mygame.addMoveToMoveList("o-o");
                            mygame.addMoveToReverseMoveList("o-o");

                            castled = true;
                        }

                        else if (isFischer == 2)
                        {

                            mygame.addMoveToMoveList("o-o-o");
                            mygame.addMoveToReverseMoveList("o-o-o");

                            castled = true;


                        }


                    }

                else if (this.mygame.board[from] > 0 && this.mygame.board[from] < 7 && dontReloadMoves==false)
                {
                    if (this.mygame.board[to]>0)
                        if (this.mygame.board[to]<7)
                        {

                            // A king captured onto its own rook is castling. r1 is the first rook
                            // in index order: the queen-side one while the player is White, the
                            // king-side one on the board turned for a Black player.
                            if (to==(mygame.playerColor.equals("White") ? mygame.castleRights.r1w : mygame.castleRights.r2w))
                            {
                                mygame.addMoveToMoveList("o-o-o");
                                mygame.addMoveToReverseMoveList("o-o-o");

                                castled = true;
                            }

                            if (to==(mygame.playerColor.equals("White") ? mygame.castleRights.r2w : mygame.castleRights.r1w))
                            {
                                mygame.addMoveToMoveList("o-o");
                                mygame.addMoveToReverseMoveList("o-o");

                                castled = true;
                            }

                        }

                }
                else if (this.mygame.board[from] > 6 && this.mygame.board[from] < 13 && dontReloadMoves==false
                        && this.mygame.board[to]>6 && this.mygame.board[to]<13)
                {

                    // Black king onto a black rook: the same rook-to-side choice as the white
                    // case, with r1b and r2b swapped by player colour.
                    if (to==(mygame.playerColor.equals("White") ? mygame.castleRights.r2b : mygame.castleRights.r1b))
                    {
                        mygame.addMoveToMoveList("o-o");
                        mygame.addMoveToReverseMoveList("o-o");

                        castled = true;
                    }

                    if (to==(mygame.playerColor.equals("White") ? mygame.castleRights.r1b : mygame.castleRights.r2b))
                    {
                        mygame.addMoveToMoveList("o-o-o");
                        mygame.addMoveToReverseMoveList("o-o-o");

                        castled = true;
                    }

                }
            }


            // Ordinary moves join the two square names and the promotion letter, if any.
            if (castled == false) {


                String move = "";


                move = move + mygame.getMoveFromSquare(from);

                move=move+mygame.getMoveFromSquare(to);

                move=move+promotionPiece;


            mygame.addMoveToMoveList(move);

            String reverse;

            // A Crazyhouse drop, whose text contains '@', keeps its first two characters unturned
            // in the reverse list; only the target is turned to 63-to.
            if (mygame.ratingType.equals("Crazyhouse") && move.contains("@"))
            {
                reverse="";
                // A move text of two characters or fewer leaves that prefix empty.
                if (move.length() > 2)
                    reverse=move.substring(0,2);
            }
                else
                {
                    reverse = "" + mygame.getMoveFromSquare(63-from);
                }

                reverse=reverse+mygame.getMoveFromSquare(63-to);

                reverse=reverse+promotionPiece;


                mygame.addMoveToReverseMoveList(reverse);



        }


            // Replays from loadPgnGame skip the per-move reload.
            if (this.dontReloadMoves==false)
                mygame.reloadMovesFromMoveList();


        invalidate();

        // checkResult runs after this call, so its legal-move scans read the genMoves arrays as
        // fetchMoves leaves them.
        mygame.fetchMoves();

        boolean gameOver = false;

        // Against the engine the result is judged with cpu false. In a two-player game the
        // perspective follows ply parity and player colour: an odd count with a White player or an
        // even one with a Black player uses false, the other pairings true.
        if (mySettings.enginePlay)
            gameOver = checkResult(false);
        else {
            if (mygame.playerColor.equals("White") && mygame.moveTop % 2 == 1)
                gameOver = checkResult(false);
            else if (mygame.playerColor.equals("White") && mygame.moveTop % 2 == 0)
                gameOver = checkResult(true);
            else if (mygame.playerColor.equals("Black") && mygame.moveTop % 2 == 0)
                gameOver = checkResult(false);
            else if (mygame.playerColor.equals("Black") && mygame.moveTop % 2 == 1)
                gameOver = checkResult(true);
        }


            if (gameOver) setResultCode();


        // A finished engine game clears the native hash and flags the next search to reset it.
        if (gameOver && mySettings.enginePlay)
        {
            deletePulsarHash();
            mygame.resetPulsarHash=true;
        }


            // The else binds to the inner if: "gameend" plays on a finished game, otherwise the
            // move sound plays unless a further checkResult(true) call reports an end; that call
            // can itself write gameNumber.
            if (mySettings.pulsarSounds)
            if (gameOver) playSound("gameend");
            else
            if (checkResult(true)==false)
                playSound("move");




        // An unfinished engine game goes straight to the engine on a new thread.
        if (gameOver == false && mySettings.enginePlay) {

                new RunPulsar().start();

        } else {
            if (gameOver==false && mySettings.enginePlay==false && mygame.timedGame == true) {

            // In a timed two-player game with a White player, an odd moveList size stops the
            // player clock, except at ply 1, and starts the opponent's; an even size does the
            // reverse. A Black player uses the opposite parity.
            if (mygame.playerColor.equals("White")) {

                if (mygame.moveList.size() % 2 == 1) {
                    if (mygame.moveTop>1)
                        stopPlayerClock();
                    startComputerClock();
                } else {
                    stopComputerClock();
                    startPlayerClock();
                }
            }

            else {

                if (mygame.moveList.size() % 2 == 0) {
                    stopPlayerClock();
                    startComputerClock();
                } else {
                    stopComputerClock();
                    startPlayerClock();
                }


            }

        }

            // A finished timed game stops the clock of the side that just moved, chosen by the
            // same parity.
            if (gameOver && mygame.timedGame == true) {

                if (mygame.playerColor.equals("White")) {

                    if (mygame.moveList.size() % 2 == 1) {
                        stopPlayerClock();
                    } else {
                        stopComputerClock();
                    }
                } else {

                    if (mygame.moveList.size() % 2 == 0) {
                        stopPlayerClock();
                    } else {
                        stopComputerClock();
                    }


                }
            }

        invalidate();
        }

    }

    // native engine methods


    public native String getAnEngineMove(boolean islocal, int aDepth, int moveTop,
                                         int pvdepth, int atimec, int atimecm, String aratingtype,
                                         int awc, int abc, String playerColor,

                                         int postop,
                                         int[] drawboards, int[] board,
                                         int[] whiteplops, int[] blackplops,
                                         int[] whitepawns, int[] blackpawns,
                                         int[] whiteenpassant, int[] blackenpassant,

                                         int k1w, int r1w, int r2w, int k1b, int r1b, int r2b,
                                         boolean resetPulsarHash, int userHashMultiple);



    /**
     * Swaps the shared player for a new one holding the requested sound and starts it; an unknown
     * type returns before the old player is released, and any exception is swallowed.
     */
    public class SoundThread extends Thread
    {
        String type;
        SoundThread (String x)
        {
            type=x;
        }

        @Override
        public void run()
        {

            // mp is non-null here because playSound creates it before starting the thread.
            if (mp.isPlaying())mp.stop();
            MediaPlayer old = mp;

            try
            {
            if (type.equals("move"))
                mp=MediaPlayer.create(MainActivity.getAppActivity(), R.raw.move_hit_hurt);
            else
                if (type.equals("gamestart"))
                mp=MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_start);
            else
                    if (type.equals("gameend"))
                mp=MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_end);
                else
                    return;

            // The player replaced above is released, so players do not pile up.
            old.release();
            mp.start();
            }
            catch (Exception ex) {}
        }
    }



    /**
     * Creates an empty player on first use so the thread always has one to stop and release, then
     * plays on a separate thread.
     */
    void playSound(String type)
    {
        if (mp==null) mp=new MediaPlayer();


        SoundThread st = new SoundThread(type);
        st.start();
    }

    boolean isTall ()  //taller than landscape
    {
        return true;
    }



    /**
     * Runs the engine move off the UI thread; _getAPulsarMove hands its UI work back through
     * runOnUiThread.
     */
    class RunPulsar extends Thread
    {
        RunPulsar ()
        {

        }
        @Override
        public void run()
        {


            _getAPulsarMove();
        }
    }


    public native String getThinkingScore(int giveNumber);
    public native String getThinkingLine();




    /**
     * With show set and thinking enabled, fetches the score and principal line from native code,
     * turns the line to the player's view, and for Chess, Loser's and Three Checks rewrites it as
     * PGN with pgnWriter. Otherwise both strings are cleared. seconds is passed on to
     * getThinkingScore.
     */
    void setThinkingLines(boolean show, int seconds)
    {

        if (show && mygame.showThinking)
        {
            mygame.thinkingScore=getThinkingScore(seconds);
            mygame.thinkingScore=mygame.thinkingScore.trim();

            mygame.thinkingLine=getThinkingLine();
            mygame.thinkingLine=mygame.thinkingLine.trim();

            // Mirroring comes before the PGN rewrite, so pgnWriter receives squares already
            // turned.
            if (mygame.playerColor.equals("Black") || mygame.ratingType.equals("Giveaway") || mygame.ratingType.equals("Atomic") || mygame.ratingType.equals("Loser's"))
                mirrorThinkingLine();

            if (mygame.ratingType.equals("Chess") || mygame.ratingType.equals("Loser's")|| mygame.ratingType.equals("Three Checks"))
                {
                    pgnWriter pw = new pgnWriter();
                    int white;
                    if (mygame.playerColor.equals("White"))
                        white=1;
                    else
                        white=0;
                    // pgnWriter gets a copy of the board, so anything it writes to the array stays
                    // out of mygame.board.
                    int board[] = new int[64];
                    for (int a = 0; a < 64; a++)
                        board[a] = mygame.board[a];

                    mygame.thinkingLine =pw.getPgn(mygame.thinkingLine, white, board);
                }


        }
        else
        {
            mygame.thinkingLine="";
            mygame.thinkingScore="";

        }


    }





    /**
     * Rewrites each space-separated move of thinkingLine with both squares turned to 63-s, drops
     * chunks under four characters and anything after the fourth, and joins the results with
     * single spaces. A drop, marked by '@' in its first two characters, keeps that prefix and
     * turns only the target.
     */
    void mirrorThinkingLine()
    {
        String m="";
        String chunk="";
        for (int a=0; a < mygame.thinkingLine.length(); a++)
        {
            if (mygame.thinkingLine.charAt(a)!=' ')
            {
                chunk=chunk+mygame.thinkingLine.charAt(a);
            }
            // The last character also closes a chunk, so the final move is kept.
            if (mygame.thinkingLine.charAt(a)==' ' || a==mygame.thinkingLine.length()-1)//we got a chunk
            {

                if (chunk.length()<4)
                    chunk="";
                else
                {
                    String from=chunk.substring(0,2);
                    String to=chunk.substring(2,4);
                    boolean invert=false;

                    if (from.contains("@"))
                        invert=true;

                    int f=mygame.getSquareFromMove(from);
                    int t=mygame.getSquareFromMove(to);

                    String result="";
                    if (invert==false)
                        result=result+self.mygame.getMoveFromSquare(63-f);
                    else
                        result=result+from;

                    result=result+self.mygame.getMoveFromSquare(63-t);


                    m=m+result+" ";

                    chunk="";

                }
            }
        }

        mygame.thinkingLine=m.trim();
    }


    /**
     * Asks the engine to analyse the shown position: disables the button, forces a hash reset,
     * runs a search at maxDifficulties depth for the side named by scrollMoveTop parity, then
     * shows the thinking lines and re-enables the button. No move is added to the game.
     */
    void _getAThinkingPulsarMove(Button buttonObject)
    {
        buttonObject.setEnabled(false);
        gettingAPulsarMove = true;


        mygame.resetPulsarHash = true;

            int rows = 2000;
            int columns = 75;

            // The native call takes the 2000 by 75 drawboards as one flat row-major array: row a,
            // column b sits at a*75+b, so row 1 column 0 is 75.
            int flatBoards[] = new int[rows * columns];
            for (int a = 0; a < rows; a++)
                for (int b = 0; b < columns; b++) {
                    flatBoards[a * columns + b] = mygame.drawboards[a][b];

                }

            String currentPlayer = "White";
            // An even scrollMoveTop names Black as current player, an odd one White.
            if (PulsarGameState.scrollMoveTop % 2 == 0)
                currentPlayer = "Black";




            getAnEngineMove(false, mygame.maxDifficulties, mygame.moveTop,
                    mygame.maxDifficulties, mygame.timeControl, mygame.timeControlMoves, mygame.ratingType,
                    mygame.whiteChecks, mygame.blackChecks, currentPlayer,

                    mygame.postop,
                    flatBoards, mygame.board,
                    mygame.whiteplops, mygame.blackplops,
                    mygame.whitepawns, mygame.blackpawns,
                    mygame.whiteenpassant, mygame.blackenpassant,

                    mygame.castleRights.k1w, mygame.castleRights.r1w, mygame.castleRights.r2w, mygame.castleRights.k1b, mygame.castleRights.r1b, mygame.castleRights.r2b,
                    mygame.resetPulsarHash, mygame.userHashMultiple);


            gettingAPulsarMove = false;
            mygame.resetPulsarHash = false;

        setThinkingLines(true, 1);

        buttonObject.setEnabled(true);

        invalidate();




    }


    /**
     * Plays the engine's move on a RunPulsar thread. It tries a book move first and otherwise runs
     * a native search, stops the player clock and starts the engine's, keeps fast moves on screen
     * for at least half a second, appends the move to both lists, reloads and announces the
     * position, checks for a result, and posts clock changes and the redraw to the UI thread.
     */
    void _getAPulsarMove()
    {


        long t0 = System.currentTimeMillis();


        String book = "";
        setThinkingLines(false, 0);

        // An illegal or missing book move leaves book empty, so the engine searches.
        book = mygame.getABookMove();
        if (mygame.verifyBookMoveIsLegal(book) == false)
            book = "";

        boolean fromBook = false;



        // Four-character book moves are flipped for a Black player.
        if (book.length() == 4)
        if (mygame.playerColor.equals("Black"))
        {
            book = mygame.flipWhiteBookMoveToBlack(book);
        }


        // The player clock is not stopped before the player's first move (moveTop 0 as Black).
        if (mygame.timedGame) {
            if (mygame.moveTop > 0)
                stopPlayerClock();
            startComputerClock();
        }


        if (!book.equals(""))
            fromBook = true;
        else
        {
            int rows=2000;
            int columns=75;

            int flatBoards[]=new int[rows*columns];
            for (int a=0; a < rows; a++)
                for (int b=0; b < columns; b++)
                {
                    flatBoards[a*columns+b]=mygame.drawboards[a][b];

                }


            gettingAPulsarMove = true;

            // The search returns its move as text; the hash reset flag is cleared after one
            // search.
            book = getAnEngineMove(false, mygame.maxDepth, mygame.moveTop,
                    mygame.maxDifficulties, mygame.timeControl, mygame.timeControlMoves, mygame.ratingType,
                    mygame.whiteChecks, mygame.blackChecks, mygame.playerColor,

                    mygame.postop,
                    flatBoards, mygame.board,
                    mygame.whiteplops, mygame.blackplops,
                    mygame.whitepawns, mygame.blackpawns,
                    mygame.whiteenpassant, mygame.blackenpassant,

                    mygame.castleRights.k1w, mygame.castleRights.r1w, mygame.castleRights.r2w, mygame.castleRights.k1b, mygame.castleRights.r1b, mygame.castleRights.r2b,
                    mygame.resetPulsarHash, mygame.userHashMultiple);
            gettingAPulsarMove = false;
            mygame.resetPulsarHash = false;

            // If gameNumber is non-empty after the search, no move is added and the method ends
            // here.
            if (mygame.gameNumber.equals("")==false)
                return;

            // Thinking lines are refreshed with the whole seconds the search took.
            setThinkingLines(true, (int) ((System.currentTimeMillis() - t0) / 1000));
            fromBook = false;
        }



        // Only searches with maxDepth no deeper than maxDifficulties are padded; a move found in
        // 120 ms waits another 380 ms.
        if (mygame.maxDepth<=mygame.maxDifficulties)
        {
            //make a fast move take at least half a second
            long pause = 500 - (System.currentTimeMillis() - t0);

            if (pause > 0) {

                try {
                    Thread.sleep(pause);
                } catch (Exception fm) {
                }
            }
        }


        // Chess960 castles are appended unchanged to both lists.
        if (mygame.ratingType.equals("Chess960") && (book.trim().equals("o-o") || book.trim().equals("o-o-o")))
        {

            mygame.addMoveToMoveList(book.trim());
            mygame.addMoveToReverseMoveList(book.trim());

        }
        else
        {

            // The move text needs at least four characters: two for the origin and two for the
            // target.
            String move=book.trim();

            String from=move.substring(0,2);
            String to=move.substring(2,4);
            boolean invert=false;

            if (from.contains("@"))
                invert=true;

            int f=mygame.getSquareFromMove(from);
            int t=mygame.getSquareFromMove(to);


            String result="";
            if (invert==false)
                result=result+mygame.getMoveFromSquare(f);
            else
                result=result+from;



            result=result+mygame.getMoveFromSquare(t);

            // A fifth character is a promotion letter and goes on the end.
            if (move.length()==5)
                result=result+move.substring(4,5);


            mygame.addMoveToMoveList(result);


            // The reverse entry turns both squares to 63-s, keeping a drop prefix as it is.
            result="";
            if (invert==false)
                result=result+mygame.getMoveFromSquare(63-f);
            else
                result=result+from;



            result=result+mygame.getMoveFromSquare(63-t);
            mygame.addMoveToReverseMoveList(result);

        }




        // Reload and regenerate before announcing, so the spoken last move and the result check
        // see the new position.
        mygame.reloadMovesFromMoveList();

        mygame.fetchMoves();


        announceForAccessibility(mygame.getAccesssibleLastMove());


        if (fromBook)
        if (mygame.showBookMoves)
        mygame.setThinkinToPossibleBookMoves();


        //check end of game

        final boolean checkIfEndOfGame=checkResult(true);

        // gameNumber is read before setResultCode and written back after it, so the result text
        // replaces whatever saveToPgn leaves there.
        String gameNumber= mygame.gameNumber;

        if (checkIfEndOfGame)
        setResultCode();

        if (checkIfEndOfGame)
        {
            mygame.gameNumber=gameNumber;

            deletePulsarHash();
            mygame.resetPulsarHash=true;
        }



        // Clock and redraw work runs on the UI thread: stop the engine clock, then start the
        // player's unless the game ended.
        MainActivity.getAppActivity().runOnUiThread(new Runnable() {


            @Override
            public void run() {

                if (mygame.timedGame) {
                    stopComputerClock();

                    if (checkIfEndOfGame==false)
                    startPlayerClock();
                    else
                        invalidate();
                } else
                    invalidate();

                if (checkIfEndOfGame && mySettings.pulsarSounds) playSound("gameend");
            }

        });


    }


    /**
     * Sets resultCode from the result text and ply parity, then saves the game. With text ending
     * in "Wins", an odd moveTop gives "0" and an even one "1"; Loser's and Giveaway swap the
     * parity. Text starting "Stalemate" or "Draw" gives "2".
     */
    void setResultCode()
    {
        int loserOffset=0;

        if (mygame.ratingType.equals("Loser's") || mygame.ratingType.equals("Giveaway"))
            loserOffset=1;

        if (mygame.moveTop % 2 == 1 - loserOffset && mygame.gameNumber.endsWith("Wins"))
            mygame.resultCode = "0";

        if (mygame.moveTop % 2 == loserOffset && mygame.gameNumber.endsWith("Wins"))
            mygame.resultCode = "1";

        if (mygame.gameNumber.startsWith("Stalemate") || mygame.gameNumber.startsWith("Draw"))
            mygame.resultCode = "2";

        mygame.saveToPgn();
    }


    /**
     * Appends the board as a 1-based 64-entry position at the next postop. For a White player each
     * piece code swaps colour, 1 to 6 with 7 to 12, so board value 3 becomes 9; for a Black player
     * the codes are copied.
     */
    void updatePulsarDrawBoards()
    {

        //positions are stored from the engine's side, so a white player's board is colour swapped
        boolean white = mygame.playerColor.equals("White");


        // Entry 0 stays 0; squares occupy 1 to 64.
        int x[] = new int[65];

        for (int a = 0; a < 64; a++) {
            if (white) {

                if (mygame.board[a] == 0)
                    x[a + 1] = 0;
                else

                if (mygame.board[a] == 1)
                    x[a + 1] = 7;
                else
                if (mygame.board[a] == 2)
                    x[a + 1] = 8;
                else
                if (mygame.board[a] == 3)
                    x[a + 1] = 9;
                else
                if (mygame.board[a] == 4)
                    x[a + 1] = 10;
                else
                if (mygame.board[a] == 5)
                    x[a + 1] = 11;
                else
                if (mygame.board[a] == 6)
                    x[a + 1] = 12;
                else
                if (mygame.board[a] == 7)
                    x[a + 1] = 1;
                else
                if (mygame.board[a] == 8)
                    x[a + 1] = 2;
                else
                if (mygame.board[a] == 9)
                    x[a + 1] = 3;
                else
                if (mygame.board[a] == 10)
                    x[a + 1] = 4;
                else
                if (mygame.board[a] == 11)
                    x[a + 1] = 5;
                else
                if (mygame.board[a] == 12)
                    x[a + 1] = 6;

            } else {

                x[a + 1] = mygame.board[a];

            }

        }

        mygame.postop++;

        for (int a = 1; a < 65; a++)
        {
            mygame.positions[mygame.postop][a] = x[a];

        }


    }

    /**
     * Returns true and puts result text in gameNumber when the game is over. cpu false reports the
     * player's win as "Player Wins" and the other side's as "Pulsar Wins", or "Player2 Wins"
     * without the engine; cpu true runs the same tests with the sides swapped. Variant rules come
     * first, then repetition and fiftyMoveCounter reaching 100 for every variant.
     */
    boolean checkResult(boolean cpu)
    {



        if (cpu==false) {
            if (mygame.ratingType.equals("Atomic")) {
                boolean existMyKing=false;
                boolean existKing=false;
                for (int a = 0; a < 64; a++) {
                    // With cpu false, existMyKing tracks the king of the colour opposite the
                    // player (12 for White, 6 for Black) and existKing the player's own; a missing
                    // opposite king wins for the player.
                    if (this.mygame.board[a] == 6 && this.mygame.playerColor.equals("Black") || this.mygame.board[a] == 12 && this.mygame.playerColor.equals("White")) {

                        existMyKing=true;
                    }
                    else
                    if (this.mygame.board[a] == 12 && this.mygame.playerColor.equals("Black") || this.mygame.board[a] == 6 && this.mygame.playerColor.equals("White")) {

                        existKing=true;
                    }
                }

                if (existMyKing==false) {

                    mygame.gameNumber = "Player Wins";
                    return true;

                }
                if (existKing==false) {
                    if (mySettings.enginePlay)
                    mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }
            }

            if (mygame.ratingType.equals("Three Checks"))
            {
                // Mate, result 1, counts for the player and stalemate, result 2, is drawn;
                // reaching three checks with the player's colour also wins.
                int q=checkLegalMovesResult();

                if (q==1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }

                if ((mygame.whiteChecks==3 && mygame.playerColor.equals("White")) || (mygame.blackChecks==3 && mygame.playerColor.equals("Black")))
                {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }

            }
            else
            if (mygame.ratingType.equals("Loser's")) {


                // Loser's counts only pawns to queens, codes offset+1 to offset+5, so offset 0
                // counts white codes 1 to 5. The player's side running out wins for the player,
                // the opponent's for the other side, and having no legal move, mate or stalemate,
                // also wins for the other side.
                int offset=0;

                if (mygame.playerColor.equals("Black"))
                    offset=6;

                int pieces=0;

                for (int a=0; a < 64; a++)
                if (mygame.board[a]>0)
                {
                    if (mygame.board[a]>offset)
                        if (mygame.board[a]<offset+6)
                            pieces++;


                }

                if (pieces==0) {


                        mygame.gameNumber = "Player Wins";
                        return true;



                }

                offset=0;

                if (mygame.playerColor.equals("White"))
                    offset=6;

                pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+6)
                                pieces++;


                    }

                if (pieces==0) {

                    if (mySettings.enginePlay)
                    mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }


                int q=checkLegalMovesResult();

                if (q==1 || q==2){
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }






            } else
            if (mygame.ratingType.equals("Giveaway")) {


                // Giveaway counts every piece including the king, codes offset+1 to offset+6, in
                // the same order as Loser's; then insufficient material is a draw and an empty
                // generated-move list wins for the other side.
                int offset=0;

                if (mygame.playerColor.equals("Black"))
                    offset=6;

                int pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+7)
                                pieces++;


                    }

                if (pieces==0) {


                    mygame.gameNumber = "Player Wins";
                    return true;



                }

                offset=0;

                if (mygame.playerColor.equals("White"))
                    offset=6;

                pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+7)
                                pieces++;


                    }

                if (pieces==0) {

                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }

                if (mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }

                boolean legal=false;

                for (int a=1; a <=mygame.genMovesTop; a++)
                {
                    if (mygame.genMovesFrom[a]!=-1)
                        if (mygame.genMovesTo[a]!=-1)
                            legal=true;
                }

                if (legal==false)
                {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";

                    return true;
                }

            } else
            if (mygame.ratingType.equals("Crazyhouse")) {
                int q=checkLegalMovesResult();

                if (q==1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }

            }
            else if (mygame.ratingType.equals("Chess") || mygame.ratingType.equals("Chess960")) {
                // Chess and Chess960: mate for the player, stalemate, or insufficient material.
                int q=checkLegalMovesResult();

                if (q==1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }

                    if (mygame.checkForInsufficientDraw()) {
                        mygame.gameNumber = "Draw/Material";
                        return true;
                    }

                }

                // Repetition and the fifty-move counter are checked for every variant.
                if (mygame.checkForRepDrawResult()) {
                    mygame.gameNumber = "Draw/Rep";
                    return true;
                }
                if (mygame.fiftyMoveCounter == 100) {
                    mygame.gameNumber = "Draw/50";
                    return true;
                }

        } else {



            // Here existMyKing is the player's own king (6 for White, 12 for Black); losing it
            // wins for the other side, and a missing opposite king wins for the player.
            if (mygame.ratingType.equals("Atomic")) {
                boolean existMyKing=false;
                boolean existKing=false;
                for (int a = 0; a < 64; a++) {
                    if (this.mygame.board[a] == 6 && this.mygame.playerColor.equals("White") || this.mygame.board[a] == 12 && this.mygame.playerColor.equals("Black")) {

                        existMyKing=true;
                    }
                    else
                    if (this.mygame.board[a] == 12 && this.mygame.playerColor.equals("White")) {

                        existKing=true;
                    }
                    else
                    if (this.mygame.board[a] == 6 && this.mygame.playerColor.equals("Black")) {
                        existKing=true;
                    }
                }

                if (existMyKing==false) {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }
                if (existKing==false) {
                    mygame.gameNumber = "Player Wins";
                    return true;

                }

            }
            else
            if (mygame.ratingType.equals("Three Checks"))
            {
                // From this side, mate counts for the other side and three checks by the opposite
                // colour win for it.
                int q=checkLegalMovesResult();

                if (q==1) {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }

                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }



                if ((mygame.whiteChecks==3 && mygame.playerColor.equals("Black")) || (mygame.blackChecks==3 && mygame.playerColor.equals("White")))
                {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }



            }
            else
            if (mygame.ratingType.equals("Loser's")) {
                // Loser's from the other side: the opponent's pieces are counted first and their
                // running out wins for the opponent, then the player's, which wins for the player;
                // no legal move also wins for the player.
                int offset=0;

                if (mygame.playerColor.equals("White"))
                    offset=6;

                int pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+6)
                                pieces++;


                    }

                if (pieces==0) {

                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }

                offset=0;

                if (mygame.playerColor.equals("Black"))
                    offset=6;

                pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+6)
                                pieces++;


                    }

                if (pieces==0) {


                    mygame.gameNumber = "Player Wins";
                    return true;



                }


                int q=checkLegalMovesResult();

                if (q==1 || q==2){
                    mygame.gameNumber = "Player Wins";
                    return true;
                }

            } else
            if (mygame.ratingType.equals("Giveaway")) {


                // Giveaway mirrors the cpu false branch with the sides swapped; an empty
                // generated-move list now wins for the player.
                int offset=0;

                if (mygame.playerColor.equals("White"))
                    offset=6;

                int pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+7)
                                pieces++;


                    }

                if (pieces==0) {

                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }

                offset=0;

                if (mygame.playerColor.equals("Black"))
                    offset=6;

                pieces=0;

                for (int a=0; a < 64; a++)
                    if (mygame.board[a]>0)
                    {
                        if (mygame.board[a]>offset)
                            if (mygame.board[a]<offset+7)
                                pieces++;


                    }

                if (pieces==0) {


                    mygame.gameNumber = "Player Wins";
                    return true;


                }

                if (mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }
                boolean legal=false;

                for (int a=1; a <=mygame.genMovesTop; a++)
                {
                    if (mygame.genMovesFrom[a]!=-1)
                        if (mygame.genMovesTo[a]!=-1)
                            legal=true;

                }

                if (legal==false)
                {

                    mygame.gameNumber = "Player Wins";
                    return true;
                }

            } else
            if (mygame.ratingType.equals("Crazyhouse")) {
                int q=checkLegalMovesResult();

                if (q==1) {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }

            }
            else if (mygame.ratingType.equals("Chess") || mygame.ratingType.equals("Chess960")) {
                int q=checkLegalMovesResult();

                if (q==1) {
                    if (mySettings.enginePlay)
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                if (q==2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }

                if (mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }
            }


            if (mygame.checkForRepDrawResult()) {
                mygame.gameNumber = "Draw/Rep";
                return true;
            }
            if (mygame.fiftyMoveCounter == 100) {
                mygame.gameNumber = "Draw/50";
                return true;
            }

        }


        return false;
    }


    /**
     * Returns 0 while any generated move exists. Otherwise it finds the king of the side to move
     * by ply parity (code 6 when even, 12 when odd) and asks PulsarGameState.incheck on a copy of
     * the board: 1 means in check, so mate, and anything else gives 2, stalemate. With no such
     * king it returns 0. The king index passed is 1-based, so a king on square 4 is passed as 5.
     */
    int checkLegalMovesResult()
    {
        boolean legal=false;

        for (int a=1; a <=mygame.genMovesTop; a++)
        {
            if (mygame.genMovesFrom[a]!=-1)
                if (mygame.genMovesTo[a]!=-1)
                    legal=true;

        }

        if (legal)
            return 0;

        int kingOffset=0;

        if (mygame.moveTop%2==1)
            kingOffset=6;

        int king=-1;

        for (int a=0; a < 64; a++)
        {
            if (mygame.board[a]==6+kingOffset)
            {
                king=a+1;
                break;
            }
        }


        if (king==-1)
            return 0; //no king no check no legal moves




        int x[]=new int[64];


        for (int a=0; a < 64; a++)
        {
            x[a] = mygame.board[a];
        }

        int ic= PulsarGameState.incheck(king, x, mygame.playerColor);


        if (ic==1)
            return 1;

        return 2;



    }


    /**
     * "0" stops the tick timer; any other value replaces it with a new Timer ticking every 100 ms
     * after a 100 ms delay. A cancelled java.util.Timer cannot take new tasks, so starting always
     * builds a fresh one.
     */
    void startStopClock(String wc) {
        if (wc.equals("0")) {

            if (self.myTimer != null) {
                try {
                    self.myTimer.cancel();
                    self.myTimer.purge();
                } catch (Exception po) {
                }
            }
            return;
        } else {
            if (self.myTimer != null) {
                try {
                    self.myTimer.cancel();
                    self.myTimer.purge();
                } catch (Exception po) {
                }
                self.myTimer = new Timer();
            } else {
                self.myTimer = new Timer();
            }

            self.myTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {


                    // Ticks run on the timer's own thread, so the clock update is posted to the UI
                    // thread.
                    MainActivity.getAppActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            timerTicked();
                        }
                    });
                }
            }, 100, 100);
        }
    }

    /**
     * Null until the first start; after a stop it stays cancelled until the next start replaces
     * it.
     */
    Timer myTimer;


    /**
     * Refreshes whichever clock is running: seconds left is runningClockMs/1000 minus the seconds
     * elapsed since currentClockStartMs, cast to int; 300000 ms with 12 whole seconds elapsed
     * gives 288. Errors are swallowed and the view is redrawn.
     */
    void timerTicked()
    {

        if (self.mygame.whiteClockRunning) //Whites turn, update white clock
        {

            try {
                int seconds = (int) (self.mygame.runningClockMs / 1000F - (System.currentTimeMillis()/1000 - self.mygame.currentClockStartMs /1000.0));

                    self.mygame.whiteClock = self.mygame.getClockFromSeconds("" + seconds);

            } catch (Exception e) {

            }


            invalidate();
        } else {
            if (self.mygame.blackClockRunning) //Blacks turn, update black clock
            {

                try {
                    int seconds = (int) (self.mygame.runningClockMs / 1000F - (System.currentTimeMillis()/1000 - self.mygame.currentClockStartMs /1000.0));

                        self.mygame.blackClock = self.mygame.getClockFromSeconds("" + seconds);


                } catch (Exception e) {

                }

                invalidate();
            }
        }


    }


    /**
     * Builds the spoken text for an id: 64 to 67 name the arrows; 0 to 63 give the square name
     * followed by the piece name from displayBoard or the empty-square string, plus the selected
     * suffix when it is the origin; any other id, such as a holdings value, gives "none".
     */
    String updateBoardAccessibleElement(int square)
    {
        String s="";

        if (square>=virtualArrow1Num && square<=virtualArrow4Num)
        {
            if (square==virtualArrow1Num)
                s="backward all";
            else
            if (square==virtualArrow2Num)
                s="backward 1";
            else
            if (square==virtualArrow3Num)
                s="forward 1";
            else
            if (square==virtualArrow4Num)
                s="forward all";

            return s;
        }

        if (square>=0 && square<=63)
        {
            String description=getAlgabraicSquare(square)+" "+MainActivity.getAppActivity().getString(R.string.empty);

            int piece=self.mygame.displayBoard[square];

            if (piece>0)
            {
                int pieceNames[]={R.string.wp, R.string.wn, R.string.wb, R.string.wr, R.string.wq, R.string.wk,
                        R.string.bp, R.string.bn, R.string.bb, R.string.br, R.string.bq, R.string.bk};

                // Codes above 12 leave the piece name empty.
                if (piece<=12)
                    s=MainActivity.getAppActivity().getString(pieceNames[piece-1]);

                description=getAlgabraicSquare(square)+" "+s;
            }

            if (self.from>-1 && self.from==square)
                return description+" "+MainActivity.getAppActivity().getString(R.string.selectedfrom);

            return description;
        }

        return "none";
    }


    /**
     * Square name as the player sees the board. For White, files run a to h and the rank is
     * (63-square)/8+1, so 0 is a8 and 63 is h1; for Black, files run h to a and the rank is
     * square/8+1, so 0 is h1.
     */
    String getAlgabraicSquare(int square)
    {
        boolean white=self.mygame.playerColor.equals("White");

        String files = white ? "abcdefgh" : "hgfedcba";

        int col=square%8;

        String file="";
        if (col>=0 && col<8)
            file=""+files.charAt(col);

        int rank;
        if (white)
            rank=(63-square)/8;
        else
            rank=square/8;

        return file+(rank+1);
    }


    public native void deletePulsarHash();


    /**
     * One accessibility entry per board square: mId is the square index, mBounds is refreshed by
     * onDraw, and text is rebuilt by each accessibility event.
     */
    private class VirtualView {
        public final int mId;
        public Rect mBounds;
        public String text;

        public VirtualView(int mId, Rect mBounds, String text) {
            this.mId = mId;
            this.mBounds = mBounds;
            this.text = text;
        }
    }

}
