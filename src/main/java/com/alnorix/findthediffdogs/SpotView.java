/*
 * Runs one level of a spot-the-difference game inside a custom view: it paints the background, the
 * level label and clock, two pictures side by side, badges for three power-ups, a row of found
 * marks, and circles over differences already found. Positions come from a 968 by 592 reference
 * layout that is scaled to the view's size, and touches are tested against the same scaled
 * rectangles. init() loads the level's difference coordinates from an asset line, and a tap on
 * either picture is matched against them. A STATUS string shared by draw, onTouchEvent and the
 * timers carries the flow: WAIT (countdown), START, CORRECT, ERROR, FREEZE, FINISH and RATE.
 * GameTimer drives the clock until five differences are found or time runs out; a dialog then
 * offers the next level or a retry and may open a purchase offer, a rate prompt or an interstitial
 * ad, depending on how many games have been played.
 */
package com.alnorix.findthediffdogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class SpotView extends View {
	
	
	
	
	
	/**
	 * Phase of the round, read and written by draw, onTouchEvent, PressCheck and the timers; every
	 * value assigned in this class is a string literal, and init puts it back to "WAIT".
	 */
	public String STATUS="WAIT";
	/**
	 * Found by draw while STATUS is WAIT and reused by later frames for the level label and clock,
	 * so the text size stays the same for the whole round.
	 */
	private static int fontSize;
	/**
	 * Bounds of "Py" at fontSize; draw uses its height as the text baseline and its width for the
	 * left margin and for TimeRect.
	 */
	private static Rect TextBounds;
	
	
	//CONST TOP LEFT + BOTTOM RIGHT COORDINATE OF NUMBER THE MUST BE INTEGER
	// WHEN SMALEING 
	private static XYcordinates HINT_TOP_LEFT = new XYcordinates(423,519);
	/**
	 * A button is the rectangle between its TOP_LEFT and BOT_RIGHT points in reference units;
	 * multiplying by ScaleW and ScaleH gives view pixels. For example, at ScaleW 2 the hint button
	 * spans x 846 to 1174.
	 */
	private static XYcordinates HINT_BOT_RIGHT = new XYcordinates(587,587);
	private static XYcordinates EXTRA_TOP_LEFT = new XYcordinates(602,519);
	private static XYcordinates EXTRA_BOT_RIGHT = new XYcordinates(766,587);
	private static XYcordinates FREEZE_TOP_LEFT = new XYcordinates(782,519);
	private static XYcordinates FREEZE_BOT_RIGHT = new XYcordinates(946,587);
	
	/**
	 * Both picture slots measure 437 by 414 reference units (472-35 by 492-78 and 933-496 by
	 * 492-78), so one difference coordinate maps into either picture just by adding that picture's
	 * top-left corner.
	 */
	private static XYcordinates PIC_L_TOP_LEFT = new XYcordinates(35,78);
	private static XYcordinates PIC_L_BOT_RIGHT = new XYcordinates(472,492);
	private static XYcordinates PIC_R_TOP_LEFT = new XYcordinates(496,78);
	private static XYcordinates PIC_R_BOT_RIGHT = new XYcordinates(933,492);
	
	
	//CHECKED COORDINATE CHECKED_X_Y
	public static Vproperty [] Guessed=
					{new Vproperty(false,19,521),
					new Vproperty(false,81,521),
					new Vproperty(false,144,521),
					new Vproperty(false,207,521),
					new Vproperty(false,269,521)};
	/**
	 * Reference side of a found mark; draw scales it to ScaleW*Vwidth by ScaleH*Vwidth. Guessed
	 * holds five mark slots at fixed reference positions and is filled from slot 0 upward, so its
	 * checked flags double as the found count.
	 */
	private static int Vwidth=60;
	/**
	 * Up to eight differences for the level: x and y are pixels in the source picture, checked
	 * marks a found one and hint marks one revealed by the hint button. The constructor takes hint
	 * before checked. init overwrites these placeholders before parsing the asset line.
	 */
	public static VpropertyG [] Diffs=
					{new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
					new VpropertyG(false,false,-100,-100),
	};
	
	
	// DYNAMIC VARIABLE
	double ScaleH;
	/**
	 * View size divided by the 968 by 592 reference layout, recomputed at the start of each draw;
	 * a 1452 by 888 view gives 1.5 for both.
	 */
	double ScaleW;
	/**
	 * Map source-picture pixels to view pixels: picture slot size in view pixels divided by the
	 * level's picW or picH. Level 1 at ScaleW 1.5 gives 655.5/1280, about 0.512. These are set
	 * only when a picture is drawn, so PressCheck relies on an earlier draw.
	 */
	private double ScaleWpic;
	private double ScaleHpic;
	/**
	 * Reference height of the top strip; the label font grows until "Py" reaches 80% of its scaled
	 * height.
	 */
	private static int TOP_BANNER = 56;
	/**
	 * Region around the clock that timer ticks invalidate, so a tick repaints only the clock and
	 * not the whole view.
	 */
	private Rect TimeRect;
	/**
	 * Side in pixels of the difference circles and the wrong mark; PressCheck also uses half of it
	 * as the hit tolerance on each axis.
	 */
	int Size;
	
	//GAME VARIABLES
	private static int [] picW = { 1280,960,1200,1280,826,1280,1555,1280,1280,1280,1280,1280,1280,
		797,1571,1280,1280,1350,1024,1280,1280,1067,1280,1280,1280,1280,1280,1280};
	/**
	 * Source pixel sizes indexed by level-1. ScaleWpic and ScaleHpic are built from these and not
	 * from the decoded bitmap, because inSampleSize can shrink the decoded image while the asset
	 * coordinates stay in source pixels.
	 */
	private static int [] picH = { 960,640,956,854,682,853,1037,841,856,891,853,784,834,
		534,1048,853,960,900,946,836,960,800,960,853,847,853,853,837};
	
	/**
	 * Left and right images indexed by level-1 with 28 entries each, matching the 28 cases in init
	 * and the level<28 test in the completion dialog.
	 */
	private static int[] picLEFT={R.drawable.level1l,
		R.drawable.level2l,
		R.drawable.level3l,
		R.drawable.level4l,
		R.drawable.level5l,
		R.drawable.level6l,
		R.drawable.level7l,
		R.drawable.level8l,
		R.drawable.level9l,
		R.drawable.level10l,
		R.drawable.level11l,
		R.drawable.level12l,
		R.drawable.level13l,
		R.drawable.level14l,
		R.drawable.level15l,
		R.drawable.level16l,
		R.drawable.level17l,
		R.drawable.level18l,
		R.drawable.level19l,
		R.drawable.level20l,
		R.drawable.level21l,
		R.drawable.level22l,
		R.drawable.level23l,
		R.drawable.level24l,
		R.drawable.level25l,
		R.drawable.level26l,
		R.drawable.level27l,
		R.drawable.level28l};
	
	private static int[] picRIGHT={R.drawable.level1r,
		R.drawable.level2r,
		R.drawable.level3r,
		R.drawable.level4r,
		R.drawable.level5r,
		R.drawable.level6r,
		R.drawable.level7r,
		R.drawable.level8r,
		R.drawable.level9r,
		R.drawable.level10r,
		R.drawable.level11r,
		R.drawable.level12r,
		R.drawable.level13r,
		R.drawable.level14r,
		R.drawable.level15r,
		R.drawable.level16r,
		R.drawable.level17r,
		R.drawable.level18r,
		R.drawable.level19r,
		R.drawable.level20r,
		R.drawable.level21r,
		R.drawable.level22r,
		R.drawable.level23r,
		R.drawable.level24r,
		R.drawable.level25r,
		R.drawable.level26r,
		R.drawable.level27r,
		R.drawable.level28r
		};
	/**
	 * Five backgrounds; BackIndex (0 to 4) also picks the matching coloured layout for the
	 * completion and time-up dialogs.
	 */
	private static int [] Backgrounds ={ R.drawable.back,R.drawable.back2,R.drawable.back3,R.drawable.back4,R.drawable.back5};
	public  static int BackIndex;

	/**
	 * Tap position of the last miss; draw centres the wrong mark there while STATUS is ERROR.
	 */
	private float ErrorClickX;
	private float ErrorClickY;
	/**
	 * CDTimer ends the ERROR phase after a miss; FinishTimer delays the completion dialog after a
	 * win.
	 */
	private ClickErrorTimer CDTimer;
	private FinishDelayTimer FinishTimer;
	/**
	 * A miss shows for 500 ms; its 250 ms ticks do nothing.
	 */
	private final long ErrorProgressStart=500;
	private final long ErrorProgressInterval=250;
	/**
	 * Main one-second clock. It is replaced when extra time is added, and cancelled on freeze,
	 * finish, time-up and flush.
	 */
	public GameTimer GameCDTimer;
	/**
	 * Seconds left on the clock. GameTimeSecsInit is the starting time plus any extra time added,
	 * so Init minus Secs is the time spent.
	 */
	public int GameTimeSecs;
	public int GameTimeSecsInit;
	
	/**
	 * Countdown state: starts at 4 and readyDialogProc lowers it by one per image shown.
	 */
	public int CountdownCounter=4;
	public Dialog readyDialog;
	
	/**
	 * Set by the first WAIT tick; while it is false, draw in WAIT creates and starts a new
	 * GameTimer.
	 */
	public boolean StartCDT=false;
	/**
	 * Set by a miss; the next tick subtracts 5 seconds in place of the normal one-second step.
	 */
	public boolean ErrorGuess=false;
	
	/**
	 * MoreTime turns the clock green for one frame, because draw clears it. FreezeTime turns it
	 * blue and makes onTick cancel the timer.
	 */
	public boolean MoreTime=false;
	public boolean FreezeTime=false;
	
	/**
	 * One-shot guards: the rate and thanks flags stop repeated redraws from reopening their
	 * dialogs, and FinishDialogBool, set in timeUp, stops a second time-up dialog.
	 */
	private boolean RateDialogBool=false;
	private boolean ThanksDialogBool=false;
	private boolean FinishDialogBool=false;
	/**
	 * Set when an interstitial is shown from a finish dialog and cleared at the start of each
	 * draw.
	 */
	public boolean AdShow=false;
	

	/**
	 * Static, so one ad survives across rounds; the next and retry buttons create and load it, and
	 * the finish dialogs show it.
	 */
	static InterstitialAd interstitial;
	
	/**
	 * While true, draw skips the game screen and opens the rate or thanks dialog.
	 */
	boolean displayRate=false;
	
	
    ProgressBar mprogressBar;
    /**
     * Holds the power-up counts under HINT, MORETIME and FREEZE, and the RATE answer; it is opened
     * in init.
     */
    static SharedPreferences pref;
	
	public SpotView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs,defStyle);
		init();
	}
	
	public SpotView (Context context)
	{
		// The chain through the two- and three-argument constructors also runs init, so building
		// the view this way runs init three times, and each run picks a fresh BackIndex.
		this(context, null);
		init();
	}
	
	
	public SpotView(Context context, AttributeSet attrs)
	{
        this(context, attrs, 0);
        init();
	}
	
	
	
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions, divided by it, above the
	 * request. Example: a 2560 by 1920 source for a 655 by 621 slot has halves 1280 and 960; both
	 * exceed the request at 1, so the value becomes 2; 640 is not above 655, so it stops at 2 and
	 * decodes 1280 by 960, still at least the slot size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	
	/**
	 * Paints one frame and also advances the round: it starts the timer in WAIT, returns CORRECT
	 * to START, calls gameFinished when five are found, and opens the rate dialogs. Each bitmap is
	 * decoded, scaled, drawn and recycled within the frame.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		//ADS Show
		AdShow=false;
		//Background image
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // Computed before any drawing, because every position below and every touch test
		    // depends on these factors.
		    ScaleH=(double)getHeight()/592;
		    ScaleW=(double)getWidth()/968;
		    BitmapFactory.decodeResource(getResources(), Backgrounds[BackIndex], options);
		    options.inSampleSize = calculateInSampleSize(options, getWidth(), getHeight());
		    options.inJustDecodeBounds = false;
	    	Bitmap mFinalbitmap= BitmapFactory.decodeResource(getResources(), Backgrounds[BackIndex], options);
	    	// Stretches to the exact view size, so the aspect ratio is not kept.
	    	mFinalbitmap=Bitmap.createScaledBitmap(mFinalbitmap,getWidth(),getHeight(), true);
		 	canvas.drawBitmap(mFinalbitmap, 0, 0, null);
	        mFinalbitmap.recycle();
	        canvas.setDensity(Bitmap.DENSITY_NONE);
	    //END BACK GROUND IMAGE
	        

	    //WRITE THE LEVEL ON TOP LEFT
	    Paint p = new Paint();
		// Runs only during WAIT: it grows the size by 1 until "Py" is at least 80% of the banner
		// height. At ScaleH 1.5 the banner is 84 px, so it stops at the first size whose text
		// height reaches 67.2.
		if (STATUS=="WAIT")
		{
		    int tmpfontSize=1;
		    int maxHeight = (int)(ScaleH*TOP_BANNER);
		    Rect bounds = new Rect();
		    do {
		    	tmpfontSize++;
		        
	            p.setTextSize(tmpfontSize);
	            p.getTextBounds("Py" , 0, 2, bounds);
		    } while (bounds.height() <  maxHeight*0.8);
	        Log.e("RECT" , String.valueOf(bounds.height()));
	        fontSize=tmpfontSize;
	        Log.e("fontSize" , String.valueOf(fontSize));
	        TextBounds=bounds;
	        // Spans from 50 px left of the centre to 200 px past the text width, and down to 50 px
	        // below the text height, enough to cover the clock drawn at the centre.
	        TimeRect=new Rect(getWidth()/2-50,0,getWidth()/2+TextBounds.width()+200,TextBounds.height()+50);
		}
		// Loaded from the asset each frame and shared by the label, clock and badge digits.
		Typeface tf=Typeface.createFromAsset(getContext().getAssets(), "CalibriBold.ttf");
		p.setColor(Color.WHITE);
        p.setTextSize(fontSize);
        p.setTypeface(tf);
        p.setTextAlign(Paint.Align.LEFT);
        // Drawn with the text height as baseline and 20% of the "Py" width as the left margin.
        canvas.drawText("Level "+String.valueOf(Global.Settings.getLevel()),(float) (TextBounds.width()*0.2), TextBounds.height(), p);
        //END WRITE THE LEVEL ON TOP LEFT
        
	    //WRITE THE TIME ON TOP MIDLE & set the size of the pic
        if (!displayRate && STATUS != "RATE")
        {
	    // Colour priority: red for ERROR or 10 seconds or less, then green for MoreTime, then blue
	    // for FreezeTime, so the last matching test wins.
	    if (STATUS == "ERROR" || GameTimeSecs<=10)
        {
        	p.setColor(Color.rgb(255, 51 , 51));
        }
        if (MoreTime)
        {
        	// Cleared here, so the green clock lasts one frame.
        	MoreTime=false;
        	p.setColor(Color.rgb(146, 235 , 35));
        }
        if (FreezeTime)
        {
        	p.setColor(Color.rgb(102, 178 , 255));
        }
        // Alignment is still LEFT, so the clock starts at the view's horizontal centre.
        canvas.drawText(Sec2Time(GameTimeSecs),getWidth()/2, TextBounds.height(), p);
	    double PicPercentage=0.15;
	    // 15% of the picture slot width in pixels; it is capped by the slot height before the
	    // circles are decoded.
	    Size=(int) (PicPercentage*ScaleW*(PIC_L_BOT_RIGHT.x-PIC_L_TOP_LEFT.x));
	    //WRITE THE TIME ON TOP MIDLE
        
	    //get the Right\Left pictures corrsponding to level_#
	    if (STATUS =="START" || STATUS=="ERROR" || STATUS=="FREEZE" ||STATUS=="CORRECT" ||STATUS=="FINISH")
	    {
	    	//LEFT PICTURE
	    	BitmapFactory.Options options2 = new BitmapFactory.Options();
		    // These options are computed for the left slot and reused for the right image without
		    // its own bounds pass; both slots share the same size.
		    options2.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), picLEFT[Global.Settings.getLevel()-1], options2);
		    options2.inSampleSize = calculateInSampleSize(options2, (int)(ScaleW*(PIC_L_BOT_RIGHT.x-PIC_L_TOP_LEFT.x)), (int)(ScaleH*(PIC_L_BOT_RIGHT.y-PIC_L_TOP_LEFT.y)));
		    options2.inJustDecodeBounds = false;
	    	Bitmap picLeft= BitmapFactory.decodeResource(getResources(), picLEFT[Global.Settings.getLevel()-1], options2);
	    	// Example, level 2 at ScaleW 1: 437/960 gives about 0.455, so a difference at source x
	    	// 400 lands about 182 px into either picture.
	    	ScaleHpic=(ScaleH*(PIC_L_BOT_RIGHT.y-PIC_L_TOP_LEFT.y))/picH[Global.Settings.getLevel()-1];
	    	ScaleWpic=(ScaleW*(PIC_L_BOT_RIGHT.x-PIC_L_TOP_LEFT.x))/picW[Global.Settings.getLevel()-1];
	    	picLeft=Bitmap.createScaledBitmap(picLeft,(int)(ScaleW*(PIC_L_BOT_RIGHT.x-PIC_L_TOP_LEFT.x)),(int)(ScaleH*(PIC_L_BOT_RIGHT.y-PIC_L_TOP_LEFT.y)), true);
		 	canvas.drawBitmap(picLeft,(int)( PIC_L_TOP_LEFT.x*ScaleW),(int)( PIC_L_TOP_LEFT.y*ScaleH), null);
	        picLeft.recycle();
	        
	    	//RIGHT PICTURE
	        Bitmap picRight= BitmapFactory.decodeResource(getResources(), picRIGHT[Global.Settings.getLevel()-1], options2);
	        picRight=Bitmap.createScaledBitmap(picRight,(int)(ScaleW*(PIC_R_BOT_RIGHT.x-PIC_R_TOP_LEFT.x)),(int)(ScaleH*(PIC_R_BOT_RIGHT.y-PIC_R_TOP_LEFT.y)), true);
		 	canvas.drawBitmap(picRight,(int)(  PIC_R_TOP_LEFT.x*ScaleW),(int)(  PIC_R_TOP_LEFT.y*ScaleH), null);
	        picRight.recycle();
	          
	        //END get the Right\Left pictures corrsponding to level_#
	        
		    //WRITE THE NUMBER OF HINTS
	        int index=Global.help.getHint();
	        // Half the button height in pixels, 34 at ScaleH 1 (587-519=68). The badge has radius
	        // 0.6*circSize near the button's bottom-right corner, and a white disc smaller by
	        // circSize/13 leaves a coloured ring.
	        int circSize=(int)(ScaleH*(HINT_BOT_RIGHT.y-HINT_TOP_LEFT.y)/2);
	        // The ring and digit are red when no hints are left and green otherwise.
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        canvas.drawCircle((float)(HINT_BOT_RIGHT.x*ScaleW*0.99), (float) (HINT_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6), p);
	        p.setColor(Color.WHITE);
	        canvas.drawCircle((float)(HINT_BOT_RIGHT.x*ScaleW*0.99), (float) (HINT_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6-(circSize/13)), p);
		    // Grows the digit font until its width or height reaches half of circSize.
		    int tmpfontSize=1;
		    Rect bounds = new Rect();
		    do {
		    	tmpfontSize++;
		        
	            p.setTextSize(tmpfontSize);
	            p.getTextBounds(String.valueOf(index) , 0, String.valueOf(index).length(), bounds);
		    } while (bounds.width() < circSize*0.5 && bounds.height() < circSize*0.5);
	        Log.e("RECT" , String.valueOf(bounds.height()));
	        int fontSizeGoods=tmpfontSize;
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        p.setTextSize(fontSizeGoods);
	        p.setTypeface(tf);
	        p.setTextAlign(Paint.Align.CENTER);
	        // Centre alignment, with the baseline lowered by half the text height, centres the
	        // digit in the badge.
	        canvas.drawText(String.valueOf(index),(float) (HINT_BOT_RIGHT.x*ScaleW*0.99), (float) (HINT_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)+bounds.height()/2 ), p);
	        //FINISHED WRITE THE NUMNER OF HINTS
	        
		    //WRITE THE NUMBER OF MORE TIME
	        int tmpindex=index;
	        index=Global.help.getMoreTime();
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        canvas.drawCircle((float)(EXTRA_BOT_RIGHT.x*ScaleW*0.99), (float) (EXTRA_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6), p);
	        p.setColor(Color.WHITE);
	        canvas.drawCircle((float)(EXTRA_BOT_RIGHT.x*ScaleW*0.99), (float) (EXTRA_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6-(circSize/13)), p);
	        // The font and bounds from the previous badge are reused unless the count has a
	        // different number of digits; for example, 3 hints then 12 extra-time uses triggers a
	        // new search.
	        if (String.valueOf(tmpindex).length() != String.valueOf(index).length())
	        {
			    tmpfontSize=1;
			    bounds = new Rect();
			    do {
			    	tmpfontSize++;
			        
		            p.setTextSize(tmpfontSize);
		            p.getTextBounds(String.valueOf(index) , 0, String.valueOf(index).length(), bounds);
			    } while (bounds.width() < circSize*0.5 && bounds.height() < circSize*0.5);
		        Log.e("RECT" , String.valueOf(bounds.height()));
		        fontSizeGoods=tmpfontSize;
	        }
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        p.setTextSize(fontSizeGoods);
	        p.setTypeface(tf);
	        p.setTextAlign(Paint.Align.CENTER);
	        canvas.drawText(String.valueOf(index),(float) (EXTRA_BOT_RIGHT.x*ScaleW*0.99), (float) (EXTRA_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)+bounds.height()/2 ), p);
	        //END WRITE THE NUMBER OF MORE TIME
	        
		    //WRITE THE NUMBER OF FREEZE TIME
	        tmpindex=index;
	        // The freeze badge is compared against the extra-time count to decide whether to
	        // resize its font.
	        index=Global.help.getFreeze();
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        canvas.drawCircle((float)(FREEZE_BOT_RIGHT.x*ScaleW*0.99), (float) (FREEZE_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6), p);
	        p.setColor(Color.WHITE);
	        canvas.drawCircle((float)(FREEZE_BOT_RIGHT.x*ScaleW*0.99), (float) (FREEZE_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)), (float) (circSize*0.6-(circSize/13)), p);
	        if (String.valueOf(tmpindex).length() != String.valueOf(index).length())
	        {
			    tmpfontSize=1;
			    bounds = new Rect();
			    do {
			    	tmpfontSize++;
			        
		            p.setTextSize(tmpfontSize);
		            p.getTextBounds(String.valueOf(index) , 0, String.valueOf(index).length(), bounds);
			    } while (bounds.width() < circSize*0.5 && bounds.height() < circSize*0.5);
		        Log.e("RECT" , String.valueOf(bounds.height()));
		        fontSizeGoods=tmpfontSize;
	        }
	        if (index==0)
	        	p.setColor(Color.RED);
	        else
	        	p.setColor(Color.rgb(0, 176,80));
	        p.setTextSize(fontSizeGoods);
	        p.setTypeface(tf);
	        p.setTextAlign(Paint.Align.CENTER);
	        canvas.drawText(String.valueOf(index),(float) (FREEZE_BOT_RIGHT.x*ScaleW*0.99), (float) (FREEZE_BOT_RIGHT.y*ScaleH-(circSize*0.6)+(circSize/15)+bounds.height()/2 ), p);
	        //END WRITE THE NUMBER OF FREEZE TIME
	        
		    //CORRECT GUESSES => AKA GOOD V's
	        BitmapFactory.Options options4 = new BitmapFactory.Options();
		    // The check mark is decoded at the scaled Vwidth square, with the same two-pass
		    // subsampling as the pictures.
		    options4.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), R.drawable.correct60, options4);
		    options4.inSampleSize = calculateInSampleSize(options4, (int)(ScaleW*Vwidth), (int)(ScaleH*Vwidth));
		    options4.inJustDecodeBounds = false;
	    	Bitmap CorrectBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.correct60, options4);
	        CorrectBitmap=Bitmap.createScaledBitmap(CorrectBitmap,(int)(ScaleW*Vwidth),(int)(ScaleH*Vwidth), true);
	        int i;
	        // Draws a mark for each checked slot at its fixed reference position.
	        for (i=0;i<5;i++)
	        {
	        	if (Guessed[i].checked)
	        		canvas.drawBitmap(CorrectBitmap,(int)(Guessed[i].x*ScaleW),(int)(Guessed[i].y*ScaleH), null);
	        }
	        CorrectBitmap.recycle();
	        //END CORRECT GUESSES => AKA GOOD V's
	        
		    //WIRTE ALL CHOOSES
		    if (Size>(int) (PicPercentage*ScaleH*(PIC_L_BOT_RIGHT.y-PIC_L_TOP_LEFT.y)))
		    	Size=(int) (PicPercentage*ScaleH*(PIC_L_BOT_RIGHT.y-PIC_L_TOP_LEFT.y));
		    // Size is now the smaller of 15% of the slot width and height; at ScaleW 1.5 and
		    // ScaleH 1 those are 98 and 62, so the circles are 62 px.
		    BitmapFactory.Options options5 = new BitmapFactory.Options();
		    options5.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), R.drawable.circle, options5);
		    options5.inSampleSize = calculateInSampleSize(options5, Size, Size);
		    options5.inJustDecodeBounds = false;
	    	Bitmap CorrectCircle= BitmapFactory.decodeResource(getResources(), R.drawable.circle, options5);
	        CorrectCircle=Bitmap.createScaledBitmap(CorrectCircle,Size,Size, true);
        	// The hint circle is decoded with options computed from the plain circle's bounds.
        	Bitmap HintCircle= BitmapFactory.decodeResource(getResources(), R.drawable.circlehint, options5);
	        HintCircle=Bitmap.createScaledBitmap(HintCircle,Size,Size, true);
		    // Each found difference is drawn on both pictures at the same offset, which is the
		    // picture's top-left plus the source coordinate times ScaleWpic or ScaleHpic, minus
		    // half the bitmap to centre it. Hinted ones use the hint circle.
		    for (i=0;i<8;i++)
		    {
		    	if (Diffs[i].checked)
		    	{
		    		if (Diffs[i].hint)
		    		{
			    		// LEFT
			    	 	canvas.drawBitmap(HintCircle,(float)( (PIC_L_TOP_LEFT.x*ScaleW)+(Diffs[i].x*ScaleWpic)-HintCircle.getWidth()/2),
			    				 (float) ((PIC_L_TOP_LEFT.y*ScaleH)+(Diffs[i].y*ScaleHpic)-HintCircle.getHeight()/2), null);
			    	 	
		    	 		// RIGHT
			    	 	canvas.drawBitmap(HintCircle,(float)( (PIC_R_TOP_LEFT.x*ScaleW)+(Diffs[i].x*ScaleWpic)-HintCircle.getWidth()/2),
				    				 (float) ((PIC_R_TOP_LEFT.y*ScaleH)+(Diffs[i].y*ScaleHpic)-HintCircle.getHeight()/2), null);
		    		}
		    		else
		    		{
			    		// LEFT
			    	 	canvas.drawBitmap(CorrectCircle,(float)( ScaleW*PIC_L_TOP_LEFT.x+ScaleWpic*Diffs[i].x-CorrectCircle.getWidth()/2),
			    				 (float) ((PIC_L_TOP_LEFT.y*ScaleH)+(Diffs[i].y*ScaleHpic)-CorrectCircle.getHeight()/2), null);
			    	 	
		    	 		// RIGHT
			    	 	canvas.drawBitmap(CorrectCircle,(float)( (PIC_R_TOP_LEFT.x*ScaleW)+(Diffs[i].x*ScaleWpic)-CorrectCircle.getWidth()/2),
				    				 (float) ((PIC_R_TOP_LEFT.y*ScaleH)+(Diffs[i].y*ScaleHpic)-CorrectCircle.getHeight()/2), null);
		    		}
		    	}
		    }
		    CorrectCircle.recycle();
		    HintCircle.recycle();
		    
			
		    //CHECK IF GAME FINISHED => CHECK IF ALL GUESSES ARE CHECKED
		   if (HowManyFound()==5 && STATUS!="FINISH")
		   {
			   // gameFinished sets FINISH, so the status test keeps later frames from finishing
			   // the game again.
			   gameFinished();
		   }
		}
		
	    Log.w("STATUS",STATUS);
	    Log.w("StartCDT", String.valueOf(StartCDT));
	    // Starts the game clock on frames drawn in WAIT before the first tick sets StartCDT.
	    if (STATUS=="WAIT" && !StartCDT)
	    {
	    	CountdownCounter=4;
	    	// The extra 4000 ms pays for the countdown ticks; level 1 at 145 s gives 149000 ms.
	    	GameCDTimer = new GameTimer(GameTimeSecs*1000+4000,1000);
	    	GameCDTimer.start();
	    }
	    
	    
	    // The wrong mark is Size square and centred on the tap, shown until ClickErrorTimer
	    // returns STATUS to START.
	    if (STATUS=="ERROR")//ERROR
	    {
	        BitmapFactory.Options options6 = new BitmapFactory.Options();
		    options6.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), R.drawable.wrong, options6);
		    options6.inSampleSize = calculateInSampleSize(options6, Size, Size);
		    options6.inJustDecodeBounds = false;
	    	Bitmap ErrorBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.wrong, options6);
	        ErrorBitmap=Bitmap.createScaledBitmap(ErrorBitmap,Size,Size, true);
	    	canvas.drawBitmap(ErrorBitmap,ErrorClickX-ErrorBitmap.getWidth()/2,ErrorClickY-ErrorBitmap.getHeight()/2, null);
	    	ErrorBitmap.recycle();
	    }
	    
	    
	    
	    if (STATUS =="CORRECT")
	    {
	    	// CORRECT lasts one frame; onTouchEvent ignores taps in CORRECT, so moving back to
	    	// START accepts taps again.
	    	STATUS="START";
	    }
	        }
	        else //(RATE STATUS)
	        {
	        	// Rate branch: before the user answers Yes the rate dialog opens once; after Yes
	        	// sets RATE, the thanks dialog opens once.
	        	if (STATUS!="RATE")
	        	{
	        		if (!RateDialogBool)
	        			rateDialog();
	        	}
	        	else
	        	{
	        		if (!ThanksDialogBool)
	        			ThanksDialog();
	        	}
	        }
	}
		
	
	/**
	 * Resets the round for the current Global level: it clears flags and marks, picks a new
	 * background, loads the difference coordinates, opens the preferences and sets the level's
	 * time. The next-level and retry buttons call it before redrawing.
	 */
	public void init()
	{
		Log.w("INIT","Init called!");
		STATUS="WAIT";
		// Sound setup runs on every init, including restarts from the dialogs.
		SoundManager.initSounds(getContext());
		ErrorGuess=false;
		MoreTime=false;
		FreezeTime=false;
		RateDialogBool=false;
		ThanksDialogBool=false;
		FinishDialogBool=false;
		StartCDT=false;
		GameCDTimer=null;
		readyDialog=null;
		CountdownCounter=4;
		//init background
	    int tmpBackIndex=BackIndex;
	    // Redraws a random index until it differs from the previous one, so consecutive rounds
	    // change background.
	    while (tmpBackIndex==BackIndex)
	    	BackIndex=new Random().nextInt(5);
	    
	    // init win game v's
	    int i;
	    for (i=0;i<5;i++)
	    {
	    	Guessed[i].checked=false;
	    }
	    
	    // init all diffs coordinate place
	    for (i=0;i<8;i++)
	    {
	    	// Unused slots are parked at -2000, so a tap inside a picture cannot come within
	    	// Size/2 of them.
	    	Diffs[i].checked=false;
	    	Diffs[i].hint=false;
	    	Diffs[i].x=-2000;
	    	Diffs[i].y=-2000;
	    }
	    
	    //read coordinate from file
		InputStream in=null;
		// Keeps this placeholder if no line is read.
		String line="nothing";
		try {
			// The asset holds one line per level, each a comma-separated list of x,y pairs in
			// source-picture pixels.
			in=getContext().getAssets().open("test.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("Global",String.valueOf(Global.Settings.getLevel()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		// Reads getLevel lines and keeps the last one, so level N uses line N.
		for (i=0;i<Global.Settings.getLevel();i++) {
			try {
				line=reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("Line", line);
		// Odd tokens are x for Diffs[counter/2] and even tokens are y for Diffs[counter/2-1].
		// Tracing "100,200,300,400": 100 goes to Diffs[0].x, 200 to Diffs[0].y, 300 to Diffs[1].x,
		// and the loop ends with "400" at counter 4, which goes to Diffs[1].y. A line needs an
		// even count of integers, at most sixteen.
		int counter=1;
		int endpos=line.indexOf(",");
		while (endpos!=-1)
		{
			String tmp=line.substring(0, endpos);
			line=line.substring(endpos+1);
			endpos=line.indexOf(",");
			if (counter%2==0)
				Diffs[counter/2-1].y=Integer.parseInt(tmp);
			else
			{
				Diffs[counter/2].checked=false;
				Diffs[counter/2].x=Integer.parseInt(tmp);
			}
			counter++;
		}
		Diffs[counter/2-1].y=Integer.parseInt(line);
		
		// Application context, so the preferences are not tied to the view's activity.
		pref=  getContext().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		//init time
	    switch (Global.Settings.getLevel())
	    {
	    // Times run from 145 s down by 5 to 115 s over seven levels and the pattern repeats; a
	    // level outside 1 to 28 keeps the previous GameTimeSecs.
	    case 1:
	    	GameTimeSecs=145;
		    break;
	    case 2:
	    	GameTimeSecs=140;
		    break;
	    case 3:
	    	GameTimeSecs=135;
		    break;
	    case 4:
	    	GameTimeSecs=130;
		    break;
	    case 5:
	    	GameTimeSecs=125;
		    break;
	    case 6:
	    	GameTimeSecs=120;
		    break;
	    case 7:
	    	GameTimeSecs=115;
		    break;
	    case 8:
	    	GameTimeSecs=145;
		    break;
	    case 9:
	    	GameTimeSecs=140;
		    break;
	    case 10:
	    	GameTimeSecs=135;
		    break;
	    case 11:
	    	GameTimeSecs=130;
		    break;
	    case 12:
	    	GameTimeSecs=125;
		    break;
	    case 13:
	    	GameTimeSecs=120;
		    break;
	    case 14:
	    	GameTimeSecs=115;
		    break;
	    case 15:
	    	GameTimeSecs=145;
		    break;
	    case 16:
	    	GameTimeSecs=140;
		    break;
	    case 17:
	    	GameTimeSecs=135;
		    break;
	    case 18:
	    	GameTimeSecs=130;
		    break;
	    case 19:
	    	GameTimeSecs=125;
		    break;
	    case 20:
	    	GameTimeSecs=120;
		    break;
	    case 21:
	    	GameTimeSecs=115;
		    break;
	    case 22:
	    	GameTimeSecs=145;
		    break;
	    case 23:
	    	GameTimeSecs=140;
		    break;
	    case 24:
	    	GameTimeSecs=135;
		    break;
	    case 25:
	    	GameTimeSecs=130;
		    break;
	    case 26:
	    	GameTimeSecs=125;
		    break;
	    case 27:
	    	GameTimeSecs=120;
		    break;
	    case 28:
	    	GameTimeSecs=115;
		    break;

	    }
	    // Saved so the completion dialog can report time spent as Init minus remaining.
	    GameTimeSecsInit=GameTimeSecs;
	}
	
	/**
	 * Handles first and additional finger downs. Taps are ignored in FINISH, ERROR, CORRECT and
	 * WAIT, so they work in START and FREEZE. Each region is tested on its own; the button row and
	 * the pictures do not overlap in reference units.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean handled=false;
		// Masking drops the pointer index bits, so a second finger's down also counts.
		int action = (ev.getAction()&MotionEvent.ACTION_MASK);
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN))
		{
			if(STATUS!="FINISH" && STATUS!="ERROR" && STATUS!="CORRECT" && STATUS!="WAIT")
			{
		    int index;
			// Uses the finger that just went down, not pointer 0.
			float ClickX=ev.getX(ev.getActionIndex());
			float ClickY=ev.getY(ev.getActionIndex());
            // HINT BUTTON ****************************************************************************
			if (  ClickX>(int)(HINT_TOP_LEFT.x*ScaleW) && ClickX<(int)(ScaleW*HINT_BOT_RIGHT.x) &&
					 ClickY>(int)(ScaleH*HINT_TOP_LEFT.y) && ClickY<(int)(ScaleH*HINT_BOT_RIGHT.y))
				{
				    // The count is lowered and committed to preferences before the difference is
				    // revealed; a tap with zero left does nothing.
				    index= Global.help.getHint();
					if ( index > 0)
					{
				        Log.w("HINT", String.valueOf(Global.help.getHint()));
				        SharedPreferences.Editor settingsEditor= pref.edit();
				        Global.help.minusHint();
				        settingsEditor.putInt("HINT", Global.help.getHint());
				        settingsEditor.commit();
				        Log.w("HINT",String.valueOf(Global.help.getHint()));
						if(Global.Settings.getSound())
							SoundManager.playHint();
						// Marks the next unfound difference as hinted and adds a check mark, which
						// counts toward the five needed to win.
						AddGuessHint();
					}
					Log.e("Button","HINT");
				}
            // END HINT BUTTON ************************************************************************
			// MORE TIME BUTTON ****************************************************************************
			if (  ClickX>(int)(EXTRA_TOP_LEFT.x*ScaleW) && ClickX<(int)(ScaleW*EXTRA_BOT_RIGHT.x) &&
					 ClickY>(int)(ScaleH*EXTRA_TOP_LEFT.y) && ClickY<(int)(ScaleH*EXTRA_BOT_RIGHT.y))
				{
					// Adds 45 s to both the remaining and the starting time, so the time spent
					// stays correct.
					index= Global.help.getMoreTime();
					if ( index > 0)
					{
				        Log.w("MORETIME", String.valueOf(Global.help.getMoreTime()));
				        SharedPreferences.Editor settingsEditor= pref.edit();
				        Global.help.minusMoreTime();
				        settingsEditor.putInt("MORETIME", Global.help.getMoreTime());
				        settingsEditor.commit();
				        Log.w("MORETIME",String.valueOf(Global.help.getMoreTime()));
				        MoreTime=true;
				        GameTimeSecs=GameTimeSecs+45;
				        GameTimeSecsInit=GameTimeSecsInit+45;
						if(Global.Settings.getSound())
							SoundManager.playMore();
						// The running timer's length is fixed, so it is replaced with one that
						// runs for the new total; no 4000 ms is added because the countdown is
						// over.
						GameCDTimer.cancel();
						GameCDTimer = new GameTimer(GameTimeSecs*1000,1000);
						GameCDTimer.start();
						invalidate();
				        
					}
					Log.e("Button","MORETIME");
				}
            // END MORE TIME BUTTON ************************************************************************
			// FREEZE TIME BUTTON ****************************************************************************
			if (  ClickX>(int)(FREEZE_TOP_LEFT.x*ScaleW) && ClickX<(int)(ScaleW*FREEZE_BOT_RIGHT.x) &&
					 ClickY>(int)(ScaleH*FREEZE_TOP_LEFT.y) && ClickY<(int)(ScaleH*FREEZE_BOT_RIGHT.y))
				{
					// Freeze stops the clock by cancelling the timer and setting FREEZE, a status
					// in which onTick would not decrement anyway.
					index= Global.help.getFreeze();
					if ( index > 0)
					{
				        Log.w("FREEZE", String.valueOf(Global.help.getFreeze()));
				        SharedPreferences.Editor settingsEditor= pref.edit();
				        Global.help.minusFreeze();
				        settingsEditor.putInt("FREEZE", Global.help.getFreeze());
				        settingsEditor.commit();
				        Log.w("FREEZE",String.valueOf(Global.help.getFreeze()));
						if(Global.Settings.getSound())
							SoundManager.playFreeze();
						STATUS="FREEZE";
						FreezeTime=true;
						GameCDTimer.cancel();
						invalidate();
				        
					}
					Log.e("Button","FREEZE");
				}
            // END FREEZE TIME BUTTON ************************************************************************
			// LEFT PIC **************************************************************************
			if (  ClickX>(int)( PIC_L_TOP_LEFT.x*ScaleW) && ClickX<(int)(ScaleW*PIC_L_BOT_RIGHT.x) &&
					 ClickY>(int)(ScaleH* PIC_L_TOP_LEFT.y) && ClickY<(int)(ScaleH*PIC_L_BOT_RIGHT.y))
			{
				// The picture's top-left in view pixels is passed so PressCheck can work with the
				// offset inside the picture.
				Log.e("Button", "PIC_LEFT");
				PressCheck(ClickX,ClickY,PIC_L_TOP_LEFT.x*ScaleW,ScaleH*PIC_L_TOP_LEFT.y);
			}
            // END LEFT PIC *************************************************************************
			// RIGHT PIC *************************************************************************
			if (  ClickX>(int)(PIC_R_TOP_LEFT.x*ScaleW) && ClickX<(int)(ScaleW*PIC_R_BOT_RIGHT.x) &&
					 ClickY>(int)(ScaleH*PIC_R_TOP_LEFT.y) && ClickY<(int)(ScaleH*PIC_R_BOT_RIGHT.y))
			{
				Log.e("Button", "PIC_RIGHT");
				PressCheck(ClickX,ClickY,PIC_R_TOP_LEFT.x*ScaleW,ScaleH*PIC_R_TOP_LEFT.y);
			}
            // END RIGHT PIC *************************************************************************
			handled=true;
			}
		}
		return handled;
	  }
	
	/**
	 * Reveals the lowest-index unfound difference, so hints follow the order of the asset line.
	 */
	public void AddGuessHint()
	{
		int i;
		for (i=0;i<8;i++)
		{
			if (!Diffs[i].checked)
				break;
		}
		Diffs[i].checked=true;
		Diffs[i].hint=true;
		AddCorrectV();
	}
	
	/**
	 * Converts the tap to an offset inside the picture and compares it with each unfound
	 * difference scaled to view pixels, accepting a box of Size/2 on each axis. Example: Size 62
	 * gives 31; a difference at x 400 with ScaleWpic 0.512 sits at 204.8, so a tap offset of 220
	 * (off by 15.2) hits.
	 */
	public void PressCheck(float clickX,float clickY, double Pic_Left, double Pic_Top)
	{
		int Radius_Y= (Size/2);
		int Radius_X= (Size/2);
		boolean  Correct=false;
		int deltaX=(int) (clickX-Pic_Left);
		int deltaY=(int) (clickY-Pic_Top);
		// Stops at the first match, so one tap finds at most one difference.
		for (int i=0;i<8 && !Correct;i++)
		{
			if (!Diffs[i].checked &&
				(Math.abs(ScaleWpic*Diffs[i].x-deltaX)<Radius_X) &&
				(Math.abs(ScaleHpic*Diffs[i].y-deltaY)<Radius_Y))
			{
				Diffs[i].checked=true;
				STATUS="CORRECT";
				AddCorrectV();
				Correct=true;
				Log.e("Guess","got one");
				if(Global.Settings.getSound())
					SoundManager.playCorrect();
			}
		}
		// A miss sets ErrorGuess for the 5-second penalty on the next tick and ERROR to block
		// taps, then starts the 500 ms timer that ends the ERROR phase.
		if (!Correct)
		{

			ErrorClickX=clickX;
			ErrorClickY=clickY;
			ErrorGuess=true;
			STATUS="ERROR";
			if(Global.Settings.getSound())
				SoundManager.playIncorrect();
			CDTimer = new ClickErrorTimer(ErrorProgressStart,ErrorProgressInterval);
			CDTimer.start();
			invalidate();
		}
		
	}

	
    //ERROR CLICK TIMER
    private class ClickErrorTimer extends CountDownTimer {

        public ClickErrorTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
        	// Returns to START and redraws to remove the wrong mark; this also applies to a miss
        	// made during FREEZE.
        	STATUS="START";
        	invalidate();
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }


    }
	
    /**
     * Fills the first unchecked slot among 0 to 3; if all four are checked, the loop ends at 4 and
     * the fifth mark is set.
     */
    public void AddCorrectV()
	{
		int i;
		for (i=0;i<=3;i++)
		{
			if (!Guessed[i].checked)
				break;
		}
		Log.i("Correct Index", String.valueOf(i));
		Guessed[i].checked=true;
		invalidate();
	}
    
    /**
     * Formats seconds as m:ss; 125 gives "2:05" and 9 gives "0:09".
     */
    public String Sec2Time(int secs)
    {
    	int minutes=secs/60;
    	int seconds=secs-(minutes*60);
    	String tmp=String.valueOf(minutes)+":";
    	if (seconds<10)
    		tmp=tmp+"0";
    	tmp=tmp+String.valueOf(seconds);
    	
    	return tmp;
    }
    
    /**
     * Counts checked slots from slot 0 until the first unchecked one; AddCorrectV fills them in
     * order, so this is the number found, at most 5.
     */
    public static int HowManyFound ()
	{
		int i=0;
		while (i<=4 && Guessed[i].checked)
		i++;
		return i;
	}
    
    /**
     * Plays the finish sound, counts the game, stops the clock and records the remaining seconds
     * as the score. It then starts a 2-second delay before the completion dialog and sets FINISH,
     * which also blocks taps.
     */
    public void gameFinished()
    {
		if(Global.Settings.getSound())
			SoundManager.playGameDone();
		Global.gamesDone.incGames();
		Log.w("GAMES DONE", String.valueOf(Global.gamesDone.getGames()));
		
		GameCDTimer.cancel();
		
		//ADD TO HIGH SCORE
		// The score of a finished level is the time left on its clock.
		Global.Score.setScore(GameTimeSecs);
		// High scores are keyed by Settings.getSize, which the next-level button sets to the level
		// number. A higher time left replaces the stored one; for example, stored 60 and new 72
		// updates to 72.
		DatabaseHandler db = new DatabaseHandler(getContext());	
		if (!db.checkSizeExists(Global.Settings.getSize()))
			db.addTime(new HighScore(Global.Settings.getSize(), Global.Score.getScore()));
		else
		{ 
			HighScore stored =db.getHighScoreBySize(Global.Settings.getSize());
			if (stored._time<Global.Score.getScore())
				db.updateHighScore(Global.Settings.getSize(), Global.Score.getScore());
		}
		db.close();
		//END ADD TO HIGHSCORE
		FinishTimer = new FinishDelayTimer(2000,250);
		FinishTimer.start();
        STATUS="FINISH";


    }
    


	//this dialog will appear in about 2 seconds after game finished
    private void gameFinishedDialog(int level,String Time)
    {

    	// Builds the level-complete dialog in the colour that matches BackIndex; it cannot be
    	// cancelled by touch outside.
    	final Dialog dialog = new Dialog(getContext());
    	
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE ); 
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        
        switch (BackIndex)
        {
        case 0:
        	dialog.setContentView(R.layout.finished_orange);
        	break;
        case 1:
        	dialog.setContentView(R.layout.finished_red);
        	break;
        case 2:
        	dialog.setContentView(R.layout.finished_blue);
        	break;
        case 3:
        	dialog.setContentView(R.layout.finished_green);
        	break;
        case 4:
        	dialog.setContentView(R.layout.finished_yellow);
        	break;
        }
        TextView textTitle= dialog.findViewById(R.id.textTitle);
        textTitle.setText("Level "+String.valueOf(level)+" Complete!");
       
        Button nextButton = dialog.findViewById(R.id.dialogButtonNextLevel);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Defaults to "no" until the rate dialog's Yes stores "yes".
        String rateString= pref.getString("RATE", "no");
        
        // On exactly the second counted game, opens a purchase offer for the first power-up with
        // zero left, checked in the order hint, freeze, extra time; the else chain sits under this
        // if.
        if (Global.gamesDone.getGames()==2)
    		// 2 times NO Items to buy
    		if (Global.help.getHint()==0)
    		{
    			Global.inApp.setItemIndex(0);
    			Global.inApp.setItem("5hints_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    		}
    		else
    		if (Global.help.getFreeze()==0)
    		{
    			Global.inApp.setItemIndex(2);
    			Global.inApp.setItem("2freeze_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    		}
    		else
    		if (Global.help.getMoreTime()==0)
    		{
    			Global.inApp.setItemIndex(1);
    			Global.inApp.setItem("2extra_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    			
    		}
        
        
        // From three games on: if the user has not rated, the counter is set to 2 so the next game
        // reaches 3 again, and displayRate makes the next draw open the rate dialog; otherwise the
        // counter resets to 0 and the ad is shown.
        if (Global.gamesDone.getGames()>=3)
        {
        	if (rateString=="no" && Global.rate.getRate()==false)
        	{
	          	Global.gamesDone.zeroGames();
	    		Global.gamesDone.incGames();
	    		Global.gamesDone.incGames();
	    		displayRate=true;
        	}
        	else
        	{
        		Global.gamesDone.zeroGames();
        		interstitial.show();
        		AdShow=true;
        	}
        }
        
        
        
		// Back dismisses the dialog, and returning true consumes every key while it is open.
		dialog.setOnKeyListener(new  DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                  if (keyCode == KeyEvent.KEYCODE_BACK){
                                        dialog.dismiss();
                                        Log.e("DIALOG","***************** dismiss this crap!!! **********");
                                  }
                           return true;
        }});
		Button buyButton = dialog.findViewById(R.id.dialogButtonBuyHints);

        
        // Below the last level, the next and buy buttons are wired; at level 28 the next button is
        // hidden and the buy button gets no listener.
        if (level<28)
        {
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{    		
	    		// Loads a fresh interstitial for later, advances level and size, then init
	    		// rebuilds the round and the redraw starts the countdown.
	    		dialog.dismiss();
        		interstitial = new InterstitialAd(getContext());
        		interstitial.setAdUnitId(Global.INTERSTITIAL); 
    			AdRequest adRequest = new AdRequest.Builder().build();
    			interstitial.loadAd(adRequest);
    			// Size is set before level, so both use the current level plus one.
    			Global.Settings.setSize(String.valueOf(Global.Settings.getLevel()+1));
		    	Global.Settings.setLevel(Global.Settings.getLevel()+1);
		    	init();
		    	STATUS="WAIT";
		    	invalidate();
			
			}
		});
        
        
        buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Opens the five-hint purchase screen; the dialog stays open behind it.
				Global.Settings.setBuyPressed();
				Intent intent= new Intent();
		   		intent.setClass(getContext(), InAppPurcase5hints.class);
		   		getContext().startActivity(intent);
   				           		
			}
		});

        }
        else
        	nextButton.setVisibility(GONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Builds the time-up dialog: same offer and rate-or-ad logic as level complete, but its next
     * button retries the same level.
     */
    private void gameFinishedDialogTimeUp()
	{
		if(Global.Settings.getSound())
			SoundManager.playTimeUp();

    	final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE ); 
        
        switch (BackIndex)
        {
        case 0:
        	dialog.setContentView(R.layout.timeup_orange);
        	break;
        case 1:
        	dialog.setContentView(R.layout.timeup_red);
        	break;
        case 2:
        	dialog.setContentView(R.layout.timeup_blue);
        	break;
        case 3:
        	dialog.setContentView(R.layout.timeup_green);
        	break;
        case 4:
        	dialog.setContentView(R.layout.timeup_yellow);
        	break;
        }
        
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button nextButton = dialog.findViewById(R.id.dialogButtonNextLevel);
        Button buyButton = dialog.findViewById(R.id.dialogButtonBuyHints);
        String rateString= pref.getString("RATE", "no");
        if (Global.gamesDone.getGames()==2)
    		// 2 times NO Items to buy
    		if (Global.help.getHint()==0)
    		{
    			Global.inApp.setItemIndex(0);
    			Global.inApp.setItem("5hints_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    		}
    		else
    		if (Global.help.getFreeze()==0)
    		{
    			Global.inApp.setItemIndex(2);
    			Global.inApp.setItem("2freeze_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    		}
    		else
    		if (Global.help.getMoreTime()==0)
    		{
    			Global.inApp.setItemIndex(1);
    			Global.inApp.setItem("2extra_market");
    			Global.Settings.setBuyPressed();
    			Intent intent= new Intent();
   	    		intent.setClass(getContext(), InAppPurcaseOffer.class);
   	    		getContext().startActivity(intent);
    			
    		}
        
        if (Global.gamesDone.getGames()>=3)
        {
        	// Unlike the level-complete dialog, the counter goes to zero here, so the rate prompt
        	// waits for three more games.
        	if (rateString=="no" && Global.rate.getRate()==false)
        	{
	          	Global.gamesDone.zeroGames();
	    		displayRate=true;
        	}
        	else
        	{
        		Global.gamesDone.zeroGames();
        		interstitial.show();
        		AdShow=true;
        	}
        }
		
        	buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					Global.Settings.setBuyPressed();
					Intent intent= new Intent();
			   		intent.setClass(getContext(), InAppPurcase5hints.class);
			   		getContext().startActivity(intent);
				}
			});

		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{    		
	    		dialog.dismiss();
        		interstitial = new InterstitialAd(getContext());
        		interstitial.setAdUnitId(Global.INTERSTITIAL); 
    			AdRequest adRequest = new AdRequest.Builder().build();
    			interstitial.loadAd(adRequest);
		    	// The level is not changed, so init reloads the same level with a new background.
		    	init();
		    	STATUS="WAIT";
				invalidate();
				
			}
		});
  
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
		
	}
    
    /**
     * After a 2-second delay, opens the level-complete dialog with the current level and time
     * spent; ticks do nothing.
     */
    private class FinishDelayTimer extends CountDownTimer
    {

        public FinishDelayTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() 
        {
        	gameFinishedDialog(Global.Settings.getLevel(),Sec2Time((GameTimeSecsInit-GameTimeSecs)));
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }


    }
	
    /**
     * Ticks once per second: it moves the clock, runs the countdown in WAIT, applies the miss
     * penalty and ends the round at zero.
     */
    class GameTimer extends CountDownTimer {

        public GameTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish()
        {
        	// Reached when the timer's own duration runs out, as opposed to GameTimeSecs hitting
        	// zero in onTick.
        	GameTimeSecs=0;
			invalidate(TimeRect);
			if (!FinishDialogBool)
				timeUp();
        }

		@Override
		public void onTick(long millisUntilFinished) 
		{
			
			// The miss penalty replaces the normal step; otherwise the clock drops only in START.
			if (ErrorGuess)
			{
				ErrorGuess=false;
				GameTimeSecs-=5;
			}
			else
				if (STATUS=="START")
					GameTimeSecs--;
			// A frozen clock also cancels itself from inside the tick.
			if (FreezeTime)
				GameCDTimer.cancel();
			
			// At zero or below, the clock is clamped and the round ends; 3 s left with a miss goes
			// to -2 and then 0.
			if(GameTimeSecs<=0 && STATUS!="FINISH")
			{
				GameCDTimer.cancel();
				GameTimeSecs=0;
				invalidate(TimeRect);
		    	STATUS="FINISH";
				if (!FinishDialogBool)
					timeUp();
			}
			// Beeps every tick at 10 seconds or less, including ticks that do not change the time.
			if(GameTimeSecs<=10)
				if(Global.Settings.getSound())
					SoundManager.playBeepSec();
			
			Log.w("Timer","Tick " + String.valueOf(GameTimeSecs));
			// Countdown before play. CountdownCounter starts at 4, and each tick in WAIT shows the next
			// image and decrements it, so ticks 1–3 show three images. On the fourth tick the
			// counter is 1 and play begins. This is why the first timer gets 4000 ms on top of the
			// game time. GameTimeSecs does not drop during WAIT because only START decrements it.
			if(STATUS=="WAIT")
			{	
				// Keeps draw from starting another timer during the rest of the countdown.
				StartCDT=true;
				// Dismisses the previous countdown image; on the first tick, with the counter at
				// 4, none exists yet.
				if(CountdownCounter<4)
					readyDialog.dismiss();
				if(CountdownCounter>1)
				{
					if(Global.Settings.getSound())
						SoundManager.playBeep();
					readyDialogProc(CountdownCounter);
				}
				else
				{
					if(Global.Settings.getSound())
						SoundManager.playStart();
					STATUS="START";
					invalidate();
				}	
			}
			else
			{
				// Outside WAIT only the clock area is repainted.
				invalidate(TimeRect);
			}
			
		}
    }
    
      /**
       * Shows a square, non-cancellable dialog a quarter of the view height with the image chosen
       * by counter, then lowers CountdownCounter. onTick calls it only with 2 to 4, so wait3,
       * wait2 and wait1 appear in that order.
       */
      private void readyDialogProc(int counter)
       {
    	Log.w("readyDialogProc", "hara "+String.valueOf(counter));
    	readyDialog = new Dialog(getContext());
        readyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        readyDialog.setContentView(R.layout.num2);
        readyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        readyDialog.getWindow().setLayout(getHeight()/4, getHeight()/4);
        readyDialog.setCancelable(false);
        

        ImageView image = readyDialog.findViewById(R.id.imageView1);
        switch (counter)
        {
        case 1:
        	image.setImageResource(R.drawable.waitgo);
        	break;
        case 2:
        	image.setImageResource(R.drawable.wait1);
        	break;
        case 3:
        	image.setImageResource(R.drawable.wait2);
        	break;
        case 4:
        	image.setImageResource(R.drawable.wait3);
        	break;

        }
        CountdownCounter--;
        readyDialog.show();

       }
    
	/**
	 * Stops and drops the game clock; GameCDTimer must be set when this is called.
	 */
	public void flush() {
		Log.w("FLUSH","********** FLUSH ************");
	    GameCDTimer.cancel();
	    GameCDTimer=null;
	}
    
    /**
     * Yes stores RATE "yes", sets the rate flag, opens the app's store page through a market URI
     * built from the package name and sets STATUS RATE. No sets the rate flag, clears displayRate
     * and redraws.
     */
    private void rateDialog()
	{
		final Dialog dialogRate = new Dialog(getContext());
		dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRate.setContentView(R.layout.rate_new);
		dialogRate.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogRate.getWindow().getAttributes().dimAmount = 0.7f;
		dialogRate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogRate.setCancelable(false);
		dialogRate.setCanceledOnTouchOutside(false);
		Button yesButton = dialogRate
				.findViewById(R.id.dialogButtonYes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor settingsEditor= SpotView.pref.edit();
				settingsEditor.putString("RATE", "yes");
				settingsEditor.commit();
				Global.rate.setTrue();
				final String appPackageName = getContext().getPackageName(); 
				String myUrl = "market://details?id=" + appPackageName;
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
				dialogRate.dismiss();
		    	// No redraw here; the thanks dialog opens on the next draw in RATE.
		    	STATUS="RATE";
								
			}
		});

		Button noButton = dialogRate
				.findViewById(R.id.dialogButtonNo);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.rate.setTrue();
				displayRate=false;
				dialogRate.dismiss();
				invalidate();
			}
		});

		// Set before show so later redraws while it is up do not open it again.
		RateDialogBool=true;
		dialogRate.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogRate.show();
	}
	
	/**
	 * Its OK button restarts the current level: init resets the round, the old background is put
	 * back and the rate screen is left.
	 */
	private void ThanksDialog()
	{
		final Dialog dialogThanks = new Dialog(getContext());
		dialogThanks.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogThanks.setCancelable(false);
		dialogThanks.setContentView(R.layout.thanks_new);
		dialogThanks.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogThanks.getWindow().getAttributes().dimAmount = 0.7f;
		dialogThanks.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


		Button restartButton = dialogThanks.findViewById(R.id.dialogButtonOK);
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialogThanks.dismiss();
				int tmpBackIndex=BackIndex;
				init();
				// init always picks a different background, so the saved index is restored to keep
				// the same look.
				BackIndex=tmpBackIndex;
				displayRate=false; 
				invalidate();
								
			}
		});
		ThanksDialogBool=true;
		dialogThanks.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogThanks.show();
	}
    
    /**
     * Shared end for both time-up paths: it counts the game, sets the guard so onTick and onFinish
     * open only one dialog, stops the clock, sets FINISH and shows the time-up dialog.
     */
    public void timeUp()
    {
    	Global.gamesDone.incGames();
    	FinishDialogBool=true;
		GameCDTimer.cancel();
    	STATUS="FINISH";
    	gameFinishedDialogTimeUp();
    	
    }
    
    /**
     * A point in the 968 by 592 reference layout.
     */
    static class XYcordinates{
    	int x;
    	int y;
    	
    	public XYcordinates(int x, int y){
    		this.x=x;
    		this.y=y;
    	}
    }
    /**
     * A check-mark slot: its fixed reference position and whether it is filled.
     */
    static class Vproperty {
    	boolean checked;
        int x;
        int y;
        public Vproperty(boolean checked, int x, int y) {
            this.checked = checked;
            this.x = x;
            this.y = y;
        }
     }
    /**
     * A difference: position in source-picture pixels, whether it is found, and whether a hint
     * revealed it; the constructor takes hint before checked.
     */
    static class VpropertyG {
    	boolean checked;
    	boolean hint;
        int x;
        int y;
        public VpropertyG(boolean hint,boolean checked, int x, int y) {
            this.checked = checked;
            this.hint = hint;
            this.x = x;
            this.y = y;
        }
     }
    


    
}
