/*
 * Lets the user pick a colour from a wheel image for one filter, then writes the choice into
 * Settings. onCreate reads the filter from the "intFilter" extra, builds the starting colour from
 * that filter's stored hue or colour, and shows the matching wheel image. onTouchEvent samples
 * pixels of that same image into mSelectedColor, and the OK handler converts mSelectedColor back
 * into the value the filter stores. The filter, the visible wheel view and the stored setting must
 * stay paired in all three methods, since each repeats the same filter checks.
 */
package cz.briralix.artisticcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

/*
============================================================================
// --- Activity page to select color via color wheel ---------------------------------------------
============================================================================
*/
public class ActivityColorWheel extends AppCompatActivity
{
    /**
     * Read once from the intent in onCreate; NONE or any filter not tested there keeps the
     * unmodified start colour, and OK then stores nothing.
     */
    private EnumFilters     mFilter = EnumFilters.NONE; // filter that uses color picker ...

    private int             mImageViewX = 0;            // display (x,y) of color wheel
    private int             mImageViewY = 0;
    /**
     * A width or height of zero means the wheel has not been measured yet; onTouchEvent measures
     * again on each touch until both are non-zero.
     */
    private int             mImageViewWidth = 0;        // display width and height of color wheel
    private int             mImageViewHeight = 0;
    private int             mImageBitmapWidth = 0;      // size of color wheel as loaded
    private int             mImageBitmapHeight = 0;
    /**
     * Taken from the visible ImageView's drawable on the first measure; touched pixels are read
     * from it directly.
     */
    private Bitmap          mColorWheelBitmap;          // image of color wheel
    /**
     * Holds the full ARGB pixel: the colour that onCreate shows until a touch accepts a pixel. OK
     * stores whatever it holds.
     */
    private int             mSelectedColor;             // color selected in color wheel
    private int             mSelectedColorHue;          // hue of color


    /*
    ---------------------------------------------------------------------------------------------
    // ... onCreate - activity start
    ---------------------------------------------------------------------------------------------
    */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("ActivityColorWheel", "[onCreate]");
        super.onCreate(savedInstanceState);

