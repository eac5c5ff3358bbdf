/*
 * Runs one of several interactive edits on the shared current image, picked by the filter ordinal
 * passed in the intent: morph taps, speech bubbles, freehand drawing, or adding and editing one of
 * two selection masks. onCreate copies the image into the input pixel container, which stays the
 * untouched original, and sets up the mode's toolbar and state. onTouchEvent maps screen touches
 * to image pixels and routes them by mode. Edits land in the output container, or in the mask
 * array for selections, and are shown through Image's processed bitmap or the layer bitmap. Undo
 * replays recorded steps from the original; OK commits the result or the mask flags, and back
 * discards them.
 */
package cz.briralix.artisticcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cz.briralix.artisticcamera.data.InputPixelContainer;
import cz.briralix.artisticcamera.data.OutputPixelContainer;
import cz.briralix.artisticcamera.data.TmpPixelContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumMorphType;
import cz.briralix.artisticcamera.datatypes.EnumNoteFontSize;
import cz.briralix.artisticcamera.datatypes.EnumNoteState;
import cz.briralix.artisticcamera.datatypes.EnumNoteType;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.filters.BasicFilters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;
import cz.briralix.artisticcamera.version.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every touch and button handler shares state through the fields below, because touch events
 * arrive one at a time and a stroke, a bubble or a two-corner shape is built across several of
 * them.
 */
public class ActivityFilterExtra extends AppCompatActivity
{
   /**
    * Same object as this; kept as a separate Context field.
    */
   private Context mContext; // kontext

   /**
    * Same object as this; passed to Toast and to Image.setBitmap where a plain this would also
    * serve.
    */
   private ActivityFilterExtra mActivity = null;  // aktivita

   /**
    * Set once in onCreate from the "intFilter" extra (0 when the extra is missing) and never
    * changed; every branch in the touch handler, OK, undo and the color-wheel result tests it.
    */
   private EnumFilters mFilter;  // filtr, který se provádí

   /**
    * Screen x of the left edge of the drawn image, not of the ImageView: the centering offset from
    * aspect fitting is added once on the first touch.
    */
   private int mImageViewX = 0;  // x souřadnice okraje vrstvy, kde je zobrazen obrázek
   /**
    * Screen y of the top edge of the drawn image, including the vertical centering offset when the
    * image is fitted by width.
    */
   private int mImageViewY = 0;  // y souřadnice okraje vrstvy, kde je zobrazen obrázek

   /**
    * Width of the image as drawn on screen; 0 means the layout geometry has not been measured yet.
    * It is filled in on the first touch and kept for the rest of the activity.
    */
   private int mImageViewWidth = 0;    // díky zachování poměru stran je šířka obrázku na obrazovce menší než je šířka vrstvy
   /**
    * Height of the image as drawn on screen; together with the width it turns a touch offset into
    * an image pixel by proportion.
    */
   private int mImageViewHeight = 0;   // díky zachování poměru stran je výška obrázku na obrazovce menší než je výška vrstvy

   /**
    * Size index, not a radius: 1 to 4 come from the size buttons, 9 and 10 from the selection
    * brush and eraser. drawBrush maps it to a radius in pixels and morphOne maps it to a multiple
    * of a side-based step.
    */
   private int mBrushSize = 2; // velikost štetce
   /**
    * Brush kind read by drawBrush: 1 hard, 2 soft, 3 spray, 10 selection brush that only lightens,
    * 11 selection eraser that only darkens.
    */
   private int mBrushType = 1;     // typ štetce
   /**
    * Opacity level 1 to 4; drawBrush maps it to a blend fraction, and level 4 with the hard brush
    * writes the color directly.
    */
   private int mBrushOpacity = 4;  // průhlednost štetce
   /**
    * ARGB brush color; starts grey, is copied into Settings when drawing starts and is replaced by
    * the color-wheel result or by a color sampled from the image.
    */
   private int mBrushColor = 0xFF808080;    // barva štetce
   /**
    * Every stamp drawn in DRAW mode, in order, including the interpolated midpoints; undo removes
    * from the end and replays the rest onto a fresh copy of the original.
    */
   private List<BrushData> mBrushDataList; // seznam tahů štětcem

   /**
    * Active selection tool. Shape taps need RECTANGLE or ELLIPSE and mask painting needs BRUSH or
    * ERASER; NONE and SHAPE make touches in selection mode do nothing.
    */
   private EnumSelectionType mSelectionType = EnumSelectionType.NONE;   // typ výběru
   /**
    * Deformation applied by each morph tap; stored in every recorded step so undo can replay steps
    * made with different types.
    */
   private EnumMorphType mMorphType = EnumMorphType.UP;                 // typ morfování
   /**
    * Target brightness for the intensity selection; mask pixels whose HSV value is closest to it
    * become white.
    */
   private int mSelectionIntensity = 128;       // intenzita výběru
   /**
    * Seekbar value 0 to 100; scaled by 1.28 into the width of the brightness fall-off around the
    * target.
    */
   private int mSelectionSoftnessIntensity = 50;   // rozmazání okraje výběru

   /**
    * Target hue for the hue selection, taken straight from its seekbar.
    */
   private int mSelectionHue = 128;             // barevný tón výběru
   /**
    * Seekbar value turned into a half-width of fully selected hues: value / 2 + 1 degrees.
    */
   private int mSelectionToleranceHue = 50;        // tolerance barevného tónu výběru
   /**
    * Seekbar value turned into the fade band on each side of the tolerance range: 5 + value / 2
    * degrees.
    */
   private int mSelectionSoftnessHue = 50;         // rozmazání okraje výběru

   /**
    * -1 means no corner. X1 at least 0 with X2 still negative means the first tap is placed and
    * the next tap closes the shape.
    */
   private int mSelectionShapeX1 = -1; // počátek výběru je počátek šířky
   /**
    * After the second tap the corners are sorted so X1 is never greater than X2 and Y1 never
    * greater than Y2, which the shape generator's half sizes depend on.
    */
   private int mSelectionShapeX2 = -1; // konec výběru je konec šířky
   private int mSelectionShapeY1 = -1; // počátek výběru je počátek výšky
   private int mSelectionShapeY2 = -1; // konec výběru je konec výšky
   /**
    * Also read by drawBrush for selection brush and eraser stamps, so the hardness seekbar changes
    * their edge profile as well as the shapes.
    */
   private int mSelectionHardnessShape = 50; // tvrdost výběru elipsy či obdelníku (0 - 100) - čím více, tím užší přechod mezi středem a okrajem

   /**
    * Chooses which of Image's two mask arrays getSelectionLayerArray returns; stays 0 outside the
    * selection modes, and the generators log and return when it is not positive.
    */
   private int mSelectionLayerNumber = 0;    // číslo výběru -> 1. nebo 2.

   /**
    * Copy of the mask array as it was when this screen opened, kept only in the two selection
    * modes; back puts it back.
    */
   private int[] mSelectionLayerBackup = null;


   /**
    * Compared with the blue byte of a mask pixel: at or below it the preview shows darkened
    * original, and OK counts the layer as non-empty only if some pixel reaches it.
    */
   private final int NOT_SELECTED_INTENSITY = 12;   // hranice intenzity nevybraných pixelů
   /**
    * Request code matched in onActivityResult for the color wheel screen.
    */
   private static final int PICK_COLOR_WHEEL_REQUEST = 31;

   /**
    * Image x of the last stamp. The -1000 start makes the first distance test pass; the value is
    * not reset when a stroke ends, so spacing is always measured from the previous stamp.
    */
   private int mLastX = -1000;  // poslední x-ové souřadnice uživatelského vstupu
   private int mLastY = -1000;  // poslední y-ové souřadnice uživatelského vstupu
   /**
    * Set by a DOWN on the image in brush modes; MOVE events paint only while it is true, so a drag
    * that starts outside the image paints nothing.
    */
   private boolean mDrawing = false;    // příznak, že probíhá kreslení
   /**
    * When true, the next DRAW touch samples a color instead of painting; cleared on finger up and
    * by the brush option buttons.
    */
   private boolean mBrushColorSelection = false;    // příznak výběru barvy z obrázku

   /**
    * Every morph tap in order with its centre, radius and type; undo rebuilds the image from the
    * original by replaying all but the last.
    */
   private List<cMorphStep> mMorphList;   // seznam provedených morfovacích kroků

   /**
    * Bubble state machine driven by taps: READY, then SECOND after the first corner, DIRECTION
    * after the second, briefly DONE when the tail target is set, then back to READY; SELECTED and
    * DESELECT handle picking existing bubbles.
    */
   private EnumNoteState mNoteState = EnumNoteState.READY;
   /**
    * Shape for new bubbles and, when chosen from the menu, for the selected bubble.
    */
   private EnumNoteType mNoteType = EnumNoteType.RECTANGLE_1;
   private EnumNoteFontSize mNoteFontSize = EnumNoteFontSize.NORMAL;

   /**
    * Scratch bubble filled in tap by tap; a copy goes into the list on completion and the same
    * object is reused for the next bubble.
    */
   private NoteData mMainNote = null;

   /**
    * Finished bubbles in creation order; redraws paint them in this order, so later ones cover
    * earlier ones.
    */
   private List<NoteData> mNoteList;
   /**
    * Points at an element of mNoteList; matches use equals, which NoteData does not override, so
    * they compare identity.
    */
   private NoteData mSelectedNote = null;

   /**
    * Second corner of the last rubber-band preview; negative until the first MOVE draws one, so
    * the first MOVE skips the repaint that erases an old preview.
    */
   private int mTmpNoteX2;
   private int mTmpNoteY2;

   private Random mRnd;       // generátor náhodných čísel

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // Everything below runs once per activity instance; rotation or recreation runs it again and
      // rebuilds all per-mode state from scratch.
      super.onCreate(savedInstanceState);

      // The preview uses the whole screen, so the action bar is hidden and the window is made
      // full-screen below.
      if(getSupportActionBar() != null)
         getSupportActionBar().hide();

      // Runs before setContentView, so any locale change it makes is in effect when the layout is
      // inflated.
      Settings.getInstance().updateLanguage(this);
      setContentView(R.layout.activity_filter_extra);

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      mContext = this;

      mActivity = this;
      mRnd = new Random();


      // předaný efekt
      mFilter = EnumFilters.getEnum(getIntent().getIntExtra("intFilter", 0));

      // vrstva pro preview
      ImageView imageView = findViewById(R.id.filter_filter_extra_preview);

      // Read once here and again after the orientation change below, which may give the image
      // different dimensions.
      int width = Image.getInstance().getWidth();
      int height = Image.getInstance().getHeight();

      if(Image.getInstance().getBitmap() != null)
      {
         // The image is brought to the device's current orientation before its pixels are copied,
         // so touch mapping and pixel sizes match what is shown.
         if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            Image.getInstance().changeOrientation(EnumOrientation.LANDSCAPE, this);
         else
            Image.getInstance().changeOrientation(EnumOrientation.PORTRAIT, this);

         width = Image.getInstance().getWidth();
         height = Image.getInstance().getHeight();
         // The bitmap is fetched after the orientation change so it matches the width and height
         // just read.
         Bitmap bmp = Image.getInstance().getBitmap();

         // zobrazím originál
         imageView.setImageBitmap(bmp);

         // Fills the input container row by row with stride width; from here on that array is the
         // untouched original that every redraw, undo and preview darkening reads.
         if(bmp != null)
            bmp.getPixels( InputPixelContainer.getInstance().getPixels(), 0, width, 0, 0, width, height);
         else
            finish();
      }
      else
         finish();

