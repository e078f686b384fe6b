/*
 * Lays out up to 64 video screens on one translucent SurfaceView and draws them from a background
 * timer. Each ScrView in mView holds one screen's image and text, and its place and size come from
 * setScrMode, which pages through screens with mFirstScrNo and tracks the selected one with
 * mFocusScrNo. Every 30 ms the timer task calls drawCurrentImage, which locks the surface canvas
 * and draws the shown screens. In digital zoom it draws only the focused screen, and in the tall
 * portrait list modes it scrolls by posY. Touch and pinch input change posX, posY and scaleFactor,
 * which the next timer draw reads, and most setters synchronize on mSurfaceHolder.
 */
package kr.co.telviren.lib.Act_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.lib.lib_Scr_Mode;

/**
 * Layout work, image updates and mode changes lock on mSurfaceHolder. The timer's drawing runs on
 * the Timer thread and reads the same mView entries and offsets.
 */
public class MultiScrView extends SurfaceView implements SurfaceHolder.Callback{
    public final static String DEBUG_TAG = "[MultiScrView]";
    
    /**
     * Added to sx and sy in the translation of the zoom matrix built by setDZoomMode.
     */
    static final int IMAGE_X_POS = 0;
    static final int IMAGE_Y_POS = 0;
    
    /**
     * Starts at 64, the size of the mView array, and setMaxCh can only lower it because the array
     * is never reallocated. MAX_SCREEN_SIZE is the number of slots that layout loops visit, and it
     * is one larger only when MAX_CH is 8.
     */
    public int MAX_CH = 64;
    public int MAX_SCREEN_SIZE = MAX_CH;
    /**
     * Slot index is the screen number used by layout and hit tests. Each ScrView also has its own
     * ID, which findView maps back to a slot.
     */
    protected ScrView[] mView = new ScrView[MAX_CH];
    public lib_Scr_Mode mScrMode = lib_Scr_Mode.SCR4; 
    public lib_Scr_Mode mPrevScrMode = lib_Scr_Mode.SCR4; 
    /**
     * Slot of the first screen on the current page; layouts place screens from here onward.
     */
    protected int mFirstScrNo = 0;
    /**
     * Slot of the selected screen, which zoom, capture of the current image, touch gating and
     * getFocusChannel all read.
     */
    protected int mFocusScrNo = 0;
    protected Boolean mEnableOSD = true;
    protected Boolean mShowPTZButton = false;
    protected boolean DZoomMode = false;
    protected boolean isRunningDraw = false;
    public boolean terminate=false;
        
    /**
     * Pointer whose movement drives panning; set on ACTION_DOWN and handed to the remaining finger
     * on ACTION_POINTER_UP.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom factor kept between 1 and 5 by ScaleListener; it also divides touch coordinates so that
     * panning is in unscaled canvas units.
     */
    private float scaleFactor = 1.f;
    private float lastFocusX = -1;
    private float lastFocusY = -1;
    private float focusX, focusY;
    /**
     * Pan offsets shared by touch handling, the pinch listener and drawing; in the portrait list
     * modes posY is the negative scroll distance.
     */
    private float posX, posY;
    private float lastTouchX, lastTouchY;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Ratio of view size to focused image size, set when digital zoom is switched on.
     */
    float sx;
    float sy;
    Matrix matrix;
    /**
     * Canvas locked by the current drawCurrentImage pass; surfaceTrans draws through it, so it is
     * only valid during that pass.
     */
    Canvas myCanvas = null;
    
    /**
     * Draw task scheduled on timer; null after stopTimer, which is how surfaceCreated knows a new
     * Timer is needed.
     */
    private TimerTask mTimer;
    private Timer timer = new Timer();
    
    /**
     * Creates all 64 ScrViews with titles "[01]" to "[64]", so slots beyond a later setMaxCh value
     * exist until that call clears them. The draw timer starts here, but its task does nothing
     * until surfaceCreated sets isRunningDraw.
     */
    public MultiScrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for(int i=0; i<MAX_CH; i++){
            mView[i] = new ScrView(i, context);
            mView[i].setTitle(String.format("[%02d]", i + 1));
        }
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.addCallback(this);
        this.context = context;
        