        // Hide top bar ...
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_color_wheel);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent i = getIntent();
        // A missing extra falls back to 0, which getEnum maps to the filter with that ordinal.
        mFilter = EnumFilters.getEnum(i.getIntExtra("intFilter", 0));

        // Starts from opaque white and forces saturation 1, so hue-only filters get a fully
        // saturated colour of their stored hue; filters without a branch below keep this start.
        ColorSpaceHSV color = new ColorSpaceHSV();
        color.setRGB(0xFFFFFFFF);
        color.setSaturation(1f);

        if(mFilter == EnumFilters.MONOCHROME)
        {
            color.setHue(Settings.getInstance().getMonochromeFilterHue());
        }
        else if(mFilter == EnumFilters.DUO_CHROME)
        {
            color.setHue(Settings.getInstance().getDuoFilterHue());
        }
        else if(mFilter == EnumFilters.SILHOUETTE)
        {
            color.setHue(Settings.getInstance().getSilhouetteHue());
        }
        else if(mFilter == EnumFilters.LIGHT_LEAK)
        {
            // Uses a fixed base colour instead of white before the stored hue is applied, and
            // swaps in the pastel wheel so touches sample matching tones.
            color.setRGB(0xFFFCF9A2);
            color.setHue(Settings.getInstance().getLightLeakHue());
            ((ImageView) findViewById(R.id.color_wheel)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.color_wheel_pastel)).setVisibility(View.VISIBLE);
        }
        else if(mFilter == EnumFilters.SPEECH_BUBBLE || mFilter == EnumFilters.DRAW)
        {
            // Draw filters store a whole ARGB colour, so it replaces the start colour outright and
            // no hue is applied.
            color.setRGB(Settings.getInstance().getDrawColor());
            ((ImageView) findViewById(R.id.color_wheel)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.color_wheel_black)).setVisibility(View.VISIBLE);
        }
        else if(mFilter == EnumFilters.BLUE_METAL)
        {
            color.setHue(Settings.getInstance().getMetalicHue());
            // The lower saturation matches the metallic wheel that is shown instead of the
            // standard one.
            color.setSaturation(0.2f);
            ((ImageView) findViewById(R.id.color_wheel)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.color_wheel_metalic)).setVisibility(View.VISIBLE);
        }
        // Pressing OK without touching the wheel writes back this rebuilt start colour.
        mSelectedColor = color.getRGBfromHSV();
        showColor(mSelectedColor);
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... showColor - the colour in the swatch, its word in black or white, whichever reads on it
    ---------------------------------------------------------------------------------------------
    */
    private void showColor(int color)
    {
        // Example: pure red has luminance 0.2126, above 0.179, so its label is black; pure blue
        // has 0.0722 and gets white.
        Button swatch = (Button) findViewById(R.id.color_wheel_color);
        swatch.setBackgroundColor(color);
        // Both contrasts are equal at luminance 0.179, so each word keeps at least 4.5:1.
        swatch.setTextColor(ColorUtils.calculateLuminance(color) > 0.179 ? Color.BLACK : Color.WHITE);
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... colorWheelOKOnClicked - button OK on color wheel activity
    ---------------------------------------------------------------------------------------------
    */
    public void colorWheelOKOnClicked(View view)
    {
        ColorSpaceHSV color = new ColorSpaceHSV();
        // Converting the pixel to HSV lets hue filters keep only its hue; its saturation and
        // brightness are dropped, and onCreate rebuilds them the next time.
        color.setRGB(mSelectedColor);

        if(mFilter == EnumFilters.MONOCHROME)
        {
            Settings.getInstance().setMonochromeFilterHue(color.getHue());
        }
        else if(mFilter == EnumFilters.DUO_CHROME)
        {
            Settings.getInstance().setDuoFilterHue(color.getHue());
        }
        else if(mFilter == EnumFilters.SILHOUETTE)
        {
            Settings.getInstance().setSilhouetteHue(color.getHue());
        }
        else if(mFilter == EnumFilters.LIGHT_LEAK)
        {
            Settings.getInstance().setLightLeakHue(color.getHue());
        }
        else if(mFilter == EnumFilters.SPEECH_BUBBLE || mFilter == EnumFilters.DRAW)
        {
            // Draw filters keep the full pixel, including the dark tones the black wheel allows.
            Settings.getInstance().setDrawColor(mSelectedColor);
        }
        else if(mFilter == EnumFilters.BLUE_METAL)
        {
            Settings.getInstance().setMetalicHue(color.getHue());
        }
        // Filters without a branch write nothing; the screen just closes.
        finish();
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... colorWheelCancelOnClicked - button Cancel on color wheel activity
    ---------------------------------------------------------------------------------------------
    */
    public void colorWheelCancelOnClicked(View view)
    {
        // Closes without touching Settings, so any colour picked by touch is discarded.
        finish();
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... onTouchEvent - user touch on color wheel screen
    ---------------------------------------------------------------------------------------------
    */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Only press and drag pick a colour; releasing keeps the last accepted pixel.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) || (motionEvent.getAction() == MotionEvent.ACTION_MOVE))
        {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            // Views have no size until layout, so measuring is deferred to the first touch instead
            // of onCreate.
            if((mImageViewWidth == 0) || (mImageViewHeight == 0))
            {
                // Picks the same wheel view that onCreate made visible for this filter, so the
                // sampled bitmap is the one on screen.
                ImageView imageView = (ImageView) findViewById(R.id.color_wheel);

                if(mFilter == EnumFilters.LIGHT_LEAK)
                {
                    imageView = (ImageView) findViewById(R.id.color_wheel_pastel);
                }
                if(mFilter == EnumFilters.SPEECH_BUBBLE || mFilter == EnumFilters.DRAW)
                {
                    imageView = (ImageView) findViewById(R.id.color_wheel_black);
                }
                if(mFilter == EnumFilters.BLUE_METAL)
                {
                    imageView = (ImageView) findViewById(R.id.color_wheel_metalic);
                }

                // Get screen position and size ...
                int pos[] = new int[2];
                imageView.getLocationOnScreen(pos);
                mImageViewX = pos[0];
                mImageViewY = pos[1];

                mImageViewWidth = imageView.getWidth();
                mImageViewHeight = imageView.getHeight();
                // The cast requires the wheel's drawable to be a BitmapDrawable.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                mColorWheelBitmap = drawable.getBitmap();

                mImageBitmapWidth = mColorWheelBitmap.getWidth();
                mImageBitmapHeight = mColorWheelBitmap.getHeight();
            }

            if(mColorWheelBitmap != null)
            {
                // Translate to bitmap position x and y ...
                x -= mImageViewX;
                // Subtracting the wheel's on-screen origin turns the event position into a
                // position inside the view, treating event coordinates as screen coordinates.
                y -= mImageViewY;

                // Translate position to bitmap position ...
                x = x*mImageBitmapWidth/mImageViewWidth;
                // Scales view pixels to bitmap pixels with integer division, assuming the image
                // fills the view. Example: a 1080-wide view over a 540-wide bitmap maps x = 300 to
                // 300*540/1080 = 150.
                y = y*mImageBitmapHeight/mImageViewHeight;

                // The strict bounds keep getPixel inside the bitmap; column 0 and row 0 are
                // skipped too, as are touches left of or above the wheel.
                if((x > 0) && (y > 0) && (x < mImageBitmapWidth) && (y < mImageBitmapHeight))
                {
                    int pixel = mColorWheelBitmap.getPixel(x,y);

                    int r = (pixel&0x00FF0000) >> 16;
                    int g = (pixel&0x0000FF00) >> 8;
                    // Alpha is never examined; only the three colour channels decide.
                    int b =  pixel&0x000000FF;
                    // Ignore too dark pixels (black wheel for draw filters allows darker colors) ...
                    if((((mFilter != EnumFilters.SPEECH_BUBBLE) && (mFilter != EnumFilters.DRAW)) && ((r > 96) || (g > 96) || (b > 96)))
                            || (((mFilter == EnumFilters.SPEECH_BUBBLE) || (mFilter == EnumFilters.DRAW)) && ((r > 5) || (g > 5) || (b > 5))))
                    {
                        // For example 0xFF404040 (all channels 64) is rejected on the standard
                        // wheels but accepted on the black one; a rejected touch leaves the
                        // previous colour shown.
                        mSelectedColor = pixel;
                        showColor(mSelectedColor);
                    }
                }
            }
        }

        // Every event is reported as consumed, whatever its action and whether a colour was
        // picked.
        return true;
    }
}