      // Each mode shows its own toolbar buttons; the free version gets a locked undo button in
      // place of the working one.
      if(mFilter == EnumFilters.MORPH)
      {
         // Starts at size index 2, which morphOne turns into five steps of the side-based unit.
         mBrushSize = 2;

         mMorphList = new ArrayList<>();

         showBrushSizeParameters();
         showMorphTypeParameters();

         if(Version.getInstance().isFree())
         {
            ImageButton ib = findViewById(R.id.filter_ext_undo_lock);
            ib.setVisibility(View.VISIBLE);
         }
         else
         {
            ImageButton ib = findViewById(R.id.filter_ext_undo);
            ib.setVisibility(View.VISIBLE);
         }

         // Morph copies the output here before each step and samples from the copy, so the tmp
         // container must match the image size.
         TmpPixelContainer.getInstance().initialize(width, height);
         // Output starts as a copy of the original and each morph tap changes it in place.
         OutputPixelContainer.getInstance().copyFrom(InputPixelContainer.getInstance().getPixels());
      }
      else if(mFilter == EnumFilters.SPEECH_BUBBLE)
      {
         // Reset so a recreated activity starts with no bubble in progress and default shape and
         // font.
         mNoteState = EnumNoteState.READY;
         mNoteType = EnumNoteType.RECTANGLE_1;
         mNoteFontSize = EnumNoteFontSize.NORMAL;

         // One scratch note reused for every new bubble; completed bubbles are stored as copies.
         mMainNote = new NoteData();

         mNoteList = new ArrayList<>();

         // text button
         Button b = findViewById(R.id.filter_ext_bubble_text);
         b.setVisibility(View.VISIBLE);

         // type
         showBubbleTypeParameters();
         showBubbleTextSizeParameters();

         // remove button
         ImageButton ib = findViewById(R.id.filter_ext_bubble_remove);
         ib.setVisibility(View.VISIBLE);
      }
      else if(mFilter == EnumFilters.DRAW)
      {
         // Drawing defaults: size 2, hard brush, full opacity, painting rather than color picking.
         mBrushSize = 2;
         mBrushType = 1;
         mBrushOpacity = 4;
         mBrushColorSelection = false;

         // onActivityResult reads the brush color back from Settings after the color wheel closes,
         // so the current color is stored there first.
         Settings.getInstance().setDrawColor(mBrushColor);

         // Empty stroke list; OK commits only when it has at least one stamp.
         mBrushDataList = new ArrayList<>();

         showBrushSizeParameters();
         showBrushTypeParameters();
         showBrushOpacityParameters();

         Button b = findViewById(R.id.filter_ext_color);
         b.setVisibility(View.VISIBLE);
         b.setBackgroundColor(mBrushColor);

         if(Version.getInstance().isFree())
         {
            ImageButton ib = findViewById(R.id.filter_ext_undo_lock);
            ib.setVisibility(View.VISIBLE);
         }
         else
         {
            ImageButton ib = findViewById(R.id.filter_ext_undo);
            ib.setVisibility(View.VISIBLE);
         }

         // Strokes paint into the output, which starts as the original.
         OutputPixelContainer.getInstance().copyFrom(InputPixelContainer.getInstance().getPixels());
      }
      else if(mFilter == EnumFilters.ADD_SELECT_LAYER || mFilter == EnumFilters.EDIT_SELECT_LAYER)
      {
         // Selection modes show the shape, intensity, hue, inverse and clear tools; the hue tool
         // is locked in the free version.
         ImageButton ib = findViewById(R.id.filter_ext_shape);
         ib.setVisibility(View.VISIBLE);

         ib = findViewById(R.id.filter_ext_intensity);
         ib.setVisibility(View.VISIBLE);

         if(Version.getInstance().isFree())
         {
            ib = findViewById(R.id.filter_ext_color_wheel_lock);
            ib.setVisibility(View.VISIBLE);
         }
         else
         {
            ib = findViewById(R.id.filter_ext_color_wheel);
            ib.setVisibility(View.VISIBLE);
         }

         ib = findViewById(R.id.filter_ext_inverse);
         ib.setVisibility(View.VISIBLE);

         ib = findViewById(R.id.filter_ext_clear);
         ib.setVisibility(View.VISIBLE);


         // připravím si pracovní dočasnou vrstvu
         TmpPixelContainer.getInstance().initialize(Image.getInstance().getWidth(), Image.getInstance().getHeight());


         // ADD picks the first free slot: layer 1 unless Settings says it already exists,
         // otherwise layer 2, creating the bitmap and array if either is missing.
         if(mFilter == EnumFilters.ADD_SELECT_LAYER)
         {
            Log.e("ERR", "ADD_SELECT_LAYER");

            if(!Settings.getInstance().isSelectionLayerCreated1())
            {
               // první výběr ještě není vytvořený
               mSelectionLayerNumber = 1;

               if(Image.getInstance().getSelectionLayer1() == null || Image.getInstance().getSelectionLayer1Array() == null)
                  Image.getInstance().createSelectionLayer1Bitmap();   // vytvořím selection vrstvu 1
            }
            else
            {
               // první výběr už existuje, vytvořím druhou vrstvu
               mSelectionLayerNumber = 2;

               if(Image.getInstance().getSelectionLayer2() == null || Image.getInstance().getSelectionLayer2Array() == null)
                  Image.getInstance().createSelectionLayer2Bitmap();   // vytvořím selection vrstvu 2
            }

            // A new selection starts as an all-black mask, which reads as nothing selected.
            clearSelectionLayer(mSelectionLayerNumber);     // vyčistím vrstvu
         }
         else    // EDIT_SELECT_LAYER
         {
            // EDIT works on whichever layer Settings marks as selected, layer 2 when layer 1 is
            // not.
            Log.e("ERR", "EDIT_SELECT_LAYER");

            // editoval bych první nebo druhou layer?
            if(Settings.getInstance().isSelected_SelectionLayer1())
            {
               mSelectionLayerNumber = 1;

               if(Image.getInstance().getSelectionLayer1() == null || Image.getInstance().getSelectionLayer1Array() == null)
               {
                  Image.getInstance().createSelectionLayer1Bitmap();   // vytvořím selection vrstvu 1
                  Log.e("ERR", "EDIT_SELECT_LAYER - CREATE");
               }

               if(Image.getInstance().getSelectionLayer1() == null)
                  Log.e("ERR", "EDIT_SELECT_LAYER - NULL BMP");

               if(Image.getInstance().getSelectionLayer1Array() == null)
                  Log.e("ERR", "EDIT_SELECT_LAYER - NULL ARRAY");
            }
            else
            {
               mSelectionLayerNumber = 2;

               if(Image.getInstance().getSelectionLayer2() == null || Image.getInstance().getSelectionLayer2Array() == null)
               {
                  Image.getInstance().createSelectionLayer2Bitmap();   // vytvořím selection vrstvu 2
                  Log.e("ERR", "EDIT_SELECT_LAYER - CREATE");
               }
            }

            // Shows the existing mask over the darkened original straight away; ADD shows nothing
            // until a tool is used.
            showSelectionLayerWithOriginal();
         }

         // Snapshot taken after any clearing: for ADD it is the empty mask, so back leaves the new
         // layer empty; for EDIT it is the mask as it was on entry.
         if(getSelectionLayerArray() != null)
            mSelectionLayerBackup = getSelectionLayerArray().clone();
      }
   }

   //------------------------------------------------------------------------------------
   // zachycení dotyku displeje
   //------------------------------------------------------------------------------------
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      // Only DOWN and MOVE are mapped to image pixels; UP is handled at the end and only ends a
      // drawing stroke.
      if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
      {
         // Touch position in whole pixels, compared below with the on-screen location of the
         // ImageView plus the aspect-fit offset.
         int eventX = (int)event.getX();
         int eventY = (int)event.getY();

         // Image size used to turn the touch offset into an image pixel.
         int width = Image.getInstance().getWidth();
         int height = Image.getInstance().getHeight();

         ImageView imageView = findViewById(R.id.filter_filter_extra_preview);

         int x;
         int y;

         // vypočítám souřadnici uvnitř vrstvy ImageView
         if(mImageViewWidth == 0 || mImageViewHeight == 0)
         {
            // pozice ImageView, protože layout obrazovky obsahuje další prvky, ne jenom ImageView
            int[] imageViewLoc = new int[2];
            // The layout holds toolbars next to the preview, so the ImageView's own screen
            // position is the origin for touch math.
            imageView.getLocationOnScreen(imageViewLoc);

            mImageViewX = imageViewLoc[0];
            mImageViewY = imageViewLoc[1];


            // pozice obrázku uvnitř vrstvy, protože při zachování poměru stran obrázek nemusí vyplnit výšku i šířku vrstvy
            double iwa = (double)imageView.getWidth() / (double)imageView.getHeight();   // vrstva, aspect
            // Aspect ratios decide which side the fitted image fills. Example: a 1080x1500 view is
            // 0.72 and a 4000x3000 image is 1.33, so the image fills the width.
            double wa = (double)width / (double)height;  // obrázek, aspect

            // obrázek má širší poměr stran než vrstva, takže se fituje podle šířky
            if(wa > iwa)
            {
               // Fit to width: the drawn height follows the image ratio; in the example it is 1080
               // * 3000 / 4000 = 810.
               mImageViewWidth = imageView.getWidth();
               mImageViewHeight = (int)((float)imageView.getWidth() * ((float)height /width));
            }
            else
            {
               // Fit to height: the drawn width follows the image ratio.
               mImageViewHeight = imageView.getHeight();
               mImageViewWidth = (int)((float)imageView.getHeight() * ((float)width / height));
            }

            // posun pozice ImageView
            if(iwa > wa)
            {
               // Image is narrower than the view, so it is centred horizontally and the empty
               // margin on the left is added to the x origin.
               float w = (float)(imageView.getHeight() * width) / height;
               int offsetX = (int)(imageView.getWidth() - w) / 2;
               mImageViewX += offsetX;
            }
            else
            {
               // Otherwise it is centred vertically; in the example h is 810 and the top margin is
               // (1500 - 810) / 2 = 345.
               float h = (float)(imageView.getWidth() * height) / width;
               int offsetY = (int)(imageView.getHeight() - h) / 2;
               mImageViewY += offsetY;
            }
         }

         // musím kliknout v rámci zobrazeného obrázku
         if(eventX > mImageViewX && eventY > mImageViewY && eventX < mImageViewX + mImageViewWidth && eventY < mImageViewY + mImageViewHeight)
         {
            // Proportional mapping from screen to image pixels. Example: 540 screen pixels into a
            // 1080-wide drawn image of a 4000-wide bitmap gives x = 540 * 4000 / 1080 = 2000.
            x = ((eventX - mImageViewX) * width) / mImageViewWidth;
            y = ((eventY - mImageViewY) * height) / mImageViewHeight;


            // ------------------------------------------------------------------------------------
            // KRESLENÍ
            if(((event.getAction() == MotionEvent.ACTION_DOWN) && (mFilter == EnumFilters.DRAW)) ||
                ((mFilter == EnumFilters.DRAW) && mDrawing && (event.getAction() == MotionEvent.ACTION_MOVE)))
            {
               // Marks a stroke in progress so later MOVE events keep painting.
               mDrawing = true;

               // okraje nepoužívám
               if(x > 0 && y > 0 &&  x < width - 1 && y < height - 1)
               {
                  // Color pick reads the output, so it sees earlier strokes too, and forces full
                  // alpha so the sampled color paints opaque.
                  if(mBrushColorSelection)
                  {
                     // kontrola
                     PixelOperation pixelOperation = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);
                     if(!pixelOperation.checkLinearArray())
                        Log.e("ERR", "Not linear array!");

                     // Sampled at the touched image pixel; the color button below shows the new
                     // color.
                     mBrushColor = pixelOperation.getSafePixel_LinearArray(x, y);   // barva z aktuálního výstupu
                     mBrushColor = mBrushColor | 0xFF000000; // barva bude plně neprůhledná

                     Button b = findViewById(R.id.filter_ext_color);
                     b.setBackgroundColor(mBrushColor);
                  }
                  else
                  {
                     // Straight-line distance in image pixels from the previous stamp.
                     float distance = (float)Math.sqrt((Math.abs(x - mLastX)) * (Math.abs(x - mLastX)) + (Math.abs(y - mLastY)) * (Math.abs(y - mLastY)));

                     // mBrushSize is a size index, not a radius, and the division is integer:
                     // index 2 needs more than 1 pixel of movement, index 1 any movement at all.
                     if(distance> mBrushSize /2)
                     {
                        // Previous position kept before it is overwritten, for the midpoint stamp
                        // below.
                        int lastX = mLastX;
                        int lastY = mLastY;

                        mLastX = x;
                        mLastY = y;

                        PixelOperation pixelOperation = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);

                        // Recorded before drawing so undo can replay exactly the same stamps from
                        // the original.
                        BrushData bd = new BrushData(x, y, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);
                        mBrushDataList.add(bd);

                        // Paints straight into the output pixel array.
                        drawBrush(pixelOperation, x, y, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);

                        // dokresluji mezikroky
                        if(distance > mBrushSize && distance <= mBrushSize *2)
                        {
                           // Fills one gap when the move is between one and two size units.
                           // Example: size 3, from (100,100) to (104,103) is distance 5, so a
                           // stamp goes at (104 - 2, 103 - 1) = (102,102). Longer jumps get no
                           // midpoint.
                           int x2 = x - ((x - lastX) / 2);
                           int y2 = y - ((y - lastY) / 2);

                           bd = new BrushData(x2, y2, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);
                           mBrushDataList.add(bd);

                           drawBrush(pixelOperation, x2, y2, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);
                        }

                        // Output pixels are handed to Image and its full-size processed bitmap is
                        // shown after each stamp.
                        Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);

                        imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
                     }
                  }
               }
            }

            // ------------------------------------------------------------------------------------
            // kreslení štětcem nebo gumou do výběrové vrstvy
            else if(((event.getAction() == MotionEvent.ACTION_DOWN) && ((mFilter == EnumFilters.ADD_SELECT_LAYER || mFilter == EnumFilters.EDIT_SELECT_LAYER) && ((mSelectionType == EnumSelectionType.BRUSH) || (mSelectionType == EnumSelectionType.ERASER)))) ||
                    ((mFilter == EnumFilters.ADD_SELECT_LAYER || mFilter == EnumFilters.EDIT_SELECT_LAYER) && ((mSelectionType == EnumSelectionType.BRUSH) || (mSelectionType == EnumSelectionType.ERASER))) && mDrawing && (event.getAction() == MotionEvent.ACTION_MOVE))
            {
               // Mask painting has no stroke list, so these stamps cannot be undone one by one;
               // back restores the whole mask from the entry snapshot.
               mDrawing = true;

               // okraje nepoužívám
               if(x > 0 && y > 0 &&  x < width - 1 && y < height - 1)
               {
                  // Same spacing and midpoint rules as drawing, applied to the mask instead of the
                  // image.
                  float distance = (float)Math.sqrt((Math.abs(x - mLastX)) * (Math.abs(x - mLastX)) + (Math.abs(y - mLastY)) * (Math.abs(y - mLastY)));

                  if(distance> mBrushSize /2)
                  {
                     int lastX = mLastX;
                     int lastY = mLastY;

                     mLastX = x;
                     mLastY = y;

                     // Stamps go straight into the live mask array of the current layer.
                     PixelOperation pixelOperation = new PixelOperation(getSelectionLayerArray(), width, height);

                     // The brush and eraser set types 10 and 11, so drawBrush only lightens or
                     // only darkens the mask here and ignores the color.
                     drawBrush(pixelOperation, x, y, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);

                     // dokresluji mezikroky
                     if(distance > mBrushSize && distance <= mBrushSize *2)
                     {
                        int x2 = x - ((x - lastX) / 2);
                        int y2 = y - ((y - lastY) / 2);

                        drawBrush(pixelOperation, x2, y2, mBrushSize, mBrushType, mBrushOpacity, mBrushColor);
                     }

                     // Recomposite and show after each accepted stamp.
                     showSelectionLayerWithOriginal();
                  }
               }
            }

            // ------------------------------------------------------------------------------------
            // MORPHING, BUBBLE, VÝBĚR VRSTVY
            else if(((event.getAction() == MotionEvent.ACTION_DOWN) && ((mFilter == EnumFilters.MORPH) || (mFilter == EnumFilters.SPEECH_BUBBLE) || (mFilter == EnumFilters.ADD_SELECT_LAYER) || (mFilter == EnumFilters.EDIT_SELECT_LAYER))) || ((event.getAction() == MotionEvent.ACTION_UP) && (mFilter == EnumFilters.SPEECH_BUBBLE) && (mNoteState == EnumNoteState.SECOND)) ||
                    ((event.getAction() == MotionEvent.ACTION_MOVE) && (mFilter == EnumFilters.SPEECH_BUBBLE) && (mNoteState == EnumNoteState.SECOND)))
            {
               // okraje nepoužívám
               if(x > 0 && y > 0 &&  x < width - 1 && y < height - 1)
               {
                  // Each DOWN is one morph step at the touch point; drags add no further steps.
                  if((mFilter == EnumFilters.MORPH))
                  {
                     morphOne(x, y);

                     // The morphed output is pushed to Image and shown at full size.
                     Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);

                     imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
                  }
                  else if(mFilter == EnumFilters.ADD_SELECT_LAYER || mFilter == EnumFilters.EDIT_SELECT_LAYER)
                  {
                     // Two taps define the shape; any other selection tool ignores taps here.
                     if((mSelectionType == EnumSelectionType.RECTANGLE) || (mSelectionType == EnumSelectionType.ELLIPSE))
                     {
                        // první souřadnice výběru už je zadaná
                        if((mSelectionShapeX1 >= 0) && (mSelectionShapeX2 < 0))
                        {
                           // Second tap: the corners are sorted per axis. Example: first
                           // (500,300), second (200,400) gives X1 200, X2 500, Y1 300, Y2 400.
                           if(x < mSelectionShapeX1)
                           {
                              mSelectionShapeX2 = mSelectionShapeX1;
                              mSelectionShapeX1 = x;
                           }
                           else
                              mSelectionShapeX2 = x;

                           if(y < mSelectionShapeY1)
                           {
                              mSelectionShapeY2 = mSelectionShapeY1;
                              mSelectionShapeY1 = y;
                           }
                           else
                              mSelectionShapeY2 = y;

                           // druhá souřadnice je zadaná, vygeneruji výběr
                           generateSelectionLayerFromShape();
                           // The new shape is shown over the darkened original.
                           showSelectionLayerWithOriginal();

                        }
                        else    // uživatel právě zadal první souřadnici výběru
                        {
                           // First tap: the composite is built into the tmp container, then a
                           // cross marks the corner on that display copy only; the mask itself is
                           // not changed.
                           prepareSelectionLayerWithOriginal();

                           PixelOperation pixelOperationSelectionLayer = new PixelOperation(getSelectionLayerArray(), width, height);    // jenom layer
                           PixelOperation pixelOperationShowSelectionLayer = new PixelOperation(TmpPixelContainer.getInstance().getPixels(), width, height);

                           // Cross arm length is a sixteenth of the shorter image side; the 8 is
                           // always replaced. Example: 4000x3000 gives 187 pixels.
                           int diff = 8;
                           if(width < height)
                              diff = width / 16;
                           else
                              diff = height / 16;

                           // X2 and Y2 return to -1 so the next tap is taken as the closing corner
                           // even after a finished shape.
                           mSelectionShapeX1 = x;
                           mSelectionShapeY1 = y;
                           mSelectionShapeX2 = -1;
                           mSelectionShapeY2 = -1;
                           // The mask is passed as the source for inverted pixels and the tmp
                           // composite as the target, so the cross is drawn over the preview only.
                           noteDrawCross(pixelOperationSelectionLayer, pixelOperationShowSelectionLayer, mSelectionShapeX1, mSelectionShapeY1, diff);

                           // Pushes the tmp composite, cross included, to the layer bitmap and
                           // shows it.
                           processSelectionLayerWithOriginal();
                        }
                     }
                  }
                  else if(mFilter == EnumFilters.SPEECH_BUBBLE)
                  {
                     // Bubbles are drawn from the original into the output; the original supplies
                     // pixels for inverted guide lines.
                     PixelOperation pixelOperationOriginal = new PixelOperation(InputPixelContainer.getInstance().getPixels(), width, height);
                     PixelOperation pixelOperationShowOriginal = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);

                     // pustil jsem prst blízko výchozího bodu bubliny = nic nedělám
                     if(event.getAction() == MotionEvent.ACTION_UP && (Math.abs(mMainNote.mX1 - x) < 20 && Math.abs(mMainNote.mY1 - y) < 20))
                     {
                        return true;
                     }
                     else if(event.getAction() == MotionEvent.ACTION_MOVE)
                     {
                        // pohyb blízko výchozího bodu bubliny ignoruji
                        if(Math.abs(mMainNote.mX1 - x) < 20 && Math.abs(mMainNote.mY1 - y) < 20)
                        {
                           // nic nedělám
                        }
                        else
                        {
                           // Cross size for the drag preview, again a sixteenth of the shorter
                           // image side.
                           int diff = 8;
                           if(width < height)
                              diff = width / 16;
                           else
                              diff = height / 16;

                           // při dalších akcích MOVE přemažu předchozí náhled
                           if(mTmpNoteX2 >= 0 && mTmpNoteY2 >= 0)
                              note();  // vykreslení všech

                           // Rubber band: cross at the first corner plus a dashed box to the
                           // finger, drawn over the freshly repainted bubbles.
                           noteDrawCross(pixelOperationOriginal, pixelOperationShowOriginal, mMainNote.mX1, mMainNote.mY1, diff);
                           noteDrawRectangle(pixelOperationOriginal, pixelOperationShowOriginal, mMainNote.mX1, mMainNote.mY1, x, y, false);

                           // Remembered so the next MOVE knows a preview exists and repaints
                           // before drawing again.
                           mTmpNoteX2 = x;
                           mTmpNoteY2 = y;

                           Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);

                           imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
                        }

                        // A drag only previews; the state stays SECOND and the corner is set by
                        // the next DOWN.
                        return true;
                     }

                     // Any open option row is closed when the bubble state machine handles a tap.
                     hideAllSelectParameters();

                     // stavy
                     switch(mNoteState)
                     {
                        // nová bublina nebo výběr existující bubliny
                        case READY:
                           // A tap inside an existing bubble selects it instead of starting a new
                           // one.
                           NoteData x1 = checkNoteSelection(x, y);

                           if(x1 == null)
                           {
                              // The free version allows at most two bubbles; past that the tap
                              // only shows a message and the state stays READY.
                              if(Version.getInstance().isFree() && mNoteList.size() >= 2)
                              {
                                 Toast.makeText(this, getResources().getString(R.string.speech_bubble_count_restriction), Toast.LENGTH_SHORT).show();
                              }
                              else
                              {
                                 // nejsem nikde na existující note, takže vytvářím novou
                                 mMainNote.mX1 = x;
                                 // First corner stored; the second arrives with the next tap.
                                 mMainNote.mY1 = y;

                                 mNoteState = EnumNoteState.SECOND;

                                 // Negative so the first drag MOVE does not repaint before there
                                 // is a preview to erase.
                                 mTmpNoteX2 = -10;
                                 mTmpNoteY2 = -10;
                              }

                              // Hint messages appear until the first bubble is finished, which
                              // sets the Settings flag.
                              if(!Settings.getInstance().isSpeechBubbleInfo())
                                 Toast.makeText(this, R.string.speech_bubble_info02, Toast.LENGTH_SHORT).show();
                           }
                           else
                              processSelection(x1);

                           // In SECOND this draws the cross at the first corner; in SELECTED it
                           // highlights the picked bubble.
                           noteDrawPreview();
                           break;


                        // zadávám druhou souřadnici bubliny
                        case SECOND:
                           // The second tap closes the box unless it lands on an existing bubble.
                           NoteData x2 = checkNoteSelection(x, y);

                           if(x2 == null)
                           {
                              // Corners are sorted so X1 < X2 and Y1 < Y2, which
                              // checkNoteSelection and noteDraw rely on.
                              if(mMainNote.mX1 > x)
                              {
                                 // první souřadnice byla vpravo, prohazuju souřadnice
                                 mMainNote.mX2 = mMainNote.mX1;
                                 mMainNote.mX1 = x;
                              }
                              else
                                 mMainNote.mX2 = x;

                              if(mMainNote.mY1 > y)
                              {
                                 // první souřadnice byla dole, prohazuju souřadnice
                                 mMainNote.mY2 = mMainNote.mY1;
                                 mMainNote.mY1 = y;
                              }
                              else
                                 mMainNote.mY2 = y;

                              // Next tap chooses where the tail points.
                              mNoteState = EnumNoteState.DIRECTION;

                              if(!Settings.getInstance().isSpeechBubbleInfo())
                                 Toast.makeText(mActivity, R.string.speech_bubble_info03, Toast.LENGTH_SHORT).show();
                           }
                           else
                           {
                              // Tapping a bubble now drops the half-made one: everything is
                              // repainted without it and the tapped bubble is selected.
                              note();  // vykreslení všech
                              processSelection(x2);
                           }

                           noteDrawPreview();
                           break;


                        // zvolím, kam bublina směřuje
                        case DIRECTION:
                           // The third tap sets the tail target unless it hits an existing bubble.
                           NoteData x3 = checkNoteSelection(x, y);

                           if(x3 == null)
                           {
                              mMainNote.mX3 = x;
                              mMainNote.mY3 = y;

                              // The current menu choices fix the new bubble's shape and font size.
                              mMainNote.mType = mNoteType;
                              mMainNote.mFontSize = mNoteFontSize;

                              // New bubbles start without text; text is added later through the
                              // text button while the bubble is selected.
                              mMainNote.mText = "";

                              // DONE makes the preview below repaint all bubbles and then draw
                              // this one; noteDraw may enlarge its box to the minimum size first.
                              mNoteState = EnumNoteState.DONE;

                              noteDrawPreview();

                              // The copy is taken after drawing, so it keeps any enlarged corners;
                              // type and font are set separately because the copy constructor does
                              // not take them.
                              NoteData note = new NoteData(mMainNote);

                              note.mType = mNoteType;
                              note.mFontSize = mNoteFontSize;
                              mNoteList.add(note);

                              // Back to READY so the next tap starts another bubble; mMainNote is
                              // reused.
                              mNoteState = EnumNoteState.READY;

                              if(!Settings.getInstance().isSpeechBubbleInfo())
                              {
                                 // při dokončení první bubliny neřeknu nic a pouze nastavím, že jsem to řekl
                                 Settings.getInstance().setSpeechBubbleInfo(true);
                                 // The hint flag is stored once, when the first bubble is
                                 // completed.
                                 Settings.getInstance().storeSettings();
                              }
                           }
                           else
                           {
                              note();  // vykreslení všech
                              processSelection(x3);
                              noteDrawPreview();
                           }
                           break;


                        case SELECTED:
                           // jedna bublina už je vybraná, podívám se, jestli nejsem na jiné
                           NoteData xx = checkNoteSelection(x, y);

                           // Tapping empty space or the selected bubble again deselects: DESELECT
                           // redraws it with the normal border, then the state returns to READY.
                           if(xx == null || xx == mSelectedNote)
                           {
                              mNoteState = EnumNoteState.DESELECT;

                              noteDrawPreview();

                              mSelectedNote = null;

                              mNoteState = EnumNoteState.READY;
                           }
                           else
                           {
                              // jiná bublina, takže původní vykreslit jako neaktivní a novou jako aktivní
                              noteDrawPreview(mSelectedNote, false);

                              // Tapping a different bubble moves the highlight: the old one is
                              // redrawn plain and the new one highlighted.
                              mSelectedNote = xx;

                              noteDrawPreview();
                           }
                           break;

                        case DONE:
                           break;
                     }
                  }
               }
            }

            x = Math.max(x, 0);
            x = Math.min(x, width - 1);
         }
      }

      // For DRAW, lifting the finger ends the stroke and cancels a pending color pick.
      if(event.getAction() == MotionEvent.ACTION_UP)
      {
         if(mFilter == EnumFilters.DRAW)
         {
            mDrawing = false;
            mBrushColorSelection = false;
         }
      }

      // Every event is reported as consumed, including those outside the image.
      return true;
   }


   // ------------------------------------------------------------------------------------
   // na klik v menu vyberu tvar výběru
   public void filterExtendSelectShapeOnClicked(View view)
   {
      // Opens the shape submenu; SHAPE itself makes touches do nothing until rectangle, ellipse,
      // brush or eraser is chosen.
      mSelectionType = EnumSelectionType.SHAPE;
      // Stops an unfinished mask stroke from continuing with a later MOVE.
      mDrawing = false;

      hideAllSelectParameters();
      showHardnessSelector();
      showSelectionShapeParameters();

      SeekBar sb = findViewById(R.id.filter_ext_hardness_selector_seekbar);
      // Moving the hardness bar regenerates only once both corners exist; with one corner it just
      // stores the value.
      SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int i, boolean b)
         {
            mSelectionHardnessShape = sb.getProgress();

            if(mSelectionShapeX2 >= 0)     // už mám první a druhou souřadnici
            {
               generateSelectionLayerFromShape();
               showSelectionLayerWithOriginal();
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) { }   @Override
         public void onStopTrackingTouch(SeekBar seekBar) { }
      };
      sb.setOnSeekBarChangeListener(listener);
      // Starts from the bar's current position, so hardness persists between visits.
      mSelectionHardnessShape = sb.getProgress();

      // Any half-made shape is dropped and the mask is shown as it is.
      resetSelectionShape();
      showSelectionLayerWithOriginal();
   }

   // na klik v menu vyberu sílu barvy
   public void filterExtendSelectIntensityOnClicked(View view)
   {
      // Intensity mode rebuilds the whole mask from brightness, replacing anything drawn or shaped
      // before.
      mSelectionType = EnumSelectionType.INTENSITY;

      hideAllSelectParameters();
      showSoftnessSelector();
      showIntensitySelector();

      // změna intenzity
      SeekBar sb = findViewById(R.id.filter_ext_intensity_selector_seekbar);

      SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int i, boolean b)
         {
            // Each bar change rebuilds the whole mask and preview.
            mSelectionIntensity = i;
            generateSelectionLayerFromIntensityAndHue();
            showSelectionLayerWithOriginal();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) { }   @Override
         public void onStopTrackingTouch(SeekBar seekBar) { }
      };
      sb.setOnSeekBarChangeListener(listener);
      // The target is taken from the bar's current position.
      mSelectionIntensity = sb.getProgress();


      // změna softness
      sb = findViewById(R.id.filter_ext_softness_selector_seekbar);
      // The softness bar is shared with hue mode, so its listener is replaced here and its
      // position restored from this mode's field.
      listener = new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int i, boolean b)
         {
            mSelectionSoftnessIntensity = i;
            generateSelectionLayerFromIntensityAndHue();
            showSelectionLayerWithOriginal();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) { }   @Override
         public void onStopTrackingTouch(SeekBar seekBar) { }
      };
      sb.setOnSeekBarChangeListener(listener);
      // setProgress calls the listener only when the value changes; the explicit rebuild below
      // covers the case where it does not.
      sb.setProgress(mSelectionSoftnessIntensity);

      generateSelectionLayerFromIntensityAndHue();
      showSelectionLayerWithOriginal();
   }

   // na klik v menu vyberu barevný odstín
   public void filterExtendSelectHueOnClicked(View view)
   {
      // Hue selection is refused in the free version.
      if(Version.getInstance().isFree())
      {
         Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
      }
      else
      {
         // Hue mode uses three bars: target hue, tolerance and softness.
         mSelectionType = EnumSelectionType.HUE;

         hideAllSelectParameters();
         showSoftnessSelector();
         showToleranceSelector();
         showHueSelector();

         // změna odstínu
         SeekBar sb = findViewById(R.id.filter_ext_hue_selector_seekbar);

         SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               // Each change rebuilds the mask from hue ranges.
               mSelectionHue = i;
               generateSelectionLayerFromIntensityAndHue();
               showSelectionLayerWithOriginal();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         };
         sb.setOnSeekBarChangeListener(listener);
         // Target comes from the bar's current position.
         mSelectionHue = sb.getProgress();

         // změna tolerance odstínu
         sb = findViewById(R.id.filter_ext_tolerance_selector_seekbar);
         listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               mSelectionToleranceHue = i;
               generateSelectionLayerFromIntensityAndHue();
               showSelectionLayerWithOriginal();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         };
         sb.setOnSeekBarChangeListener(listener);
         // Restores this mode's tolerance onto the bar.
         sb.setProgress(mSelectionToleranceHue);

         // změna softness
         sb = findViewById(R.id.filter_ext_softness_selector_seekbar);
         // The shared softness bar gets a hue-mode listener and this mode's value.
         listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               mSelectionSoftnessHue = i;
               generateSelectionLayerFromIntensityAndHue();
               showSelectionLayerWithOriginal();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         };
         sb.setOnSeekBarChangeListener(listener);
         sb.setProgress(mSelectionSoftnessHue);

         // Builds the mask once with the current values.
         generateSelectionLayerFromIntensityAndHue();
         showSelectionLayerWithOriginal();
      }
   }

   // klik na inverzi výběru
   public void filterExtendSelectInverseOnClicked(View view)
   {
      // Inverts the current mask in place; the tool is reset so taps do nothing until one is
      // picked again.
      hideAllSelectParameters();
      inverseSelectionLayer();
      showSelectionLayerWithOriginal();
      mSelectionType = EnumSelectionType.NONE;
   }

   // klik na vyčištění výběru
   public void filterExtendSelectClearOnClicked(View view)
   {
      hideAllSelectParameters();
      // Blanks the mask, drops any first corner and resets the tool.
      clearSelectionLayer(mSelectionLayerNumber);
      resetSelectionShape();   // pro jistotu

      mSelectionType = EnumSelectionType.NONE;
      showSelectionLayerWithOriginal();
   }

   // klik na výběr velikosti štetce
   public void filterExtendBrushSizeOnClicked(View view)
   {
      // Opening any brush option cancels a pending color pick.
      mBrushColorSelection = false;
      hideAllSelectParameters();
      showBrushSizeSelectParameters();
   }

   // klik na výběr typu štetce
   public void filterExtendBrushTypeOnClicked(View view)
   {
      mBrushColorSelection = false;
      hideAllSelectParameters();
      showBrushTypeSelectParameters();
   }

   // klik na průhlednost štetce
   public void filterExtendBrushOpacityOnClicked(View view)
   {
      mBrushColorSelection = false;
      hideAllSelectParameters();
      showBrushOpacitySelectParameters();
   }

   // klik na tlačítko s editací textu bubliny
   public void filterExtendBubbleTextOnClicked(View view)
   {
      // Text editing works only on a selected bubble; otherwise a message is shown.
      hideAllSelectParameters();

      if(mNoteState == EnumNoteState.SELECTED)
      {
         LinearLayout ll = findViewById(R.id.filter_ext_select_bubble_text_group);
         ll.setVisibility(View.VISIBLE);

         // výchozí text
         EditText et = findViewById(R.id.filter_ext_select_bubble_text);
         // Field cleared first so a bubble without text does not show text left from another
         // bubble.
         et.setText("");


         if(mNoteState != EnumNoteState.SELECTED)
            mNoteState = EnumNoteState.READY;
         else
         {
            // nastavím aktuální text, pokud nějaký je
            if(mSelectedNote.mText != null && mSelectedNote.mText.length() > 0)
            {
               // A bubble with text puts it into the field for editing.
               et = findViewById(R.id.filter_ext_select_bubble_text);
               et.setText(mSelectedNote.mText);
            }
         }
      }
      else
      {
         // Any half-made bubble is abandoned by returning to READY.
         Toast.makeText(this, R.string.select_speech_bubble, Toast.LENGTH_SHORT).show();
         mNoteState = EnumNoteState.READY;
      }
   }

   // zadal jsem text a klepl na OK
   public void filterExtendBubbleTextOKOnClicked(View view)
   {
      // Writes the typed text into the selected bubble, matched by identity in the list.
      EditText et = findViewById(R.id.filter_ext_select_bubble_text);

      if(mSelectedNote != null)
      {
         for(int i = 0; i < mNoteList.size(); i++)
         {
            if(mNoteList.get(i).equals(mSelectedNote))
            {
               et = findViewById(R.id.filter_ext_select_bubble_text);
               mNoteList.get(i).mText = et.getText().toString();
            }
         }
      }

      // The field is emptied after the text is taken.
      et.setText("");
      et.requestFocus();

      // skrýt klávesnici
      InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
      // The keyboard is hidden through the focused EditText's window token when there is one;
      // otherwise the window is set to keep it hidden.
      View vv = getCurrentFocus();
      if (vv != null && vv.getWindowToken() != null && EditText.class.isAssignableFrom(vv.getClass()))
         imm.hideSoftInputFromWindow(vv.getWindowToken(), 0);
      else
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


      // vykreslení všech
      note();

      // Repaints all bubbles, the selected one still highlighted, with the new text, then closes
      // the text row.
      LinearLayout ll = findViewById(R.id.filter_ext_select_bubble_text_group);
      ll.setVisibility(View.GONE);

      ImageView iv = findViewById(R.id.filter_filter_extra_preview);
      iv.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
   }

   // klik na výběr typu bubliny
   public void filterExtendBubbleTypeOnClicked(View view)
   {
      hideAllSelectParameters();
      showBubbleTypeSelectParameters();
   }

   // klik na výběr velikosti textu bubliny
   public void filterExtendBubbleTextSizeOnClicked(View view)
   {
      hideAllSelectParameters();
      showBubbleTextSizeSelectParameters();
   }

   // klik na barvu kreslícího štetce
   public void filterExtendColorOnClicked(View view)
   {
      hideAllSelectParameters();
      showColorTypeSelectParameters();
   }

   // klik na tlačítko odstranit bublinu
   public void filterExtendBubbleRemoveOnClicked(View view)
   {
      hideAllSelectParameters();

      // Deletes the selected bubble from the list; without a selection only READY gets the hint
      // message.
      if(mSelectedNote != null)
      {
         mNoteList.remove(mSelectedNote);
         mSelectedNote = null;
      }
      else
      {
         if(mNoteState == EnumNoteState.READY)
            Toast.makeText(this, R.string.select_speech_bubble, Toast.LENGTH_SHORT).show();
      }

      // Always returns to READY and repaints, which also wipes any half-made bubble preview.
      mNoteState = EnumNoteState.READY;
      note();

      ImageView iv = findViewById(R.id.filter_filter_extra_preview);
      iv.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
   }

   // na klik vyberu směr morfování
   public void filterExtendMorphTypeOnClicked(View view)
   {
      hideAllSelectParameters();
      showMorphTypeSelectParameters();
   }


   // klik na tlačítko vrátit poslední krok
   public void filterExtendUndoOnClicked(View view)
   {
      // Undo works only in the full version; the free version shows a message.
      if(mFilter == EnumFilters.MORPH)
      {
         if(Version.getInstance().isFull())
         {
            morphUndo();
         }
         else
         {
            Toast.makeText(this, getResources().getString(R.string.undo)+" "+getResources().getString(R.string.post_not_available), Toast.LENGTH_LONG).show();
         }
      }
      else if(mFilter == EnumFilters.DRAW)
      {
         mBrushColorSelection = false;

         if(Version.getInstance().isFull())
         {
            // Removes up to 10 trailing stamps that share the last stamp's settings. Example:
            // [blue, red, red, red] loses the three reds and stops at blue; midpoint stamps count,
            // so 10 stamps can be fewer than 10 touch moves.
            if(mBrushDataList.size() > 0)
            {
               // smažu posledních 1 až 10 stejných tahů
               int last;
               for(int i = 10; i > 0; i--)
               {
                  // After each removal the new last element sits at last - 1, which the settings
                  // comparison reads.
                  last = mBrushDataList.size() - 1;

                  // uložím si nastavení posledního tahu a odstraním ho
                  int size = mBrushDataList.get(last).getSize();
                  int type = mBrushDataList.get(last).getType();
                  int opac = mBrushDataList.get(last).getOpacity();
                  int color = mBrushDataList.get(last).getColor();

                  mBrushDataList.remove(last);

                  // seznam je prázdný, končím
                  if(mBrushDataList.size() == 0)
                     break;

                  // předchozí tah s jiným nastavením už nemažu
                  if(size != mBrushDataList.get(last-1).getSize() ||
                          type != mBrushDataList.get(last-1).getType() ||
                          opac != mBrushDataList.get(last-1).getOpacity() ||
                          color != mBrushDataList.get(last-1).getColor())
                     break;
               }

               // Rebuilds from the original and replays every remaining stamp, so the cost grows
               // with stroke length.
               OutputPixelContainer.getInstance().copyFrom(InputPixelContainer.getInstance().getPixels());

               int width = InputPixelContainer.getInstance().getWidth();
               int height = InputPixelContainer.getInstance().getHeight();

               // provedu zbylé tahy
               if(mBrushDataList.size() > 0)
               {
                  PixelOperation pixelOperation = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);

                  for(int i = 0; i < mBrushDataList.size(); i++)
                  {
                     BrushData bd = mBrushDataList.get(i);

                     // Each stamp is redrawn with its own recorded settings.
                     drawBrush(pixelOperation, bd.getX(), bd.getY(), bd.getSize(), bd.getType(), bd.getOpacity(), bd.getColor());
                  }
               }

               // The rebuilt output is pushed to Image and shown.
               ImageView imageView = findViewById(R.id.filter_filter_extra_preview);
               Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);
               imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
            }
         }
         else
         {
            Toast.makeText(this, getResources().getString(R.string.undo)+" "+getResources().getString(R.string.post_not_available), Toast.LENGTH_LONG).show();
         }
      }
   }

   // klik na tlačítko OK
   public void filterExtendOKOnClicked(View view)
   {
      // pro bubliny - pokud je bublina vybraná, zruším výběr
      if(mFilter == EnumFilters.SPEECH_BUBBLE)
      {
         // Deselecting first redraws without the highlight border or an unfinished bubble preview,
         // so they are not baked into the committed image.
         if(mSelectedNote != null || mNoteState == EnumNoteState.SECOND || mNoteState == EnumNoteState.DIRECTION)
         {
            mNoteState = EnumNoteState.READY;
            mSelectedNote = null;
            note();
         }
      }

      if(mFilter == EnumFilters.SPEECH_BUBBLE)
      {
         // Nothing is committed when there are no bubbles; no result is set, so the caller sees a
         // cancel.
         if(mNoteList != null && mNoteList.size() > 0)
         {
            // The processed bitmap, with bubbles painted on it, replaces the current image; usage
            // counters for this filter are raised and stored.
            Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);

            Settings.getInstance().addFiltersCount();
            Settings.getInstance().addFilterCountItem(mFilter);
            Settings.getInstance().storeFavorites();

            setResult(RESULT_OK);
         }
      }

      if(mFilter == EnumFilters.MORPH)
      {
         // Morph commits only after at least one tap.
         if(mMorphList != null && mMorphList.size() > 0)
         {
            Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);

            Settings.getInstance().addFiltersCount();
            Settings.getInstance().addFilterCountItem(mFilter);
            Settings.getInstance().storeFavorites();

            setResult(RESULT_OK);
         }
      }

      if(mFilter == EnumFilters.DRAW)
      {
         // Drawing commits only after at least one stamp.
         if(mBrushDataList != null && mBrushDataList.size() > 0)
         {
            Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);

            Settings.getInstance().addFiltersCount();
            Settings.getInstance().addFilterCountItem(mFilter);
            Settings.getInstance().storeFavorites();

            setResult(RESULT_OK);
         }
      }

      if(mFilter == EnumFilters.ADD_SELECT_LAYER || mFilter == EnumFilters.EDIT_SELECT_LAYER)
      {
         // The layer is flagged as existing only if some mask pixel reaches
         // NOT_SELECTED_INTENSITY. An empty mask clears both flags.
         if(checkSelectionLayer(mSelectionLayerNumber))
         {
            // ADD also marks the new layer as selected; EDIT leaves the selected flags as they
            // were.
            if(mSelectionLayerNumber == 1)
            {
               Settings.getInstance().setSelectionLayer1(true);

               if(mFilter == EnumFilters.ADD_SELECT_LAYER)
                  Settings.getInstance().setSelected_SelectionLayer1(true);

               // Rebuilds the layer bitmap from the mask array, since the bitmap held the darkened
               // preview while editing.
               Image.getInstance().setSelectionLayer1BitmapFromArray();
            }
            else
            {
               Settings.getInstance().setSelectionLayer2(true);

               if(mFilter == EnumFilters.ADD_SELECT_LAYER)
                  Settings.getInstance().setSelected_SelectionLayer2(true);

               Image.getInstance().setSelectionLayer2BitmapFromArray();
            }
         }
         else if(mSelectionLayerNumber == 1)
         {
            // An empty mask clears both flags and its bitmap is still rebuilt from the array.
            Settings.getInstance().setSelectionLayer1(false);
            Settings.getInstance().setSelected_SelectionLayer1(false);
            Image.getInstance().setSelectionLayer1BitmapFromArray();
         }
         else
         {
            Settings.getInstance().setSelectionLayer2(false);
            Settings.getInstance().setSelected_SelectionLayer2(false);
            Image.getInstance().setSelectionLayer2BitmapFromArray();
         }

         // Selection modes report this fixed result code whether or not the mask ended up empty.
         setResult(0xFF000001);
      }


      // Every mode closes here; only the branches above change the image or the layer flags.
      finish();
   }


   // předpočítaný efekt neukládám:
   @Override
   public void onBackPressed()
   {
      // vyhodím z paměti co nemám ukládat
      Image.getInstance().resetProcessedBitmap();

      // výběrovou vrstvu vrátím do původního stavu
      if(mSelectionLayerBackup != null)
      {
         // Copies the entry snapshot into the live mask array in place, then rebuilds that layer's
         // bitmap from it.
         System.arraycopy(mSelectionLayerBackup, 0, getSelectionLayerArray(), 0, mSelectionLayerBackup.length);

         if(mSelectionLayerNumber == 1)
            Image.getInstance().setSelectionLayer1BitmapFromArray();
         else
            Image.getInstance().setSelectionLayer2BitmapFromArray();
      }

      // Dropping the processed bitmap discards the other edits made in this screen; the image
      // itself is not touched.
      super.onBackPressed();
   }


   // ------------------------------------------------------------------------------------
   // na klik v menu vyberu obdelník
   public void filterExtendSelectionRectangleOnClicked(View view)
   {
      // Picking a tool closes the shape row; corners are not reset here but when the shape menu
      // opens.
      hideSelectionShapeParameters();

      mSelectionType = EnumSelectionType.RECTANGLE;
   }

   // na klik v menu vyberu elipsu
   public void filterExtendSelectionEllipseOnClicked(View view)
   {
      hideSelectionShapeParameters();

      mSelectionType = EnumSelectionType.ELLIPSE;
   }

   // na klik v menu vyberu štetec
   public void filterExtendSelectionBrushOnClicked(View view)
   {
      // Mask brush: size 9 gives radius 86 and type 10 only lightens; the white color is not read
      // by that branch.
      hideSelectionShapeParameters();

      mSelectionType = EnumSelectionType.BRUSH;

      mBrushSize = 9;
      mBrushType = 10;
      mBrushOpacity = 4;
      mBrushColor = Color.WHITE;
   }

   // na klik v menu vyberu gumu
   public void filterExtendSelectionEraserOnClicked(View view)
   {
      // Mask eraser: size 10 gives radius 94 and type 11 only darkens.
      hideSelectionShapeParameters();

      mSelectionType = EnumSelectionType.ERASER;

      mBrushSize = 10;
      mBrushType = 11;
      mBrushOpacity = 4;
      mBrushColor = Color.BLACK;
   }


   // na klik v menu zúžím výběr
   public void filterExtendSelectionErodeOnClicked(View view)
   {
      // Shrinks the mask by eroding it into the tmp container and copying the result back into the
      // live array.
      int width = Image.getInstance().getBitmap().getWidth();
      int height = Image.getInstance().getBitmap().getHeight();

      int[] pixels = getSelectionLayerArray();
      BasicFilters.quasiErode(pixels, TmpPixelContainer.getInstance().getPixels(), width, height, EnumIntensity3.HIGH);
      TmpPixelContainer.getInstance().copyTo(pixels);    // výsledek zpět do výběrové vrstvy

      showSelectionLayerWithOriginal();
   }


   // na klik v menu vyberu velikost
   public void filterExtendBrushSize1OnClicked(View view)
   {
      // Size buttons set the index and update which size indicator is shown; morph and draw both
      // read it.
      hideAllSelectParameters();
      mBrushSize = 1;
      showBrushSizeParameters();
   }
   public void filterExtendBrushSize2OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushSize = 2;
      showBrushSizeParameters();
   }
   public void filterExtendBrushSize3OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushSize = 3;
      showBrushSizeParameters();
   }
   public void filterExtendBrushSize4OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushSize = 4;
      showBrushSizeParameters();
   }

   // na klik v menu vyberu typ štetce
   public void filterExtendBrushTypeHardOnClicked(View view)
   {
      // Type buttons select hard, soft or spray for drawing.
      hideAllSelectParameters();
      mBrushType = 1;
      showBrushTypeParameters();
   }
   public void filterExtendBrushTypeSoftOnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushType = 2;
      showBrushTypeParameters();
   }
   public void filterExtendBrushTypeSprayOnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushType = 3;
      showBrushTypeParameters();
   }

   // na klik v menu vyberu průhlednost
   public void filterExtendBrushOpacity1OnClicked(View view)
   {
      // Opacity buttons set levels 1 to 4, read only by drawBrush.
      hideAllSelectParameters();
      mBrushOpacity = 1;
      showBrushOpacityParameters();
   }
   public void filterExtendBrushOpacity2OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushOpacity = 2;
      showBrushOpacityParameters();
   }
   public void filterExtendBrushOpacity3OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushOpacity = 3;
      showBrushOpacityParameters();
   }
   public void filterExtendBrushOpacity4OnClicked(View view)
   {
      hideAllSelectParameters();
      mBrushOpacity = 4;
      showBrushOpacityParameters();
   }

   // na klik v menu vyberu typ bubliny
   public void filterExtendBubbleType1OnClicked(View view)
   {
      // Bubble type buttons change the shape for new bubbles and, through changeNoteType, for the
      // selected one.
      hideAllSelectParameters();
      mNoteType = EnumNoteType.RECTANGLE_1;
      showBubbleTypeParameters();
      changeNoteType();
   }
   public void filterExtendBubbleType2OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteType = EnumNoteType.RECTANGLE_2;
      showBubbleTypeParameters();
      changeNoteType();
   }
   public void filterExtendBubbleType3OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteType = EnumNoteType.ELLIPSE_1;
      showBubbleTypeParameters();
      changeNoteType();
   }
   public void filterExtendBubbleType4OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteType = EnumNoteType.ELLIPSE_2;
      showBubbleTypeParameters();
      changeNoteType();
   }

   // na klik v menu vyberu velikost textu
   public void filterExtendBubbleTextSize1OnClicked(View view)
   {
      // Font buttons change the size for new bubbles and, through changeNoteFont, for the selected
      // one.
      hideAllSelectParameters();
      mNoteFontSize = EnumNoteFontSize.SMALL;
      showBubbleTextSizeParameters();
      changeNoteFont();
   }
   public void filterExtendBubbleTextSize2OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteFontSize = EnumNoteFontSize.NORMAL;
      showBubbleTextSizeParameters();
      changeNoteFont();
   }
   public void filterExtendBubbleTextSize3OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteFontSize = EnumNoteFontSize.BIG;
      showBubbleTextSizeParameters();
      changeNoteFont();
   }
   public void filterExtendBubbleTextSize4OnClicked(View view)
   {
      hideAllSelectParameters();
      mNoteFontSize = EnumNoteFontSize.LARGE;
      showBubbleTextSizeParameters();
      changeNoteFont();
   }

   // výběr barvy z barevného kola nebo z obrázku
   public void filterColorType1OnClicked(View view)
   {
      hideAllSelectParameters();

      // The color wheel gets the filter ordinal; its chosen color comes back through Settings, not
      // through the result intent.
      Intent i = new Intent(this, ActivityColorWheel.class);
      i.putExtra("intFilter", mFilter.ordinal());
      startActivityForResult(i, PICK_COLOR_WHEEL_REQUEST);
   }

   public void filterColorType2OnClicked(View view)
   {
      hideAllSelectParameters();

      // The next DRAW touch on the image samples its color instead of painting.
      mBrushColorSelection = true;
   }

   // filter morfu
   public void filterExtendMorphUpOnClicked(View view)
   {
      // UP and TWIST_LEFT are open to all; DOWN and TWIST_RIGHT are refused in the free version.
      hideAllSelectParameters();
      mMorphType = EnumMorphType.UP;
      showMorphTypeParameters();
   }
   public void filterExtendMorphDownOnClicked(View view)
   {
      if(Version.getInstance().isFree())
      {
         Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
      }
      else
      {
         hideAllSelectParameters();
         mMorphType = EnumMorphType.DOWN;
         showMorphTypeParameters();
      }
   }
   public void filterExtendMorphTwistLeftOnClicked(View view)
   {
      hideAllSelectParameters();
      mMorphType = EnumMorphType.TWIST_LEFT;
      showMorphTypeParameters();
   }
   public void filterExtendMorphTwistRightOnClicked(View view)
   {
      if(Version.getInstance().isFree())
      {
         Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
      }
      else
      {
         hideAllSelectParameters();
         mMorphType = EnumMorphType.TWIST_RIGHT;
         showMorphTypeParameters();
      }
   }


   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      // The result code is not checked: the draw color is reread from Settings whenever the wheel
      // returns.
      if (requestCode == PICK_COLOR_WHEEL_REQUEST)
      {
         Button b = findViewById(R.id.filter_ext_color);

         if(mFilter == EnumFilters.DRAW)
         {
            mBrushColor = Settings.getInstance().getDrawColor();
            b.setBackgroundColor(mBrushColor);
         }
      }
   }


   // ------------------------------------------------------------------------------------
   // skrytí a zobrazení voleb
   private void hideAllSelectParameters()
   {
      // Closes every option row and seekbar; the current-choice indicators are other views and
      // stay as they are.
      SeekBar sb = findViewById(R.id.filter_ext_tolerance_selector_seekbar);
      sb.setVisibility(View.GONE);

      sb = findViewById(R.id.filter_ext_hardness_selector_seekbar);
      sb.setVisibility(View.GONE);

      sb = findViewById(R.id.filter_ext_softness_selector_seekbar);
      sb.setVisibility(View.GONE);

      sb = findViewById(R.id.filter_ext_intensity_selector_seekbar);
      sb.setVisibility(View.GONE);

      sb = findViewById(R.id.filter_ext_hue_selector_seekbar);
      sb.setVisibility(View.GONE);

      ImageButton ib = findViewById(R.id.filter_ext_selection_shape_rectangle);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_ellipse);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_brush);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_eraser);
      ib.setVisibility(View.GONE);


      ib = findViewById(R.id.filter_ext_select_brush_size_ext_small);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_brush_size_small);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_brush_size_middle);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_brush_size_large);
      ib.setVisibility(View.GONE);

      ib = findViewById(R.id.filter_ext_select_brush_type_hard);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_brush_type_soft);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_brush_type_spray);
      ib.setVisibility(View.GONE);

      ib = findViewById(R.id.filter_ext_select_opacity1);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_opacity2);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_opacity3);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_opacity4);
      ib.setVisibility(View.GONE);

      ib = findViewById(R.id.filter_ext_select_bubble_type_1);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_2);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_3);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_4);
      ib.setVisibility(View.GONE);

      Button b = findViewById(R.id.filter_ext_select_bubble_size_1);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_select_bubble_size_2);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_select_bubble_size_3);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_select_bubble_size_4);
      b.setVisibility(View.GONE);

      ib = findViewById(R.id.filter_ext_select_color_type_1);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_color_type_2);
      ib.setVisibility(View.GONE);

      ib = findViewById(R.id.filter_ext_select_morph_up);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_down);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_down_lock);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_twist_left);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_twist_left_lock);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_twist_right);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_select_morph_twist_right_lock);
      ib.setVisibility(View.GONE);
   }

   /**
    * The show helpers only make one control visible; their listeners are set by the mode handlers.
    */
   private void showHardnessSelector()
   {
      SeekBar sb = findViewById(R.id.filter_ext_hardness_selector_seekbar);
      sb.setVisibility(View.VISIBLE);
   }

   private void showSoftnessSelector()
   {
      SeekBar sb = findViewById(R.id.filter_ext_softness_selector_seekbar);
      sb.setVisibility(View.VISIBLE);
   }

   private void showToleranceSelector()
   {
      SeekBar sb = findViewById(R.id.filter_ext_tolerance_selector_seekbar);
      sb.setVisibility(View.VISIBLE);
   }

   private void showHueSelector()
   {
      SeekBar sb = findViewById(R.id.filter_ext_hue_selector_seekbar);
      sb.setVisibility(View.VISIBLE);
   }

   private void showIntensitySelector()
   {
      SeekBar sb = findViewById(R.id.filter_ext_intensity_selector_seekbar);
      sb.setVisibility(View.VISIBLE);
   }


   private void showSelectionShapeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_selection_shape_rectangle);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_selection_shape_ellipse);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_selection_shape_brush);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_selection_shape_eraser);
      ib.setVisibility(View.VISIBLE);
   }


   private void showBrushSizeSelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_brush_size_ext_small);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_brush_size_small);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_brush_size_middle);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_brush_size_large);
      ib.setVisibility(View.VISIBLE);
   }

   private void showBrushTypeSelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_brush_type_hard);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_brush_type_soft);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_brush_type_spray);
      ib.setVisibility(View.VISIBLE);
   }

   private void showBrushOpacitySelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_opacity1);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_opacity2);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_opacity3);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_opacity4);
      ib.setVisibility(View.VISIBLE);
   }


   private void showBubbleTypeSelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_bubble_type_1);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_2);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_3);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_bubble_type_4);
      ib.setVisibility(View.VISIBLE);
   }

   private void showBubbleTextSizeSelectParameters()
   {
      Button b = findViewById(R.id.filter_ext_select_bubble_size_1);
      b.setVisibility(View.VISIBLE);
      b = findViewById(R.id.filter_ext_select_bubble_size_2);
      b.setVisibility(View.VISIBLE);
      b = findViewById(R.id.filter_ext_select_bubble_size_3);
      b.setVisibility(View.VISIBLE);
      b = findViewById(R.id.filter_ext_select_bubble_size_4);
      b.setVisibility(View.VISIBLE);
   }

   private void showColorTypeSelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_color_type_1);
      ib.setVisibility(View.VISIBLE);
      ib = findViewById(R.id.filter_ext_select_color_type_2);
      ib.setVisibility(View.VISIBLE);
   }


   private void showMorphTypeSelectParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_select_morph_up);
      ib.setVisibility(View.VISIBLE);

      if(Version.getInstance().isFree())
      {
         ib = findViewById(R.id.filter_ext_select_morph_down_lock);
         ib.setVisibility(View.VISIBLE);
      }
      else
      {
         ib = findViewById(R.id.filter_ext_select_morph_down);
         ib.setVisibility(View.VISIBLE);
      }

      ib = findViewById(R.id.filter_ext_select_morph_twist_left);
      ib.setVisibility(View.VISIBLE);

      if(Version.getInstance().isFree())
      {
         ib = findViewById(R.id.filter_ext_select_morph_twist_right_lock);
         ib.setVisibility(View.VISIBLE);
      }
      else
      {
         ib = findViewById(R.id.filter_ext_select_morph_twist_right);
         ib.setVisibility(View.VISIBLE);
      }
   }


   private void hideSelectionShapeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_selection_shape_rectangle);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_ellipse);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_brush);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_selection_shape_eraser);
      ib.setVisibility(View.GONE);
   }

   private void hideBrushSizeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_brush_size_ext_small);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_brush_size_small);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_brush_size_middle);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_brush_size_large);
      ib.setVisibility(View.GONE);
   }

   // na základě proměnné ukáže správné parametry
   private void showBrushSizeParameters()
   {
      // All four indicators are hidden, then the one for the current index is shown; an index
      // outside 1 to 4 leaves none visible.
      hideBrushSizeParameters();

      switch (mBrushSize)
      {
         case 1:
            ImageButton ib = findViewById(R.id.filter_ext_brush_size_ext_small);
            ib.setVisibility(View.VISIBLE);
            break;

         case 2:
            ib = findViewById(R.id.filter_ext_brush_size_small);
            ib.setVisibility(View.VISIBLE);
            break;

         case 3:
            ib = findViewById(R.id.filter_ext_brush_size_middle);
            ib.setVisibility(View.VISIBLE);
            break;

         case 4:
            ib = findViewById(R.id.filter_ext_brush_size_large);
            ib.setVisibility(View.VISIBLE);
            break;
      }
   }

   private void hideBrushTypeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_brush_type_hard);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_brush_type_soft);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_brush_type_spray);
      ib.setVisibility(View.GONE);
   }

   /**
    * Same pattern for the brush type indicator; types 10 and 11 show none.
    */
   private void showBrushTypeParameters()
   {
      hideBrushTypeParameters();

      switch(mBrushType)
      {
         case 1:
            ImageButton ib = findViewById(R.id.filter_ext_brush_type_hard);
            ib.setVisibility(View.VISIBLE);
            break;

         case 2:
            ib = findViewById(R.id.filter_ext_brush_type_soft);
            ib.setVisibility(View.VISIBLE);
            break;

         case 3:
            ib = findViewById(R.id.filter_ext_brush_type_spray);
            ib.setVisibility(View.VISIBLE);
            break;
      }
   }

   private void hideBrushOpacityParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_opacity1);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_opacity2);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_opacity3);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_opacity4);
      ib.setVisibility(View.GONE);
   }

   /**
    * Same pattern for the opacity indicator.
    */
   private void showBrushOpacityParameters()
   {
      hideBrushOpacityParameters();

      switch (mBrushOpacity)
      {
         case 1:
            ImageButton ib = findViewById(R.id.filter_ext_opacity1);
            ib.setVisibility(View.VISIBLE);
            break;

         case 2:
            ib = findViewById(R.id.filter_ext_opacity2);
            ib.setVisibility(View.VISIBLE);
            break;

         case 3:
            ib = findViewById(R.id.filter_ext_opacity3);
            ib.setVisibility(View.VISIBLE);
            break;

         case 4:
            ib = findViewById(R.id.filter_ext_opacity4);
            ib.setVisibility(View.VISIBLE);
            break;
      }
   }


   private void hideBubbleTypeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_bubble_type_1);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_bubble_type_2);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_bubble_type_3);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_bubble_type_4);
      ib.setVisibility(View.GONE);
   }

   /**
    * Same pattern for the bubble shape indicator.
    */
   private void showBubbleTypeParameters()
   {
      hideBubbleTypeParameters();

      switch (mNoteType)
      {
         case RECTANGLE_1:
            ImageButton ib = findViewById(R.id.filter_ext_bubble_type_1);
            ib.setVisibility(View.VISIBLE);
            break;

         case RECTANGLE_2:
            ib = findViewById(R.id.filter_ext_bubble_type_2);
            ib.setVisibility(View.VISIBLE);
            break;

         case ELLIPSE_1:
            ib = findViewById(R.id.filter_ext_bubble_type_3);
            ib.setVisibility(View.VISIBLE);
            break;

         case ELLIPSE_2:
            ib = findViewById(R.id.filter_ext_bubble_type_4);
            ib.setVisibility(View.VISIBLE);
            break;
      }
   }

   private void hideBubbleTextSizeParameters()
   {
      Button b = findViewById(R.id.filter_ext_bubble_size_1);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_bubble_size_2);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_bubble_size_3);
      b.setVisibility(View.GONE);
      b = findViewById(R.id.filter_ext_bubble_size_4);
      b.setVisibility(View.GONE);
   }

   /**
    * Same pattern for the font size indicator.
    */
   private void showBubbleTextSizeParameters()
   {
      hideBubbleTextSizeParameters();

      switch (mNoteFontSize)
      {
         case SMALL:
            Button b = findViewById(R.id.filter_ext_bubble_size_1);
            b.setVisibility(View.VISIBLE);
            break;

         case NORMAL:
            b = findViewById(R.id.filter_ext_bubble_size_2);
            b.setVisibility(View.VISIBLE);
            break;

         case BIG:
            b = findViewById(R.id.filter_ext_bubble_size_3);
            b.setVisibility(View.VISIBLE);
            break;

         case LARGE:
            b = findViewById(R.id.filter_ext_bubble_size_4);
            b.setVisibility(View.VISIBLE);
            break;
      }
   }

   private void showMorphTypeParameters()
   {
      // Same pattern for the morph type indicator.
      hideMorphTypeParameters();

      switch (mMorphType)
      {
         case UP:
            ImageButton ib = findViewById(R.id.filter_ext_morph_up);
            ib.setVisibility(View.VISIBLE);
            break;

         case DOWN:
            ib = findViewById(R.id.filter_ext_morph_down);
            ib.setVisibility(View.VISIBLE);
            break;

         case TWIST_LEFT:
            ib = findViewById(R.id.filter_ext_morph_left);
            ib.setVisibility(View.VISIBLE);
            break;

         case TWIST_RIGHT:
            ib = findViewById(R.id.filter_ext_morph_right);
            ib.setVisibility(View.VISIBLE);
            break;
      }
   }

   private void hideMorphTypeParameters()
   {
      ImageButton ib = findViewById(R.id.filter_ext_morph_up);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_morph_down);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_morph_left);
      ib.setVisibility(View.GONE);
      ib = findViewById(R.id.filter_ext_morph_right);
      ib.setVisibility(View.GONE);
   }


   // vrátí poslední morfovací krok: z originálu znovu provedu všechny kroky kromě posledního
   private void morphUndo()
   {
      // Undo keeps the list of steps rather than pixel snapshots: the output is reset to the
      // original and every step but the last is replayed.
      int count;
      int j;

      int width = InputPixelContainer.getInstance().getWidth();
      int height = InputPixelContainer.getInstance().getHeight();

      if(mMorphList != null && mMorphList.size() > 0)
      {
         // výstup nastavím na originál
         OutputPixelContainer.getInstance().copyFrom(InputPixelContainer.getInstance().getPixels());

         // poslední krok vynechám
         count = mMorphList.size() - 1;

         // Steps use fresh random jitter, so replayed centres with diffusion or jitter are not
         // pixel-identical to the first run.
         for(j = 0; j < count; j++)
            morph(mMorphList.get(j).mx, mMorphList.get(j).my, mMorphList.get(j).mr, mMorphList.get(j).mMorphType);

         // The last step is dropped only after the replay, so the count excluded it.
         mMorphList.remove(count);

         // zobrazení
         ImageView imageView = findViewById(R.id.filter_filter_extra_preview);
         Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);
         imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
      }
   }

   // zaznamenám si pozici morfování a vyvolám morfování
   private void morphOne(int x, int y)
   {
      // rozměry vstupu
      int width = InputPixelContainer.getInstance().getWidth();
      // The radius scales with the shorter image side so the effect looks the same at any
      // resolution.
      int height = InputPixelContainer.getInstance().getHeight();

      // One unit is a 28th of the shorter side; the 8 is always replaced. Example: 4000x3000 gives
      // 107.
      int diff = 8;

      if(width > height)
         diff = height / 28;
      else
         diff = width / 28;

      int r;

      // Size index picks the radius in units: 1 gives 3, 2 or anything unknown 5, 3 gives 8, 4
      // gives 12. Example: index 4 on 4000x3000 is 1284 pixels.
      switch(mBrushSize)
      {
         case 1:
            r = diff * 3;
            break;

         case 2:
         default:
            r = diff * 5;
            break;

         case 3:
            r = diff * 8;
            break;

         case 4:
            r = diff * 12;
            break;
      }


      // Recorded before applying so undo can replay it with the same type and radius.
      cMorphStep ms = new cMorphStep(x, y, r, mMorphType);
      mMorphList.add(ms);

      morph(x, y, r, mMorphType);
   }

   // změna bitmapy
   private void morph(int x, int y, int radius, EnumMorphType morphType)
   {
      // Each step reads from a copy of the current output and writes into the output, so every
      // pixel samples the image as it was before this step.
      int col;
      int r, g, b;

      PixelOperation tmpP;
      PixelOperation newP;

      int i, j;

      // rozměry vstupu
      int width = InputPixelContainer.getInstance().getWidth();
      int height = InputPixelContainer.getInstance().getHeight();

      // A new generator per call, so jitter differs between the first run and an undo replay.
      Random rnd = new Random();

      // zmenšení poloměru pro zmenšování
      if(morphType == EnumMorphType.DOWN)
      {
         // Shrinking uses 80 percent of the radius, also on replay, since steps store the
         // unreduced radius.
         int calc = (int)((float)radius * 0.8f);
         radius = calc;
      }

      //----------------------------------------------------------------------------------------------------------------------
      // zdrojem je kopie aktuálního výstupu, cílem je výstup

      TmpPixelContainer.getInstance().copyFrom(OutputPixelContainer.getInstance().getPixels());

      // The copy in the tmp container is the sampling source; the output is the target.
      tmpP = new PixelOperation(TmpPixelContainer.getInstance().getPixels(), width, height);      // zdroj
      newP = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);   // cíl

      // Both arrays must pass the layout check or the step is skipped and leaves the output
      // untouched.
      if(!tmpP.checkLinearArray())
      {
         Log.e("morph", "Not linear array!");
         return;
      }

      if(!newP.checkLinearArray())
      {
         Log.e("morph", "Not linear array!");
         return;
      }



      // profil deformace podle vzdálenosti od středu
      float m[] = new float[radius];

      // One factor per whole-pixel distance from the centre, used as a sampling scale or, for
      // twists, as a rotation in degrees.
      for(i = 0; i < radius; i++)
      {
         switch (morphType)
         {
            default:
            // UP magnifies: a pixel at distance i samples from about i * m, closer in. Example
            // radius 150, i = 75: stop is 5 and m = 70 / 75 = 0.93. m stays 0 while 16i ≤ radius,
            // giving the noisy centre below.
            case UP:
               m[i] = 0;
               float stop = (radius - i) / 15.0f;

               if(i > stop)
                  m[i] = (i - stop) / i;
               break;

            // DOWN gives m from 1 up to 1.1 at mid-radius, so pixels sample from farther out and
            // the area shrinks; m is never below 1 here.
            case DOWN:
               m[i] = (float) Math.sin(Math.toRadians(i * 180 / (float) radius)) / 10 + 1;
               break;

            case TWIST_LEFT:
            case TWIST_RIGHT:
               // Twists rotate by 45 degrees at the centre, falling to 0 at the edge along a sine
               // curve.
               m[i] = 1 * 45*(1-(float)Math.sin(Math.toRadians(i * 90 / (float) radius)));
               break;
         }
      }




      // Walks the square around the centre and keeps only offsets strictly inside the circle, so
      // the distance index stays below the radius.
      for(j = -radius + 1; j < radius; j++)
      {
         for(i = -radius + 1; i < radius; i++)
         {
            if((i*i+j*j) < radius * radius)
            {
               // Real distance used for the twist rotation; its whole part indexes the profile.
               float dist = (float)Math.sqrt(Math.abs(i)*Math.abs(i)+Math.abs(j)*Math.abs(j));   // vzdálenost od středu
               int r1 = Math.min(Math.max((int)dist, 0), radius);

               if(morphType == EnumMorphType.TWIST_LEFT || morphType == EnumMorphType.TWIST_RIGHT)
               {
                  // úhel bodu vůči středu
                  float a = (float)Math.toDegrees((float)Math.atan((float)j / i));

                  // atan only covers -90 to 90 degrees, so the left half adds 180 to get the full
                  // angle. At i = 0 the division gives an infinity and atan returns ±90; at the
                  // centre it gives NaN and the cast below reads the centre pixel.
                  if(i < 0)
                     a += 180;


                  // pootočení podle vzdálenosti od středu
                  float deg = m[r1];

                  // TWIST_RIGHT is the same profile with the rotation reversed.
                  if(morphType == EnumMorphType.TWIST_RIGHT)
                     deg = -deg;



                  // Source point is the target point turned by deg around the centre, sampled at
                  // the same distance.
                  double dx = dist * Math.cos(Math.toRadians(a+deg));
                  double dy = dist * Math.sin(Math.toRadians(a+deg));


                  col = tmpP.getSafePixel_LinearArray(x + (int)dx, y + (int)dy);
                  newP.setSafePixel_LinearArray(x+i, y+j, col);
               }
               else if(m[r1] > 0.97f)
               {
                  // Near-identity scaling copies the scaled source pixel directly.
                  col = tmpP.getSafePixel_LinearArray(x + (int) (i * m[r1]),y + (int) (j * m[r1]));
                  newP.setSafePixel_LinearArray(x+i, y+j, col);
               }
               else if(m[r1] > 0.01f)
               {
                  // mírný náhodný posun
                  int addX = rnd.nextInt(3) - 1;
                  // Partial scaling adds a jitter of -1, 0 or 1 per axis to soften stair steps.
                  int addY = rnd.nextInt(3) - 1;

                  int x1 = x + (int) (i * m[r1]) + addX;
                  int y1 = y + (int) (j * m[r1]) + addY;

                  col = tmpP.getSafePixel_LinearArray(x1, y1);
                  newP.setSafePixel_LinearArray(x + i, y + j, col);
               }
               else
               {
                  // difuze uprostřed, rozptyl podle velikosti poloměru
                  int deltaX = 0;
                  // Where the factor is near zero every pixel would sample the centre, so it
                  // instead takes a jittered neighbour, with a wider spread for radii of 50 and
                  // up.
                  int deltaY = 0;

                  if(radius < 50)
                  {
                     deltaX += rnd.nextInt(5) - 2;
                     deltaY += rnd.nextInt(5) - 2;
                  }
                  else
                  {
                     deltaX += rnd.nextInt(7) - 3;
                     deltaY += rnd.nextInt(7) - 3;
                  }


                  // With m near 0 these reduce to the centre plus the jitter.
                  int x1 = x + (int)(i * m[r1]) + deltaX;
                  int y1 = y + (int)(j * m[r1]) + deltaY;

                  // náhodná změna jasu
                  int add = rnd.nextInt(11) - 5;

                  // Source pixel split into channels so a random brightness shift of -5 to 5 can
                  // be added to all three.
                  r = ColorFilter.getRedComponent(tmpP.getSafePixel_LinearArray(x1, y1));
                  g = ColorFilter.getGreenComponent(tmpP.getSafePixel_LinearArray(x1, y1));
                  b = ColorFilter.getBlueComponent(tmpP.getSafePixel_LinearArray(x1, y1));

                  r += add;
                  b += add;
                  g += add;

                  // Channels are clamped to 0 to 255 before the pixel is rebuilt opaque.
                  r = Math.max(r, 0);
                  g = Math.max(g, 0);
                  b = Math.max(b, 0);

                  r = Math.min(r, 255);
                  g = Math.min(g, 255);
                  b = Math.min(b, 255);

                  newP.setSafePixel_LinearArray(x+i, y+j, Color.rgb(r, g, b));
               }
            }
         }
      }
   }



   private void processSelection(NoteData note)
   {
      // Selecting makes the text button and type or font changes act on this bubble.
      mSelectedNote = note;
      mNoteState = EnumNoteState.SELECTED;

      // The text field is prefilled only when the bubble has text.
      if(mSelectedNote.mText != null && mSelectedNote.mText.length() > 0)
      {
         EditText et = findViewById(R.id.filter_ext_select_bubble_text);
         et.setText(mSelectedNote.mText);
         et.invalidate();
      }
   }


   // vykreslí všechny bubliny do originálu a výsledek uloží do výstupu
   private void note()
   {
      // Repaints all finished bubbles from scratch: the processed bitmap is reset to the original,
      // each bubble is drawn on it, and the result is copied back into the output.
      int width = InputPixelContainer.getInstance().getWidth();
      int height = InputPixelContainer.getInstance().getHeight();

      if(mNoteList != null)
      {
         // předpočítám
         Image.getInstance().setProcessedPixels(InputPixelContainer.getInstance().getPixels(), width, height);

         // Drawing follows list order, so later bubbles cover earlier ones where they overlap.
         for(int i = 0; i < mNoteList.size(); i++)
         {
            boolean selected = false;

            // The selected bubble gets the highlighted border.
            if(mSelectedNote != null && mNoteList.get(i).equals(mSelectedNote))
               selected = true;

            noteDrawPreview(mNoteList.get(i), selected);
         }

         // Keeps the output in step with the bitmap, since the rubber-band and cross previews draw
         // into the output.
         Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL).getPixels(OutputPixelContainer.getInstance().getPixels(), 0, width, 0, 0, width, height);
      }
   }


   // najdu, jestli bod leží v některé bublině
   private NoteData checkNoteSelection(int x, int y)
   {
      // Strictly inside a bubble's box; the last matching bubble wins, which is the one drawn on
      // top.
      NoteData note = null;

      if(mNoteList != null)
      {
         for(int i = 0; i < mNoteList.size(); i++)
         {
            if(x > mNoteList.get(i).mX1 && y > mNoteList.get(i).mY1 && x < mNoteList.get(i).mX2 && y < mNoteList.get(i).mY2)
               note = mNoteList.get(i);
         }
      }

      return note;
   }

   // změna typu bubliny pro vybranou bublinu
   private void changeNoteType()
   {
      // Sets the shape on the selected bubble, then repaints and shows everything so the change is
      // visible.
      if(mSelectedNote != null)
      {
         for(int i = 0; i < mNoteList.size(); i++)
         {
            if(mNoteList.get(i).equals(mSelectedNote))
               mNoteList.get(i).mType = mNoteType;
         }
      }

      note();

      ImageView iv = findViewById(R.id.filter_filter_extra_preview);
      iv.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
   }

   // změna velikosti textu pro vybranou bublinu
   private void changeNoteFont()
   {
      // Same as the shape change, for the font size.
      if(mSelectedNote != null)
      {
         for(int i = 0; i < mNoteList.size(); i++)
         {
            if(mNoteList.get(i).equals(mSelectedNote))
               mNoteList.get(i).mFontSize = mNoteFontSize;
         }
      }

      note();

      ImageView iv = findViewById(R.id.filter_filter_extra_preview);
      iv.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
   }


   private void noteDrawPreview()
   {
      // Draws the part of the bubble process that matches the current state; min, the shorter
      // image side, scales every drawing size.
      int width = Image.getInstance().getWidth();
      int height = Image.getInstance().getHeight();

      // The original supplies pixels for inverted guide lines and the output receives the guides.
      PixelOperation pixelOperationOriginal = new PixelOperation(InputPixelContainer.getInstance().getPixels(), width, height); // preview from original
      PixelOperation pixelOperationShowOriginal = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);   // display original

      // Both arrays must pass the layout check or nothing is drawn or shown.
      if(!pixelOperationOriginal.checkLinearArray())
      {
         Log.e("noteDrawPreview", "Not linear array!");
         return;
      }

      if(!pixelOperationShowOriginal.checkLinearArray())
      {
         Log.e("noteDrawPreview", "Not linear array!");
         return;
      }

      ImageView imageView = findViewById(R.id.filter_filter_extra_preview);

      int min = width;

      if(width >= height)
         min = height;

      // SECOND and DIRECTION draw guides into the output and push it to Image; the other states
      // draw bubbles straight onto Image's processed bitmap.
      switch (mNoteState)
      {
         // zadán první roh bubliny, vykreslím zaměřovací kříž
         case SECOND:
            // překreslím všechny bubliny
            note();

            // Repaint then cross, so a cross from an earlier corner does not remain.
            noteDrawCross(pixelOperationOriginal, pixelOperationShowOriginal, mMainNote.mX1, mMainNote.mY1, min / 16);

            // zobrazení
            Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);
            break;


         // zadány oba rohy, vykreslím obdélník bubliny
         case DIRECTION:
            // zobrazení
            noteDrawRectangle(pixelOperationOriginal, pixelOperationShowOriginal, mMainNote.mX1, mMainNote.mY1, mMainNote.mX2, mMainNote.mY2, false);
            // The dashed box is drawn over whatever the output already shows, normally the cross
            // from the previous state.
            Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), width, height);
            break;


         // je označena jedna bublina, tou bublinou je mSelectedNote
         case SELECTED:
            // Only the selected bubble is redrawn, over the existing image, with the highlight
            // border.
            noteDraw(mSelectedNote, min, true);
            break;


         // bublina je definitivně vyplněna
         case DONE:
            // All finished bubbles first, then the new one, which is not yet in the list.
            note();
            noteDraw(mMainNote, min, false);
            break;


         // je odznačována bublina
         case DESELECT:
            // Redraws just the deselected bubble with the normal border over its highlighted
            // version.
            noteDraw(mSelectedNote, min, false);
            break;

         case READY:
            // nic nemůžu kreslit
            break;
      }

      // Every state, READY included, ends by showing Image's processed bitmap.
      imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
   }

   private void noteDrawPreview(NoteData note, boolean selected)
   {
      // Draws one bubble sized from the shorter image side.
      int width = Image.getInstance().getWidth();
      int height = Image.getInstance().getHeight();

      int min = width;

      if(width >= height)
         min = height;

      noteDraw(note, min, selected);
   }

   // zobrazení zaměřovacího kříže
   private void noteDrawCross(PixelOperation pixelOperationOriginal, PixelOperation pixelOperationShowOriginal, int cx, int cy, int max)
   {
      // Dashed cross of half-length max centred on (cx, cy); each dash line is flanked on both
      // sides by the inverted original so it shows on any background.
      int rPx;
      int color;
      int i;


      // horizontální čára
      for(i = -max; i < max; i++)
      {
         // čerchovaná se střídáním po 5 bodech
         if((Math.abs(i) % 10) < 5)
            color = Color.BLACK;
         else
            color = Color.WHITE;

         // Dashes alternate every 5 pixels by distance from the centre.
         rPx = cx + i;

         // The centre line gets the dash color; the neighbouring rows get inverted original
         // pixels.
         pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, cy, color);

         noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, cy + 1);
         noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, cy - 1);
      }

      // vertikální čára
      for(i = -max; i < max; i++)
      {
         // čerchovaná se střídáním po 5 bodech
         if((Math.abs(i) % 10) < 5)
            color = Color.BLACK;
         else
            color = Color.WHITE;

         // Vertical arm, same dash pattern, flanked left and right.
         rPx = cy + i;

         pixelOperationShowOriginal.setSafePixel_LinearArray(cx, rPx, color);

         noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, cx + 1, rPx);
         noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, cx - 1, rPx);
      }
   }

   // zobrazení obdelníku
   private void noteDrawRectangle(PixelOperation pixelOperationOriginal, PixelOperation pixelOperationShowOriginal, int x1, int y1, int x2, int y2, boolean originalPixels)
   {
      // Dashed box outline; with originalPixels set it instead copies original pixels back along
      // the same lines, erasing an earlier box.
      int rPx;
      int color;
      int i, j;

      // x is ordered ascending but y descending, so the y1 edge is the lower one on screen and the
      // vertical loop runs from y2 up to y1.
      if(x1 > x2)
      {
         int a = x2;
         x2 = x1;
         x1 = a;
      }

      // y1 bude větší souřadnice, y2 menší
      if(y1 <= y2)
      {
         int a = y2;
         y2 = y1;
         y1 = a;
      }

      // Skips drawing when the original fails the layout check.
      if(!pixelOperationOriginal.checkLinearArray())
      {
         Log.e("ERR", "Not linear array!");
         return;
      }


      // vodorovné čáry
      for(i = x1; i < x2; i++)
      {
         // čerchovaná se střídáním po 5 bodech
         if((Math.abs(i) % 10) < 5)
            color = Color.BLACK;
         else
            color = Color.WHITE;

         // Dash color is chosen by absolute x, so adjacent boxes keep the same dash phase.
         rPx = i;

         if(originalPixels)
         {
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y2, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y2));
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y1, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y1));

            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y2 + 1, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y2 + 1));
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y1 + 1, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y1 + 1));

            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y2 - 1, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y2 - 1));
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y1 - 1, pixelOperationOriginal.getSafePixel_LinearArray(rPx, y1 - 1));
         }
         else
         {
            // Outline on both horizontal edges, with inverted original pixels on the rows just
            // above and below.
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y2, color);
            pixelOperationShowOriginal.setSafePixel_LinearArray(rPx, y1, color);

            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, y2 + 1);
            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, y1 + 1);

            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, y2 - 1);
            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, rPx, y1 - 1);
         }
      }

      // svislé čáry
      for(j = y2; j < y1; j++)
      {
         // čerchovaná se střídáním po 5 bodech
         if((Math.abs(j) % 10) < 5)
            color = Color.BLACK;
         else
            color = Color.WHITE;


         // Vertical edges use the same scheme with columns to each side.
         if(originalPixels)
         {
            pixelOperationShowOriginal.setSafePixel_LinearArray(x1, j, pixelOperationOriginal.getSafePixel_LinearArray(x1, j));
            pixelOperationShowOriginal.setSafePixel_LinearArray(x2, j, pixelOperationOriginal.getSafePixel_LinearArray(x2, j));

            pixelOperationShowOriginal.setSafePixel_LinearArray(x1 + 1, j, pixelOperationOriginal.getSafePixel_LinearArray(x1 + 1, j));
            pixelOperationShowOriginal.setSafePixel_LinearArray(x2 + 1, j, pixelOperationOriginal.getSafePixel_LinearArray(x2 + 1, j));

            pixelOperationShowOriginal.setSafePixel_LinearArray(x1 - 1, j, pixelOperationOriginal.getSafePixel_LinearArray(x1 - 1, j));
            pixelOperationShowOriginal.setSafePixel_LinearArray(x2 - 1, j, pixelOperationOriginal.getSafePixel_LinearArray(x2 - 1, j));
         }
         else
         {
            pixelOperationShowOriginal.setSafePixel_LinearArray(x1, j, color);
            pixelOperationShowOriginal.setSafePixel_LinearArray(x2, j, color);

            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, x1 + 1, j);
            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, x2 + 1, j);

            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, x1 - 1, j);
            noteDrawInversePixel(pixelOperationOriginal, pixelOperationShowOriginal, x2 - 1, j);
         }
      }
   }

   // vykreslí inverzní barvu originálního pixelu
   private void noteDrawInversePixel(PixelOperation pixelOperationOriginal, PixelOperation pixelOperationShowOriginal,int i, int j)
   {
      if(!pixelOperationOriginal.checkLinearArray())
      {
         Log.e("ERR", "Not linear array!");
         return;
      }

      // Inverts each RGB channel of the original pixel at that spot and writes it opaque into the
      // display array.
      int pixel = pixelOperationOriginal.getSafePixel_LinearArray(i, j);
      pixelOperationShowOriginal.setSafePixel_LinearArray(i, j, Color.rgb(255 - ColorFilter.getRedComponent(pixel), 255 - ColorFilter.getGreenComponent(pixel), 255 - ColorFilter.getBlueComponent(pixel)));
   }


   // zobrazí bublinu
   private void noteDraw(NoteData note, int max, boolean flag)
   {
      // Paints one bubble onto Image's processed bitmap with a Canvas: outer border, tail, inner
      // fill and centred text. max is the shorter image side and sets every size.
      Bitmap b;
      RectF r1, r2;
      Paint paint;
      Path path;
      Canvas canvas;
      int r;

      r1 = new RectF();
      r2 = new RectF();
      paint = new Paint();
      path = new Path();

      // Border thickness and size unit: a 135th of the shorter side. Example 3000 gives 22; below
      // 135 it is 0.
      r = max / 135;


      // Centre is taken before the minimum-size widening below, so the tail base and distances use
      // the box as the user drew it.
      int cx = note.mX1 + (note.mX2 - note.mX1) / 2;
      int cy = note.mY1 + (note.mY2 - note.mY1) / 2;


      // Drawing happens only on a mutable bitmap; an OutOfMemoryError while making the canvas
      // skips this bubble.
      b = Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL);

      if(b.isMutable())
      {
         try
         {
            canvas =  new Canvas(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
         }
         catch (OutOfMemoryError x)
         {
            return;
         }


         // barva okraje bubliny, vybraná je zvýrazněná
         int color;

         // The selected bubble gets a distinct border color.
         if(flag)
            color = 0xFF40C040;
         else
            color = 0xFF101010;

         // na minimální šířku
         if(note.mX2 - note.mX1 < r * 35)
         {
            // rozšíření od středu
            int d = (r * 35 - (note.mX2 - note.mX1)) / 2;
            // Boxes narrower than 35 units are widened equally on both sides. The note's own
            // fields change, so the larger box stays. Example: unit 22 needs 770, and a 500-wide
            // box grows 135 per side.
            note.mX1 -= d;
            note.mX2 += d;
         }

         // na minimální výšku
         if(note.mY2 - note.mY1 < r * 20)
         {
            // rozšíření od středu
            int d = (r * 20 - (note.mY2 - note.mY1)) / 2;
            // Minimum height is 20 units, widened the same way.
            note.mY1 -= d;
            note.mY2 += d;
         }

         // souřadnice základny hrotu
         int sx1, sy1;
         int sx2, sy2;
         int w;

         // The tail is a triangle from the target to a base through the centre; its half-width w
         // is a fifth (rectangle) or sixth (other shapes) of the summed distances from the first
         // corner to the centre.
         switch (note.mType)
         {
            case RECTANGLE_1:
               // obdélník má širší hrot
               w = Math.abs(note.mX1 - cx) + Math.abs(note.mY1 - cy);
               w /= 5;


               // základna hrotu je kolmá na převládající směr k cíli
               sx1 = cx;
               sy1 = cy;

               sx2 = cx;
               sy2 = cy;

               // If the target lies more above or below than sideways, the base runs horizontally;
               // otherwise it runs vertically, so the tail meets the box broadside.
               if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
               {
                  sx1 -= w;
                  sx2 += w;
               }
               else
               {
                  sy1 -= w;
                  sy2 += w;
               }
               break;


            case RECTANGLE_2:
            case ELLIPSE_1:
            case ELLIPSE_2:
            default:
               w = Math.abs(note.mX1 - cx) + Math.abs(note.mY1 - cy);
               w /= 6;


               // základna hrotu je kolmá na převládající směr k cíli
               sx1 = cx;
               sy1 = cy;

               sx2 = cx;
               sy2 = cy;

               if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
               {
                  sx1 -= w;
                  sx2 += w;
               }
               else
               {
                  sy1 -= w;
                  sy2 += w;
               }

               break;
         }


         // l2 is the half-diagonal of the box, l3 the distance from the centre to the target; the
         // circle styles use their ratio.
         int l2 = (int)Math.sqrt((note.mX2 - cx) * (note.mX2 - cx) + (note.mY2 - cy) * (note.mY2 - cy));
         int l3 = (int)Math.sqrt((note.mX3 - cx) * (note.mX3 - cx) + (note.mY3 - cy) * (note.mY3 - cy));


         // nastavím oblasti vykreslení okraje a bubliny
         r1.set(note.mX1 + r, note.mY1 + r, note.mX2 - r + 1, note.mY2 - r + 1);      // vnitřek
         // r2 is the full box, r1 the same box inset by one unit; filling r2 in the border color
         // then r1 in the fill color leaves a border one unit thick.
         r2.set(note.mX1, note.mY1, note.mX2 + 1, note.mY2 + 1);                      // okraj


         // potom nastavuju barvu a vykresluju
         switch (note.mType)
         {
            // Order matters: border box, filled tail, tail outline, then the inner fill, which
            // covers the tail's base so the tail seems to come out of the box.
            case RECTANGLE_1:
               // okraj
               paint.setColor(color);
               canvas.drawRect(r2, paint);

               // hrot
               paint.setColor(0xFFDFDFDF);

               path.setFillType(Path.FillType.EVEN_ODD);
               path.moveTo(note.mX3, note.mY3);
               path.lineTo(sx1, sy1);
               path.lineTo(sx2, sy2);
               path.lineTo(note.mX3, note.mY3);
               path.close();

               canvas.drawPath(path, paint);

               // obrys hrotu
               paint.setColor(0xFF101010);
               paint.setStyle(Paint.Style.STROKE);
               // The tail outline is stroked one unit wide after switching from fill to stroke
               // style.
               paint.setStrokeWidth(r);

               path.setFillType(Path.FillType.EVEN_ODD);
               path.moveTo(note.mX3, note.mY3);
               path.lineTo(sx1, sy1);
               path.lineTo(sx2, sy2);
               path.lineTo(note.mX3, note.mY3);
               path.close();

               canvas.drawPath(path, paint);

               // bublina
               paint.setColor(0xFFDFDFDF);
               paint.setStyle(Paint.Style.FILL);
               // Style goes back to fill before the inner rectangle is painted.
               canvas.drawRect(r1, paint);
               break;


            // Same order as the rectangle style, with ovals for the border and fill.
            case ELLIPSE_1:
               // okraj
               paint.setColor(color);
               canvas.drawOval(r2, paint);

               // hrot
               paint.setColor(0xFFDFDFDF);

               path.setFillType(Path.FillType.EVEN_ODD);
               path.moveTo(note.mX3, note.mY3);
               path.lineTo(sx1, sy1);
               path.lineTo(sx2, sy2);
               path.lineTo(note.mX3, note.mY3);
               path.close();

               canvas.drawPath(path, paint);

               // obrys hrotu
               paint.setColor(0xFF101010);
               paint.setStyle(Paint.Style.STROKE);
               paint.setStrokeWidth(r);

               path.setFillType(Path.FillType.EVEN_ODD);
               path.moveTo(note.mX3, note.mY3);
               path.lineTo(sx1, sy1);
               path.lineTo(sx2, sy2);
               path.lineTo(note.mX3, note.mY3);
               path.close();

               canvas.drawPath(path, paint);

               // bublina
               paint.setColor(0xFFDFDFDF);
               paint.setStyle(Paint.Style.FILL);
               canvas.drawOval(r1, paint);
               break;


            // Circle style: no triangle, but a small circle at the target and, when the target is
            // far enough away, a larger one between.
            case RECTANGLE_2:
               // okraj
               paint.setColor(color);
               canvas.drawRect(r2, paint);

               // bublina
               paint.setColor(0xFFDFDFDF);
               canvas.drawRect(r1, paint);


               // bublinky směřující k cíli
               float mul = 1.5f;

               // The far-enough test needs l3 above l2 times 1.5, or 1.3 when the target is mostly
               // above or below.
               if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
                  mul = 1.3f;

               // mezilehlá bublinka jen tehdy, když je cíl dost daleko
               if(l2 * mul < l3)
               {
                  int rad;

                  // Where the middle circle's distance starts: two thirds of l2 for mostly
                  // vertical targets, three quarters otherwise.
                  if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
                     rad = l2 * 2 / 3;
                  else
                     rad = l2 * 3 / 4;

                  int x2 = Math.abs(cx - note.mX3);
                  int y2 = Math.abs(cy - note.mY3);

                  // Midway between that start and the target. Example: l2 400, l3 1000, sideways
                  // target: rad 300 and len 300 + 350 = 650.
                  int len = rad + (l3 - rad) / 2;

                  // Offsets toward the target are scaled by len / l3 separately per axis, then the
                  // signs are set below by which side the target is on.
                  x2 = (x2 * len) / l3;
                  y2 = (y2 * len) / l3;

                  // posun ve směru cíle
                  if(cx < note.mX3)
                     x2 = cx + x2;
                  else
                     x2 = cx - x2;

                  if(cy < note.mY3)
                     y2 = cy + y2;
                  else
                     y2 = cy - y2;

                  // vykreslím
                  noteDrawDirectionCircle(canvas, x2, y2, l2 / 7, r);
               }

               // The end circle sits on the target, radius an eleventh of l2.
               noteDrawDirectionCircle(canvas, note.mX3, note.mY3, l2 / 11, r);
               break;


            // Oval circle style: same scheme with lower thresholds, 1.2 or 1.0, starts of two
            // thirds or a half of l2, and slightly larger circles.
            case ELLIPSE_2:
            default:
               // okraj
               paint.setColor(color);
               canvas.drawOval(r2, paint);

               // bublina
               paint.setColor(0xFFDFDFDF);
               canvas.drawOval(r1, paint);

               // bublinky směřující k cíli
               mul = 1.2f;

               if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
                  mul = 1.0f;

               // mezilehlá bublinka jen tehdy, když je cíl dost daleko
               if(l2 * mul < l3)
               {
                  int rad;

                  if(Math.abs(note.mX3 - cx) < Math.abs(note.mY3 - cy))
                     rad = l2 / 2;
                  else
                     rad = l2 * 2 / 3;

                  int x2 = Math.abs(cx - note.mX3);
                  int y2 = Math.abs(cy - note.mY3);

                  int len = rad + (l3 - rad) / 2;

                  x2 = (x2 * len) / l3;
                  y2 = (y2 * len) / l3;

                  // posun ve směru cíle
                  if(cx < note.mX3)
                     x2 = cx + x2;
                  else
                     x2 = cx - x2;

                  if(cy < note.mY3)
                     y2 = cy + y2;
                  else
                     y2 = cy - y2;

                  // vykreslím
                  noteDrawDirectionCircle(canvas, x2, y2, l2 / 6, r);
               }

               // End circle radius here is a tenth of l2.
               noteDrawDirectionCircle(canvas, note.mX3, note.mY3, l2 / 10, r);
               break;
         }

         // vykreslení textu
         if(note.mText != null && note.mText.length() > 0)
         {
            // Text is painted centred in the box, one line per newline; there is no wrapping, so
            // long lines can cross the border.
            String s = note.mText;
            paint.setColor(0xFF101010);

            // Font size is a fraction of the shorter side. Example 3000: SMALL 120, NORMAL 176,
            // BIG 272, LARGE 428 pixels.
            switch (note.mFontSize)
            {
               case SMALL:
                  paint.setTextSize(max / 25);
                  break;

               case NORMAL:
                  paint.setTextSize(max / 17);
                  break;

               case BIG:
                  paint.setTextSize(max / 11);
                  break;

               case LARGE:
                  paint.setTextSize(max / 7);
                  break;
            }

            // spočítám počet řádků
            int count = 0;
            // String.split drops trailing empty strings, so a final newline adds no line; count
            // never ends below 1.
            String[] a = s.split("\n");
            for(String x : a)
               count++;

            if(count < 1)
               count = 1;

            // Line spacing is 1.115 times ascent plus descent.
            int h = (int)(1.115f * (-paint.ascent() + paint.descent()));
            // First baseline sits half the block height above the centre, moved down by 0.85 of a
            // line's ascent plus descent, which centres the block on cy.
            int startPos = cy - (count * (h / 2)) + (int)(0.85f * (-paint.ascent() + paint.descent()));

            // šířku neřeším

            // vykreslení
            paint.setTextAlign(Paint.Align.CENTER);

            a = s.split("\n");
            for(String x : a)
            {
               // Each line is centred horizontally on cx.
               canvas.drawText(x, cx, startPos, paint);
               startPos += h;
            }
         }
      }
   }

   // vykreslí kruhovou bublinku směřující k cíli
   private void noteDrawDirectionCircle(Canvas canvas, int cx, int cy, int max, int r)
   {
      // Circle of radius max at (cx, cy) with a border one unit thick, using the same
      // outer-then-inner paint as the bubbles.
      RectF r1 = new RectF();
      RectF r2 = new RectF();
      Paint paint = new Paint();

      // Square bounds of the circle; the + 1 on the far edges matches the box bounds used for
      // bubbles.
      int x1 = cx - max;
      int y1 = cy - max;
      int x2 = cx + max;
      int y2 = cy + max;

      r1.set(x1 + r, y1 + r, x2 - r + 1, y2 - r + 1);      // vnitřek
      r2.set(x1, y1, x2 + 1, y2 + 1);                      // okraj

      // Border color first, fill second, on a fresh Paint each call.
      paint.setColor(0xFF101010);
      canvas.drawOval(r2, paint);

      paint.setColor(0xFFDFDFDF);
      canvas.drawOval(r1, paint);
   }



   // vykreslí jeden otisk štětce
   private void drawBrush(PixelOperation pixelOperation, int x, int y, int size, int type, int opacity, int color)
   {
      // One round stamp at (x, y) blended into the array by type and opacity; the same routine
      // serves drawing, undo replay and mask painting.
      int i, j;
      float distance;
      int radius;
      int col;
      int r, g, b;
      int rOld, gOld, bOld;
      float o;
      float multiplier;
      // A new generator per stamp feeds spray randomness.
      Random rnd = new Random();

      // Only RGB of the brush color are used for blending; the alpha byte is kept only by the
      // direct write at full opacity.
      r = ColorFilter.getRedComponent(color);
      g = ColorFilter.getGreenComponent(color);
      b = ColorFilter.getBlueComponent(color);


      // poloměr podle velikosti štětce
      switch(size)
      {
         // Size index to radius: 1 gives 6, 2 or unknown 14, 3 gives 24, 4 gives 36, 9 gives 86,
         // 10 gives 94 pixels.
         case 9:
            radius = 86;
            break;

         case 1:
            radius = 6;
            break;

         case 2:
         default:
            radius = 14;
            break;

         case 3:
            radius = 24;
            break;

         case 4:
            radius = 36;
            break;

         case 10:
            radius = 94;
            break;
      }


      if(type == 2 || type == 3)
         radius = (int)(radius * 1.5f);   // větší rozptyl

      // Soft and spray stamps are 1.5 times wider first, so index 2 soft is 21 pixels. Opacity
      // levels then give blend fractions 0.1, 0.2, 0.35, 1.0, or 0.15, 0.25, 0.4, 0.85 for spray.
      switch(opacity)
      {
         case 1:
            if(type == 3)
               o = 0.15f;
            else
               o = 0.1f;
            break;

         case 2:
            if(type == 3)
               o = 0.25f;
            else
               o = 0.2f;
            break;

         case 3:
            if(type == 3)
               o = 0.4f;
            else
               o = 0.35f;
            break;

         case 4:
         default:
            if(type == 3)
               o = 0.85f;
            else
               o = 1.0f;
            break;
      }

      // Weight kept for the old pixel by the hard brush below full opacity.
      multiplier = 1.0f - o;


      // No stamp is drawn when the target fails the layout check.
      if(!pixelOperation.checkLinearArray())
      {
         Log.e("ERR", "Not linear array!");
         return;
      }

      // vykreslím body v kruhu podle nastavení
      for(j = y - radius; j < y + radius; j++)
      {
         // Square loop around the stamp, filtered to the disk below.
         for(i = x - radius; i < x + radius; i++)
         {
            distance = (float)Math.sqrt((Math.abs(i - x)) * (Math.abs(i - x)) + (Math.abs(j - y)) * (Math.abs(j - y)));

            // Boundary pixels at exactly the radius are included.
            if(distance <= radius)
            {
               // Old color is read once per channel; the mask branches use only the red channel.
               rOld = ColorFilter.getRedComponent(pixelOperation.getSafePixel_LinearArray(i, j));
               gOld = ColorFilter.getGreenComponent(pixelOperation.getSafePixel_LinearArray(i, j));
               bOld = ColorFilter.getBlueComponent(pixelOperation.getSafePixel_LinearArray(i, j));

               // Soft brush: blend weight falls linearly from o at the centre to 0 at the rim.
               // Example o 1.0, halfway out: half new color, half old.
               if(type == 2)
               {
                  // měkký štětec, intenzita klesá ke kraji
                  float oPx = (1.0f - (distance / radius)) * o;
                  float mPx = 1.0f - oPx;

                  col = Color.rgb((int)(rOld * mPx + r * oPx), (int)(gOld * mPx + g * oPx), (int)(bOld * mPx + b * oPx));
                  pixelOperation.setSafePixel_LinearArray(i, j, col);
               }
               else if(type == 3)
               {
                  // sprej, intenzita klesá ke kraji s náhodným rozptylem
                  float oPx = (1.0f - (distance / radius)) * o * (0.23f + rnd.nextFloat() / 1.3f);
                  // Spray: the soft weight is scaled per pixel by a random factor of about 0.23 to
                  // 1.0.
                  float mPx = 1.0f - oPx;

                  col = Color.rgb((int)(rOld * mPx + r * oPx), (int)(gOld * mPx + g * oPx), (int)(bOld * mPx + b * oPx));
                  pixelOperation.setSafePixel_LinearArray(i, j, col);
               }
               else if(type == 10)
               {
                  // štětec výběru - zesvětluje
                  int grey = Math.max(rOld, Math.min((int)((1.0f - ((distance-((float)mSelectionHardnessShape / 100.f)*distance)) / (radius-((float)mSelectionHardnessShape / 100.f)*distance)) * o * 255.0f), 255));

                  // Mask brush with h as hardness / 100: grey is (1 - (d - hd) / (R - hd)) * o *
                  // 255, never below the old value. Example h 0.5, R 86, d 43: 1 - 21.5 / 64.5
                  // gives 170; the centre gives 255.
                  col = Color.rgb(grey, grey, grey);
                  pixelOperation.setSafePixel_LinearArray(i, j, col);
               }
               else if(type == 11)
               {
                  // guma výběru - ztmavuje
                  int grey = Math.min(rOld, Math.min(255 - (int)((1.0f - ((distance-((0.5f+((float)mSelectionHardnessShape / 200.f))*distance)) / (radius-((0.5f+((float)mSelectionHardnessShape / 200.f))*distance)))) * o * 255.0f), 255));

                  // Mask eraser with h' = 0.5 + hardness / 200: 255 minus the brush-style ramp,
                  // never above the old value. Example h' 0.75, R 94, d 47: ramp 0.8, grey 51; the
                  // centre gives 0.
                  col = Color.rgb(grey, grey, grey);
                  pixelOperation.setSafePixel_LinearArray(i, j, col);
               }
               else if(opacity < 4)
               {
                  // tvrdý štětec s průhledností
                  col = Color.rgb((int)(rOld * multiplier + r * o), (int)(gOld * multiplier + g * o), (int)(bOld * multiplier + b * o));
                  // Hard brush below full opacity: fixed blend. Example o 0.35: new = old * 0.65 +
                  // color * 0.35.
                  pixelOperation.setSafePixel_LinearArray(i, j, col);
               }
               else
               {
                  // plná neprůhlednost, kreslím přímo barvu
                  pixelOperation.setSafePixel_LinearArray(i, j, color);
               }
            }
         }
      }
   }

   // vykreslí všechny tahy ve dvojnásobném měřítku
   private void processDraw()
   {
      // Redraws all recorded stamps onto the output at twice their position and size index.
      int width = InputPixelContainer.getInstance().getWidth();
      int height = InputPixelContainer.getInstance().getHeight();

      if(mBrushDataList.size() > 0)
      {
         PixelOperation pixelOperation = new PixelOperation(OutputPixelContainer.getInstance().getPixels(), width, height);

         for(int i = 0; i < mBrushDataList.size(); i++)
         {
            BrushData bd = mBrushDataList.get(i);
            // Doubling changes the stored record in place, so a second pass would double again.
            bd.setMultiplier();

            drawBrush(pixelOperation, bd.getX(), bd.getY(), bd.getSize(), bd.getType(), bd.getOpacity(), bd.getColor());
         }
      }
   }


   // --------------------------------------------------------------------------------------------------
   // inverze výběru ----------------------------------------------------------------------------
   private void inverseSelectionLayer()
   {
      // Replaces each mask pixel with 255 minus its HSV value, as opaque grey, in place.
      ColorSpaceHSV colorSpace;
      int i;
      int greyScale;

      colorSpace = new ColorSpaceHSV();

      // Pixel count comes from Image; the mask array is expected to hold at least that many.
      int size = Image.getInstance().getPixelsCount();

      int[] pixels = getSelectionLayerArray();

      if(pixels != null)
      {
         for(i = 0; i < size; i++)
         {
            colorSpace.setRGB(pixels[i]);

            greyScale = 255 - colorSpace.getValue();

            Math.max(greyScale, 0);
            Math.min(greyScale, 255);

            pixels[i] = Color.rgb(greyScale, greyScale, greyScale);
         }
      }
   }

   // vygeneruje výběr podle intenzity nebo barevného odstínu ----------------------------------------------------------------------------
   private void generateSelectionLayerFromIntensityAndHue()
   {
      // Builds the whole mask from the original image: each pixel's brightness or hue is scored 0
      // to 1 and stored as grey 0 to 255, replacing previous mask content.
      ColorSpaceHSV colorSpace;
      int i;
      int width, height;
      int[] pixels;
      int[] selectionLayerPixels;
      int size;
      int greyScale;
      int hue_min, hue_from, hue_to, hue_max;
      float tolerance, softness, value;

      colorSpace = new ColorSpaceHSV();

      // pracuju s původním rozlišením
      width = Image.getInstance().getBitmap().getWidth();
      // The original bitmap's own size is used, and the tmp container is filled from it.
      height = Image.getInstance().getBitmap().getHeight();

      if(!TmpPixelContainer.getInstance().isInitialized())
         TmpPixelContainer.getInstance().initialize(width, height);

      // do pracovní vrstvy načtu originál
      Image.getInstance().getBitmap().getPixels( TmpPixelContainer.getInstance().getPixels(), 0, width, 0, 0, width, height);

      // This overwrites the preview composite in the tmp container, which is rebuilt by the show
      // call that follows.
      pixels = TmpPixelContainer.getInstance().getPixels();

      size = TmpPixelContainer.getInstance().getPixelsCount();

      if(mSelectionLayerNumber <= 0)
      {
         // Without a chosen layer the mask is left as it is.
         Log.e("generateSelectionLayer", "Selection layer id 0!");
         return;
      }

      // Writes go straight into the live mask array of the current layer.
      selectionLayerPixels = getSelectionLayerArray();

      if(mSelectionType == EnumSelectionType.INTENSITY)
      {
         tolerance = 0.0f;
         // Intensity softness 0 to 100 becomes a fall-off half-width of 0 to 128 brightness steps.
         softness = 1.28f * (float) mSelectionSoftnessIntensity; // 0 až 100 -> 0 až 128
      }
      else
      {
         // Hue tolerance and softness in degrees: bar values of 50 give 26 degrees fully selected
         // each side and a 30-degree fade beyond.
         tolerance = mSelectionToleranceHue / 2.0f + 1.0f;
         softness = 5.0f + mSelectionSoftnessHue / 2.0f;
      }


      for(i = 0; i < size; i++)
      {
         colorSpace.setRGB(pixels[i]);

         if(mSelectionType == EnumSelectionType.INTENSITY)
         {
            // A softness of 0 is replaced by 0.001 to avoid dividing by zero, which makes a
            // near-exact brightness match.
            if(softness <= 0.0f)
               softness = 0.001f;

            // lineární pokles od zvolené intenzity
            value = Math.max(1.0f - Math.abs(colorSpace.getValue() - mSelectionIntensity) / softness, 0.0f);
         }
         else
         {
            // rozsah odstínu s přechodem na obou stranách
            hue_min = (int)(mSelectionHue - tolerance - softness);
            // The four bounds are wrapped into 0 to 359. Example: hue 10, tolerance 26, softness
            // 30 gives min 314, from 344, to 36, max 66.
            hue_from = (int)(mSelectionHue - tolerance);

            if(hue_min < 0)
               hue_min += 360;

            if(hue_from < 0)
               hue_from += 360;

            hue_to = (int)(mSelectionHue + tolerance);
            hue_max = (int)(mSelectionHue + tolerance + softness);

            if(hue_to >= 360)
               hue_to -= 360;

            if(hue_max >= 360)
               hue_max -= 360;

            // Scoring within these wrapped bounds is left to ColorSpaceHSV.
            value = colorSpace.isInHueRGB(hue_min, hue_from, hue_to, hue_max);
         }

         greyScale = (int)(value * 255.0f);

         Math.max(greyScale, 0);
         Math.min(greyScale, 255);

         // Stored as opaque grey; the blue byte is what the threshold tests read.
         selectionLayerPixels[i] = Color.rgb(greyScale, greyScale, greyScale);
      }
   }


   // vygeneruje výběr podle tvaru, uprostřed 255 a k okraji klesá ----------------------------------------------------------------------------
   private void generateSelectionLayerFromShape()
   {
      // Draws a rectangle or ellipse into the mask through the layer bitmap: nested shapes from
      // the outline inward get brighter, then the centre is filled white, and the pixels are read
      // back into the array.
      int width, height;

      int max;
      int half_width;
      int half_height;

      int diff_width;
      int diff_height;

      Bitmap selectionLayer;
      int[] selectionLayerPixels;

      width = Image.getInstance().getBitmap().getWidth();
      height = Image.getInstance().getBitmap().getHeight();

      // Half sizes of the sorted box; corners are ordered, so these are not negative.
      half_width = (mSelectionShapeX2 - mSelectionShapeX1) / 2;
      half_height = (mSelectionShapeY2 - mSelectionShapeY1) / 2;

      // šířka přechodu od okraje, čím tvrdší výběr, tím užší přechod
      diff_width = (int)(half_width * (1.0f - (float)mSelectionHardnessShape / 100.0f));
      // Fade width is the part of each half size not covered by hardness. Example: half 400,
      // hardness 50 gives 200.
      diff_height = (int)(half_height * (1.0f - (float)mSelectionHardnessShape / 100.0f));

      // nejvýše 64 kroků přechodu, krok alespoň 1 px
      float step_width_diff = Math.max(diff_width / 64.0f, 1.0f);
      // At most about 64 rings; each ring steps at least 1 pixel. Example: 200 / 64 gives 3.125.
      float step_height_diff = Math.max(diff_height / 64.0f, 1.0f);

      // přírůstek barvy na jeden krok
      float step_color_diff = 255.0f / (diff_width / step_width_diff);

      // Without a chosen layer nothing is drawn.
      if(mSelectionLayerNumber <= 0)
      {
         Log.e("generateSel...FromShape", "Selection layer id 0!");
         return;
      }

      // vyberu si správný layer
      if(mSelectionLayerNumber == 1)
      {
         selectionLayer = Image.getInstance().getSelectionLayer1();
         selectionLayerPixels = Image.getInstance().getSelectionLayer1Array();
         // The array is pushed into the bitmap first, so the canvas draws over the current mask
         // and pixels outside the shape keep their values.
         selectionLayer.setPixels(selectionLayerPixels, 0, width, 0, 0, width, height);
      }
      else
      {
         selectionLayer = Image.getInstance().getSelectionLayer2();
         selectionLayerPixels = Image.getInstance().getSelectionLayer2Array();
         selectionLayer.setPixels(selectionLayerPixels, 0, width, 0, 0, width, height);
      }


      Canvas canvas;

      // The canvas wraps the layer bitmap, so drawing on it changes the bitmap directly.
      if(selectionLayer.isMutable())
      {
         try
         {
            canvas =  new Canvas(selectionLayer);
         }
         catch (OutOfMemoryError e)
         {
            Log.e("generateSel...FromShape", "Bitmap is not mutable");
            return;
         }
      }
      else
      {
         canvas = null;
      }


      // Fill paint; each ring overwrites the previous one except at the outer band it leaves.
      Paint paint = new Paint();

      float px = 0;
      float py = 0;
      // Brightness starts at 5 and rises three times as fast below 15 and twice as fast below 45,
      // so the edge brightens quickly before the even climb.
      float n = 5.0f;


      if(mSelectionType == EnumSelectionType.RECTANGLE || mSelectionType == EnumSelectionType.SHAPE)
      {
         // Rings shrink inward by the step per axis until the fade width is covered. Example color
         // step 255 / 64 = 3.98.
         while(px < diff_width)
         {
            // u okraje přibývá barva rychleji
            if(n < 15)
               n += step_color_diff * 3;
            else if(n < 45)
               n += step_color_diff * 2;
            else
               n += step_color_diff;


            // Brightness is capped at 255.
            max = Math.min((int)n, 255);
            paint.setColor(Color.rgb(max, max, max));


            RectF r = new RectF((float)mSelectionShapeX1 + px, (float)mSelectionShapeY1 + py, (float)mSelectionShapeX2 - px, (float)mSelectionShapeY2 - py);
            // Corner radii are an eighth of the half sizes, using integer division.
            canvas.drawRoundRect(r, half_width / 8, half_height / 8, paint);


            px += step_width_diff;
            py += step_height_diff;
         }

         // střed je celý vybraný
         paint.setColor(Color.WHITE);

         // Inside the fade band everything is fully selected.
         RectF r = new RectF((float)mSelectionShapeX1 + diff_width, (float)mSelectionShapeY1 + diff_height, (float)mSelectionShapeX2 - diff_width, (float)mSelectionShapeY2 - diff_height);
         canvas.drawRoundRect(r, half_width / 8, half_height / 8, paint);
      }
      else    // EnumSelectionType.ELLIPSE
      {
         // Same ring scheme with ovals inscribed in each box.
         while(px < diff_width)
         {
            // u okraje přibývá barva rychleji
            if(n < 15)
               n += step_color_diff * 3;
            else if(n < 45)
               n += step_color_diff * 2;
            else
               n += step_color_diff;

            max = Math.min((int)n, 255);
            paint.setColor(Color.rgb(max, max, max));


            RectF r = new RectF((float)mSelectionShapeX1 + px, (float)mSelectionShapeY1 + py, (float)mSelectionShapeX2 - px, (float)mSelectionShapeY2 - py);
            canvas.drawOval(r, paint);


            px += step_width_diff;
            py += step_height_diff;
         }

         // střed je celý vybraný
         paint.setColor(Color.WHITE);

         RectF r = new RectF((float)mSelectionShapeX1 + diff_width, (float)mSelectionShapeY1 + diff_height, (float)mSelectionShapeX2 - diff_width, (float)mSelectionShapeY2 - diff_height);
         // Fully selected centre oval.
         canvas.drawOval(r, paint);
      }

      // výsledek z bitmapy zpět do pole výběru
      selectionLayer.getPixels( selectionLayerPixels, 0, width, 0, 0, width, height);
   }



   // vykreslí originál a potom na něj mapu výběru
   private void showSelectionLayerWithOriginal()
   {
      // Composite into the tmp container, then shown through the layer bitmap.
      prepareSelectionLayerWithOriginal();
      processSelectionLayerWithOriginal();
   }

   // nastaví do pole TmpPixelContainer originál a přes něj SelectionLayer (ale nezobrazuje)
   private void prepareSelectionLayerWithOriginal()
   {
      // Builds the preview in the tmp container: unselected pixels show the original at 20 percent
      // brightness, selected pixels show the mask grey itself.
      int width = Image.getInstance().getBitmap().getWidth();
      int height = Image.getInstance().getBitmap().getHeight();

      int i;
      int[] tmpPixels;
      int[] selectionLayerPixels;
      int size;
      int c,r,g,b;

      // The tmp container is created at image size if no mode created it yet.
      if(!TmpPixelContainer.getInstance().isInitialized())
         TmpPixelContainer.getInstance().initialize(width, height);

      selectionLayerPixels = getSelectionLayerArray();
      tmpPixels = TmpPixelContainer.getInstance().getPixels();
      // Pixel count comes from the input container, which holds the original.
      size = InputPixelContainer.getInstance().getPixelsCount();

      // Logs the three sizes that must agree for the per-pixel loop.
      Log.e("Act..", "[prepareSelectionLayerWithOriginal] "+width+":"+height);
      Log.e("Act..", "[prepareSelectionLayerWithOriginal] "+TmpPixelContainer.getInstance().getWidth()+":"+TmpPixelContainer.getInstance().getHeight());
      Log.e("Act..", "[prepareSelectionLayerWithOriginal] "+InputPixelContainer.getInstance().getWidth()+":"+InputPixelContainer.getInstance().getHeight());

      for(i = 0; i < size; i++)
      {
         // mimo výběr
         if((0xFF & selectionLayerPixels[i]) <= NOT_SELECTED_INTENSITY)
         {
            // jsem mimo výběr takže vracím 20% jasu
            c = InputPixelContainer.getInstance().getPixels()[i];

            // Channels are masked out and shifted down before darkening.
            r = 0xFF0000 & c;
            g = 0xFF00 & c;
            b = 0xFF & c;

            r = r >> 16;
            g = g >> 8;

            // ztmavím originál
            r = (int) ((float) r * 0.2f);
            // Each channel is scaled to 20 percent. Example (200,100,50) becomes (40,20,10).
            g = (int) ((float) g * 0.2f);
            b = (int) ((float) b * 0.2f);

            // Rebuilt opaque from the darkened channels.
            tmpPixels[i] = Color.rgb(r, g, b);
         }
         else
            tmpPixels[i] = selectionLayerPixels[i];  // do tmp je selection layer
      }
   }

   // zobrazí již připravený TmpPixelContainer
   private void processSelectionLayerWithOriginal()
   {
      // The layer bitmap doubles as the display buffer while editing; the array keeps the true
      // mask, and OK and back rebuild the bitmap from it.
      int width = Image.getInstance().getBitmap().getWidth();
      int height = Image.getInstance().getBitmap().getHeight();

      int[] tmpPixels;
      ImageView imageView;

      tmpPixels = TmpPixelContainer.getInstance().getPixels();
      imageView = (ImageView)findViewById(R.id.filter_filter_extra_preview);

      // Layer 1 for layer number 1, layer 2 otherwise.
      if(mSelectionLayerNumber == 1)
      {
         Image.getInstance().getSelectionLayer1().setPixels(tmpPixels, 0, width, 0, 0, width, height);
         imageView.setImageBitmap( Image.getInstance().getSelectionLayer1());
      }
      else
      {
         Image.getInstance().getSelectionLayer2().setPixels(tmpPixels, 0, width, 0, 0, width, height);
         imageView.setImageBitmap( Image.getInstance().getSelectionLayer2());
      }
   }


   // vyčistí vrstvu ----------------------------------------------------------------------------
   private void clearSelectionLayer(int layerNumber)
   {
      int i;

      int size = Image.getInstance().getSelectionLayer1().getWidth() * Image.getInstance().getSelectionLayer1().getHeight();

      // Every mask pixel becomes opaque black, which counts as unselected.
      int[] pixels = getSelectionLayerArray();

      if(pixels != null)
      {
         for(i = 0; i < size; i++)
            pixels[i] = Color.rgb(0, 0, 0);
      }

      // The layer bitmap is rebuilt from the cleared array.
      if(layerNumber == 1)
         Image.getInstance().setSelectionLayer1BitmapFromArray();
      else
         Image.getInstance().setSelectionLayer2BitmapFromArray();
   }


   // vrátí, jestli je ve vrstvě něco vybráno ----------------------------------------------------------------------------
   private boolean checkSelectionLayer(int layerNumber)
   {
      int i;

      // Scans Image's pixel count of the layer's array and returns true at the first pixel whose
      // blue byte reaches the threshold; a null array counts as empty.
      int size = Image.getInstance().getPixelsCount();

      int[] pixels;

      if(layerNumber == 1)
         pixels = Image.getInstance().getSelectionLayer1Array();
      else
         pixels = Image.getInstance().getSelectionLayer2Array();

      if(pixels != null)
      {
         for(i = 0; i < size; i++)
         {
            if((0xFF & pixels[i]) >= NOT_SELECTED_INTENSITY)
               return true;
         }
      }

      return false;
   }


   // vrátí pole aktuální výběrové vrstvy ----------------------------------------------------------------------------
   private int[] getSelectionLayerArray()
   {
      // Layer 1 only for number 1; any other value, 0 included, returns layer 2's array.
      if(mSelectionLayerNumber == 1)
         return Image.getInstance().getSelectionLayer1Array();
      else
         return Image.getInstance().getSelectionLayer2Array();
   }


   // resetuje souřadnice tvaru výběru ----------------------------------------------------------------------------
   private void resetSelectionShape()
   {
      // -1 in all four means no corner placed.
      mSelectionShapeX1 = -1;
      mSelectionShapeY1 = -1;
      mSelectionShapeX2 = -1;
      mSelectionShapeY2 = -1;
   }



   /**
    * One speech bubble: a box, a tail target, shape, font size and text. noteDraw may enlarge the
    * box fields in place.
    */
   private class NoteData
   {
      /**
       * Box edges in image pixels; once stored, X1 < X2 and Y1 < Y2.
       */
      private int mX1; // počátek okna textu v x souřadnicích
      private int mX2; // konec okna textu v x souřadnicích
      private int mY1; // počátek okna textu v y souřadnicích
      private int mY2; // konec okna textu v y souřadnicích
      /**
       * Point the tail or circles lead to.
       */
      private int mX3; // x souřadnice bodu, kam bublina směřuje
      private int mY3; // y souřadnice bodu, kam bublina směřuje

      private EnumNoteType mType;
      private EnumNoteFontSize mFontSize;
      /**
       * Empty string at creation; text is set later from the text editor.
       */
      private String mText;

      protected NoteData()
      {
         mText = "";
      }

      /**
       * Copies geometry and text only; callers set type and font on the copy themselves.
       */
      protected NoteData(NoteData note)
      {
         mX1 = note.mX1;
         mY1 = note.mY1;
         mX2 = note.mX2;
         mY2 = note.mY2;
         mX3 = note.mX3;
         mY3 = note.mY3;

         mText = note.mText;
      }
   }

   /**
    * One recorded stamp with everything drawBrush needs, so undo can replay it.
    */
   private class BrushData
   {
      private int mBrushDataX;
      private int mBrushDataY;
      private int mBrushDataSize;
      private int mBrushDataType;
      private int mBrushDataOpacity;
      private int mBrushDataColor;


      BrushData(int x, int y, int size, int type, int opacity, int color)
      {
         mBrushDataX = x;
         mBrushDataY = y;
         mBrushDataSize = size;
         mBrushDataType = type;
         mBrushDataOpacity = opacity;
         mBrushDataColor = color;
      }

      // zdvojnásobí souřadnice a velikost
      private void setMultiplier()
      {
         // Doubles position and size index in place; only processDraw calls it.
         mBrushDataX *= 2;
         mBrushDataY *= 2;
         mBrushDataSize *= 2;
      }

      private int getX()
      {
         return mBrushDataX;
      }

      private int getY()
      {
         return mBrushDataY;
      }

      private int getSize()
      {
         return mBrushDataSize;
      }

      private int getType()
      {
         return mBrushDataType;
      }

      private int getOpacity()
      {
         return mBrushDataOpacity;
      }

      private int getColor()
      {
         return mBrushDataColor;
      }

   }

   /**
    * One recorded morph tap, replayed in order by undo.
    */
   private class cMorphStep
   {
      private int mx;   // x souřadnice bodu v obrázku
      private int my;   // y souřadnice bodu v obrázku
      /**
       * Radius before the 80 percent reduction that DOWN applies inside morph.
       */
      private int mr;   // poloměr
      private EnumMorphType mMorphType;

      protected cMorphStep(int x, int y, int r, EnumMorphType morphType)
      {
         mx = x;
         my = y;
         mr = r;
         mMorphType = morphType;
      }
   }


   /**
    * Selection tools: INTENSITY and HUE build the mask from pixel values, SHAPE opens the shape
    * submenu, RECTANGLE and ELLIPSE take two taps, and BRUSH and ERASER paint the mask.
    */
   private enum EnumSelectionType
   {
      NONE,
      INTENSITY, HUE, SHAPE,
      RECTANGLE, ELLIPSE, BRUSH, ERASER
   }
}