        TimerMethod();
    }
    
    public boolean isDZoomMode() {
        return DZoomMode;
    }
    
    // 세로 화면 풀모드 
    public void setPortFull(boolean portFull) {
    	// Turning the portrait list on switches both current and previous modes to SCR2, so the
    	// next setScrMode compares against SCR2. Turning it off leaves the modes as they were.
    	mbPortFull = portFull;
    	
    	if(mbPortFull){
    		mScrMode = lib_Scr_Mode.SCR2;
    		mPrevScrMode = lib_Scr_Mode.SCR2;
        }
    }
    
    /**
     * Holds the holder lock so a mode or layout change cannot run halfway through resetting the
     * zoom state.
     */
    public void setDZoomMode(boolean DZoomModeset) {
       synchronized(mSurfaceHolder){
            DZoomMode = DZoomModeset;
            if(DZoomModeset){
            	// Each time zoom starts it begins unpanned and at 1x.
            	posX = 0;
            	posY = 0;
                scaleFactor = 1.f;
                setClickable(true);
                matrix = new Matrix();
                
                int width = getWidth();
                int height = getHeight();
                // Example: a 1080 by 1920 view showing a 1920 by 1080 image gives sx 0.5625 and sy
                // about 1.78. The focused image size must be nonzero.
                sx = (float)(width) / (float)(mView[mFocusScrNo].getImageWidth());
                sy = (float)(height) / (float)(mView[mFocusScrNo].getImageHeight());
                matrix.setScale(sx, sy);
                matrix.postTranslate(IMAGE_X_POS + sx, IMAGE_Y_POS + sy);
                // A new detector is made on each zoom start, so the gesture state from an earlier
                // zoom is discarded.
                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
            }
            else{
                setClickable(false);
                
                // The portrait list modes keep a detector after zoom ends because onTouchEvent
                // calls it before it handles scrolling.
                if (mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8)) {
                	scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
				}else{
					scaleDetector = null;
				}
            }
       }
    }
    
    /**
     * Sets modes and page positions directly without laying anything out. A later setScrMode with
     * doInit true keeps these values and places the screens.
     */
    public void InitMultiView(lib_Scr_Mode scrReal, lib_Scr_Mode scrVirt, int firstScrNo, int focusScrNo){
        mScrMode = scrReal;
        mPrevScrMode = scrVirt;
        mFirstScrNo = firstScrNo;
        mFocusScrNo = focusScrNo;
    }
    
    /**
     * Frees the ScrViews past the new channel count and sets the font size of those that remain,
     * based on the display size.
     */
    public void setMaxCh(int ch){

        int tmp_max_ch = ch;
        // An 8 channel count keeps a ninth slot alive so the three by three layout, which walks
        // MAX_SCREEN_SIZE slots, has a view for every cell.
        if(ch == 8){
            ch = 9;
        }

        if(tmp_max_ch < MAX_CH){
            for(int i=ch; i<MAX_CH; i++){
                mView[i] = null;
            }
        }

        MAX_CH = tmp_max_ch;
        MAX_SCREEN_SIZE = MAX_CH;


        // Example: setMaxCh(8) leaves slots 0 to 8, MAX_CH 8 and MAX_SCREEN_SIZE 9. setMaxCh(16)
        // leaves slots 0 to 15 and sets both counts to 16.
        if(MAX_CH == 8){
            MAX_SCREEN_SIZE = 9;
        }



        for(int i=0; i < ch; i++){
            mView[i].setFontSize(getfontSize());
        }
        

    }

	/**
	 * Pixel threshold for the sum of display width and height that getfontSize compares against.
	 */
	int W_H = 3000;
    
  /**
   * Example: 1080 plus 1920 is exactly 3000, which is not above the threshold, so 25; 1440 plus
   * 2560 gives 4000, so 40.
   */
  public int getfontSize(){
        int result = 25;
        
        DisplayMetrics metrix = context.getResources().getDisplayMetrics();
        int widthPixels = metrix.widthPixels;
        int heightPixels = metrix.heightPixels;
        
        if(widthPixels + heightPixels > W_H){
            result = 40;
        }
        
        return result;
    }

	/**
	 * Cleared while a timer pass is drawing and set again afterwards, so a pass is skipped if the
	 * previous one is still running.
	 */
	public boolean mbDrawFlag = true;
	private boolean mbPortFull = false;//세로형 전체 화면 
	private boolean mbScrolling = false;//세로화면에서 스크롤 중인지 여부 
	/**
	 * Scroll distance in pixels from the top of the portrait list, set by checkViewArea. Hit tests
	 * add it to a touch y to get list coordinates.
	 */
	private int viewStartPoint = 0;//세로화면에서 그리기 시작할 지점 
	/**
	 * posY when the finger went down, so ACTION_UP can tell whether the list actually moved.
	 */
	float prevY = 0;
    /**
     * Each size change lays out the current mode again with doInit true, so page and focus stay as
     * they were. Afterwards message 50000 is sent to the Act_Monitor handler.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    	if(terminate==true) return;
    	
    	setScrMode(mScrMode, true, true);
        Message msg = Message.obtain(); 
        msg.what = 50000; 
        Act_Monitor.getHandler().sendMessage(msg);
                     
    }

    protected Context context;
    
    /**
     * Drawing is allowed again here. On the first creation the constructor's timer is still
     * scheduled, so a new one is made only after surfaceDestroyed has cancelled it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isRunningDraw = true;
        mSurfaceHolder = getHolder();
        // A surface made again after surfaceDestroyed gets a new draw timer.
        if (mTimer == null) {
            timer = new Timer();
            TimerMethod();
        }
    }
    
    /**
     * Clearing isRunningDraw first makes any timer pass already under way post its canvas early or
     * skip locking it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(DEBUG_TAG, "[debug]=======<surfaceDestroyed>=======");
        isRunningDraw = false;
        stopTimer();//timer 종료 
        System.gc();
    }
    
    /**
     * Used both to reach the surface and as the lock object for layout and image updates; it is
     * reassigned in surfaceCreated.
     */
    protected SurfaceHolder mSurfaceHolder;
        
        /** 로고 이미지 변경시 호출 */ 
    public void setLogoImage(Bitmap logoimage) {
        synchronized(mSurfaceHolder){
            for(int i=0;i<MAX_SCREEN_SIZE;i++){
                if(mView[i]!=null)
                    mView[i].setLogo(logoimage);
            }
        }
    } 
    
    /**
     * Saves the image of the first screen on the page, which is not necessarily the focused one.
     */
    public void screenCapture(String strFullpath) {
        if(mView[mFirstScrNo] != null)
        mView[mFirstScrNo].shot_scrImage(strFullpath);
    }
    
    private boolean mbNoData = false;
    
    /**
     * Called by the timer with nScreenID -1 to draw every screen, or with a slot number to draw
     * only that one; the canvas argument is not used. The surface is always cleared first, and the
     * finally block posts the locked canvas unless an early return already did.
     */
    public void drawCurrentImage(Canvas myCanvas2, int nScreenID)
    {
    	if(mSurfaceHolder == null){
    		return ;
    	}
    	if(terminate==true) return;
    	int i = 0 ;
    	myCanvas = null;
    	try {
            if(isRunningDraw == false){
                return;
            }
            
            // lockCanvas gives null when the surface is not ready, in which case this pass draws
            // nothing.
            myCanvas = mSurfaceHolder.lockCanvas();
            
            if(myCanvas == null){
                 Log.d(DEBUG_TAG, "[debug]=======<drawCurrentImage>======= 허얼~ ");
                 return;
            }
            
            // Clearing with PorterDuff CLEAR keeps the translucent surface see-through where no
            // screen draws.
            myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            
            
            if(DZoomMode){
                
            	// The zoom scale pivots on the last pinch focus, and the view rectangle is then
            	// mapped through the resulting canvas matrix to find where its edges land.
            	myCanvas.scale(scaleFactor, scaleFactor, focusX, focusY);
        
            	RectF rectf = new RectF();
        		rectf.left = 0;
        		rectf.top = 0;
        		rectf.right = getRight()-getLeft();
        		rectf.bottom = getBottom()-getTop();
        		myCanvas.getMatrix().mapRect(rectf);
        		
        		// Keeps the zoomed content covering the view. Example: view width 1000,
        		// scaleFactor 2, focusX 500 maps the rectangle to -500..1500, so the left test
        		// forces posX down to 250 and the right test forces it up to -250.
        		if(rectf.left+posX*scaleFactor>0) posX = (0-rectf.left)/scaleFactor;
        		if(rectf.right+posX*scaleFactor<(getRight()-getLeft())) posX = ((getRight()-getLeft())-rectf.right)/scaleFactor;
        		if(rectf.top+posY*scaleFactor>0) posY = (0-rectf.top)/scaleFactor;
        		if(rectf.bottom+posY*scaleFactor<(getBottom()-getTop())) posY = ((getBottom()-getTop())-rectf.bottom)/scaleFactor;
        		myCanvas.translate(posX, posY);
        		
        		// Surface destruction can happen during this pass; the canvas is posted at once
        		// and the focused screen is not drawn.
        		if(isRunningDraw == false)
        			{
        				mSurfaceHolder.unlockCanvasAndPost(myCanvas);
        				myCanvas = null; // posted: the finally block must not unlock it again
        				return;
        			}
        		
        		mView[mFocusScrNo].doDraw(myCanvas, matrix,scaleFactor);
            }
            else{
		        // In the portrait list modes the canvas is first moved by the clamped scroll
		        // offset so that screens at list coordinates land in view.
		        if(nScreenID == -1){    
                    if(mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8)){
                        surfaceTrans();
                    }
		            for(i=0;i<MAX_SCREEN_SIZE;i++){
		                if(mView[i] != null){
		                	// The portrait list draws only screens that checkViewArea marked as in
		                	// view; other layouts draw every screen that is not hidden.
		                	if(mbPortFull){
		                		if(!mView[i].mIsHidden && mView[i].mIsViewing){
		                			mView[i].doDraw(myCanvas, null, 1.f);
		                		}
		                	}else{
		                		if(!mView[i].mIsHidden){
			                		mView[i].doDraw(myCanvas, null, 1.f);
			                	}
		                	}
		                }
		            }
		        }else{
		            // A single screen is drawn over a cleared surface, so the others disappear for
		            // this frame.
		            if(!mView[nScreenID].mIsHidden)
		            	mView[nScreenID].doDraw(myCanvas, null, 1.f);
		        }
            }
            
            // If drawing stopped during the pass, the canvas is posted here and cleared so the
            // finally block does not post it twice.
            if(isRunningDraw == false){
                mSurfaceHolder.unlockCanvasAndPost(myCanvas);
                myCanvas = null;
                return;
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally{
        	// Posting in finally also covers a Throwable thrown by a ScrView draw, so the canvas
        	// is not left locked.
        	if(myCanvas != null)
        		mSurfaceHolder.unlockCanvasAndPost(myCanvas);
        }
    }
    
    /**
     * Lays screens out for InitScrMode. With doInit false, page and focus are moved first: the
     * same mode again pages forward when Roll is true and back when it is false, and a different
     * mode picks the page that contains the focused screen. With doInit true, mFirstScrNo and
     * mFocusScrNo are used as they stand. mScrMode still holds the old mode until the end, which
     * is how each case tells a repeat from a switch. Any Throwable ends the layout with mScrMode
     * unchanged.
     */
    public void setScrMode(lib_Scr_Mode InitScrMode, Boolean Roll, Boolean doInit){
    	if(mSurfaceHolder == null){
    		return ;
    	}
        synchronized(mSurfaceHolder){
        	try {
                // The 30 ms pause runs while holding the holder lock, so other synchronized calls
                // wait for it too.
                Thread.sleep(30, 0);
            } catch (Exception e) {
            }
            try {
            	switch(InitScrMode) {
                	case SCR1:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++){
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                				mView[i].mIsViewing = false;            			
                			}
                		}
                		if(!doInit)
                		{
                			// Single-screen paging steps one slot and wraps. Example: with MAX_CH
                			// 16, rolling forward from slot 15 gives 0, and rolling back from 0
                			// gives 15.
                			if(mScrMode == InitScrMode)
    						{
                				if(Roll)
    							{    								
    								mFirstScrNo ++;  
    							}           		
        					else
        						mFirstScrNo --;                		
        						
        					if(mFirstScrNo == MAX_CH)
        					{
        						mFirstScrNo = 0;
        					}
        					else if(mFirstScrNo < 0)
        					{
        						mFirstScrNo = MAX_CH -1;
        					}
        					if(mFirstScrNo < 0)
    							mFirstScrNo = 0;
        					mFocusScrNo = mFirstScrNo;
        					 mView[mFocusScrNo].mIsSelected = true; 
    						}
	                		else{	    	                		
	    	                    // Coming from another mode, the single screen becomes the one that
	    	                    // was focused.
	    	                    mFirstScrNo= mFocusScrNo;                    /*first channel index - select channel*/
	    	                    mView[mFirstScrNo].mIsSelected = true;                
	                		}                    	                    
                		}                        
                		int cellWidth, cellHeight, top, scrNo;
                		cellWidth = getWidth();
                		if(mbPortFull){
                			// In the portrait list the single screen keeps a 16:9 shape and is
                			// centered vertically. Example: a 1080 by 1920 view gives height 607
                			// and top 960 - 303 = 657.
                			cellHeight = cellWidth * 9 / 16;
                		}
                		else{
                			cellHeight = getHeight();
                		}
                		top = mbPortFull ? getHeight() / 2 - cellHeight / 2 : 0;
                		scrNo = mFirstScrNo;
                		
						mView[scrNo].mIsHidden = false;
	    	            mView[scrNo].mIsViewing = true;
	                    mView[scrNo].setX(0);
	                    mView[scrNo].setY(top);
	                    mView[scrNo].setWidth(cellWidth);
                        mView[scrNo].setHeight(cellHeight);
                        mView[scrNo].printOutRight = true;
                        mView[scrNo].printOutNoData = true;
                	}break;
                	
                	// SCR2 stacks every channel in one full-width column of 16:9 rows, taller than
                	// the view; checkViewArea and posY decide which rows are visible.
                	case SCR2:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                				mView[i].mIsViewing = false;
                			}
                		}
                		
                		if(!doInit)
                		{
                			// A repeat of the same list mode does not page; it only marks the
                			// focused screen again.
                			if(mScrMode == InitScrMode)
                			{
                				// The same list again is laid out as it stands.
                				mView[mFocusScrNo].mIsSelected = true;
                			}
                			else
                			{
                				// Coming from the two-column list, the one-column list starts at
                				// the top with the first screen focused.
                				if(mScrMode == lib_Scr_Mode.SCR8)
                				{
	                				mFirstScrNo = 0;
	                				mFocusScrNo = mFirstScrNo;
                				}
	                			else
	                			{
	                				mFirstScrNo = mFocusScrNo;                			
	                			
		                			// The first slot is kept far enough from the end that the
		                			// following three slots exist, and then that the next slot
		                			// exists. The result is floored at 0 for very small channel
		                			// counts.
		                			if(mFirstScrNo + 3 >= MAX_CH)
		                			{
		                				mFirstScrNo = MAX_CH - 1 - 3;
		                			}
	                			}
	                			
	                			if(mFirstScrNo + 1 >= MAX_CH)
	                			{
	                				mFirstScrNo = MAX_CH - 1 - 1;
	                			}
	                			mView[mFocusScrNo].mIsSelected = true; 
	                			if(mFirstScrNo < 0)
	                				mFirstScrNo = 0;
                			}
                		}
                		
                		// Example: width 1080 gives rows of 607 pixels, so row k starts at y = 607
                		// * k and 16 channels need 9712 pixels.
                		int cellWidth = getWidth();
                    	int cellHeight = cellWidth * 9 / 16;
                		int scrNo = 0, top = 0;
                		for(int k=0; k<MAX_CH; k++)
						{                    			
                			mView[scrNo].mIsHidden = false;
                    		mView[scrNo].setX(0);                                                            
                    		mView[scrNo].setY(top);
                    	    mView[scrNo].setWidth(cellWidth);
                    	    mView[scrNo].setHeight(cellHeight);
                    	    mView[scrNo].printOutRight = true;
                    	    mView[scrNo].printOutNoData = true;
            	    	    ++scrNo;
            	    	    top += cellHeight;
						}      	
                	}
                	break;
                	
                	// Pages of four screens in a two by two grid.
                	case SCR4:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
                		if(!doInit)
                		{
                			if(mScrMode ==InitScrMode)
                			{
                				// The focused screen keeps its position inside the page. The
                				// ceiling of mFirstScrNo / 4 is the current page even when the
                				// last page was pulled back to overlap.
                				int Index = mFocusScrNo - mFirstScrNo;
                				int CurrQuadIdx = (mFirstScrNo +3) / 4;	                			
                				
                				if(Roll)  
                				{
                					CurrQuadIdx ++;                				
                				}	                				
                				else
                				{
                					CurrQuadIdx --;
                				}
		                			
                				// Example with MAX_CH 16: mFirstScrNo 12 and focus 14 give page 3
                				// and Index 2. Rolling forward passes the last page 15 / 4 = 3,
                				// wraps to page 0, and focus becomes slot 2.
                				if(CurrQuadIdx > (MAX_CH - 1)/4)
                				{
                					CurrQuadIdx = 0;
                				}
                				else if(CurrQuadIdx < 0)
                				{
                					CurrQuadIdx = (MAX_CH - 1)/4;
                				}
		                			
                				mFirstScrNo = CurrQuadIdx * 4;
		                			
                				// The last page is pulled back so it is full. Example with MAX_CH
                				// 10: page 2 would start at 8, so it starts at 6 and shows slots 6
                				// to 9.
                				if(mFirstScrNo + 3 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 3;
                				}
		                			
                				mFocusScrNo = mFirstScrNo + Index;
                				 mView[mFocusScrNo].mIsSelected = true; 
                			}
                			else
                			{
                				// Switching into this mode opens the page holding the focused
                				// screen. Example: focus 9 of 10 gives 8, which is pulled back to
                				// 6.
                				mFirstScrNo = (mFocusScrNo / 4) * 4;	                    			
		                			
                				if(mFirstScrNo + 3 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 3;                    				
                				} 
		                			
                				mView[mFocusScrNo].mIsSelected = true; 
	                			if(mFirstScrNo < 0)
	                				mFirstScrNo = 0;
                			}
                		}
                		
                		// Fills the grid row by row from mFirstScrNo, each cell half the view in
                		// both directions.
                		int scrNo = mFirstScrNo;
                		int cellWidth = getWidth() / 2;
                		int cellHeight = getHeight() / 2;	                		
                		int top = 0;
                		for(int k=0; k<2; k++)
                		{
                			int left = 0;
                			for(int l=0; l<2; l++)
                			{                    				
                				mView[scrNo].mIsHidden = false;
                				mView[scrNo].setX(left);
                				mView[scrNo].setY(top);
                				mView[scrNo].setWidth(cellWidth);
                				mView[scrNo].setHeight(cellHeight);
                				mView[scrNo].printOutRight = true;
                				mView[scrNo].printOutNoData = true;
                				scrNo++;	                    					
                				left += cellWidth;
                			}
                			top += cellHeight;
                		}
                	}
                	break;
                	
                	// Pages of six: one screen two cells wide and tall with five single cells, on
                	// a three by three grid.
                	case SCR6:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
                		if(!doInit)
                		{
                			if(mScrMode ==InitScrMode)
                			{
                				int Index = mFocusScrNo - mFirstScrNo;	                    			
                				// Example with MAX_CH 16: the pages start at 0, 6 and 12, and the
                				// last is pulled back to 10 so it holds slots 10 to 15.
                				int CurrQuadIdx = (mFirstScrNo + 5) / 6;	                			
                				
                				if(Roll)
                				{
                					CurrQuadIdx ++;
                				}
                				else
                				{
                					CurrQuadIdx --;
                				}
		                			
                				if(CurrQuadIdx > (MAX_CH - 1)/6)
                				{
                					CurrQuadIdx = 0;
                				}
                				else if(CurrQuadIdx < 0)
                				{
                					CurrQuadIdx = (MAX_CH - 1)/6;
                				}
		                			
                				mFirstScrNo = CurrQuadIdx * 6;
		                			
                				if(mFirstScrNo + 5 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 5;
                				}
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                			
                				mFocusScrNo = mFirstScrNo + Index;                    			
		                			
                				mView[mFocusScrNo].mIsSelected = true;                  			
                			}
                			else
                			{
                				mFirstScrNo = (mFocusScrNo / 6) * 6;	                    			
		                			
                				if(mFirstScrNo + 5 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 5;
                				} 
		                			
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
                				mView[mFocusScrNo].mIsSelected = true; 
                			}
                		}
                		
                		int scrNo = mFirstScrNo;
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		int tmpCellHeight = 0;
                		
                		cellWidth = getWidth() / 3;
                		cellHeight = getHeight() / 3;	                		
                		top = 0;
                		
                		// Trace with cell size w by h: slot 1 is the big cell at (0,0); slot 2 at
                		// (2w,0); the skipped cell (0,2) still moves left. Row 1 only places slot
                		// 3 at (2w,h). Row 2 places slots 4 to 6 at x 0, w and 2w.
                		for(int k=0; k<3; k++)
                		{
                			left = 0;
                			for(int l=0; l<3; l++)
                			{
                				int tmpCellWidth;
                				if(k == 0 && l == 0)
                				{
                					tmpCellWidth = cellWidth * 2;
                					tmpCellHeight = cellHeight * 2;
                				}
                				else
                				{
                					tmpCellWidth = cellWidth;
                					tmpCellHeight = cellHeight;
                				}
                				// (0,2) lies past the right edge, (1,0) and (1,1) are covered by the large first screen
                				if(!(k == 0 && l == 2) && !(k == 1 && l == 0) && !(k == 1 && l == 1))
                				{
                					mView[scrNo].mIsHidden = false;
                        			mView[scrNo].setX(left);
                        			mView[scrNo].setY(top);
                        			mView[scrNo].setWidth(tmpCellWidth);
                        			mView[scrNo].setHeight(tmpCellHeight);
                        			mView[scrNo].printOutRight = false;
                        			mView[scrNo].printOutNoData = true;
                        			scrNo++;	                    					
                				}
                				left += tmpCellWidth;                				
                			}
                			// The row step uses the last cell's height, which is a single cell for
                			// every row, so the rows fall at 0, h and 2h.
                			top += tmpCellHeight;
                		}                		
                	}
                	break;
                	
                	// SCR8 is the two-column form of the scrolling list: half-width 16:9 cells,
                	// two per row, covering every channel.
                	case SCR8:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
                			
                		if(!doInit)
                		{
                			if(mScrMode == InitScrMode)
                			{
                				// The same list again is laid out as it stands.
                				mView[mFocusScrNo].mIsSelected = true;
                			}
                			else
                			{
                				// Coming from any mode except single screen, focus resets to the
                				// first screen. mFirstScrNo becomes 0 either way, so the list is
                				// laid out from its top.
                				if(mScrMode != lib_Scr_Mode.SCR1)
                				{
                					mFirstScrNo = 0;
                					mFocusScrNo = mFirstScrNo;
                				}
	                			
    	                		mFirstScrNo = 0;
    	                		mView[mFocusScrNo].mIsSelected = true; 
    	                			if(mFirstScrNo < 0)
    	                				mFirstScrNo = 0;
                			}
                		}
                		
                		int scrNo = mFirstScrNo;                		
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		
                		// Example: width 1080 gives 540 by 303 cells; 16 channels fill 8 rows,
                		// 2424 pixels high.
                		cellWidth = getWidth() / 2;
                		cellHeight = cellWidth * 9 / 16;	                		
                		
                		top = 0;                    		
                		for(int k=0; k<(MAX_CH + 1)/2; k++)
                		{
                			left = 0;
                			for(int l=0; l<2; l++)
                			{
                				mView[scrNo].mIsHidden = false;
                                mView[scrNo].setX(left);
                            mView[scrNo].setY(top);
                            mView[scrNo].setWidth(cellWidth);
                    			mView[scrNo].setHeight(cellHeight);
                    			mView[scrNo].printOutRight = true;
                    			mView[scrNo].printOutNoData = true;
                    			scrNo++;	                    					
                    			left += cellWidth;		                            
                			}
                			top += cellHeight;                			
                		}	                		
                	}
                	break;
                	
                	// Pages of nine in a three by three grid. Paging uses MAX_SCREEN_SIZE, so with
                	// 8 channels the ninth slot kept by setMaxCh completes the grid.
                	case SCR9:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                				if(mView[i] != null)
                				{
                					mView[i].mIsHidden = true;
                					mView[i].mIsSelected = false;
                				}
                		}
            			
                		if(!doInit)
                		{
                			if(mScrMode ==InitScrMode)
                			{
                				int Index = mFocusScrNo - mFirstScrNo;	                    			
                				int CurrQuadIdx = (mFirstScrNo + 8) / 9;	                			
                				
                				if(Roll)
                				{
                					CurrQuadIdx ++;
                				}                    				
                				else
                				{
                					CurrQuadIdx --;
                				}
		                		
                				// Example: with MAX_SCREEN_SIZE 9 the last page is 8 / 9 = 0, so
                				// paging always stays on the page that starts at slot 0. With 16
                				// the second page starts at 9 and is pulled back to 7.
                				if(CurrQuadIdx > (MAX_SCREEN_SIZE - 1)/9)
                				{
                					CurrQuadIdx = 0;
                				} 
                				else if(CurrQuadIdx < 0)
                				{
                					CurrQuadIdx = (MAX_SCREEN_SIZE - 1)/9;
                				}
		                		
                				mFirstScrNo = CurrQuadIdx * 9;
		                		
                				if(mFirstScrNo + 8 >= MAX_SCREEN_SIZE)
                				{
                					mFirstScrNo = MAX_SCREEN_SIZE - 1 - 8; 
                				} 
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                		
                				mFocusScrNo = mFirstScrNo + Index;                    			
                				mView[mFocusScrNo].mIsSelected = true;                			
                			}
                			else
                			{
                				mFirstScrNo = (mFocusScrNo / 9) * 9;	                    			
		                		
                				if(mFirstScrNo + 8 >= MAX_SCREEN_SIZE)
                				{
                					mFirstScrNo = MAX_SCREEN_SIZE - 1 - 8;                    				
                				}            			 
    	                	
    	                	if(mFirstScrNo < 0)
    	                		mFirstScrNo = 0;
                				
                				 mView[mFocusScrNo].mIsSelected = true; 
                			}                			
                		}
                		
                		int scrNo = mFirstScrNo;
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		
                		cellWidth = getWidth() / 3;
                		cellHeight = getHeight() / 3;	                		
                		
                		top = 0;                    		
                		for(int k=0; k<3; k++)
                		{
                			left = 0;
                			for(int l=0; l<3; l++)
                			{
                				mView[scrNo].mIsHidden = false;
                                mView[scrNo].setX(left);
                            	mView[scrNo].setY(top);
                                mView[scrNo].setWidth(cellWidth);
                            	mView[scrNo].setHeight(cellHeight);
                            	mView[scrNo].printOutRight = false;
                            	mView[scrNo].printOutNoData = true;
                            	scrNo++;
                            	left += cellWidth;                            		
                			}
                			top += cellHeight;
                		}                		
                	}
                	break;
                	
                	// Pages of ten on a four by four grid: two large screens fill the top half and
                	// eight single cells fill the bottom.
                	case SCR10:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
            			
                		if(!doInit)
                		{
                			if(mScrMode == InitScrMode)
                			{
                				int Index = mFocusScrNo - mFirstScrNo;	                   			
                				int CurrQuadIdx = (mFirstScrNo + 9) / 10;	                			
                				
                				if(Roll)
                				{
                					CurrQuadIdx ++;
                				}                    				
                				else
                				{
                					CurrQuadIdx --;
                				}
		                		
                				// Example with MAX_CH 16: the last page is 15 / 10 = 1, which
                				// starts at 10 and is pulled back to 6, so it holds slots 6 to 15.
                				if(CurrQuadIdx > (MAX_CH - 1)/10)
                				{
                					CurrQuadIdx = 0;
                				} 
                				else if(CurrQuadIdx < 0)
                				{
                					CurrQuadIdx = (MAX_CH - 1)/10;
                			}
		                		
                				mFirstScrNo = CurrQuadIdx * 10;
		                		
                				if(mFirstScrNo + 9 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 9; 
                				}
    	                	if(mFirstScrNo < 0)
    	                		mFirstScrNo = 0;
		                		
                				mFocusScrNo = mFirstScrNo + Index;                   			
                				mView[mFocusScrNo].mIsSelected = true;                			
                			}
                			else
                			{
                				mFirstScrNo = (mFocusScrNo / 10) * 10;	                    			
		                		
                				if(mFirstScrNo + 9 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 9;                    				
                				} 
                				if(mFirstScrNo < 0)
    			                	mFirstScrNo = 0;
		                		
                				 mView[mFocusScrNo].mIsSelected = true;
                		}              			
                 	}
                		
                		int scrNo = mFirstScrNo;
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		int tmpCellHeight = 0;
                		
                		cellWidth = getWidth() / 4;
                		cellHeight = getHeight() / 4;	                		
                		
                		top = 0;                    		
                		// Trace with cell size w by h: row 0 places the large slots at (0,0) and
                		// (2w,0), each 2w by 2h. Cells (0,2) and (0,3) are skipped as single
                		// cells, and so is all of row 1, so rows 2 and 3 each place four single
                		// cells at y 2h and 3h.
                		for(int k=0; k<4; k++)
                		{
                			left = 0;
                			for(int l=0; l<4; l++)
                			{
                				int tmpCellWidth;
                				if(k == 0 && l == 0 || k == 0 && l == 1)
                				{
                					tmpCellWidth = cellWidth * 2;
                					tmpCellHeight = cellHeight * 2;
                				}
                				else
                				{
                					tmpCellWidth = cellWidth;
                					tmpCellHeight = cellHeight;
                				}
                				
                				// the two large screens fill the first two rows
                				if((k != 0 || l != 2) && (k != 0 || l != 3) && (k != 1 || l != 0) &&
                					(k != 1 || l != 1) && (k != 1 || l != 2) && (k != 1 || l != 3))
                				{
                        				mView[scrNo].mIsHidden = false;
                        				mView[scrNo].setX(left);
                        				mView[scrNo].setY(top);
                        				mView[scrNo].setWidth(tmpCellWidth);
                        				mView[scrNo].setHeight(tmpCellHeight);
                        				mView[scrNo].printOutRight = false;
                        				mView[scrNo].printOutNoData = false;
                        				scrNo++;
                				}                				
                				left += tmpCellWidth;                				
                			}
                			top += tmpCellHeight;
                		}                		
                	}
                	break;
                	
                	// Pages of thirteen: a large center screen two cells square on a four by four
                	// grid, ringed by twelve single cells.
                	case SCR13:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
            			
                		if(!doInit)
                		{
                			if(mScrMode == InitScrMode)
                			{
                				int Index = mFocusScrNo - mFirstScrNo;	                    			
                				// Example with MAX_CH 16: the last page is 15 / 13 = 1, which
                				// starts at 13 and is pulled back to 3, so it holds slots 3 to 15.
                				int CurrQuadIdx = (mFirstScrNo + 12) / 13;	                			
                				
                				if(Roll)
                				{
                					CurrQuadIdx ++;
                				}
                				else
                					CurrQuadIdx --;	                				
		                		
                				if(CurrQuadIdx > (MAX_CH - 1)/13)
                				{
                					CurrQuadIdx = 0;
                				} 
    	                	else if(CurrQuadIdx < 0)
    	                	{
    	                		CurrQuadIdx = (MAX_CH - 1)/13;
    	                	}
		                	
                				mFirstScrNo = CurrQuadIdx * 13;
		                		
                				if(mFirstScrNo + 12 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 12; 
                				}
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                		
                				mFocusScrNo = mFirstScrNo + Index;                    			
                				mView[mFocusScrNo].mIsSelected = true;                    			
                			}
                			else
                			{
                				mFirstScrNo = (mFocusScrNo / 13) * 13;	                    			
		                		
                				if(mFirstScrNo + 12 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 12;                    				
                				}
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                		
                				 mView[mFocusScrNo].mIsSelected = true; 
                			}	                			
                		}
                		// the first screen is the large center cell, the others fill the border
                		int scrNo = mFirstScrNo + 1;
                		// Holds the border numbering while the center cell briefly takes
                		// mFirstScrNo.
                		int nextScrNo = 0;
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		int tmpCellHeight = 0;
                		
                		cellWidth = getWidth() / 4;
                		cellHeight = getHeight() / 4;	                		
                		
                		top = 0;                    		
                		// Trace with cell size w by h: row 0 places first+1 to first+4. Row 1
                		// places first+5 at x 0, mFirstScrNo as the center at (w,h), and first+6
                		// at x 3w. Row 2 places first+7 and first+8 at its ends. Row 3 places
                		// first+9 to first+12.
                		for(int k=0; k<4; k++)
                		{
                			left = 0;
                			for(int l=0; l<4; l++)
                			{
                				int tmpCellWidth;
                				if(k == 1 && l == 1)
                				{
                					tmpCellWidth = cellWidth * 2;
                					tmpCellHeight = cellHeight * 2;
                					nextScrNo = scrNo;
                					scrNo = mFirstScrNo;
                				}
                				else
                				{
                					tmpCellWidth = cellWidth;
                					tmpCellHeight = cellHeight;
                				}
                				
                				// Cell (1,2) is under the center screen. It is skipped without
                				// moving left, because the center cell already moved left by two
                				// widths.
                				if(k != 1 || l != 2)
                				{
                					// Row 2's middle cells are also under the center screen; only
                					// left moves past them.
                					if(k == 2 && l == 1 || k == 2 && l == 2)
                					{
                						left += tmpCellWidth;
                					}
                					else
                					{
		                    			mView[scrNo].mIsHidden = false;
		                				mView[scrNo].setX(left);
		                				mView[scrNo].setY(top);
		                				mView[scrNo].setWidth(tmpCellWidth);
		                            	mView[scrNo].setHeight(tmpCellHeight);
		                            	mView[scrNo].printOutRight = false;
		                				mView[scrNo].printOutNoData = false;
		                				// After the center screen, numbering goes back to the
		                				// border sequence, so the next border cell gets nextScrNo.
		                				if(k == 1 && l == 1)
		                				{
		                					scrNo = nextScrNo - 1;
		                				}
		                				scrNo++;	                    					
		                				left += tmpCellWidth;
		                				Log.d(DEBUG_TAG, "[SCREEN NO]< "+scrNo+" > X : "+left+" Y : "+top);
                					}
                				}
                			}
                			top += tmpCellHeight;
                		}
                		
                	}                		
                	break;
                	
                	case SCR16:
                	{
                		for(int i=0; i<MAX_SCREEN_SIZE; i++)
                		{
                			if(mView[i] != null)
                			{
                				mView[i].mIsHidden = true;
                				mView[i].mIsSelected = false;
                			}
                		}
            			
                		if(!doInit)
                		{
                			if(mScrMode ==InitScrMode)
                			{
                				int Index = mFocusScrNo - mFirstScrNo;	                   			
                				// Example with MAX_CH 64: the last page is 63 / 16 = 3, so paging
                				// cycles through pages that start at 0, 16, 32 and 48.
                				int CurrQuadIdx = (mFirstScrNo + 15) / 16;	                			
                				if(Roll)
                				{
                					CurrQuadIdx ++;                				
                				}
                				else
                				{
                					CurrQuadIdx --;
                				}
		                			
                				if(CurrQuadIdx > (MAX_CH - 1)/16)
                				{
                					CurrQuadIdx = 0;
                				} 
    	                	else if(CurrQuadIdx < 0)
    	                		CurrQuadIdx = (MAX_CH - 1)/16;
		                		
                				mFirstScrNo = CurrQuadIdx * 16;
		                		
                				if(mFirstScrNo + 15 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 15; 
                				}
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                		
                				mFocusScrNo = mFirstScrNo + Index;                    			
                				mView[mFocusScrNo].mIsSelected = true;                    			
                			}
                			else {
                				mFirstScrNo = (mFocusScrNo / 16) * 16;	                   			
		                		
                				if(mFirstScrNo + 15 >= MAX_CH)
                				{
                					mFirstScrNo = MAX_CH - 1 - 15;                    				
                				}
                				if(mFirstScrNo < 0)
    	                			mFirstScrNo = 0;
		                		
                				 mView[mFocusScrNo].mIsSelected = true; 
                			}                			
        				}
                		
                		int scrNo = mFirstScrNo;
                		int cellWidth = 0;
                		int cellHeight = 0;
                		int left = 0;
                		int top = 0;
                		
                		cellWidth = getWidth() / 4;
                		cellHeight = getHeight() / 4;
                		
                		top = 0;                    		
                		for(int k=0; k<4; k++)
                		{
                			left = 0;
                			for(int l=0; l<4; l++)
                			{
                				mView[scrNo].mIsHidden = false;
                    			mView[scrNo].setX(left);
                				mView[scrNo].setY(top);
                				mView[scrNo].setWidth(cellWidth);
                				mView[scrNo].setHeight(cellHeight);
                				mView[scrNo].printOutRight = false;
                				mView[scrNo].printOutNoData = false;
                				scrNo++;
                				left += cellWidth;
                			}
                			top += cellHeight;
                		}                	
                	}
                	break;
                	}
            
		        // The portrait list scroll is reset to match the new layout before mScrMode
		        // changes. Coming from the single screen it returns to the saved scroll point;
		        // otherwise it scrolls so that the row of mFirstScrNo is at the top.
		        if(mbPortFull && (InitScrMode == lib_Scr_Mode.SCR2 || InitScrMode == lib_Scr_Mode.SCR8)){
		            if(mScrMode == lib_Scr_Mode.SCR1)	{
		                posY = viewStartPoint * -1 ;
		                checkViewArea();
		            }
		            else{
		            	int nVwH = 0;

						if(InitScrMode == lib_Scr_Mode.SCR2)
							nVwH = getWidth()*9/16;
						else{
							nVwH = (getWidth()/2)*9/16;
						}

		                // Example: width 1080 in SCR2 gives 607 pixel rows, so mFirstScrNo 3 gives
		                // posY -1821; checkViewArea then clamps this and marks which rows are
		                // visible.
		                posY = mFirstScrNo * (nVwH) * -1;
		                checkViewArea();
		            }
		        }
		        // The mode is stored only after a full layout, so the comparisons with mScrMode
		        // inside the cases saw the previous mode.
		        mScrMode = InitScrMode;  
            }            
            catch(Throwable e){
                
            }
        }
    }
    
    /**
     * Clears every selection, then selects the first screen under the point. If none is hit,
     * nothing stays selected and mFocusScrNo is unchanged.
     */
    public void changeFocus(int x, int y){
        for(int i=0;i<MAX_CH;i++){
            if(mView[i] != null)
                mView[i].mIsSelected = false;
        }
        
        if(mbPortFull){
        	for(int i=0;i<MAX_CH;i++){
        		if(mView[i] != null){
        			// In the portrait list y is shifted by the scroll distance, and only screens
        			// reported as shown count.
        			if (mView[i].hitTestVert(x, viewStartPoint + y) && mView[i].IsVerticalShowView()) {
	    				mFocusScrNo = i;
						mView[i].mIsSelected = true;
						break;
        			}
        		}	                
            }
        }else{
        	for(int i=0;i<MAX_CH;i++){
        		if(mView[i] != null && mView[i].hitTest(x, y) && !mView[i].mIsHidden){
					mFocusScrNo = i;
					mView[i].mIsSelected = true;
					break;
				}
	            
            }
        }
    }
    
    /**
     * Same search as changeFocus without changing selection; returns the first slot hit, or -1.
     */
    public int hitTestView(int x, int y){
        if(mbPortFull){
        	for(int i=0;i<MAX_CH;i++){
        		if(mView[i] != null )
        		{
	    			if(mView[i].hitTestVert(x, viewStartPoint + y) && mView[i].IsVerticalShowView())
					{
	    				Log.d(DEBUG_TAG, "========[hitTestView_m_view ["+i+"]==========");
	    				return i;
					}
        		}
            }
        }else{
        	for(int i=0;i<MAX_CH;i++){
        		
        		if(mView[i] != null && mView[i].hitTest(x, y) && !mView[i].mIsHidden){
					return i;
				}
	            
            }
        }
        Log.d(DEBUG_TAG, "========[hitTestView_m_view [-1]==========");
        return -1;
    }
    
    /**
     * True for y inside the bottom tenth of the view. Example: height 1000 matches y from 901 to
     * 999, while 900 and 1000 do not.
     */
    public Boolean hitTestPlayControl(int x, int y){                
    	int height = 0;
    	height = getHeight();
    	if(height*0.9 < y && y < height) return true;
        else return false;
    }
    
    /**
     * True for y strictly inside the top tenth of the view; y 0 does not count.
     */
    public Boolean hitTestFullmodeTopbar(int x, int y){
        if(getHeight()*0.1 >  y  && y > 0) return true;
        else return false;
    }
    
    /**
     * True for x strictly inside the left tenth of the view.
     */
    public Boolean hitLeftSwipTest(int x, int y){
        if(getWidth()*0.1 >  x  && x > 0) return true;
        else return false;
    }
    
    /**
     * True for x strictly inside the right tenth of the view.
     */
    public Boolean hitRightSwipTest(int x, int y){
        int width = getWidth();
        if(width*0.9 < x && x < width) return true;
        else return false;
    }
    
    /**
     * Finds the slot whose ScrView has the given ID. When no slot matches it returns 0, so callers
     * then act on slot 0.
     */
    public int findView(int id){
        for(int i=0;i<MAX_CH;i++){
                if(mView[i] != null && id == mView[i].getID())
                    return i;
        }
        return 0;
    }
    
    /**
     * Clears the image of every channel slot, hidden or not.
     */
    public void clearScr(){
        synchronized(mSurfaceHolder){
            for(int i=0; i<MAX_CH;i++){
                if(mView[i] != null)
                    mView[i].putImage(null);
            }
        }
    }
    
	/**
	 * Resets titles only on screens that are currently laid out.
	 */
	public void clearScrText() {
		for (int i = 0; i < MAX_CH; i++) {
			if (mView[i] != null && !mView[i].mIsHidden) {
				mView[i].initTitle();
			}
		}
	}
    /**
     * With keepFocused true, the focused screen keeps its image. With false, every screen is
     * cleared.
     */
    public void clearScr(boolean keepFocused){
        synchronized(mSurfaceHolder){
            for(int i=0; i<MAX_CH;i++){
                if((i != mFocusScrNo || !keepFocused) && mView[i] != null )
                    mView[i].putImage(null);
            }
        }
    }    
    /**
     * Clears the image of one slot by its slot number, not by channel ID.
     */
    public void clearScr(int scrno){
        synchronized(mSurfaceHolder){
        	mView[scrno].putImage(null);
        }
    }

    /**
     * Looks up the slot by channel ID; images for hidden screens are dropped rather than stored.
     */
    public void putImage(int ch,  Bitmap decodebitmap){
        synchronized(mSurfaceHolder){
        	if(!mView[findView(ch)].mIsHidden)
        		mView[findView(ch)].putImage(decodebitmap);
        }
    }
    
    /**
     * Same lookup and hidden check as putImage, passing the codec ID and the corner and position
     * text.
     */
    public void putImageTimestamp(int ch,  long codecId, String[] cornerText, String[] posText){
        synchronized(mSurfaceHolder){
        	if(!mView[findView(ch)].mIsHidden)
        		mView[findView(ch)].putImageTimestamp(codecId, cornerText, posText);
        }
    }
    
    /**
     * Sets the text on the slot whose ID matches, even when it is hidden. An OutOfMemoryError
     * there is caught and followed by a gc request.
     */
    public void setRightBottomText(int ch, String Text){
        try{          
            mView[findView(ch)].setRightBottomText(Text);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
        }
    }
    
    /**
     * Channel ID of the focused screen, which may differ from its slot number after screens are
     * reordered.
     */
    public int getFocusChannel(){
        return mView[mFocusScrNo].getID();
    }
    
    /**
     * Skips the loop when the value has not changed; otherwise it sets OSD display on every
     * remaining slot.
     */
    public void setOSDEnable(Boolean mode){
        if(mEnableOSD==mode)
            return;
        
        mEnableOSD = mode;
        for(int i=0;i<MAX_CH;i++){
                if(mView[i] != null)
                    mView[i].enableOSD(mode);
        }
    }
    
    /**
     * Checks slot scrNo for null but reads the hidden flag from the slot whose ID equals scrNo,
     * then sets the flag on slot scrNo.
     */
    public void putNoData(int scrNo, boolean isNoData){
        if(mView[scrNo] != null && mView[findView(scrNo)].mIsHidden == false){
            mView[scrNo].putNoData(isNoData);
        }
    }
    
    /**
     * Sets the aspect mode on every remaining screen, shown or hidden.
     */
    public void setOrg_ratio(Boolean isShow){
        for(int i=0;i<MAX_CH;i++){
            if(mView[i] != null)
                mView[i].setOrigin_Ratio(isShow);
        }
    }
    
    /**
     * Bitmap of the focused screen, or null if the lookup throws.
     */
    public Bitmap getCurrentImage(){
        
        try {
            return mView[mFocusScrNo].getCurrentImage();
        } catch (Throwable e) {
            return null;
        }    
    }
    
    /**
     * Title of the focused screen, or an empty string if the lookup throws.
     */
    public String getCurrentTitle(){
        
        try {
            return mView[mFocusScrNo].getCurrentTitle();
        } catch (Throwable e) {
            return "";
        }    
    }
    
    /**
     * True only while a pinch has left the zoom above 1x.
     */
    public Boolean isZooming(){
        try {
            if(scaleFactor > 1.f)
                return true;
            else
                return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reorders mView so that slot i holds the screen whose ID is i, and moves mFocusScrNo to the
     * selected one. Every slot must be non-null and IDs 0..MAX_CH-1 must all be present.
     */
    protected void restoreView()
    {
    	// Example: IDs in slots 0 to 2 as [2, 0, 1]; at i 0, ID 0 is found at slot 1 and swapped,
    	// giving [0, 2, 1], and at i 1 the next swap gives [0, 1, 2]. Earlier slots are never
    	// searched, so a missing ID leaves j at MAX_CH.
    	for(int i=0;i<MAX_CH;i++)
    	{
    		int j=i;
    		for(;j<MAX_CH;j++){
    			if(mView[j].getID() == i)
    				break;
    		}
    		if(mView[j].mIsSelected == true)
    			mFocusScrNo = i;
    		ScrView temp = mView[i];
    		mView[i]= mView[j];
    		mView[j]= temp;
    	}
    	
    	// Runs setScrMode for the current mode with Roll true and doInit false, so the same-mode
    	// branch of the current case decides which screens are shown.
    	setScrMode(mScrMode, true, false);
    }
    
    /**
     * Must run while drawCurrentImage holds myCanvas locked. Horizontal pan is reset, and the
     * vertical scroll is clamped to between minus the greatest scroll distance and 0 before the
     * canvas is moved.
     */
    public void surfaceTrans(){
    	RectF rectf = new RectF();
		rectf.left = 0;
		rectf.top = 0;
		rectf.right = getRight()-getLeft();
		rectf.bottom = getBottom()-getTop();
		myCanvas.getMatrix().mapRect(rectf);
		
		// Example: with a greatest scroll distance of 3800, posY -4000 becomes -3800, posY 50
		// becomes 0, and posY -1200 is kept.
		int nCmpY = (int)posY;
		
		if(posY > 0){
			nCmpY = 0;
		}
		if(posY < 0){
			if((int)Math.abs(posY) > maxScrollY()){
				nCmpY = maxScrollY() * -1 ;
			}
		}
		
		posX = 0;
		posY = nCmpY;
		
		myCanvas.translate(posX, posY);
    }
    
    /** 시작점,끝점,전체 높이 정보를 구성 */
    public void checkViewArea(){
    	// Turns posY into a scroll distance clamped to [0, maxScrollY()]. A screen is marked shown
    	// when its bottom edge lies between the window's top and its bottom plus one row. Example:
    	// rows of 300 in a 1000 pixel view scrolled to 650 show screens whose bottoms fall in 650
    	// to 1950, which are slots 2 to 5 in SCR2.
    	int nCmpY = Math.abs((int)posY);
	    	// Row height is taken from slot 0; with a zero height nothing is marked and
	    	// viewStartPoint stays as it was.
	    	int nVWhi =  mView[0].getHeight();
	     	//상측 한계을 넘을 경우 0으로 셋팅
			if(posY > 0){
				nCmpY = 0;
			}
			//하측 한계확인
			if(nCmpY > maxScrollY()){
				nCmpY = maxScrollY();
			}
			
	    	//포인터 최대 & 최소값 체크 
	    	int nStPos = nCmpY;
			int nEdPos = nCmpY + this.getHeight();
			
			//유효 점보기 화면 구분
			int nVfLmt = nVWhi;//각 화면의 끝점 기준
			int nViewAreas = 0;
			if(nVWhi !=0 ){
				for(int i=0;i<MAX_CH;i++){
					
					nViewAreas = 0;
					//각 점보기 화면 시작점 계산
					
					if(mScrMode == lib_Scr_Mode.SCR8){
						// In the two-column list both screens of a row share a row, so slots 4 and
						// 5 both end at 3 row heights.
						nViewAreas = i/2 * nVWhi ;
					}else{
						nViewAreas = i * nVWhi ;
					}
					
					nViewAreas += nVfLmt;
					
					// Screens outside the window are hidden, which also keeps the plain hit test
					// and drawing loops from reaching them.
					if(nViewAreas <= 0){
						mView[i].mIsViewing = true;
					}else if(nViewAreas >= nStPos && nViewAreas <= nEdPos + nVfLmt){
						//포인터 사이에 스크린 끼어 있으므로 show 플래그 셋팅
						mView[i].mIsViewing = true;
						mView[i].mIsHidden = false;
					}else{//화면이 show 구간에 포함 되지 않았으므로 hidden
						mView[i].mIsViewing = false;
						mView[i].mIsHidden = true;
					}
					
					
				}
				
				// Stores the clamped distance for hit tests and for the return from single-screen
				// mode.
				viewStartPoint = nCmpY;
			}
    }
    
    /**
     * Total list height: one row per channel in SCR2, one row per two channels, rounded up, in
     * SCR8, and 0 in all other modes.
     */
    private int tot_view_height(){
    	int nResult = 0;
    	
    	if(mView[0]!=null){
			if(mScrMode == lib_Scr_Mode.SCR2)
				nResult = mView[0].getHeight() * MAX_CH; 	
			else if(mScrMode == lib_Scr_Mode.SCR8)
				nResult = mView[0].getHeight() * ((MAX_CH+1)/2); 
		}
    	
    	return nResult;
    }
    
    /** How far the list scrolls: 0 when it is no taller than the view. */
    private int maxScrollY(){
    	return Math.max(0, tot_view_height() - getHeight());
    }
    
    /**
     * Touches are ignored while the focused screen is marked not shown. Every event is reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(mView[mFocusScrNo].mIsViewing ==false){
    		return true;
    	}
        final int action = ev.getAction();
        try{
        	// The detector is set only during zoom and in the portrait list modes. Otherwise this
        	// call throws, and the catch below ends handling for the event.
        	scaleDetector.onTouchEvent(ev);
		
	        switch (action & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:{
		            // Dividing by the zoom keeps a finger drag the same length in content units
		            // whatever the zoom.
		            final float x = ev.getX()/scaleFactor;
		            final float y = ev.getY()/scaleFactor;
		            
		            lastTouchX = x;
		            lastTouchY = y;
		            activePointerId = ev.getPointerId(0);
		        
		            if (mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8))
		            {
		                // Saves the scroll position when the finger goes down, for the threshold
		                // test in ACTION_UP.
		                prevY = (int)this.posY;
						mbScrolling = true;
		            }
		
		            break;
		        }
		
		        case MotionEvent.ACTION_MOVE:{
		            final int pointerIndex = ev.findPointerIndex(activePointerId);
		            final float x = ev.getX(pointerIndex)/scaleFactor;
		            final float y = ev.getY(pointerIndex)/scaleFactor;
		
		            // Panning is paused while a pinch is active, since ScaleListener moves posX
		            // and posY then.
		            if (scaleDetector.isInProgress() == false) {
		                final float dx = x - lastTouchX;
		                final float dy = y - lastTouchY;
		
		                posX +=  dx;
		                posY +=  dy;
		                this.postInvalidate();
		            }
		
		            lastTouchX = x;
		            lastTouchY = y;
		            
		            //세로 모드 
		            if (mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8)) {
	                    // Rechecks visibility on every move so screens scrolled into view are
	                    // marked shown for the next draw.
	                    checkViewArea();
						mbScrolling = true;//스크롤 시작 
		            }
		            break;
		        }
		        
		
		        case MotionEvent.ACTION_UP:{
		            activePointerId = INVALID_POINTER_ID;
		            
		            //세로 모드 
					if(mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8))														
					{
						// The lift position is clamped into the list's range before it is compared
						// with the start. Example: posY 120 counts as 0, so a start at 0 is not a
						// scroll.
						int nPrevY = (int)prevY;
						int nCurY = (int)this.posY;
						if(nCurY > 0){
							nCurY = 0;
						}
						else if(nCurY < maxScrollY() * -1){
							nCurY = maxScrollY() * -1;
						}
						// reload the views only when the list was actually scrolled
						if(Math.abs(nPrevY - nCurY) > 10) {
		    				// Message 40000 is sent to the Act_Monitor handler only for a movement
		    				// of more than 10 pixels.
		    				Message msg = Message.obtain(); 
							msg.what = 40000; 
							Act_Monitor.getHandler().sendMessage(msg);
		    			}
						mbScrolling = false;//스크롤 끝 
					}
		            break;
		        }
		
		        case MotionEvent.ACTION_CANCEL:{
		            activePointerId = INVALID_POINTER_ID;
		            break;
		        }
		
		        case MotionEvent.ACTION_POINTER_UP:{
		            // Reads which pointer was lifted from the packed action value. If it was the
		            // one driving the pan, the other of the first two pointers takes over, so the
		            // pan does not jump.
		            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		            final int pointerId = ev.getPointerId(pointerIndex);
		            if (pointerId == activePointerId) {
		                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		                lastTouchX = ev.getX(newPointerIndex)/scaleFactor;
		                lastTouchY = ev.getY(newPointerIndex)/scaleFactor;
		                activePointerId = ev.getPointerId(newPointerIndex);
		            }
		            //세로 모드 
		            if (mbPortFull && (mScrMode == lib_Scr_Mode.SCR2 || mScrMode == lib_Scr_Mode.SCR8)) {
		            	mbScrolling = false;
		           }
		            break;
		        }
	        }
        }
        catch(Exception e){
       }
        return true;
    }
    
    /**
     * The surface content comes from drawCurrentImage. This only waits until no other thread holds
     * the holder lock.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized(mSurfaceHolder) {}

    }
    
    /**
     * Turns pinch gestures into scaleFactor changes and uses the moving focus point to pan.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The -1 marks make the first onScale of each gesture take its own focus as the last
            // one, so that step adds no pan.
            lastFocusX = -1;
            lastFocusY = -1;
            return true;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	
            // Example: 4 times a step of 1.5 gives 6, which is clamped to 5, and shrinking below 1
            // stops at 1. A focus moving from (400,300) to (420,290) adds 20 to posX and -10 to
            // posY.
            scaleFactor *= detector.getScaleFactor();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            
            if (lastFocusX == -1){
                lastFocusX = focusX;
            }
            if (lastFocusY == -1)
                lastFocusY = focusY;
            
            posX += focusX - lastFocusX;
            posY += focusY - lastFocusY;
            
            scaleFactor = Math.max(1.f, Math.min(scaleFactor, 5.0f));
        
            lastFocusX = focusX;
            lastFocusY = focusY;
            invalidate();
            return true;
        }
    }
	
    // redraws every 30 ms while any screen has data ready
    private void TimerMethod()
    {
        // Runs on the Timer's background thread, so drawing happens off the UI thread. The guard
        // flag means a slow pass makes later ticks return until it finishes.
        mTimer = new TimerTask() {
            @Override
            public void run() {
                try {
					if (isRunningDraw && mbDrawFlag) {
					    // An exception leaves this false, so later ticks skip drawing.
					    mbDrawFlag = false;
					    
					    boolean dataReady = false;
					    for (int i = 0; i < MAX_CH; i++) {
					        if (mView[i] != null) {
					            if (mView[i].mbDataReady) {
					                dataReady = true;
					                break;
					            }
					        }
					    }
					    
					    // A frame is drawn only while at least one screen reports data ready;
					    // otherwise the surface keeps its last frame.
					    if(dataReady){
					        drawCurrentImage(null, -1);
					    }
					    mbDrawFlag = true;
					}
				} catch (Exception e) {

					System.gc();
				}

            }
        };

        // Fixed-delay schedule: the first run is immediate, and each later run is 30 ms after the
        // previous one was due.
        timer.schedule(mTimer, 0, 30);
    }

	/**
	 * Cancels both task and Timer. A cancelled Timer accepts no more tasks, which is why
	 * surfaceCreated makes a new one.
	 */
	private void stopTimer() {
		if(mTimer != null)		mTimer.cancel();
		timer.cancel(); // ends the timer's thread

		// Null here is the signal surfaceCreated checks before starting a new timer.
		mTimer = null;
	
	}
    

	/**
	 * Passes the stretch mode and flag to one slot by slot number; slots cleared by setMaxCh are
	 * skipped.
	 */
	public void setStretchImageFlag(int scrno, int mode, int flag)
	{
		
		if(mView[scrno]!=null)
			mView[scrno].setStretchImageFlag(mode, flag);
	}
}
