/*
 * Represents one video tile on a canvas: it keeps the tile's position and size, the latest decoded
 * frame bitmap, a fallback logo and the text for its corners, and paints all of these in doDraw.
 * Callers set the geometry with setX, setY, setWidth and setHeight, attach a decoder with
 * SetVideoCodec, and mark a new frame with SetDataReady(true). The next doDraw then decodes into
 * mImage, clears that flag, and fits the bitmap through getScaledImage or getDrawXY, which write
 * the mDraw* fields that drawBitmap reads. Corner and POS text arrive through putImageTimestamp
 * and are painted over the frame while OSD is enabled. A screenshot request from shot_scrImage is
 * handled inside a later doDraw, which writes a PNG and posts a message to Act_Monitor's handler.
 */
package kr.co.telviren.lib.Act_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.lib.core.video.decoder.VideoDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScrView {
	private static final String DEBUG_TAG = "[SCR_VIEW]";
	/** Position */
	public static final int	POS_MAX = 5;	
	
	/**
	 * The rectangle the bitmap is actually drawn in. The setters reset it to the raw tile
	 * geometry, and getScaledImage or getDrawXY then narrow and centre it.
	 */
	protected int mDrawHeight; //비율 적용
	protected int mDrawWidth; //비율 적용
	protected int mDrawX; //비율 적용
	protected int mDrawY; //비율 적용
	
	public int mHeight;
	public int mWidth;
	public boolean printOutRight=true;
	public boolean printOutNoData=false;
	/**
	 * Resolution of the incoming frames. A zero in either value makes doDraw fall back to the tile
	 * size.
	 */
	public int mSrcWidth = 0;
	public int mSrcHeight = 0;
	public float mSrcRatio = 0;
	public boolean mIsHidden=false; // 화면 숨김 유무
	public boolean mIsViewing = true;
	public boolean mIsSelected=false; //선택창 보이기 유무	
	public String mCAMName=new String();
	protected String mPrintOutTitle = new String();
	protected Boolean mEnableOSD=true;
	protected Boolean mEnableOrg_Ratio=true;
	public int mX = 0;
	public int mY = 0;
	protected int mID = -1;
	
	protected int displayW=0;
	protected int displayH=0;
	protected Bitmap mImage=null;
	protected Boolean mStartMove=false;
	protected Boolean mShowBlank=false;
	protected String rightTop="";
	protected String rightBottom="";
	protected String leftBottom="";
	protected String leftTop="";
	protected String centerData="";
	protected String[] mScrCorner=null;
	
	/**
	 * Indexes into mScrCorner, which holds SCT_MAX entries. The *2 slots are the second, lower
	 * text line in each bottom corner.
	 */
	protected int SCT_TOP_LEFT=0;
	protected int SCT_TOP_RIGHT=1;
	protected int SCT_BOTTOM_LEFT=2;
	protected int SCT_BOTTOM_LEFT2=3;
	protected int SCT_BOTTOM_RIGHT=4;
	protected int SCT_BOTTOM_RIGHT2=5;
	protected int SCT_MAX=6;
	
	protected long m_curVideoTime = 0;
	private String[] mPOSText=null;

	protected long mCodec_id=0;
	protected VideoDecoder mVDecoder=null;
	/**
	 * Starts true, so the first doDraw after a codec id is set decodes once without waiting for
	 * SetDataReady.
	 */
	protected boolean mbDataReady = true;
	protected Context context; //java content 정보

	/**
	 * Size of the last decoded frame. doDraw compares it with the tile size to decide whether the
	 * frame needs rescaling.
	 */
	private int mPrevW=0;
	private int mPrevH=0;

	/**
	 * While true, any draw without a successful decode this call shows the logo. It turns false
	 * the first time doDraw takes the frame path.
	 */
	private boolean m_bFirstData = true;

	public boolean mbSkipImage = false;
	public int fontSize=25;
	
	public boolean mbScreenShot = false;
	public String mCaptureDate = "";
	private boolean mbPOSDisplsy = true;
	
	public boolean bNoData = false;

	/**
	 * m_nStretchType 1 multiplies the frame width by m_nStretchTimes and 2 multiplies its height.
	 * The result only feeds the aspect comparison in getScaledImage.
	 */
	int nStretchType = 0;
	int m_nStretchType = 0;
	int m_nStretchTimes = 1;
	boolean mbRec = false;
	
	/**
	 * Both arrays start with null entries. initTitle, putImage or putImageTimestamp must fill the
	 * corners before OSD text can be measured.
	 */
	public ScrView(int id, Context context) {
		mID=id;
		this.context=context;
		
		mScrCorner = new String[SCT_MAX];
		mPOSText = new String[POS_MAX];
	}
	
//check the fps of render
	long fpsStartTime=0;
	int frameCnt = 0;
	double timeElapsed = 0;
	/**
	 * Adds the seconds since the previous call and, once the total reaches 1 s, logs frames
	 * divided by seconds and resets. For example, 31 calls 33 ms apart give 1.023 s and log about
	 * 30.3. The first call measures from time zero, so it logs at once.
	 */
	private void checkrenderfps(){
		// time taken
		float cpuTimeSec = (System.currentTimeMillis() - fpsStartTime)/ 1000.0f ;			

		frameCnt++;
		timeElapsed  += cpuTimeSec;
		if (timeElapsed  >= 1.0) {			
			Log.d("fps", "ch : "+mID+"   RENDER-F/S : " + (float)(frameCnt / timeElapsed));
			frameCnt = 0;
			timeElapsed  = 0;
		}
		fpsStartTime= System.currentTimeMillis();
	}
	
	public void setFontSize(int nSize) {
		this.fontSize = nSize;
	}
	
	public void setFirstData(boolean bFirstData) {
		this.m_bFirstData = bFirstData;
	}
	
	public void SetVideoCodec(VideoDecoder videoDecoder, long codecId) {
		this.mVDecoder = videoDecoder;
		this.mCodec_id = codecId;
	}

	public void setRecFlag(boolean bRec) {
		this.mbRec = bRec;
	}

	public void SetDataReady(boolean bReady) {
		mbDataReady = bReady;
	}
	
	/** capture */
	public void shot_scrImage( String createDate ) {
		mbScreenShot = true;
		mCaptureDate = createDate;
	}

	/**
	 * Besides answering, a hidden tile drops and recycles its frame bitmap, so the next draw has
	 * to allocate a new one.
	 */
	boolean IsShowView() {
		if (mIsHidden==true) {
			if (mImage != null) {
				mImage.recycle();
				mImage = null;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Same as IsShowView but keyed on mIsViewing.
	 */
	boolean IsVerticalShowView() {
		if (mIsViewing == false) {
			if (mImage != null) {
				mImage.recycle();
				mImage = null;
			}
			return false;
		}
		return true;
	}

	int getID() {
		return mID;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getSrcWidth() {
		return mSrcWidth;
	}

	public int getSrcHeight() {
		return mSrcHeight;
	}

	/**
	 * Float division, so a zero height gives Infinity, or NaN when both are zero, instead of
	 * throwing.
	 */
	public void setSrcRatio(int nSrcWidth, int nSrcHeight) {
		mSrcWidth = nSrcWidth;
		mSrcHeight = nSrcHeight;
		mSrcRatio = (float)nSrcWidth/(float)nSrcHeight;
	}
	
	/**
	 * Resets the draw width to the full tile width. The fit methods narrow it on the next draw.
	 * setHeight, setX and setY do the same for their own values.
	 */
	public synchronized void setWidth(int Width) {
		mWidth = Width;
		mDrawWidth = mWidth;
		
	}

	public synchronized void setHeight(int Height) {
		mHeight = Height;
		mDrawHeight = mHeight;
		
	}
	
	public synchronized void setTitle(String Title) {
		mCAMName = Title;
	}
	public synchronized void setX(int X) {
		mX = X;
		mDrawX = mX;
	}
	public synchronized void setY(int Y) {
		mY = Y;
		mDrawY = mY;
	}
	
	/**
	 * Sets every corner slot to an empty string, so doDraw shows the camera name top-left and
	 * nothing in the other corners.
	 */
	public synchronized void initTitle() {
		for(int i=0; i < SCT_MAX; i++) {
			mScrCorner[i] = "";
		}	
	}
	
	/**
	 * A null argument recycles and drops the current frame. Either way, all corner text is
	 * cleared.
	 */
	public synchronized void putImage(Bitmap getImg) {
		if (getImg == null) { /* No Display */
			if (mImage != null) {
				mImage.recycle();
				mImage = null;
			}

		} else {
			mImage = getImg;
		}
		
		for(int i=0; i < SCT_MAX; i++) {
			mScrCorner[i] = "";
		}
	}
	
	/**
	 * A nonzero codec id here turns on decoding in doDraw. The texts are copied element by element
	 * into the view's own arrays, not kept by reference.
	 */
	public synchronized void putImageTimestamp(long codecId, String[] cornerText, String[] posText) {
		/* corner-data change */
		mCodec_id = codecId;
		// cornerText needs at least SCT_MAX entries and posText at least POS_MAX, or the loop throws.
		// A null corner entry later makes doDraw's length() throw, which ends that draw.
		for(int i=0; i < SCT_MAX; i++) {
			mScrCorner[i] = cornerText[i];
		}
		
		/* POS-Data change */
		for(int i=0; i < POS_MAX; i++) {
			mPOSText[i] = posText[i];
		}
	}
	
	/**
	 * The logo stands in for mImage wherever that is null: in doDraw, getCurrentImage and the
	 * image size getters.
	 */
	public synchronized void setLogo(Bitmap logo) {
		try {
			mLogoBitmap = logo;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}

	public synchronized void setRightBottomText(String ins) {
		try {
			rightBottom = ins;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}
	
	//draw() 함수내부에서 호출됨
	protected Bitmap mLogoBitmap;

	/**
	 * An interrupt just ends the sleep early.
	 */
	public void _sleep_(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e1) {
		}
	}
	
	Paint mPnt = new Paint();
	/**
	 * Decodes a pending frame, picks the frame or the logo, fits it into the tile and draws it
	 * with a 1 px border, then paints the OSD text. When zoomed, the border and text are pinned to
	 * the visible part of the tile and divided by fCurScale, so they keep their on-screen size.
	 * Any exception ends the draw silently, and one inside the bitmap block skips only the frame
	 * and border.
	 */
	public void doDraw(Canvas canvas, Matrix matrix, float fCurScale) {
		try{
			if (mIsHidden)
				return;

			int ret = -1;

			int nWidth = getWidth();
			int nHeight = getHeight();
			
			/** [NORMAL] 객체에 수신된 Frame이 없는 경우 0 0 인 경우 있음 */
			int nSrcW = getSrcWidth(); /* 원본 해상도 */
			int nSrcH = getSrcHeight();
			// Covers a tile that has not received a frame yet. For example, a source of 0x480 on a
			// 640x360 tile decodes at 640x360.
			if ((nSrcW*nSrcH == 0)) {
				nSrcW = nWidth;
				nSrcH = nHeight;
			}
		
			// Decoding happens only with a codec id and a pending frame. Without a codec, the
			// right-bottom text is cleared.
			if (mCodec_id != 0) {
				
				if (mbDataReady==true) {
					if (mImage == null) {
						// A new RGB_565 bitmap is made when none exists or the source size
						// changed. The decoder gets 1 as its last argument for a fresh bitmap and
						// 0 for a reused one. A negative result is retried once after 100 ms.
						mImage = Bitmap.createBitmap(nSrcW, nSrcH, Bitmap.Config.RGB_565);
						if (mbSkipImage==false) {					
							ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 1);
							if (ret<0) {
								_sleep_(100);
								ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 1);
							}
												
						}
					} else if (mImage.getWidth() != nSrcW || mImage.getHeight() != nSrcH ) {
						// 해상도가 변환 되었을 경우도 포함
						mImage = Bitmap.createBitmap(nSrcW, nSrcH, Bitmap.Config.RGB_565); 
						if (mbSkipImage==false) {
							ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 1);
							if (ret<0) {
								_sleep_(100);
								ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 1);
							}					
						}
					} else { /* 기존 Bitmap 객체 재사용 */
						if (mbSkipImage==false) {
							ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 0);
							if (ret<0) {
								_sleep_(100);
								ret = mVDecoder.getdecodeVideoImage(mCodec_id, nSrcW, nSrcH, mImage, 0);
							}
						}
					}
					
					// The flag is cleared even when both decode attempts failed, so each
					// SetDataReady(true) yields at most one decode.
					mPrevW = nSrcW;
					mPrevH = nSrcH;
					mbDataReady = false;	
						
				}
			} else {
				rightBottom = "";
			}
			
		
			/* 원본 mX mY nWidth nHeight */
			RectF srcRect = new RectF();
			// The tile rectangle in layout coordinates. When zoomed it is mapped through the
			// canvas matrix to screen coordinates, and a negative left or top there means the tile
			// begins off-screen.
			srcRect.left = mX;
			srcRect.top = mY;
			srcRect.right = mX + mWidth;
			srcRect.bottom = mY + mHeight;

			if ( matrix != null && fCurScale>1.0 ) {
				Matrix allmat = canvas.getMatrix();
				allmat.mapRect(srcRect);				
			}
			
			/** Screen shot */
			if ( mbScreenShot ) {
				// Saves mImage before it is drawn. A missing frame is reported as EMPTY_IMAGE by
				// makeScreenshot.
				makeScreenshot(mImage, mID);
			}
			
			/** Display View */
			Bitmap bmp = null;
			float nMargin=0, nOSDRight=0;
			int nTextWidth=0, nTextLen=0;
			float nX = 0, nY = 0;
			try {
				// ret stays -1 whenever no decode ran in this call, and also while mbSkipImage is
				// set, so the logo persists until the first draw that is not both failed and
				// first.
				if ( ret<0 && m_bFirstData==true )
				{
					bmp = getScaledImage(mLogoBitmap, mX, mY);
				}
				else 
				{
					m_bFirstData = false;
					// When the decoded size equals the tile size, the bitmap is drawn unscaled and
					// getDrawXY only positions it. This also holds when the source size was
					// unknown and the tile size was used for decoding.
					if (mPrevW == nWidth && mPrevH == nHeight && mImage != null) {	
						/* 해상도가 객체 크기와 일치하는 경우 비율을 조정하지 않는다. */
						bmp = mImage == null ? 
								mLogoBitmap : mImage;
						getDrawXY(bmp, mX, mY);
					} else {
						bmp = getScaledImage( mImage == null ? 
								mLogoBitmap : mImage, mX, mY);
					}
				}
				// If getScaledImage returned null, this throws, and the inner catch skips the
				// frame and the border.
				if (!bmp.isRecycled())
					canvas.drawBitmap(bmp, mDrawX, mDrawY, mPnt);

				// Pins the border to the visible edge. For example, a mapped left of -200 at scale
				// 2 gives x 100.
				if (srcRect.left < 0) {
					nX = (0 - srcRect.left) / fCurScale;				
				} else nX = mX;

				if (srcRect.top < 0) {
					nY = (0 - srcRect.top) / fCurScale;
				} else nY = mY;

				//Draw frame
				mPnt.setColor(Color.rgb(190, 190, 190));
				mPnt.setStyle(Paint.Style.STROKE);
				mPnt.setStrokeWidth(1);

				// Drawn 1 px inside the right and bottom edges so it stays within the tile.
				canvas.drawRect(nX, nY, nX + mWidth - 1, nY + mHeight - 1, mPnt);
			} catch (Exception e) {
				
			}
			
			/** Channel Text print */
			float nOldTextsize = mPnt.getTextSize();
			
			if (true==mEnableOSD) {
				mPnt.setStyle(Paint.Style.FILL);
				mPnt.setColor(Color.rgb(220,220,220));
				
				float density = context.getResources().getDisplayMetrics().density;

				// Same pinning as nX and nY but truncated to whole pixels, used as the origin for
				// all OSD text.
				float nNameX = (int)(srcRect.left < 0 ? (0 - srcRect.left)/fCurScale : mX);
				float nNameY = (int)(srcRect.top < 0 ? (0 - srcRect.top)/fCurScale : mY);
				
				int nfon = fontSize;
				
				/* 모서리 데이터가 없으면 카메라 이름을 사용 */
				int nTitleLen = (int)Math.ceil( mScrCorner[SCT_TOP_LEFT].length()==0 ? mPnt.measureText(mCAMName) : mPnt.measureText(mScrCorner[SCT_TOP_LEFT]) );
				// The title is scaled to fit the view width, capped at fontSize, and divided by
				// zoom so its on-screen size stays fixed. For example, size 20, width 400 and
				// title 200 px give 40, capped to 25, which is set as 12.5 at scale 2. An empty
				// title and empty corner make nTitleLen 0; the float division then gives infinity,
				// so the size is capped at fontSize.
				int npxt = (int)(nOldTextsize * mWidth /nTitleLen);
				mPnt.setTextSize( npxt > nfon/fCurScale
						?nfon/fCurScale
						:(npxt/fCurScale) );
				mPnt.setFlags(Paint.ANTI_ALIAS_FLAG);
				mPnt.setShadowLayer(1, 1f, 1f, Color.BLACK);	
				// Text is inset by half the text size horizontally, and the first baseline sits
				// one font spacing below the top.
				nMargin = mPnt.getTextSize()/2;
				float nMarginY = (mPnt.getFontSpacing());
				
				if(mScrCorner[SCT_TOP_LEFT].length() == 0)
				{
					mPnt.setColor(Color.rgb(220,220,220));
					canvas.drawText(mCAMName, nNameX + nMargin, nNameY + nMarginY, mPnt);
				}
				else
				{
					mPnt.setColor(Color.rgb(220,220,220));
					canvas.drawText(mScrCorner[SCT_TOP_LEFT], nNameX + nMargin, nNameY + nMarginY, mPnt);

				}

				/* Play-Speed info or No Data */
				String strTopRight;
				// Zoom shows [ZOOM] in yellow. Otherwise, when not recording and printOutNoData is
				// set, it shows No Data if bNoData is set, else the stored corner text unless that
				// text is itself No Data.
				if ( fCurScale > 1.0 ) {
					strTopRight = String.format("[%s]", "ZOOM");
					mPnt.setColor(Color.YELLOW);
				} else if ( !mbRec ) {
					mPnt.setColor(Color.rgb(220,220,220));
					if ( printOutNoData==true ) { /* No-Data display */
						if ( bNoData ) {
							strTopRight = "No Data";
						} else if ( mScrCorner[SCT_TOP_RIGHT].equals("No Data")==false ) {
							strTopRight = mScrCorner[SCT_TOP_RIGHT];
						} else {
							strTopRight = "";
						}
					} else {
						strTopRight = "";
					}
				} else {
					strTopRight = "";
				}
				// Written back, so the choice persists: a cleared or stale No Data stays cleared
				// until putImageTimestamp supplies new text.
				mScrCorner[SCT_TOP_RIGHT] = strTopRight;

				nTextLen = (int)Math.ceil( mPnt.measureText( mScrCorner[SCT_TOP_RIGHT] ) );
				// Right-aligns the text one margin in from the tile's right edge.
				float nTopRightX = (nNameX + mWidth /fCurScale) - (nTextLen + nMargin);
				// With printOutRight off, the top-right slot is drawn only when it is No Data or
				// empty.
				if(printOutRight)
				{
					canvas.drawText( mScrCorner[SCT_TOP_RIGHT], nTopRightX, nNameY+nMarginY, mPnt);
				}
				else if(printOutNoData)
				{
					if(mScrCorner[SCT_TOP_RIGHT].equals("No Data") == true||  mScrCorner[SCT_TOP_RIGHT].equals("") == true )
						canvas.drawText( mScrCorner[SCT_TOP_RIGHT], nTopRightX, nNameY+nMarginY, mPnt);
				}
				
				mPnt.setColor(Color.rgb(230,230,230));
				mPnt.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				// Two bottom rows, half a font spacing up from the bottom edge. For example, with
				// spacing 20 at top 0, height 360 and scale 1, the BOTTOM_LEFT baseline is at 330
				// and BOTTOM_LEFT2 is at 350.
				float nYPos = (nNameY + (mHeight/fCurScale)) - nMarginY;
				nY = mPnt.getFontSpacing() / 2.0f;
				nTextWidth = (int) Math.ceil(mPnt.measureText(mScrCorner[SCT_BOTTOM_LEFT]));
				canvas.drawText(mScrCorner[SCT_BOTTOM_LEFT], nNameX + nMargin, nYPos - nY , mPnt);			

				nYPos = (nNameY + (mHeight/fCurScale)) - nY;
				canvas.drawText(mScrCorner[SCT_BOTTOM_LEFT2], nNameX + nMargin, nYPos, mPnt);
				
				
				nTextWidth = (int)Math.ceil(mPnt.measureText(mScrCorner[SCT_BOTTOM_RIGHT]));			
				nOSDRight = nNameX + (mWidth/fCurScale) - (nTextWidth + nMargin);	
				// The right-hand rows use the same baselines as the left ones, right-aligned like
				// the top-right text.
				nYPos = ((nNameY + (mHeight/fCurScale)) - nMarginY ) - nY;
				if(printOutRight)canvas.drawText(mScrCorner[SCT_BOTTOM_RIGHT], nOSDRight, nYPos , mPnt);
				
				nTextWidth = (int)Math.ceil(mPnt.measureText(mScrCorner[SCT_BOTTOM_RIGHT2]));				
				nOSDRight = nNameX + (mWidth/fCurScale) - (nTextWidth + nMargin);	
				nYPos = (nNameY + (mHeight/fCurScale)) - nY;
				if(printOutRight)canvas.drawText(mScrCorner[SCT_BOTTOM_RIGHT2], nOSDRight, nYPos, mPnt);
				
				if(mbPOSDisplsy){
					for(int mposi=0;  mposi<POS_MAX ; mposi++){
						// POS lines start 100 px right of the title width and 100 px down, 50 px
						// apart, and these offsets are not divided by the zoom. For example, a
						// title 80 px wide at x 0 puts every line at x 180.
						canvas.drawText(mPOSText[mposi], nNameX + nTitleLen + 100, mPnt.getTextSize() + nNameY + 100 + mposi * 50, mPnt);
					}
				}
		}
		}catch(Exception e)
		{}
	}	
	
	/**
	 * Consumes one screenshot request. The flag is cleared whether or not an image existed.
	 */
	public void makeScreenshot(Bitmap image, int channel) {
		if(image == null) {
			Message msg = Message.obtain();
			msg.what = 10000;
			msg.obj = "EMPTY_IMAGE";
			msg.arg1 = channel;
			Act_Monitor.getHandler().sendMessage(msg);
		} else {
			// The file and message use the channel plus one, while the EMPTY_IMAGE message carries
			// the id unchanged.
			SaveImage(image, channel+1);
		}
		mbScreenShot = false;
	}
	
	/**
	 * Writes a PNG and posts message 10000 with the written path. Returns that path, or an empty
	 * string when writing failed.
	 */
	public String SaveImage(Bitmap finalBitmap, int camid) {
		String path = new String();
		
	    try {
	    	String root = Environment.getExternalStorageDirectory().toString();
	        
	        // The capture date is rewritten in place: double spaces become "_" and colons and
	        // slashes are removed, so it can serve as a file name.
	        mCaptureDate = mCaptureDate.replaceAll("  ", "_");
	        mCaptureDate = mCaptureDate.replaceAll("[:/]", "");
	        
		    // The name is the cleaned capture date plus the channel, inside TH1000 on external
		    // storage.
		    String res = root + "/TH1000/[png]" + mCaptureDate + "_CH" + camid  + ".png";
	        Log.d(DEBUG_TAG, "Creating file " + res);

	        // The folder is created if absent, before the stream is opened.
	        File viewerPath = new File(root,"TH1000");
	        if(!viewerPath.isDirectory()) {
	        	Log.d(DEBUG_TAG, "Creating view folder...");
    			viewerPath.mkdirs();
    		}
	        
	        try {
	        	FileOutputStream out = new FileOutputStream(res);
	        	finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        	out.flush();   
	        	Log.d(DEBUG_TAG, "ok capture");
	        	// The path is set only after compress and flush have both run without an
	        	// IOException.
	        	path = res;
	        	try {
	        		out.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();	
	        	}
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        
	        // This message is sent even if writing failed; msg.obj is then empty.
	        Message msg = Message.obtain();
	    		msg.what = 10000;
			msg.obj = path;
			msg.arg1 = camid;
			Act_Monitor.getHandler().sendMessage(msg);
	    } catch (Exception e) {
			Log.d(DEBUG_TAG, "error : "+e.getMessage());
	        e.printStackTrace();
	    }
	    
	    return path;
	}
	
	/** Scale image */
	public synchronized Bitmap getScaledImage(Bitmap bmp, final int nX, final int nY) {
		Bitmap outBitmap = null ;
		Matrix matrix = null;
		
		try {
			int nViewW = 0, nViewH = 0, nBmpW = 0, nBmpH = 0;
			float fScaleW = 0.f, fScaleH = 0.f;
	
			matrix = new Matrix();
			nViewW = getWidth();
			nViewH = getHeight();
			
			/* Current image width,height */
			nBmpW = bmp.getWidth();
			nBmpH = bmp.getHeight();
			/* Stretched width,height, used only for the ratio check */
			float fStretchW = nBmpW, fStretchH = nBmpH;
			// For a wide tile, a tile aspect above the frame's aspect fills the whole tile.
			// Otherwise only the height is set, and the previous mDrawWidth is kept and clamped.
			// For example, an 800x400 tile with a 640x480 frame compares 2.0 with 1.33 and scales
			// by 1.25 by 0.83.
			if (nViewW > nViewH) { /* Horizontal */
				mDrawY = nY; 

				if ( m_nStretchType > 0 ) {
					if ( m_nStretchType == 1 ) fStretchW = nBmpW * m_nStretchTimes;
					else if ( m_nStretchType == 2 ) fStretchH = nBmpH * m_nStretchTimes;
				}
				
				if(((float) nViewW / (float) nViewH) > (fStretchW / fStretchH)) {
					mDrawWidth = nViewW;									
					mDrawHeight = nViewH;
				} else {
					mDrawHeight = nViewH;
				}
				if(getWidth() < mDrawWidth) { /* X Axis formula(1) */													
					mDrawX = nX;									
					mDrawWidth = getWidth();
				} else {							
					mDrawX = (getWidth() - mDrawWidth) / 2 + nX;											
				}
				if((getHeight() - mDrawHeight) < 0) {
					mDrawY = nY;
					mDrawHeight = getHeight();
				} else {
					mDrawY = (getHeight() - mDrawHeight) / 2 + nY;
				}
			} else { /* Vertical */
					mDrawX = nX;
				
				if ( m_nStretchType > 0 ) {
					if ( m_nStretchType == 1 ) fStretchW = nBmpW * m_nStretchTimes;
					else if ( m_nStretchType == 2 ) fStretchH = nBmpH * m_nStretchTimes;
				}
				// For a tall tile, a height-to-width ratio above 0.60 is treated as 4:3, otherwise
				// as 16:9, and the image is centred vertically. For example, a 360x640 tile with a
				// 640x480 frame gives height 270 and offset 185.
				if((fStretchH/fStretchW) > 0.60) { /* 3:4 */
					mDrawHeight = (nViewW * 3) / 4;
				} else { /* 16:9 */
					mDrawHeight = (nViewW * 9) / 16;
				}
				mDrawWidth = nViewW;
				if((getHeight() - mDrawHeight) < 0) {
					mDrawY = nY;
					mDrawHeight = getHeight();
				} else {
					mDrawY = (getHeight() - mDrawHeight) / 2 + nY;
				}
			}
			/* Calculate the scaling of the original Bitmap. */
			fScaleW = ((float)mDrawWidth / nBmpW);
			fScaleH = ((float)mDrawHeight / nBmpH);
			
			// With the original ratio off, the frame is stretched to the full tile at its origin,
			// and mDrawWidth and mDrawHeight keep their fitted values.
			if(mEnableOrg_Ratio == false) { /* Stretched */
				fScaleW = ((float) nViewW / nBmpW);
				fScaleH = ((float) nViewH / nBmpH);
				
				mDrawY = nY;									/* Y axis */
				mDrawX = nX;									/* X axis */
			}
		
			/* Scale the bitmap accordingly. */
			matrix.postScale(fScaleW, fScaleH);
			try {
				// Scales from the full source bitmap; a new bitmap is created on every call.
				outBitmap = Bitmap.createBitmap(bmp, 0, 0, nBmpW, nBmpH, matrix, false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		} catch (Exception e) {
			return null;
		}
		return outBitmap;
	}
	
	/**
	 * Sets only the draw position and size; no bitmap is made. doDraw calls it when the frame
	 * already matches the tile size.
	 */
	public void getDrawXY(Bitmap bmp, final int nX, final int nY){
		
		Matrix matrix = new Matrix();
		
		try{
			int nViewW = getWidth();
			int nViewH = getHeight();
			int nBmpW = bmp.getWidth();
			int nBmpH = bmp.getHeight();
			
			if ( nViewW > nViewH) { 				/* Horizontal draw */
				mDrawY = nY; 							
				// A frame aspect above 1.45 counts as 16:9. For example, 1280x720 on a 1280x720
				// tile gives width 1280, so x stays at nX. For a wide tile there is no vertical
				// centring: mDrawY is the tile's top.
				if (((float)nBmpW / (float)nBmpH) > 1.45) { /* 16:9 */
					mDrawWidth = (nViewH * 16) / 9;
					mDrawHeight = nViewH;
				} else { 										/* 4:3 */
					mDrawWidth = (nViewH * 4) / 3;
					mDrawHeight = nViewH;
				}
			
				if(getWidth() < mDrawWidth ){					
					mDrawX = nX;								
					mDrawWidth = getWidth();
				} else {
					mDrawX =(getWidth()-mDrawWidth) / 2 + nX;	
				}
			} else { /* Vertical draw */
					mDrawX = nX; 
				if((float)nBmpH/(float)nBmpW > 0.60) { 		/* 3:4 */
					mDrawHeight = (nViewW * 3) / 4;
					mDrawWidth = nViewW;
				} else { 									/* 16:9 */
					mDrawHeight = (nViewW * 9) / 16;
					mDrawWidth = nViewW;
				}
				if((getHeight() - mDrawHeight) < 0){
					mDrawY = nY;							/* Y axis */
					mDrawHeight = getHeight();
				} else {
					mDrawY = (getHeight() - mDrawHeight) / 2 + nY;
				}
			}
			if(mEnableOrg_Ratio == false) {
				mDrawY = nY;									/* Y axis */
				mDrawX = nX;									/* X axis */
			}
			matrix.postScale(nBmpW, nBmpH);
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Bounds are inclusive on both edges, so a point on a shared edge hits both neighbouring
	 * tiles. Tiles with mIsViewing false never hit.
	 */
	public synchronized Boolean hitTestVert(final int x, final int y) {
		Boolean bret = false;
		if (mIsViewing == false)
			return bret;
		if (mX<=x && x<=mX+getWidth()) {
			if (mY<=y && y<=mY+getHeight()) {
				bret = true;
			}
		}
		return bret;		
	}
	
	public synchronized Boolean hitTest(final int x, final int y) {
		Boolean bret = false; /* false then out of rect region */
		if (mX<=x && x<=mX+getWidth()) {
			if (mY<=y && y<=mY+getHeight()) {
				bret = true;
			}
		}
		return bret;		
	}
	
	public void enableOSD(Boolean bEnable){
		mEnableOSD = bEnable;
	}
	/**
	 * Only affects the top-right text, and only while printOutNoData is set and the view is
	 * neither zoomed nor recording.
	 */
	public void putNoData(Boolean bEnable){
		if(bEnable == true){
			bNoData = true;
		}else{
			bNoData = false;
		}
	}
	
	public void setOrigin_Ratio(Boolean bEnable){
		mEnableOrg_Ratio = bEnable;
	}

	/**
	 * Takes effect in the next getScaledImage call.
	 */
	public void setStretchImageFlag(int nType, int nTime) {
		m_nStretchType = nType;
		m_nStretchTimes = nTime; /* 확장 배수 */		
	}
	
	/**
	 * Falls back to the logo, which can also be null.
	 */
	public Bitmap getCurrentImage() {
		return mImage == null ? mLogoBitmap : mImage;
	}
	
	public String getCurrentTitle() {
		return mPrintOutTitle;
	}
	
	public void setCurrVideoTime(long curTime) {
		m_curVideoTime = curTime;
	}
	public long getcurVideoTime() {
		return m_curVideoTime;
	}
	public synchronized void setBlankDraw(Boolean bDraw) {
		mShowBlank = bDraw;
	}
	
	/**
	 * Returns 0 when neither a frame nor a logo exists; getImageHeight works the same way.
	 */
	public int getImageWidth() {
		Bitmap bitmap = mImage == null ? mLogoBitmap : mImage;
		if ( bitmap == null ) return 0;
		return bitmap.getWidth();
	}
	
	public int getImageHeight() {
		Bitmap bitmap = mImage == null ? mLogoBitmap : mImage;
		if ( bitmap == null ) return 0;
		return bitmap.getHeight();
	}
}
