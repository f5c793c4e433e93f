/*
 * Draws an in-app shop screen of nine items in a three-by-three grid and turns taps on its buy
 * strips into purchase requests. On its first draw it shows a blocking progress dialog and starts
 * an IabHelper setup. A successful setup leads to upgrade(), which registers the nine SKUs and
 * queries their prices; the query callback fills the static price array and calls invalidate().
 * The next draw releases the helper, paints the prices and dismisses the progress dialog. Each
 * draw stores the strip edges in static arrays that onTouchEvent reads to pick a SKU, put it in
 * Global.inApp and start a separate purchase activity, while billing failures only raise a flag
 * that the next draw turns into a dialog that finishes the activity.
 */
package com.alnorix.findthediffdogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alnorix.findthediffdogs.util.IabHelper;
import com.alnorix.findthediffdogs.util.IabResult;
import com.alnorix.findthediffdogs.util.Inventory;
import com.alnorix.findthediffdogs.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class MarketView extends View {

    /**
     * Prices in the same row-major order as iabItemSkus, index = row * 3 + column, so 0 to 2 are
     * the top row of hints, extra time and freeze. They stay empty strings, which draw nothing,
     * until the inventory query fills them. Being static, the values are shared by every
     * MarketView instance and outlive this view.
     */
    private static String[] priceArray = {"", "", "", "", "", "", "", "", ""};
    /**
     * Set by the billing callbacks and read only in draw(), which clears it and shows the error
     * dialog, so the dialog waits for the next draw after the flag is raised.
     */
    boolean oopsDialogShow = false;
    boolean okDialogShow = false;
    /**
     * Filled only by upgrade(). onTouchEvent and the query listener read it by index 0 to 8, so it
     * must hold all nine SKUs before either of them runs.
     */
    final List<String> iabItemSkus = new ArrayList<String>();
    /**
     * Left and right x edges of the buy strips: entries 0-1 for the first column, 2-3 for the
     * second, 4-5 for the third. They are written in draw() and read in onTouchEvent, so they stay
     * zero until the first draw.
     */
    private static int[] XposButtons = new int[6];
    /**
     * Top and bottom y edges of the strips, one pair per row from top to bottom. They are shared
     * by all three columns.
     */
    private static int[] YposButtons = new int[6];
    static final String TAG = "purchase";
    IabHelper mHelper;
    /**
     * Handed to the IabHelper constructor on the first draw.
     */
    String base64EncodedPublicKey = Global.base64key;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Cleared only by upgrade(), so the setup branch in draw() runs again on every draw until a
     * setup succeeds.
     */
    boolean firstTime = true;
    /**
     * Not cancelable, so it stays up until a draw finds the first price filled in or the error
     * flag raised.
     */
    ProgressDialog progressDialog;

    /**
     * Each constructor chains to the three-argument one with a null attribute set and default
     * style 0.
     */
    public MarketView(Context context) {
        this(context, null);
    }

    public MarketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the market screen. On the first draw the in-app billing helper is
     * set up; afterwards the helper is disposed.
     */
    @Override
    public void draw(Canvas canvas) {

        // Realize in app objects
        Log.d(TAG, "Creating IAB helper.");
        // The setup callback is asynchronous, so this draw goes on below and paints the grid with
        // whatever prices the array holds, empty on a first run.
        if (firstTime) {
            // Loads the sounds that purchase() plays later.
            SoundManager.initSounds(getContext());
            progressDialog = new ProgressDialog(getContext(), R.style.CustomTheme);
            progressDialog.setMessage("Loading...");
            progressDialog.setTitle(null);
            progressDialog.setCancelable(false);
            progressDialog.show();

            mHelper = new IabHelper(getContext(), base64EncodedPublicKey);

            // A failed setup marks the buy as finished and raises the error flag without calling
            // invalidate(). A successful one goes on to upgrade(), unless the helper was released
            // in the meantime.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    Log.d(TAG, "Setup finished.");
                    Log.e("results", result.toString());

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Global.Settings.setBuyFinished();
                        oopsDialogShow = true;
                        return;
                    } else {
                        // Have we been disposed of in the meantime? If
                        // so, quit.
                        if (mHelper == null) {
                            Global.Settings.setBuyFinished();
                            oopsDialogShow = true;
                        } else {
                            Log.e(TAG, "Setup successful");
                            // Registers the SKUs and starts the price query; firstTime becomes
                            // false inside.
                            upgrade();
                        }
                    }

                }
            });
        }
        else{
            // Every draw after upgrade() has run marks the buy finished and releases the helper,
            // including the draw caused by the price query's invalidate().
            Global.Settings.setBuyFinished();
            if (mHelper != null) {
                // An IllegalArgumentException from dispose is printed and ignored so the draw goes
                // on. mHelper is set to null either way, which the setup callback checks.
                try {
                    mHelper.dispose();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            mHelper = null;
        }

        // Realize photos
        Bitmap mFinalbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        // Stretches the background to exactly the view size, ignoring its aspect ratio.
        mFinalbitmap = Bitmap.createScaledBitmap(mFinalbitmap, getWidth(), getHeight(), true);
        canvas.drawBitmap(mFinalbitmap, 0, 0, null);

        canvas.setDensity(Bitmap.DENSITY_NONE);
        // Create a Paint instance
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);

        Rect rectangle1, rectangle2, rectangle3;
        Rect rectangle = new Rect(0, 0, getWidth(), getHeight() / 10);
        // The round rect with radius 80 reaches down to h/6, and the plain rect over its top h/10
        // covers the upper rounded corners, so only the bottom corners of the white bar stay
        // round.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight() / 6), 80, 80, paint);
        canvas.drawRect(rectangle, paint);
        // Width-to-height ratio of the top buttons. Each button is h/8 high and h/8 * 2.43 wide,
        // for example 240 by 583 px when h = 1920.
        double topRatio = 2.43;
        // the top of the screen begin from here
        // Set the title and leave more space for the title - height/6
        paint.setARGB(200, 0, 204, 0);

        // Shapes
        rectangle1 = new Rect(0, getHeight() / 24 * 5, getWidth(), getHeight() / 24 * 5
                + getHeight() / 4);
        // Three bands each a quarter of the height, starting at 5h/24 in integer steps. With h =
        // 1920 they span 400-880, 880-1360 and 1360-1840. The outer two use the lighter green and
        // the middle one the darker green set just below.
        canvas.drawRect(rectangle1, paint);
        rectangle2 = new Rect(0, getHeight() / 24 * 5 + getHeight() / 4 * 2, getWidth(),
                getHeight() / 24 * 5 + getHeight() / 4 * 3);
        canvas.drawRect(rectangle2, paint);
        paint.setARGB(200, 0, 116, 0);
        rectangle3 = new Rect(0, getHeight() / 24 * 5 + getHeight() / 4, getWidth(),
                getHeight() / 24 * 5 + getHeight() / 4 * 2);
        canvas.drawRect(rectangle3, paint);

        // Realize button photos
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image size into options, so calculateInSampleSize can choose a
        // subsampling factor before any pixels are loaded.
        options.inJustDecodeBounds = true;
        Bitmap topButton;
        // Button 1 - hints on sale
        BitmapFactory.decodeResource(getResources(), R.drawable.hints_top, options);
        // The factor comes from the size of hints_top and stays in options, so the other two top
        // images are decoded with the same factor.
        options.inSampleSize = calculateInSampleSize(options, (int) (getHeight() / 8 * topRatio),
                getHeight() / 8);
        // Turned back off so the next decode loads pixels at the chosen factor.
        options.inJustDecodeBounds = false;
        topButton = BitmapFactory.decodeResource(getResources(), R.drawable.hints_top, options);
        // Subsampling works in powers of two and may leave the image larger than wanted, so
        // createScaledBitmap sets the exact size.
        topButton = Bitmap.createScaledBitmap(topButton, (int) (getHeight() / 8 * topRatio),
                getHeight() / 8, true);
        // The three buttons are centred at w/6, w/2 and 5w/6. Their top edge is a third of the gap
        // between h/6 and the button height, (h/6 - h/8) / 3, which is 26 px when h = 1920.
        canvas.drawBitmap(topButton, getWidth() / 6 - topButton.getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3, null);

        // Button 2 - Extra time on sale
        topButton = BitmapFactory.decodeResource(getResources(), R.drawable.extra_top, options);
        // Decoded with the sample factor still held in options from hints_top.
        topButton = Bitmap.createScaledBitmap(topButton, (int) (getHeight() / 8 * topRatio),
                getHeight() / 8, true);
        canvas.drawBitmap(topButton, getWidth() * 3 / 6 - topButton.getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3, null);

        // Button 3 - Freeze time on sale
        topButton = BitmapFactory.decodeResource(getResources(), R.drawable.freeze_top, options);
        topButton = Bitmap.createScaledBitmap(topButton, (int) (getHeight() / 8 * topRatio),
                getHeight() / 8, true);
        canvas.drawBitmap(topButton, getWidth() * 5 / 6 - topButton.getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3, null);

        // Texts of the top
        Rect bounds;

        // Font importing
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "CalibriBold.ttf");
        // Number of hints owned
        int index = Global.help.getHint();
        int fontSizeGoods;
        // Holds the count drawn in the previous circle; its digit count decides whether the next
        // counter needs a new font fit.
        int tmpindex;
        // draw circles
        // The circle with number
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));
        // The ring radius is a quarter of the top button height and the white inner disc is 7/8 of
        // it in integer steps. With h = 1920, out_r = 60 and in_r = 60 - 7 = 53, so the white disc
        // drawn over the coloured one leaves a 7 px ring, red for a count of zero and green
        // otherwise.
        int out_r = topButton.getHeight() / 4;
        int in_r = out_r - out_r / 8;
        // The circle centre sits out_r / 3 above the bottom edge of the button: with h = 1920 that
        // is 26 + 240 - 20 = 246.
        canvas.drawCircle(getWidth() / 6,
                (getHeight() / 6 - getHeight() / 8) / 3 + topButton.getHeight() - out_r / 3, out_r,
                paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 6,
                (getHeight() / 6 - getHeight() / 8) / 3 + topButton.getHeight() - out_r / 3, in_r,
                paint);
        // Paint - Start
        int maxFont = 1;
        bounds = new Rect();
        // Grows the font from size 2 until either the width or the height of the count reaches 0.8
        // * out_r, 48 px when out_r = 60. The loop stops at the first size that reaches the limit,
        // so the text can be one step over it, and bounds keeps that last measurement for
        // centring.
        do {
            maxFont = maxFont + 1;
            paint.setTextSize(maxFont);
            paint.getTextBounds(String.valueOf(index), 0, String.valueOf(index).length(), bounds);

        } while (bounds.width() < out_r * 0.8 && bounds.height() < out_r * 0.8);
        Log.e("RECT", String.valueOf(bounds.height()));

        fontSizeGoods = maxFont;
        // Paint - End
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));

        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment x is the circle centre. Adding half the measured text height to
        // the circle's centre y places the middle of the digits near the middle of the circle.
        canvas.drawText(String.valueOf(index), getWidth() / 6,
                (getHeight() / 6 - getHeight() / 8) / 3 + topButton.getHeight() - out_r / 3
                        + bounds.height() / 2, paint);
        tmpindex = index;

        index = Global.help.getMoreTime();
        // draw circles
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));
        canvas.drawCircle(getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3.0F + topButton.getHeight() - out_r / 3, out_r,
                paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3.0F + topButton.getHeight() - out_r / 3, in_r,
                paint);
        // Paint - Start
        if (String.valueOf(tmpindex).length() != String.valueOf(index).length()) {
            // Refits only when this count has a different number of digits than the previous one.
            // Otherwise fontSizeGoods and bounds from the previous counter are reused for both the
            // size and the vertical centring.
            maxFont = 1;
            bounds = new Rect();
            do {
                maxFont = maxFont + 1;
                paint.setTextSize(maxFont);
                paint.getTextBounds(String.valueOf(index), 0, String.valueOf(index).length(),
                        bounds);

            } while (bounds.width() < out_r * 0.8 && bounds.height() < out_r * 0.8);
            Log.e("RECT", String.valueOf(bounds.height()));

            fontSizeGoods = maxFont;
        }
        // Paint - End
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));

        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(index), getWidth() / 2,
                (getHeight() / 6 - getHeight() / 8) / 3 + topButton.getHeight() - out_r / 3
                        + bounds.height() / 2, paint);
        tmpindex = index;

        index = Global.help.getFreeze();
        // draw circles
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));
        canvas.drawCircle(getWidth() / 6 * 5,
                (getHeight() / 6 - getHeight() / 8) / 3.0F + topButton.getHeight() - out_r / 3, out_r,
                paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 6 * 5,
                (getHeight() / 6 - getHeight() / 8) / 3.0F + topButton.getHeight() - out_r / 3, in_r,
                paint);
        // Paint - Start
        if (String.valueOf(tmpindex).length() != String.valueOf(index).length()) {
            // tmpindex now holds the extra-time count, so this compares the freeze count with the
            // middle counter, not the hints counter.
            maxFont = 1;
            bounds = new Rect();
            do {
                maxFont = maxFont + 1;
                paint.setTextSize(maxFont);
                paint.getTextBounds(String.valueOf(index), 0, String.valueOf(index).length(),
                        bounds);

            } while (bounds.width() < out_r * 0.8 && bounds.height() < out_r * 0.8);
            Log.e("RECT", String.valueOf(bounds.height()));
            fontSizeGoods = maxFont;
        }
        // Paint - End
        if (index == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.rgb(0, 176, 80));

        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(index), getWidth() / 6 * 5,
                (getHeight() / 6 - getHeight() / 8) / 3 + topButton.getHeight() - out_r / 3
                        + bounds.height() / 2, paint);

        // Text of the goods
        int iconSize = getWidth() / 10;
        // The icons are w/10 square and the margins w/60. Example with width
        // 1200: a 120 px icon and 20 px margins. Column 0's buy strip then runs from x = 160 to x
        // = 380.
        int margin = getWidth() / 3 / 20;
        Rect bounds1, boundssmall;
        // Fits the font to "10 Freeze Time", the longest label. Its width stays under 0.7 * (w/3 -
        // 1.2 * iconSize) and its height under 0.45 * iconSize. With w = 1200 that is 179.2 px wide
        // and 54 px high. Every other label uses the same size.
        maxFont = 1;
        bounds1 = new Rect();
        boundssmall = new Rect();
        // Paint - Start
        do {
            maxFont = maxFont + 1;
            paint.setTextSize(maxFont);
            paint.getTextBounds("10 Freeze Time", 0,
                    "10 Freeze Time".length(), bounds1);

        } while (bounds1.width() < 0.7 * (getWidth() / 3 - iconSize * 1.2)
                && bounds1.height() < iconSize * 0.45);
        Log.e("RECT", String.valueOf(maxFont));
        // The same size later serves every item label and the prices, and maxFonts at 70% of it
        // serves the value tags.
        fontSizeGoods = maxFont;
        // Fresh default options, so the item icons are decoded at full size without the top
        // buttons' subsampling before being scaled to iconSize.
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // Button 1.1 - hint 1
        Bitmap itemIcon;
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hints5, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        // Rows start at h/4, h/2 and 3h/4, and the first column's icons sit margin px from the
        // left edge.
        canvas.drawBitmap(itemIcon, margin, getHeight() / 4, null);
        // Button 1.2 - hint 2
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hints12, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, margin, getHeight() / 2, null);
        // Button 1.3 - hint 3
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hints30, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, margin, getHeight() / 4 * 3, null);
        // Buttons
        paint.setColor(Color.rgb(119, 194, 152));

        // adjusting areas to buy
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth(), getHeight() / 4
                + itemIcon.getHeight() / 2, getWidth() / 3 - margin, getHeight() / 4
                + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth(), getHeight() / 4 * 2
                + itemIcon.getHeight() / 2, getWidth() / 3 - margin, getHeight() / 4 * 2
                + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth(), getHeight() / 4 * 3
                + itemIcon.getHeight() / 2, getWidth() / 3 - margin, getHeight() / 4 * 3
                + itemIcon.getHeight()), 20, 20, paint);
        // These must match the round rects just drawn. Rows use the lower half of each icon's
        // height, from row top + iconSize/2 to row top + iconSize.
        XposButtons[0] = margin * 2 + itemIcon.getWidth();
        XposButtons[1] = getWidth() / 3 - margin;
        // With w = 1200 (icon 120) and h = 1920, the three rows span y 540-600, 1020-1080 and
        // 1500-1560.
        YposButtons[0] = getHeight() / 4 + itemIcon.getHeight() / 2;
        YposButtons[1] = getHeight() / 4 + itemIcon.getHeight();
        YposButtons[2] = getHeight() / 4 * 2 + itemIcon.getHeight() / 2;
        YposButtons[3] = getHeight() / 4 * 2 + itemIcon.getHeight();
        YposButtons[4] = getHeight() / 4 * 3 + itemIcon.getHeight() / 2;
        YposButtons[5] = getHeight() / 4 * 3 + itemIcon.getHeight();

        // painting texts for goods
        int maxFonts = (int) (fontSizeGoods * 0.7);
        // Measured here so boundssmall.height() is already set when the 12 Hints baseline below
        // uses it.
        paint.setTextSize(maxFonts);
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);

        // painting the first column text

        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds("5 Hints", 0, "5 Hints".length(), bounds1);
        // With centre alignment, x = strip left + half the text width makes each label start at
        // the strip's left edge. The first row has no value tag, so its baseline is row top +
        // label height + icon / 4 instead of the half tag height used in the rows below.
        canvas.drawText("5 Hints", margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2),
                getHeight() / 4 + bounds1.height() + itemIcon.getHeight() / 4, paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("12 Hints", 0, "12 Hints".length(), bounds1);
        canvas.drawText("12 Hints", margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2),
                getHeight() / 4 * 2 + bounds1.height() + boundssmall.height() / 2, paint);

        paint.setTextSize(maxFonts);
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);
        // The tag sits one more label height lower: its baseline is row top + 2 * label height +
        // half the tag height.
        canvas.drawText("Better value", margin * 2 + itemIcon.getWidth()
                + boundssmall.width() / 2, getHeight() / 4 * 2 + bounds1.height() * 2
                + boundssmall.height() / 2, paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("30 Hints", 0, "30 Hints".length(), bounds1);
        canvas.drawText("30 Hints", margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2),
                getHeight() / 4 * 3 + bounds1.height() + boundssmall.height() / 2, paint);

        paint.setTextSize(maxFonts);
        // This measurement replaces the Better value bounds in boundssmall; the next column
        // measures Better value again before its second row uses the height.
        paint.getTextBounds("Best value", 0, "Best value".length(), boundssmall);
        canvas.drawText("Best value", margin * 2 + itemIcon.getWidth()
                + boundssmall.width() / 2, getHeight() / 4 * 3 + bounds1.height() * 2
                + boundssmall.height() / 2, paint);

        // painting the second column icons
        // Button 2.1 - extra time 1
        itemIcon = BitmapFactory
                .decodeResource(getResources(), R.drawable.extra_time2, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        // The second column repeats the first with every x shifted right by w/3.
        canvas.drawBitmap(itemIcon, getWidth() / 3 + margin, getHeight() / 4, null);
        // Button 2.2 - extra time 2
        itemIcon = BitmapFactory
                .decodeResource(getResources(), R.drawable.extra_time5, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, getWidth() / 3 + margin, getHeight() / 2, null);
        // Button 2.3 - extra time 3
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.extra_time10,
                options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, getWidth() / 3 + margin, getHeight() / 4 * 3, null);

        // Buttons - adjusting areas to buy
        paint.setColor(Color.rgb(119, 194, 152));

        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3,
                getHeight() / 4 + itemIcon.getHeight() / 2, getWidth() / 3 * 2 - margin,
                getHeight() / 4 + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3,
                getHeight() / 4 * 2 + itemIcon.getHeight() / 2, getWidth() / 3 * 2 - margin,
                getHeight() / 4 * 2 + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3,
                getHeight() / 4 * 3 + itemIcon.getHeight() / 2, getWidth() / 3 * 2 - margin,
                getHeight() / 4 * 3 + itemIcon.getHeight()), 20, 20, paint);
        // Every strip edge uses the width of the last decoded icon. All icons are scaled to
        // iconSize, so the offset is the same in each column.
        XposButtons[2] = margin * 2 + itemIcon.getWidth() + getWidth() / 3;
        XposButtons[3] = getWidth() / 3 * 2 - margin;

        // painting texts for goods
        paint.setTextSize(maxFonts);
        // Restores the Better value bounds, which the 5 Extra Time baseline below reads.
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);

        // painting the second column text

        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds("2 Extra Time", 0, "2 Extra Time".length(), bounds1);
        canvas.drawText("2 Extra Time", margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2)
                + getWidth() / 3, getHeight() / 4 + bounds1.height() + itemIcon.getHeight() / 4,
                paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("5 Extra Time", 0, "5 Extra Time".length(), bounds1);
        canvas.drawText("5 Extra Time", margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2)
                + getWidth() / 3, getHeight() / 4 * 2 + bounds1.height() + boundssmall.height() / 2,
                paint);

        paint.setTextSize(maxFonts);
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);
        canvas.drawText("Better value", margin * 2 + itemIcon.getWidth()
                + boundssmall.width() / 2 + getWidth() / 3, getHeight() / 4 * 2 + bounds1.height()
                * 2 + boundssmall.height() / 2, paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("10 Extra Time", 0, "10 Extra Time".length(), bounds1);
        canvas.drawText("10 Extra Time", margin * 2 + itemIcon.getWidth()
                + (bounds1.width() / 2) + getWidth() / 3, getHeight() / 4 * 3 + bounds1.height()
                + boundssmall.height() / 2, paint);

        paint.setTextSize(maxFonts);
        paint.getTextBounds("Best value", 0, "Best value".length(), boundssmall);
        canvas.drawText("Best value", margin * 2 + itemIcon.getWidth()
                + boundssmall.width() / 2 + getWidth() / 3, getHeight() / 4 * 3 + bounds1.height()
                * 2 + boundssmall.height() / 2, paint);

        // painting the third column icons
        // Button 3.1 - freeze 1
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.freeze2, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        // The third column repeats the pattern shifted right by 2w/3.
        canvas.drawBitmap(itemIcon, getWidth() / 3 * 2 + margin, getHeight() / 4, null);
        // Button 3.2 - freeze 2
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.freeze5, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, getWidth() / 3 * 2 + margin, getHeight() / 2, null);
        // Button 3.3 - freeze 3
        itemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.freeze10, options2);
        itemIcon = Bitmap.createScaledBitmap(itemIcon, iconSize, iconSize, true);
        canvas.drawBitmap(itemIcon, getWidth() / 3 * 2 + margin, getHeight() / 4 * 3, null);

        // Buttons - adjusting areas to buy
        paint.setColor(Color.rgb(119, 194, 152));

        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3 * 2,
                getHeight() / 4 + itemIcon.getHeight() / 2, getWidth() / 3 * 3 - margin,
                getHeight() / 4 + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3 * 2,
                getHeight() / 4 * 2 + itemIcon.getHeight() / 2, getWidth() / 3 * 3 - margin,
                getHeight() / 4 * 2 + itemIcon.getHeight()), 20, 20, paint);
        canvas.drawRoundRect(new RectF(margin * 2 + itemIcon.getWidth() + getWidth() / 3 * 2,
                getHeight() / 4 * 3 + itemIcon.getHeight() / 2, getWidth() / 3 * 3 - margin,
                getHeight() / 4 * 3 + itemIcon.getHeight()), 20, 20, paint);
        XposButtons[4] = margin * 2 + itemIcon.getWidth() + getWidth() / 3 * 2;
        // w / 3 * 3 can fall short of w when w is not a multiple of 3: w = 1000 gives 999 - 16 =
        // 983 for the right edge.
        XposButtons[5] = getWidth() / 3 * 3 - margin;
        // painting texts for goods
        paint.setTextSize(maxFonts);
        // Restores the Better value bounds for the 5 Freeze Time baseline, as in the second
        // column.
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);

        // painting the third column text

        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSizeGoods);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds("2 Freeze Time", 0, "2 Freeze Time".length(), bounds1);
        canvas.drawText("2 Freeze Time",
                margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2) + getWidth() / 3 * 2,
                getHeight() / 4 + bounds1.height() + itemIcon.getHeight() / 4, paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("5 Freeze Time", 0, "5 Freeze Time".length(), bounds1);
        canvas.drawText("5 Freeze Time",
                margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2) + getWidth() / 3 * 2,
                getHeight() / 4 * 2 + bounds1.height() + boundssmall.height() / 2, paint);

        paint.setTextSize(maxFonts);
        paint.getTextBounds("Better value", 0, "Better value".length(), boundssmall);
        canvas.drawText(
                "Better value",
                margin * 2 + itemIcon.getWidth() + boundssmall.width() / 2 + getWidth() / 3
                        * 2,
                getHeight() / 4 * 2 + bounds1.height() * 2 + boundssmall.height() / 2, paint);
        paint.setTextSize(fontSizeGoods);
        paint.getTextBounds("10 Freeze Time", 0, "10 Freeze Time".length(), bounds1);
        canvas.drawText(
                "10 Freeze Time",
                margin * 2 + itemIcon.getWidth() + (bounds1.width() / 2) + getWidth() / 3 * 2,
                getHeight() / 4 * 3 + bounds1.height() + boundssmall.height() / 2, paint);

        paint.setTextSize(maxFonts);
        paint.getTextBounds("Best value", 0, "Best value".length(), boundssmall);
        canvas.drawText(
                "Best value",
                margin * 2 + itemIcon.getWidth() + boundssmall.width() / 2 + getWidth() / 3
                        * 2,
                getHeight() / 4 * 3 + bounds1.height() * 2 + boundssmall.height() / 2, paint);

        // setting the price text
        paint.setTextSize(fontSizeGoods);
        paint.setColor(Color.WHITE);
        // Width of one green buy strip. All icons are scaled to iconSize, so the last icon's width
        // holds for every column. Example with width 1200: 400 - 20 - (40 + 120) = 220.
        int buttWidth = getWidth() / 3 - margin - (margin * 2 + itemIcon.getWidth());
        // Strips span from half the icon height to its full height below each row top, so half of
        // buttHeight locates their middle.
        int buttHeight = itemIcon.getHeight();
        // i walks columns and j rows. priceArray[j * 3 + i] follows the row-major SKU order, so
        // column 1, row 0 reads index 1, the 2 Extra Time price.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                paint.getTextBounds(priceArray[j * 3 + i], 0, priceArray[j * 3 + i].length(),
                        bounds1);
                // x is the strip centre: column start + 2 * margin + icon + half the strip width.
                // With w = 1200, column 1 gives 400 + 40 + 120 + 110 = 670. y is row top + icon
                // minus the text height, so the top row with h = 1920 uses 600 minus the price
                // height.
                canvas.drawText(priceArray[j * 3 + i], getWidth() / 3 * i + margin * 2
                        + itemIcon.getWidth() + buttWidth / 2,
                        getHeight() / 4 * (j + 1) + itemIcon.getHeight() / 2 + buttHeight / 2
                                - bounds1.height(), paint);

            }
        }

        try {
            // Dismisses the loading dialog only once the first price is non-empty, that is after
            // the price array has been filled.
            if (progressDialog.isShowing()) {
                if (priceArray[0].length() > 0) {
                    progressDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Flags are handled after the grid is drawn. Each flag is cleared before its dialog opens,
        // so one raised flag opens one dialog.
        if (oopsDialogShow) {
            oopsDialogShow = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The loading dialog is closed first because it is not cancelable and would otherwise
            // stay up along with the error dialog.
            OopsDialog();
        }
        if (okDialogShow) {
            okDialogShow = false;
            OkDialog();
        }

    }

    // Function that does something when the user refers to the monitor
    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // The user clicked - definition
        switch (motion.getAction() & MotionEvent.ACTION_MASK) {
            // Only a first finger or an extra finger going down can start a purchase; moves and
            // lifts fall through to default and return false.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getActionIndex picks the pointer that just went down, so an extra finger is read
                // at its own position and not at the first finger's.
                float ClickX = motion.getX(motion.getActionIndex()), ClickY = motion
                        .getY(motion.getActionIndex());

                // Edges are inclusive. Column 0 maps rows 0 to 2 to SKU indexes 0, 3 and 6, column
                // 1 to 1, 4 and 7, and column 2 to 2, 5 and 8, matching the order in upgrade().
                if (ClickX >= XposButtons[0] && ClickX <= XposButtons[1]) {
                    if (ClickY >= YposButtons[0] && ClickY <= YposButtons[1]) {
                        // Stores the chosen SKU and its index in Global.inApp before purchase()
                        // starts the purchase activity.
                        Global.inApp.setItem(iabItemSkus.get(0));
                        Global.inApp.setItemIndex(0);
                        purchase();
                    }
                    if (ClickY >= YposButtons[2] && ClickY <= YposButtons[3]) {
                        Global.inApp.setItem(iabItemSkus.get(3));
                        Global.inApp.setItemIndex(3);
                        purchase();
                    }
                    if (ClickY >= YposButtons[4] && ClickY <= YposButtons[5]) {
                        Global.inApp.setItem(iabItemSkus.get(6));
                        Global.inApp.setItemIndex(6);
                        purchase();
                    }

                }
                if (ClickX >= XposButtons[2] && ClickX <= XposButtons[3]) {
                    if (ClickY >= YposButtons[0] && ClickY <= YposButtons[1]) {
                        Global.inApp.setItem(iabItemSkus.get(1));
                        Global.inApp.setItemIndex(1);
                        purchase();
                    }
                    if (ClickY >= YposButtons[2] && ClickY <= YposButtons[3]) {
                        Global.inApp.setItem(iabItemSkus.get(4));
                        Global.inApp.setItemIndex(4);
                        purchase();
                    }
                    if (ClickY >= YposButtons[4] && ClickY <= YposButtons[5]) {
                        Global.inApp.setItem(iabItemSkus.get(7));
                        Global.inApp.setItemIndex(7);
                        purchase();
                    }
                }
                if (ClickX >= XposButtons[4] && ClickX <= XposButtons[5]) {
                    if (ClickY >= YposButtons[0] && ClickY <= YposButtons[1]) {
                        Global.inApp.setItem(iabItemSkus.get(2));
                        Global.inApp.setItemIndex(2);
                        purchase();
                    }
                    if (ClickY >= YposButtons[2] && ClickY <= YposButtons[3]) {
                        Global.inApp.setItem(iabItemSkus.get(5));
                        Global.inApp.setItemIndex(5);
                        purchase();
                    }
                    if (ClickY >= YposButtons[4] && ClickY <= YposButtons[5]) {
                        Global.inApp.setItem(iabItemSkus.get(8));
                        Global.inApp.setItemIndex(8);
                        purchase();
                    }
                }

                // Returns true for every down event, inside a strip or not, so the view keeps
                // receiving the rest of that gesture.
                return true;
            }
            default:
                return false;
        }
    }

    // function to make upgrades
    private void upgrade() {
        // Cleared before the query starts, so every later draw takes the branch that releases the
        // helper.
        firstTime = false;

        // SKU others
        iabItemSkus.add("5hints_market");
        // Added row by row, three per row in the column order hints, extra time, freeze; draw(),
        // onTouchEvent and the query listener all index by this order.
        iabItemSkus.add("2extra_market");
        iabItemSkus.add("2freeze_market");
        iabItemSkus.add("12hints_market");
        iabItemSkus.add("5extra_market");
        iabItemSkus.add("5freeze_market");
        iabItemSkus.add("30hints_market");
        iabItemSkus.add("10extra_market");
        iabItemSkus.add("10freeze_market");

        // Passing true asks for item details, which the listener needs for the prices; the result
        // arrives in mQueryFinishedListener.
        mHelper.queryInventoryAsync(true, iabItemSkus, mQueryFinishedListener);
    }

    // function to make buy
    void purchase() {
        // Plays the page sound only when sound is enabled in the settings.
        if (Global.Settings.getSound()) {
            SoundManager.playPage();

        }
        // Starts the purchase activity with request code 1. The cast requires the view's context
        // to be an Activity.
        Intent i = new Intent();
        i.setClass(getContext(), InAppPurcaseGlobal.class);
        ((Activity) getContext()).startActivityForResult(i, 1);

    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // On success copies the nine formatted prices in SKU order and redraws. That redraw
            // shows the prices, dismisses the loading dialog and releases the helper.
            if (!result.isFailure()) {

                for (int i = 0; i < 9; i++) {
                    priceArray[i] = inv.getSkuDetails(iabItemSkus.get(i)).getPrice();
                }
                invalidate();
            } else {
                // A failed query only raises the flag, which the next draw turns into the error
                // dialog.
                oopsDialogShow = true;
            }
        }
    };

    /**
     * Needs options from a bounds-only decode, since it reads outWidth and outHeight. It doubles
     * the factor while both half dimensions divided by it stay above the targets, so the
     * subsampled image stays at least the requested size. Example: 2432 x 1000 raw, target 583 x
     * 240: the factor goes 1, 2, 4, and at 4 the half height gives 125, not above 240, so it
     * returns 4 for a 608 x 250 image. An image no larger than the target in both dimensions
     * returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Oops dialog
    private void OopsDialog() {

        Log.e("******* OOPS*******", "**********************OOPS IDALOG*************");
        // Not cancelable, so the only way out is the OK button, which finishes the activity
        // through closeActivity().
        final Dialog OopsDialog = new Dialog(getContext());
        OopsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        OopsDialog.setCancelable(false);
        // Transparent window background, so only the shape of the layout's own content shows.
        OopsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        OopsDialog.setContentView(R.layout.purchase_oops);

        Button okButton = OopsDialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OopsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                OopsDialog.dismiss();
                closeActivity();
            }
        });
        // Set after setContentView so the window wraps the dialog layout instead of filling the
        // screen.
        OopsDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        OopsDialog.show();
    }

    // Ok dialog
    private void OkDialog() {

        // Same style as the error dialog, but its OK button only dismisses it and leaves the
        // activity open.
        final Dialog OkDialog = new Dialog(getContext());
        OkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        OkDialog.setCancelable(false);
        OkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        OkDialog.setContentView(R.layout.purchase_ok);
        Button okButton = OkDialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OkDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                OkDialog.dismiss();

            }
        });
        OkDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        OkDialog.show();
    }

    void message(String s) {
        // Shows s as a short toast on the view's context.
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    // function to close the activity
    void closeActivity() {
        // Marks the buy finished, releases the helper and nulls it so a late setup callback takes
        // its released branch, then finishes the hosting Activity, which the cast requires the
        // context to be.
        Global.Settings.setBuyFinished();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        mHelper = null;
        ((Activity) getContext()).finish();
    }
}
