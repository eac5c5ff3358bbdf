/*
 * Runs the main editing screen. It loads a still image or a video preview into shared singletons,
 * lets the user pick a filter group and a filter, tunes that filter through option buttons, runs
 * it off the UI thread, and then commits, undoes, saves or shares the result. Two FilterParameters
 * objects hold the state: mViewParameters mirrors what the option buttons show, and
 * mFilterParameters holds what the next run uses. A tap reruns the filter only when it makes the
 * two differ. A run passes through runFilter, then RunFilter on the thread pool, then showImage,
 * which mixes input and output pixels by mBlendRatio and by any selected layers into the preview.
 * In video mode the same flow records up to two applied filters and their parameters in
 * DataContainer, and RunCodec uses them to process the file.
 */
package cz.briralix.artisticcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.persistance.ArtCamDatabase;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.version.FreeVersion;
import cz.briralix.artisticcamera.version.Version;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import android.widget.ImageButton;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import cz.briralix.artisticcamera.data.InputPixelContainer;
import cz.briralix.artisticcamera.datatypes.CodecParams;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.datatypes.FilterProcessTask;
import cz.briralix.artisticcamera.image.RunCodec;
import cz.briralix.artisticcamera.utilities.UriPath;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.ViewGroup;
import cz.briralix.artisticcamera.settings.FavoriteFilter;
import java.util.Collections;
import java.util.List;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import cz.briralix.artisticcamera.image.ImageUtilities;
import cz.briralix.artisticcamera.image.RunPreview;
import java.io.IOException;
import cz.briralix.artisticcamera.data.TmpPixelContainer;
import cz.briralix.artisticcamera.filters.FilterBitmapCombination;
import java.util.TimerTask;

/**
 * Most lasting state lives in singletons (Image, Settings, DataContainer, FilterProcessImage,
 * InputPixelContainer) rather than in this instance. onCreate relies on that when it finds a
 * bitmap already held by Image and redraws it. The fields below hold only per-screen state: the
 * active filter, its parameters, the blend ratio, the trim rectangle and the free-version lock
 * flags.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Permission request codes. Each one tells onRequestPermissionsResult which action to resume
     * once access is granted: saving, opening the image picker, or opening the video picker. They
     * must stay different from one another, because that method routes only by comparing these
     * values.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 12;
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 13;
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO = 14;
    /**
     * Request codes for activities started for a result. onActivityResult tests each block against
     * one of these, so the same constant must be used when starting the activity and when checking
     * its result.
     */
    private static final int PICK_IMAGE_REQUEST = 22;
    private static final int PICK_VIDEO_REQUEST = 23;
    private static final int PICK_COLOR_WHEEL_REQUEST = 31;
    private static final int PICK_FILTER_EXTRA_REQUEST = 32;

    /**
     * Both refer to this activity once onCreate assigns them. They are passed as context to
     * toasts, dialogs, intents, the filter engine and CodecParams.
     */
    private Context mContext;
    private ActivityMain mActivity = null;
    /**
     * Shows, hides and highlights the buttons of each multi-choice option group. Every option
     * handler routes its button state through this object, passing the chosen value, or 0 to
     * address the whole group.
     */
    private MainVisibilityControl mParamVisibilityControl;
    /**
     * True while a RunFilter task is in flight. It is raised in doInBackground and cleared at the
     * end of onPostExecute. Option handlers, apply, cancel, undo and strip taps all return without
     * acting while it is set, so taps are ignored until the preview has been updated.
     */
    private boolean mLock = false;
    /**
     * Set by the apply button when no full-size result exists yet. It tells
     * RunFilter.onPostExecute to commit the result as soon as the run finishes. onPostExecute
     * clears it after that check, and onResume clears it as well.
     */
    private boolean mForceProcessed = false;
    /**
     * Free-version flags, one per option family. Each is set when a restricted option is chosen
     * for the current filter. While any of them is true, isLocked() stops the apply button and
     * setWatermark() shows the overlay. resetLocked() clears all four when a new filter is picked
     * or a filter is cancelled.
     */
    private boolean mLockedModification=false;
    private boolean mLockedBrushSize=false;
    private boolean mLockedPixelSize=false;
    private boolean mLockedNegative=false;
    /**
     * Screen rectangle of the image as drawn inside the preview, cached by onTouchEvent. It is
     * measured again on each touch-down, or whenever the width or height is still zero, and kept
     * while the finger moves.
     */
    private int mImageViewX = 0;
    private int mImageViewY = 0;
    private int mImageViewWidth = 0;
    private int mImageViewHeight = 0;
    /**
     * Share of filtered output mixed over the input. A touch sets it within 0.25..1, and
     * filterDefaultIntensityRatio sets it when a filter is chosen. Values above 0.95 count as full
     * strength in showImage and in both commit paths. Values below 1 make saveImage prefer the
     * blended bitmap.
     */
    private float mBlendRatio=1;
    /**
     * Hue read from settings just before the colour wheel opens. onActivityResult compares it with
     * the hue stored after the wheel closes, to decide whether the filter must run again.
     */
    private int mColorWheelReq;
    /**
     * Filled from the intLoaded extra in onCreate.
     */
    private boolean mForceAdjustDialog = false;

    // Main menu
    private ArrayList<EnumFilters> mMainMenu;
    private GridView mMainMenuGridView;
    private ArrayAdapterMainMenu mMainMenuAdapter;
    /**
     * Group whose filter strip is open, or NONE. Tapping the same group again closes its strip.
     * hideFilters does nothing while this is NONE, which stops it from rebuilding menus that are
     * already closed.
     */
    private EnumFilters mActualGroup;

    // Filters
    private ArrayList<EnumFilters> mAClassFilters;
    private ArrayList<EnumFilters> mBClassFilters;
    private ArrayList<EnumFilters> mCClassFilters;
    private ArrayList<EnumFilters> mOtherFilters;
    private GridView mFiltersGridView;
    /**
     * Entries of the open strip in display order. The strip's click listener maps a tapped
     * position straight into this list, so it must always be the list that the current adapter was
     * built from.
     */
    private ArrayList<EnumFilters> mSelectedFilters;
    private ArrayAdapterFilter mFiltersAdapter;

    // Filters parameters management
    private EnumFilters mActualFilter = EnumFilters.NONE;
    /**
     * Parameters of the filter being tuned; runFilter hands this very object to RunFilter. Both
     * parameter objects are reset after a commit. When a filter is picked, its defaults are
     * written here and then copied into mViewParameters, so the two start equal.
     */
    private FilterParameters mFilterParameters;
    private FilterParameters mViewParameters;
    private Timer mFiltersTimer;
    /**
     * Source of the random pencil stroke direction. Both places that draw it produce 12 to 55.
     */
    private Random mRnd;
    /**
     * One toast reused for the blend percentage. Dragging changes its text and shows it again
     * instead of queueing a new toast for every move.
     */
    private Toast mToast;

    // Trim
    private int mTrimX1;
    /**
     * Crop rectangle in image pixels, inclusive at both ends. The handle logic in
     * findAndSetNearestPoint moves it, processTrim previews it, and the apply button cuts the
     * image with it.
     */
    private int mTrimX2;
    private int mTrimY1;
    private int mTrimY2;
    /**
     * Smaller of the image's width and height at the moment TRIM was chosen. One fifth of it is
     * the reach for grabbing a handle, and half of it is the smallest span a handle move may
     * leave.
     */
    private int mShorterSide;

    /**
     * Builds the screen and restores shared state. It hides the action bar, goes full screen,
     * imports a shared image or a camera video when the launching intent carries one, seeds the
     * first-install and favourites settings, redraws any image still held by the Image singleton,
     * and may show the what's-new dialog once per version.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ActivityMain","[onCreate]");
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // Runs before setContentView, so whatever it changes on this context is already in place
        // when the layout is inflated.
        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Extras set by the launching activity. intVideo and intUri describe a recorded video. The
        // URI is parsed only when that extra is present, so videoUri stays null otherwise and the
        // video branch below is skipped.
        boolean intVideo = intent.getBooleanExtra("intVideo",false);
        Uri videoUri = null;
        if(intent.getStringExtra("intUri")!=null)
        {
            videoUri = Uri.parse(intent.getStringExtra("intUri"));
        }

        // An ACTION_SEND with an image type means another app shared a picture. In this branch the
        // database and settings are initialised before the stream is decoded. Other types, or a
        // missing stream, leave the screen empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                ArtCamDatabase.getInstance().initialize(getBaseContext());
                Settings.getInstance().load();

                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    loadProcess(imageUri);
                }
            }
        }

        // Read from the intent on every create, whether or not an image or video was passed.
        mForceAdjustDialog = intent.getBooleanExtra("intLoaded",false);

        mContext = this;
        mActivity = this;
        mRnd = new Random();
        mParamVisibilityControl = new MainVisibilityControl(mActivity);

        // The null checks keep parameter objects that already exist. On a fresh instance both
        // start as new defaults.
        if(mFilterParameters == null) {
            mFilterParameters = new FilterParameters();
        }
        if(mViewParameters == null) {
            mViewParameters = new FilterParameters();
        }

        // Save first install version
        int firstInstallVersionInt=0;
        // Runs only while no first-install version is stored (the stored code is below 1). The
        // current versionName and versionCode are saved. The code is also kept in
        // firstInstallVersionInt as the fallback for the what's-new check. If the package lookup
        // fails, it stays 0.
        if (Settings.getInstance().getFirstInstallVersionInt() < 1){
            Log.e("ActivityMain","[onCreate] First install");
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                firstInstallVersionInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                Settings.getInstance().setFirstInstallVersionStr(version);
                Settings.getInstance().setFirstInstallVersionInt(firstInstallVersionInt);
                Settings.getInstance().storeSettings();
                Log.e("ActivityMain","[onCreate] First install - " + String.valueOf(firstInstallVersionInt) + ":" + version);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Check favorite filters
        if(Settings.getInstance().getFilterCountList() != null) {
            // Both a missing list and an empty list fall back to the default favourites, so the
            // favourites group has entries to rank on the first run.
            if(Settings.getInstance().getFilterCountList().size()<=0){
                Settings.getInstance().setDefaultFavoriteFilters();
            }
        } else {
            Settings.getInstance().setDefaultFavoriteFilters();
        }

        // Set version
        Version.getInstance().setRestrictions(new FreeVersion());

        // When Image still holds a bitmap, as after the activity is created again, it is laid out
        // again for the current orientation and the filter engine is re-initialised before the
        // preview is set. A bitmap that is null after that step ends the activity.
        if(Image.getInstance().getBitmap() != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Image.getInstance().changeOrientation(EnumOrientation.LANDSCAPE, this);
            } else {
                Image.getInstance().changeOrientation(EnumOrientation.PORTRAIT, this);
            }
            FilterProcessImage.getInstance().initialize(mActivity);

            ImageView imageview = (ImageView) findViewById(R.id.filter_main_preview);
            Bitmap imgViewBitmap = Image.getInstance().getBitmap();
            if (imgViewBitmap != null) {
                imageview.setImageBitmap(imgViewBitmap);
            }
            else{
                finish();
            }
        }

        // A camera video is loaded only when the intent flags it, DataContainer confirms it came
        // from the camera, and a URI was passed. Clearing the camera flag afterwards means a later
        // onCreate with the same intent no longer passes this test.
        if(intVideo && DataContainer.getInstance().isVideoFromCamera() && videoUri != null) {
            DataContainer.getInstance().setVideoURI(videoUri);
            loadVideoPreviewFromURI(videoUri,false);
            DataContainer.getInstance().setVideoFromCamera(false);
        }

        // Starts from a clean panel: the selection buttons are drawn from settings, every option
        // button and the filter strip are hidden, and no filter is active.
        renderSelectionLayerSelectionButtons();
        hideAllFilterParameters();
        hideFilters();
        mActualFilter = EnumFilters.NONE;

        // What's new
        int versionInt=firstInstallVersionInt;
        // The current versionCode is read again. If the lookup fails, versionInt keeps the value
        // seeded from firstInstallVersionInt: 0, or the code just stored on a first install.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shown once per upgrade. A first-install version must be stored, it must differ from the
        // running version, and it must be newer than the version that last showed the dialog.
        // Example: first install 10, running 12, last shown 11 gives the dialog and then stores
        // 12. On a fresh install the first-install code equals the running one, so nothing shows.
        if(Settings.getInstance().getFirstInstallVersionInt() >0 && Settings.getInstance().getFirstInstallVersionInt()!=versionInt && Settings.getInstance().getWhatsNewVersionInt()<versionInt) {
            String whatsnew = "";
            whatsnew += "Extended Morph filter\n";
            whatsnew += "  - Twist left\n";
            // The second morph line is added only when the full version is active, so free users
            // see one fewer item.
            if (Version.getInstance().isFull()) {
                whatsnew += "  - Twist right\n";
            }
            whatsnew += "\n";
            whatsnew += "Added Highlights/Shadows to Duo, Color Shift, Vintage, Neo and Monochrome filter\n";
            whatsnew += "\n";
            whatsnew += "Improved Rasterize filter\n";
            whatsnew += "\n";
            whatsnew += "Improved Metal filter\n";
            whatsnew += "\n";
            whatsnew += "Improved ASCII filter\n";

            AlertDialog alert = new AlertDialog.Builder(mActivity).setMessage(whatsnew).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();

            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setTitle(" What's New?");

            alert.show();

            // The title divider is looked up by its platform resource name. The null check skips
            // the recolouring when no such view is found in this dialog.
            int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View divider = alert.findViewById(dividerId);
            if(divider!= null){
                divider.setBackgroundColor( getResources().getColor(R.color.gray));
            }

            // Storing the running version stops the dialog from showing again until the
            // versionCode grows.
            Settings.getInstance().setWhatsNewVersionInt(versionInt);
            Settings.getInstance().storeSettings();
        }
    }

    /**
     * Rebuilds the main group menu and attaches its click listener on every resume. It also resets
     * the open group and the pending commit flag, and redraws the preview.
     */
    @Override
    public void onResume() {
        Log.i("ActivityMain","[onResume]");
        super.onResume();

        setupMainMenu();

        // The open group is forgotten, so the first group tap after resuming opens a strip rather
        // than closing one.
        mActualGroup = EnumFilters.NONE;
        // Drops a commit requested before the pause. A run that finishes after this point only
        // updates the preview in onPostExecute and does not commit.
        mForceProcessed = false;
        if(Image.getInstance().getBitmap() != null) {
            ImageView imageview = (ImageView) findViewById(R.id.filter_main_preview);
            Bitmap imgViewBitmap;
            // While a filter is active and its result exists, the preview shows the processed
            // bitmap. Otherwise it shows the committed image.
            if (Image.getInstance().getProcessedBitmap() != null && mActualFilter != EnumFilters.NONE) {
                imgViewBitmap = Image.getInstance().getProcessedBitmap();
            } else {
                imgViewBitmap = Image.getInstance().getBitmap();
            }
            if (imgViewBitmap != null) {
                imageview.setImageBitmap(imgViewBitmap);
            }
        }

        /**
         * Create and listen on menu items
         */
        mMainMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // The position indexes mMainMenu, which setupMainMenu has just rebuilt in the same
                // order as the grid's adapter.
                EnumFilters filter = mMainMenu.get(position);
                switch (filter){
                    // GROUP_MAIN first cancels an active filter and then falls through into the
                    // shared group code. Opening the main actions therefore discards edits that
                    // were not applied.
                    case GROUP_MAIN:
                        if(mActualFilter!=EnumFilters.NONE){cancelProcess();}
                    case GROUP_PHOTO:
                    case GROUP_FAVORITE:
                    case GROUP_BASIC:
                    case GROUP_ARTISTIC:
                    case GROUP_COLOR:
                    case GROUP_STRUCTURE:
                    case GROUP_MODERN:
                        // A second tap on the open group closes its strip. Any other group
                        // replaces the strip contents and is passed to setNotSelected, and the
                        // main menu is rebuilt so its adapter reads the updated settings.
                        if(mActualGroup == filter){
                            hideFilters();
                            mActualGroup = EnumFilters.NONE;
                        } else {
                            mActualGroup = filter;
                            LinearLayout layLayout = (LinearLayout) findViewById(R.id.filters_main_layout);
                            layLayout.setVisibility(View.VISIBLE);
                            setupFilters(filter, false);
                            Settings.getInstance().setNotSelected(filter);
                            setupMainMenu();
                        }
                        break;
                }
            }
        });
    }

    /**
     * MY_PERMISSIONS_REQUEST_WRITE_STORAGE: store file to external storage
     * MY_PERMISSIONS_REQUEST_READ_STORAGE: read file from external storage
     * MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO: read video from external storage
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for permission. An empty result array,
        // which the platform delivers when the prompt is interrupted, counts as a denial and shows
        // the storage toast.
        Log.i("ActivityMain","[onRequestPermissionsResult]");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_READ_STORAGE:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the same local-only image chooser as loadImageProcess. The literal
                    // extra key has the same value as Intent.EXTRA_LOCAL_ONLY.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
                }
                break;
                }

            case MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideoProcess();
                } else {
                    Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
                }
                break;
                }
            }
    }

    /**
     * Maps a finger position on the preview to image pixels. For an active filter it either drags
     * the trim rectangle or sets the blend ratio from the horizontal position. Input is ignored
     * while a video is being encoded, and the method returns true for every event, so the activity
     * consumes each touch that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch
        if (!DataContainer.getInstance().isVideoProcessRunning()) {
            // Only touch-down and move are handled. Lifting the finger changes nothing, so the
            // last move sets the final ratio or trim.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                int imgWidth = Image.getInstance().getWidth();
                int imgHeight = Image.getInstance().getHeight();
                int imgViewX = (int) event.getX();
                int imgViewY = (int) event.getY();

                // Find image view position ande dimension
                if (event.getAction() == MotionEvent.ACTION_DOWN || mImageViewWidth == 0 || mImageViewHeight == 0) {
                    // The preview's on-screen rectangle depends on the image's aspect, which a crop
                    // or a newly opened image changes, so it is measured again on each touch-down
                    // and kept while the finger moves. The image is letterboxed inside the view, so the
                    // stored origin is shifted by half the unused space. Example: a 1080x1920 view
                    // with a 4000x3000 image gives imgRatio 1.333 > viewRatio 0.5625. The drawn
                    // size is then 1080x810 and the top gap is (1920 - 810) / 2 = 555, added to
                    // mImageViewY.
                    ImageView imageView = (ImageView) findViewById(R.id.filter_main_preview);
                    // Get image view props
                    int[] viewPosition = new int[2];
                    imageView.getLocationOnScreen(viewPosition);
                    mImageViewX = viewPosition[0];
                    mImageViewY = viewPosition[1];
                    double viewRatio = (double) imageView.getWidth() / (double) imageView.getHeight();
                    double imgRatio = (double) imgWidth / (double) imgHeight;
                    if (imgRatio > viewRatio) {
                        mImageViewWidth = imageView.getWidth();
                        mImageViewHeight = (int) (imageView.getWidth() * ((float) imgHeight / imgWidth));

                    } else {
                        mImageViewHeight = imageView.getHeight();
                        mImageViewWidth = (int) (imageView.getHeight() * ((float) imgWidth / imgHeight));
                    }

                    // This test uses viewRatio > imgRatio, while the size test above uses imgRatio
                    // > viewRatio. When the ratios are equal, both take the branch that fills the
                    // height, and the vertical gap works out to about 0.
                    if (viewRatio > imgRatio) {
                        float realImageWidth = (float) (imageView.getHeight() * imgWidth) / (float) imgHeight;
                        int spaceWidth = (int) (imageView.getWidth() - realImageWidth) / 2;
                        mImageViewX += spaceWidth;
                    } else {
                        float realImageHeight = (float) (imageView.getWidth() * imgHeight) / (float) imgWidth;
                        int spaceHeight = (int) (imageView.getHeight() - realImageHeight) / 2;
                        mImageViewY += spaceHeight;
                    }
                }

                // With no active filter, a touch only refreshes the cached rectangle.
                switch (mActualFilter){
                    case NONE:
                        break;
                    default:

                        // Touch inside image view
                        if (imgViewX > mImageViewX && imgViewY > mImageViewY && imgViewX < mImageViewX + mImageViewWidth && imgViewY < mImageViewY + mImageViewHeight) {
                            // Change filter parameter
                            showActualFilterParameters();

                            // Compute touch position to image position
                            int imgViewWithoutPaddingX = (imgViewX - mImageViewX);
                            int imgViewWithoutPaddingY = (imgViewY - mImageViewY);

                            // Inside the rectangle the touch first restores the option buttons to
                            // the applied values. The offset is then scaled by image size over
                            // drawn size. Example: an image 4000 wide drawn 1080 wide, with offset
                            // 540, gives 540 * 4000 / 1080 = 2000. Integer division truncates, and
                            // the clamps below keep the result within 0..width-1 and 0..height-1.
                            int x = imgViewWithoutPaddingX * imgWidth / mImageViewWidth;
                            int y = imgViewWithoutPaddingY * imgHeight / mImageViewHeight;

                            x = Math.max(x, 0);
                            y = Math.max(y, 0);
                            x = Math.min(x, imgWidth - 1);
                            y = Math.min(y, imgHeight - 1);

                            // For TRIM the touch moves a handle. The trim preview is recomputed
                            // only when a handle or the centre was within reach, which the method
                            // reports as a positive code.
                            if (mActualFilter == EnumFilters.TRIM) {

                                if (findAndSetNearestPoint(x, y) > 0) {
                                    // Run filter
                                    FilterProcessImage.getInstance().processTrim(mTrimX1, mTrimY1, mTrimX2, mTrimY2, mShorterSide);

                                    ImageView imageview = (ImageView) findViewById(R.id.filter_main_preview);
                                    imageview.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
                                }
                            }

                            // Blending needs both the input and the output pixel buffers from the
                            // engine. Until they exist, a drag over the preview changes nothing.
                            if (FilterUtilities.isBlendableFilter(mActualFilter) && FilterProcessImage.getInstance().getOutputPixels() != null && FilterProcessImage.getInstance().getInputPixels() != null) {
                                // Full strength is reached at 1/1.35 of the image width, about 74%
                                // across, and the floor is 25%. Example: width 4000, touch x 1000
                                // gives 1000 / 2963 = 0.3375, shown as 33%. x 3000 gives 1.01,
                                // clamped to 1.0. x 200 gives 0.07, raised to 0.25.
                                mBlendRatio = x / (imgWidth / 1.35f);
                                mBlendRatio = Math.max(mBlendRatio, 0.25f);
                                mBlendRatio = Math.min(mBlendRatio, 1.0f);

                                // The ratio goes to the first video blend slot while Settings
                                // counts no committed filter, and to the second slot after that.
                                // Opening a video resets that count, so the first filter on a
                                // video writes slot 1.
                                if (Settings.getInstance().getFiltersCount() == 0) {
                                    DataContainer.getInstance().setVideoBlendRatio1(mBlendRatio);
                                } else {
                                    DataContainer.getInstance().setVideoBlendRatio2(mBlendRatio);
                                }

                                if (mToast == null) {
                                    mToast = Toast.makeText(mActivity, String.valueOf((int) (mBlendRatio * 100.0f)) + "%", Toast.LENGTH_SHORT);
                                }

                                if (mToast != null) {
                                    mToast.setText(String.valueOf((int) (mBlendRatio * 100.0f)) + "%");
                                    mToast.show();
                                }
                                // showBlendedImage returns at once when the ratio is 1. Dragging
                                // to the far right therefore leaves the last mixed preview on
                                // screen rather than the unmixed output.
                                showBlendedImage();
                            }
                        }
                }
            }
        }

        return true;
    }

    // region Filter Selection Layer Buttons Action
    public void filterMainSelectionAddOnClicked(View v){
        // Opens the extra-filter screen in add-selection-layer mode. Its result returns under
        // PICK_FILTER_EXTRA_REQUEST. Nothing happens until an image is loaded.
        if(Image.getInstance().getBitmap() != null) {
            Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
            intent.putExtra("intFilter", EnumFilters.ADD_SELECT_LAYER.ordinal());
            startActivityForResult(intent, PICK_FILTER_EXTRA_REQUEST);
        }
    }

    public void filterMainSelectionEditOnClicked(View v){
        // Opens the same screen in edit mode for the selection layer. It also needs a loaded
        // image, and its result is handled by the same block in onActivityResult.
        if(Image.getInstance().getBitmap() != null) {
            Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
            intent.putExtra("intFilter", EnumFilters.EDIT_SELECT_LAYER.ordinal());
            startActivityForResult(intent, PICK_FILTER_EXTRA_REQUEST);
        }
    }

    /**
     * Marks layer 1 as selected, redraws the layer buttons, and re-mixes the existing result
     * through the new mask. The filter does not run again; newSelectionMask only redraws while a
     * filter is active.
     */
    public void filterMainSelect1(View v){
        Settings.getInstance().setSelected_SelectionLayer1(true);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    /**
     * Clears the selection of layer 1. If no other layer is selected, the next redraw copies the
     * output without a mask.
     */
    public void filterMainUnselect1(View v){
        Settings.getInstance().setSelected_SelectionLayer1(false);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    /**
     * Layer 2 counterpart of filterMainSelect1. When both layers end up selected, showImage uses
     * the mix that takes both masks.
     */
    public void filterMainSelect2(View v){
        Settings.getInstance().setSelected_SelectionLayer2(true);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    /**
     * Clears the selection of layer 2. This also decides whether the edit button appears, since
     * editing is offered only when exactly one created layer is selected.
     */
    public void filterMainUnselect2(View v){
        Settings.getInstance().setSelected_SelectionLayer2(false);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }
    // endregion

    // region Filter Colors Buttons Action

    public void filterMainParamColor01OnClicked(View v){
        // Each colour button first closes any open filter strip. It then toggles one bit of
        // mColorMask, tells the controller whether that bit is now set, passing the bit as a
        // decimal value, and reruns, since a toggle always changes the mask. This one owns 0x01.
        // Example: COLORIZE_BW starts at 0x80, a tap here gives 0x81, and a second tap returns
        // 0x80.
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x01;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x01) == 0x01, 1);
            runFilter();
        }
    }


    /**
     * Bit 0x02, passed as 2. Example: mask 0x81 becomes 0x83, and the button is reported as set.
     */
    public void filterMainParamColor02OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x02;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x02) == 0x02, 2);
            runFilter();
        }
    }

    /**
     * Bit 0x04, passed as 4. Example: from 0x80 a tap gives 0x84. Tapping again clears it back to
     * 0x80 and runs once more.
     */
    public void filterMainParamColor03OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x04;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x04) == 0x04, 4);
            runFilter();
        }
    }

    /**
     * Bit 0x08, passed as 8. Example: 0x84 becomes 0x8C, with both the third and fourth buttons
     * set.
     */
    public void filterMainParamColor04OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x08;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x08) == 0x08, 8);
            runFilter();
        }
    }

    /**
     * Bit 0x10, passed as 16. Each tap starts a filter run while no run holds mLock.
     */
    public void filterMainParamColor05OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x10;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x10) == 0x10, 16);
            runFilter();
        }
    }

    /**
     * Bit 0x20, passed as 32. Example: 0x80 becomes 0xA0.
     */
    public void filterMainParamColor06OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x20;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x20) == 0x20, 32);
            runFilter();
        }
    }

    /**
     * Bit 0x40, passed as 64. Example: 0x80 becomes 0xC0, with buttons seven and eight set.
     */
    public void filterMainParamColor07OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x40;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x40) == 0x40, 64);
            runFilter();
        }
    }

    /**
     * Bit 0x80, passed as 128, which is the bit COLORIZE_BW sets by default. A first tap after
     * choosing that filter therefore turns this colour off, and the mask becomes 0.
     */
    public void filterMainParamColor08OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x80;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x80) == 0x80, 128);
            runFilter();
        }
    }

    /**
     * Bit 0x100, passed as 256. Example: 0x80 becomes 0x180.
     */
    public void filterMainParamColor09OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x100;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x100) == 0x100, 256);
            runFilter();
        }
    }

    /**
     * Bit 0x200, passed as 512. Example: 0x80 becomes 0x280.
     */
    public void filterMainParamColor10OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x200;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x200) == 0x200, 512);
            runFilter();
        }
    }

    /**
     * Bit 0x400, passed as 1024. Example: 0x80 becomes 0x480.
     */
    public void filterMainParamColor11OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x400;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x400) == 0x400, 1024);
            runFilter();
        }
    }

    /**
     * Bit 0x800, passed as 2048. Example: 0x80 becomes 0x880.
     */
    public void filterMainParamColor12OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x800;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x800) == 0x800, 2048);
            runFilter();
        }
    }

    /**
     * Bit 0x1000, passed as 4096. Example: 0x80 becomes 0x1080.
     */
    public void filterMainParamColor13OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x1000;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x1000) == 0x1000, 4096);
            runFilter();
        }
    }

    /**
     * Bit 0x2000, passed as 8192, the highest of the fourteen colour bits. Example: 0x80 becomes
     * 0x2080.
     */
    public void filterMainParamColor14OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x2000;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x2000) == 0x2000, 8192);
            runFilter();
        }
    }

    // endregion


    public void filterMainParamVintage1OnClicked(View v) {
        // The five vintage buttons act as one choice on mVintageVariant. Tapping the shown one
        // resets only the displayed choice to 0 and runs nothing, so the applied variant stays.
        // Choosing another shows it, and the filter reruns only if it differs from the applied
        // value. Example: applied 1, tap 3: both become 3 and runFilter starts.
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==1){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 1);
                mViewParameters.mVintageVariant = 1;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Vintage variant 2. If the applied variant is already 2 after the display was reset to 0,
     * this tap just shows it again without a run.
     */
    public void filterMainParamVintage2OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==2){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 2);
                mViewParameters.mVintageVariant = 2;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Vintage variant 3. Example: applied 2, tap here: mFilterParameters becomes 3 and the filter
     * reruns.
     */
    public void filterMainParamVintage3OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==3){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 3);
                mViewParameters.mVintageVariant = 3;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Vintage variant 4. Like the others, a repeated tap leaves mFilterParameters alone, so the
     * image still shows the last applied variant.
     */
    public void filterMainParamVintage4OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==4){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 4);
                mViewParameters.mVintageVariant = 4;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Vintage variant 5, the highest choice. It follows the same pattern, with 5 as its value.
     */
    public void filterMainParamVintage5OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==5){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 5);
                mViewParameters.mVintageVariant = 5;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variants follow the vintage pattern on mNeoVariant. Example: COLOR_NEO starts at 1. A
     * tap here shows 1 highlighted again only if the display had been reset. A second tap resets
     * the display to 0 with no run.
     */
    public void filterMainParamNeo1OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==1){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 1);
                mViewParameters.mNeoVariant = 1;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variant 2. Example: applied 1, tap here: both values become 2 and the filter reruns.
     */
    public void filterMainParamNeo2OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==2){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 2);
                mViewParameters.mNeoVariant = 2;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variant 3. The run happens only when 3 differs from the applied variant.
     */
    public void filterMainParamNeo3OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==3){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 3);
                mViewParameters.mNeoVariant = 3;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variant 4. It follows the same highlight, compare and rerun pattern.
     */
    public void filterMainParamNeo4OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==4){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 4);
                mViewParameters.mNeoVariant = 4;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variant 5, the highest choice.
     */
    public void filterMainParamNeo5OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==5){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 5);
                mViewParameters.mNeoVariant = 5;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * A two-state toggle whose state is whichever of the two buttons is visible. The split icon
     * showing means points are split, and a tap switches to close. showActualFilterParameters
     * first restores the multi-choice groups to their applied values. The filter reruns when the
     * new flag differs from the applied one.
     */
    public void filterMainParamPointSplitCloseOnClicked(View v) {
        if(!mLock) {
            hideFilters();
            showActualFilterParameters();
            ImageButton ibSplit = findViewById(R.id.main_filter_param_point_split);
            ImageButton ibClose = findViewById(R.id.main_filter_param_point_close);
            if(ibSplit.getVisibility()==View.VISIBLE){
                ibSplit.setVisibility(View.GONE);
                ibClose.setVisibility(View.VISIBLE);
                mViewParameters.mPointClose = true;
            }else {
                ibSplit.setVisibility(View.VISIBLE);
                ibClose.setVisibility(View.GONE);
                mViewParameters.mPointClose = false;
            }
            if(mViewParameters.mPointClose!=mFilterParameters.mPointClose) {
                mFilterParameters.mPointClose = mViewParameters.mPointClose;
                runFilter();
            }
        }
    }

    /**
     * Intensity buttons follow the variant pattern but also pass mActualFilter, so the controller
     * can adapt to the filter. When the active level is tapped again, showActualFilterParameters
     * restores the other groups first, and then the display is cleared to NONE without a run.
     */
    public void filterMainParamIntensityLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.LOW) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.LOW, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.LOW;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * Medium intensity. Example: DUO_CHROME starts at MEDIUM, so a first tap here clears the
     * display to NONE, and the image keeps MEDIUM.
     */
    public void filterMainParamIntensityMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.MEDIUM) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.MEDIUM, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * High intensity. Example: applied MEDIUM, tap here: both become HIGH and the filter reruns.
     */
    public void filterMainParamIntensityHOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.HIGH) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.HIGH, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.HIGH;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * Pixel size small. In the free version it sets the pixel-size lock for every filter except
     * CANVAS, and setWatermark updates the overlay. The lock blocks only the apply button; the
     * preview still runs with the size.
     */
    public void filterMainParamPixelSizeSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 1, mActualFilter);
                mViewParameters.mPixelSize = 1;
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    if(mActualFilter != EnumFilters.CANVAS)
                        mLockedPixelSize = true;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Medium pixel size is never locked. Choosing it clears a lock left by small or large and
     * hides the overlay if no other lock remains.
     */
    public void filterMainParamPixelSizeMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 2, mActualFilter);
                mViewParameters.mPixelSize = 2;
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Large pixel size. Its lock rule matches small: free users are locked out unless the filter
     * is CANVAS.
     */
    public void filterMainParamPixelSizeLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 3, mActualFilter);
                mViewParameters.mPixelSize = 3;
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    if(mActualFilter != EnumFilters.CANVAS)
                        mLockedPixelSize = true;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Extra-small brush. In the free version it locks the brush whatever the filter, so applying
     * is refused while it is chosen.
     */
    public void filterMainParamBrushSizeESOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 1, mActualFilter);
                mViewParameters.mBrushSize = 1;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = true;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Small brush clears the brush lock in the free version. Example: IMPRESSIONISM starts at size
     * 2, so a first tap here only clears the display.
     */
    public void filterMainParamBrushSizeSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 2, mActualFilter);
                mViewParameters.mBrushSize = 2;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Medium brush also clears the lock. It is the default size for AIRBRUSH, CHARCOAL,
     * POINTILLISM and NEWSPAPERS.
     */
    public void filterMainParamBrushSizeMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 3, mActualFilter);
                mViewParameters.mBrushSize = 3;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Large brush locks in the free version unless the filter is NEWSPAPERS. Example: CHARCOAL
     * with this size shows the overlay and refuses apply.
     */
    public void filterMainParamBrushSizeLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 4, mActualFilter);
                mViewParameters.mBrushSize = 4;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    if(mActualFilter != EnumFilters.NEWSPAPERS)
                        mLockedBrushSize = true;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Short strokes. The pattern matches the intensity buttons, with mStrokeLength and NONE as the
     * cleared value.
     */
    public void filterMainParamBrushStrokesLengthSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.SHORT) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.SHORT, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.SHORT;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }

    /**
     * Medium strokes. Example: IMPRESSIONISM starts at MEDIUM, so a first tap clears the display
     * only.
     */
    public void filterMainParamBrushStrokesLengthMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.MEDIUM) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.MEDIUM, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.MEDIUM;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }

    /**
     * Long strokes, the default for PENCIL and WATERCOLOR. Choosing it after SHORT reruns the
     * filter.
     */
    public void filterMainParamBrushStrokesLengthLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.LONG) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.LONG, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.LONG;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }


    /**
     * Stroke count 2. The count buttons use 0 as the cleared display value and rerun only when the
     * chosen count differs from the applied one.
     */
    public void filterMainParamBrushStrokesCount2OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 2, mActualFilter);

                mViewParameters.mStrokeCount = 2;
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * Stroke count 3, the IMPRESSIONISM default. Example: applied 4, tap here: both become 3 and
     * the filter reruns.
     */
    public void filterMainParamBrushStrokesCount3OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 3, mActualFilter);

                mViewParameters.mStrokeCount = 3;
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * Stroke count 4, the default for PENCIL and WATERCOLOR.
     */
    public void filterMainParamBrushStrokesCount4OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 4, mActualFilter);

                mViewParameters.mStrokeCount = 4;
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * ASCII size small, value 1 of mASCIIVariant. No filter is passed to the controller for this
     * group.
     */
    public void filterMainParamASCIISmallOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mASCIIVariant == 1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 1);

                mViewParameters.mASCIIVariant = 1;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * ASCII size medium, value 2, which is the default when ASCII is chosen. A first tap clears
     * only the display.
     */
    public void filterMainParamASCIIMediumOnClicked(View view) {
        if (!mLock) {

            hideFilters();

            if (mViewParameters.mASCIIVariant == 2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 2);

                mViewParameters.mASCIIVariant = 2;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * ASCII size big, value 3. Example: applied 2, tap here: both become 3 and the filter reruns.
     */
    public void filterMainParamASCIIBigOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            if (mViewParameters.mASCIIVariant == 3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 3);

                mViewParameters.mASCIIVariant = 3;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * ASCII variable size, value 4, the last of this group.
     */
    public void filterMainParamASCIIVarOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mASCIIVariant == 4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 4);

                mViewParameters.mASCIIVariant = 4;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Radial aberration, the CHROMATIC_ABERRATION default. A first tap therefore clears the
     * display to NONE without a run.
     */
    public void filterMainParamAberDirection1OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.RADIAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.RADIAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.RADIAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }


    /**
     * Horizontal aberration. Example: applied RADIAL, tap here: both become HORIZONTAL and the
     * filter reruns.
     */
    public void filterMainParamAberDirection2OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.HORIZONTAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.HORIZONTAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.HORIZONTAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }


    /**
     * Vertical aberration, the third mode. It follows the same compare and rerun rule.
     */
    public void filterMainParamAberDirection3OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.VERTICAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.VERTICAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.VERTICAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }

    /**
     * Pop-art variant 1. Unlike most groups, reselecting the active variant here does not call
     * showActualFilterParameters; it only resets the displayed choice to 0.
     */
    public void filterMainParamPopArtAOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 1) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 1);

                mViewParameters.mPopArtVariant = 1;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * Pop-art variant 2. Example: applied 1, tap here: both become 2 and the filter reruns.
     */
    public void filterMainParamPopArtBOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 2) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 2);

                mViewParameters.mPopArtVariant = 2;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * Pop-art variant 3. The value survives after the filter is left, because choosing POP_ART
     * keeps any nonzero variant.
     */
    public void filterMainParamPopArtCOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 3) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 3);

                mViewParameters.mPopArtVariant = 3;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * Pop-art variant 4.
     */
    public void filterMainParamPopArtDOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 4) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 4);

                mViewParameters.mPopArtVariant = 4;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Pop-art variant 5, the highest choice.
     */
    public void filterMainParamPopArtEOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 5) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 5);

                mViewParameters.mPopArtVariant = 5;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * Red filter for BW_COLOR_FILTERS, value 1 of mColorFilter and the default for that filter. A
     * first tap only clears the display.
     */
    public void filterMainParamFilterRedOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 1) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 1);

                mViewParameters.mColorFilter = 1;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * Orange filter, value 2. Example: applied 1, tap here: both become 2 and the filter reruns.
     */
    public void filterMainParamFilterOrangeOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 2) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 2);

                mViewParameters.mColorFilter = 2;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * Yellow filter, value 3.
     */
    public void filterMainParamFilterYellowOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 3) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 3);

                mViewParameters.mColorFilter = 3;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * Green filter, value 4.
     */
    public void filterMainParamFilterGreenOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 4) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 4);

                mViewParameters.mColorFilter = 4;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * Blue filter, value 5, the last of the colour filter choices.
     */
    public void filterMainParamFilterBlueOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 5) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 5);

                mViewParameters.mColorFilter = 5;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * A two-state toggle read from the visible icon: round visible means mRound is true.
     * showActualFilterParameters first restores the multi-choice groups. The filter reruns when
     * mRound differs from the applied value.
     */
    public void filterMainParamRoundStraightOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton round = (ImageButton) findViewById(R.id.main_filter_param_round);
            ImageButton straight = (ImageButton) findViewById(R.id.main_filter_param_straight);

            if (round.getVisibility() == View.VISIBLE) {
                round.setVisibility(View.GONE);
                straight.setVisibility(View.VISIBLE);
                mViewParameters.mRound = false;
                // The new direction is 12 + nextInt(44), so 12..55, the same range used when
                // PENCIL is chosen. It is written into mFilterParameters directly, and the
                // following run uses it because mRound changed too.
                if (mActualFilter == EnumFilters.PENCIL) {
                    // pick a new random stroke direction for straight pencil strokes
                    mFilterParameters.mStrokeDirection = mRnd.nextInt(44) + 12;
                }
            } else {
                round.setVisibility(View.VISIBLE);
                straight.setVisibility(View.GONE);
                mViewParameters.mRound = true;
            }
            if (mViewParameters.mRound != mFilterParameters.mRound) {
                mFilterParameters.mRound = mViewParameters.mRound;
                runFilter();
            }
        }
    }


    /**
     * Switching to negative in the free version under PENCIL or DUO_CHROME shows the locked
     * negative icon and sets mLockedNegative. Other filters show the plain negative. The full
     * version always shows the plain icon. Returning to positive hides both icons and, in the free
     * version, clears the lock and refreshes the overlay.
     */
    public void filterMainParamBrightDarkBackOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton positive = (ImageButton) findViewById(R.id.main_filter_param_positive);
            ImageButton negative = (ImageButton) findViewById(R.id.main_filter_param_negative);
            ImageButton negativeLock = (ImageButton) findViewById(R.id.main_filter_param_negative_lock);

            if (positive.getVisibility() == View.VISIBLE) {
                positive.setVisibility(View.GONE);
                mViewParameters.mInvert = true;

                if (Version.getInstance().isFree()) {
                    if (mActualFilter != EnumFilters.PENCIL && mActualFilter != EnumFilters.DUO_CHROME) {
                        negative.setVisibility(View.VISIBLE);
                        mLockedNegative = false;
                    } else {
                        negativeLock.setVisibility(View.VISIBLE);
                        mLockedNegative = true;
                    }
                    setWatermark();
                } else {
                    negative.setVisibility(View.VISIBLE);
                }
            } else {
                positive.setVisibility(View.VISIBLE);
                negative.setVisibility(View.GONE);
                negativeLock.setVisibility(View.GONE);
                mViewParameters.mInvert = false;

                if (Version.getInstance().isFree()) {
                    mLockedNegative = false;
                    setWatermark();
                }
            }
            if (mViewParameters.mInvert != mFilterParameters.mInvert) {
                mFilterParameters.mInvert = mViewParameters.mInvert;
                runFilter();
            }
        }
    }

    /**
     * Same logic as the bright/dark toggle, applied to the paper buttons. Both toggles write
     * mInvert, so they share one value.
     */
    public void filterMainParamPaperWhiteBlackBackOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton positive = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
            ImageButton negative = (ImageButton) findViewById(R.id.main_filter_param_paper_black);
            ImageButton negativeLock = (ImageButton) findViewById(R.id.main_filter_param_paper_black_lock);

            if (positive.getVisibility() == View.VISIBLE) {
                positive.setVisibility(View.GONE);
                mViewParameters.mInvert = true;

                if (Version.getInstance().isFree()) {
                    if (mActualFilter != EnumFilters.PENCIL && mActualFilter != EnumFilters.DUO_CHROME) {
                        negative.setVisibility(View.VISIBLE);
                        mLockedNegative = false;
                    } else {
                        negativeLock.setVisibility(View.VISIBLE);
                        mLockedNegative = true;
                    }
                    setWatermark();
                } else {
                    negative.setVisibility(View.VISIBLE);
                }
            } else {
                positive.setVisibility(View.VISIBLE);
                negative.setVisibility(View.GONE);
                negativeLock.setVisibility(View.GONE);
                mViewParameters.mInvert = false;

                if (Version.getInstance().isFree()) {
                    mLockedNegative = false;
                    setWatermark();
                }
            }

            if (mViewParameters.mInvert != mFilterParameters.mInvert) {
                mFilterParameters.mInvert = mViewParameters.mInvert;
                runFilter();
            }
        }
    }


    /**
     * A two-state toggle read from the visible icon: warm visible means mWarm is true before the
     * tap. The icons swap, the view flag flips, and the filter reruns when the flag differs from
     * the applied one. Example: COLD starts with mWarm true, so a first tap sets false and reruns.
     */
    public void filterMainParamWarmColdOnClicked(View v) {

        /*
         *	Shows/hides warm x cold parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();
        showActualFilterParameters();

        ImageButton bw_warm = (ImageButton) findViewById(R.id.main_filter_param_warm);
        ImageButton bw_cold = (ImageButton) findViewById(R.id.main_filter_param_cold);

        if (bw_warm.getVisibility() == View.VISIBLE) {
            bw_warm.setVisibility(View.GONE);
            bw_cold.setVisibility(View.VISIBLE);
            mViewParameters.mWarm = false;

        } else {
            bw_warm.setVisibility(View.VISIBLE);
            bw_cold.setVisibility(View.GONE);
            mViewParameters.mWarm = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mWarm != mFilterParameters.mWarm) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mWarm = mViewParameters.mWarm;
            runFilter();
        }
    }


    /**
     * Saturation high/low toggle on mSaturationHigh. SATURATION starts with high, so a first tap
     * switches to low and reruns. Unlike warm/cold, it does not restore the other groups first.
     */
    public void filterMainParamSaturationOnClicked(View v) {

        /*
         *	Shows/hides  Saturation High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_saturation_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_saturation_low);

        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mSaturationHigh = false;

        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mSaturationHigh = true;
        }	//Compare to filter parameters...
        if (mViewParameters.mSaturationHigh != mFilterParameters.mSaturationHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mSaturationHigh = mViewParameters.mSaturationHigh;
            runFilter();
        }
    }


    /**
     * Brightness high/low toggle on mBrightnessHigh. BRIGHTNESS starts with high shown, so the
     * first tap selects low.
     */
    public void filterMainParamBrightOnClicked(View v) {

        /*
         *	Shows/hides Brightness High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_bright_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_bright_low);

        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mBrightnessHigh = false;

        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mBrightnessHigh = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mBrightnessHigh != mFilterParameters.mBrightnessHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mBrightnessHigh = mViewParameters.mBrightnessHigh;
            runFilter();
        }
    }


    /**
     * Contrast high/low toggle on mContrastHigh. CONTRAST starts with high, and each tap that
     * changes the flag reruns the filter.
     */
    public void filterMainParamContrastOnClicked(View v) {

        /*
         *	Shows/hides Contrast High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_contrast_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_contrast_low);

        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mContrastHigh = false;
        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mContrastHigh = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mContrastHigh != mFilterParameters.mContrastHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mContrastHigh = mViewParameters.mContrastHigh;
            runFilter();
        }

    }


    /**
     * Mirror toggle, horizontal or vertical, on mMirrorH. MIRROR starts with horizontal, so a
     * first tap mirrors vertically.
     */
    public void filterMainParamMirrorOnClicked(View v) {

        /*
         *	Shows/hides Mirror Horizontal x Vertical parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bm_mirrorH = (ImageButton) findViewById(R.id.main_filter_param_mirror_h);
        ImageButton bm_mirrorV = (ImageButton) findViewById(R.id.main_filter_param_mirror_v);

        if (bm_mirrorH.getVisibility() == View.VISIBLE) {
            bm_mirrorH.setVisibility(View.GONE);
            bm_mirrorV.setVisibility(View.VISIBLE);
            mViewParameters.mMirrorH = false;

        } else {
            bm_mirrorH.setVisibility(View.VISIBLE);
            bm_mirrorV.setVisibility(View.GONE);
            mViewParameters.mMirrorH = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mMirrorH != mFilterParameters.mMirrorH) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mMirrorH = mViewParameters.mMirrorH;
            runFilter();
        }
    }

    /**
     * RGB/BW toggle on mBW. Under ASCII, switching to BW reveals the paper button that matches the
     * applied mInvert, and switching back to RGB hides both paper buttons, so paper choice is
     * offered only in black and white.
     */
    public void filterMainParamRGB_BWOnClicked(View v) {

        /*
         *	Shows/hides BW x RGB parameter on main dashboard
         */


        if (mLock) return;

        hideFilters();
        showActualFilterParameters();

        ImageButton bw_rgb = (ImageButton) findViewById(R.id.main_filter_param_rgb);
        ImageButton bw_bw = (ImageButton) findViewById(R.id.main_filter_param_bw);

        if (bw_rgb.getVisibility() == View.VISIBLE) {
            bw_rgb.setVisibility(View.GONE);
            bw_bw.setVisibility(View.VISIBLE);
            mViewParameters.mBW = true;

            //Special for ASCII with white paper
            if (mActualFilter == EnumFilters.ASCII) {
                //Interaction with "White paper" if ASCII filtering
                ImageButton wPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
                ImageButton bPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_black);

                //Show the paper button matching the current invert setting
                if (!mFilterParameters.mInvert)
                    wPaper.setVisibility(View.VISIBLE);
                else
                    bPaper.setVisibility(View.VISIBLE);
            }

        } else {
            bw_rgb.setVisibility(View.VISIBLE);
            bw_bw.setVisibility(View.GONE);
            mViewParameters.mBW = false;

            //Special for ASCII with white paper
            if (mActualFilter == EnumFilters.ASCII) {
                //Interaction with "White paper" if ASCII filtering
                ImageButton wPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
                ImageButton bPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_black);

                wPaper.setVisibility(View.GONE);
                bPaper.setVisibility(View.GONE);
            }
        }

        //Compare to filter parameters...
        if (mViewParameters.mBW != mFilterParameters.mBW) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mBW = mViewParameters.mBW;
            runFilter();
        }
    }

    //Shows/hides High intensity parameter on main dashboard
    public void filterMainParamIntensityHighlightsOnClicked(View v) {

        // The five highlight/shadow buttons share mHighlightsShadows with values 1..5, and 0 means
        // no displayed choice. This one is 1. Several filters start at 3, the all-tones button.
        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 1);
            mViewParameters.mHighlightsShadows = 1;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Low Highlights intensity parameter on main dashboard
    public void filterMainParamIntensityHighlightsLowOnClicked(View v) {

        // Highlights-low is value 2. Example: applied 3, tap here: both become 2 and the filter
        // reruns.
        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 2);
            mViewParameters.mHighlightsShadows = 2;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides All light parts parameter on main dashboard
    public void filterMainParamIntensityAllOnClicked(View v) {

        // All tones is value 3, the default for many filters. A first tap after choosing such a
        // filter therefore clears only the display.
        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 3);
            mViewParameters.mHighlightsShadows = 3;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Low Shadows intensity parameter on main dashboard
    public void filterMainParamIntensityShadowsLowOnClicked(View v) {

        // Shadows-low is value 4.
        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 4);
            mViewParameters.mHighlightsShadows = 4;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Shadows intensity parameter on main dashboard
    public void filterMainParamIntensityShadowsOnClicked(View v) {

        // Shadows is value 5, the last choice.
        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 5);
            mViewParameters.mHighlightsShadows = 5;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }


    //Shows/hides Modification button 1 parameter on main dashboard
    public void filterMainParamMod1OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */
        if (mLock) return;

        // Modification 1 is never locked in the free version. Choosing it clears the flag and
        // refreshes the overlay. It is the starting value for IMPRESSIONISM and WATERCOLOR.
        hideFilters();

        if (mViewParameters.mModification == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 1, mActualFilter);

            mViewParameters.mModification = 1;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 2 parameter on main dashboard
    public void filterMainParamMod2OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        // Modification 2 locks in the free version for IMPRESSIONISM and WATERCOLOR; other filters
        // clear the flag. Example: WATERCOLOR with this choice shows the overlay and refuses
        // apply.
        hideFilters();

        if (mViewParameters.mModification == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 2, mActualFilter);

            mViewParameters.mModification = 2;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;
                if (mActualFilter == EnumFilters.WATERCOLOR) mLockedModification = true;

                setWatermark();

            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 3 parameter on main dashboard
    public void filterMainParamMod3OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        // Modification 3 locks in the free version only for IMPRESSIONISM.
        hideFilters();

        if (mViewParameters.mModification == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 3, mActualFilter);

            mViewParameters.mModification = 3;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;

                setWatermark();
            }

            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 4 parameter on main dashboard
    public void filterMainParamMod4OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        // Modification 4 locks in the free version only for IMPRESSIONISM, the same rule as
        // modification 3.
        hideFilters();

        if (mViewParameters.mModification == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 4, mActualFilter);

            mViewParameters.mModification = 4;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 5 parameter on main dashboard
    public void filterMainParamMod5OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        // Modification 5 is never locked, like modification 1.
        hideFilters();

        if (mViewParameters.mModification == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 5, mActualFilter);

            mViewParameters.mModification = 5;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 1 parameter on main dashboard
    public void filterMainParamVariant1OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant buttons have no free-version lock. Value 1 is the default for OLD_PHOTOGRAPHY,
        // CYANOTYPE, COLOR_SHIFT, GAME_CONSOLE, PAPER and RASTERIZE.
        hideFilters();

        if (mViewParameters.mVariant == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 1, mActualFilter);

            mViewParameters.mVariant = 1;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 2 parameter on main dashboard
    public void filterMainParamVariant2OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant 2, the default for BW_PHOTO and CRT_TV. Example: applied 1, tap here: both
        // become 2 and the filter reruns.
        hideFilters();

        if (mViewParameters.mVariant == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 2, mActualFilter);

            mViewParameters.mVariant = 2;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 3 parameter on main dashboard
    public void filterMainParamVariant3OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant 3.
        hideFilters();

        if (mViewParameters.mVariant == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 3, mActualFilter);

            mViewParameters.mVariant = 3;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 4 parameter on main dashboard
    public void filterMainParamVariant4OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant 4, the OLD_GRAPHICS_CARD default.
        hideFilters();

        if (mViewParameters.mVariant == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 4, mActualFilter);

            mViewParameters.mVariant = 4;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 5 parameter on main dashboard
    public void filterMainParamVariant5OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant 5. How many variants are offered is set per filter through setVersionMax when
        // the filter is chosen.
        hideFilters();

        if (mViewParameters.mVariant == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 5, mActualFilter);

            mViewParameters.mVariant = 5;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 6 parameter on main dashboard
    public void filterMainParamVariant6OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        // Variant 6, the highest value any handler sets.
        hideFilters();

        if (mViewParameters.mVariant == 6) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 6, mActualFilter);

            mViewParameters.mVariant = 6;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows the color wheel chooser
    public void filterMainParamColorWheelOnClicked(View v) {

        /*
         * Open the wheel chooser for filters that use a hue
         */

        if (mLock) return;

        // Records the filter's current hue before the wheel opens, so onActivityResult can detect
        // a change. For any other filter mColorWheelReq keeps its old value and no wheel opens.
        hideFilters();
        showActualFilterParameters();

        if (mActualFilter == EnumFilters.MONOCHROME) {
            mColorWheelReq = Settings.getInstance().getMonochromeFilterHue();
        } else if (mActualFilter == EnumFilters.DUO_CHROME) {
            mColorWheelReq = Settings.getInstance().getDuoFilterHue();
        } else if (mActualFilter == EnumFilters.SILHOUETTE) {
            mColorWheelReq = Settings.getInstance().getSilhouetteHue();
        } else if (mActualFilter == EnumFilters.LIGHT_LEAK) {
            mColorWheelReq = Settings.getInstance().getLightLeakHue();
        } else if (mActualFilter == EnumFilters.BLUE_METAL) {
            mColorWheelReq = Settings.getInstance().getMetalicHue();
        }


        // The wheel receives the filter as its ordinal in the intFilter extra.
        if ((mActualFilter == EnumFilters.MONOCHROME) || (mActualFilter == EnumFilters.DUO_CHROME)
                || (mActualFilter == EnumFilters.SILHOUETTE) || (mActualFilter == EnumFilters.LIGHT_LEAK)
                || (mActualFilter == EnumFilters.BLUE_METAL)) {
            Intent intent = new Intent(this, ActivityColorWheel.class);
            intent.putExtra("intFilter", mActualFilter.ordinal());
            // The chosen hue comes back through onActivityResult with this request code, so the
            // result handler must test for the same constant.
            startActivityForResult(intent, PICK_COLOR_WHEEL_REQUEST);
        }
    }

    //Refreshes view
    public void filterMainRegenerateOnClicked(View v) {

        // Reruns the active filter with unchanged parameters. The regenerate button is revealed
        // for LIGHT_LEAK and CHROMATIC_ABERRATION.
        if (mLock) return;

        hideFilters();
        showActualFilterParameters();
        runFilter();
    }

    /**
     * Main activity of the application: click handlers for the filter toolbar
     * (undo, apply, cancel, video processing), handling of picker and colour wheel
     * results, the permission-gated picker launchers, saving the image to storage,
     * and building the main filter menu.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block tests its own request code, and the codes are distinct, so at most one block
        // acts per call.
        super.onActivityResult(requestCode, resultCode, data);

        // picture
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && null != data) {
            // A new image drops everything tied to the previous one: option buttons, the strip,
            // the toolbar, the engine state, video mode, and both selection layers.
            if (data.getData() != null) {
                hideAllFilterParameters();
                hideFilters(); // hide all filters
                hideAll();  // done button
                FilterProcessImage.getInstance().reinitialize();
                mActualFilter = EnumFilters.NONE;
                DataContainer.getInstance().setVideoReset();
                loadProcess(data.getData());
                disableSelectionLayerSelection();
                renderSelectionLayerSelectionButtons();
            }
        }

        // video
        if (requestCode == PICK_VIDEO_REQUEST && resultCode == Activity.RESULT_OK && null != data) {
            if (data.getData() != null) {
                hideAllFilterParameters();
                hideFilters(); // hide all filters
                hideAll();
                FilterProcessImage.getInstance().reinitialize();
                mActualFilter = EnumFilters.NONE;
                DataContainer.getInstance().setVideoReset();
                // Length -1 marks the video length as unknown until it is read at encoding time.
                // Resetting the filters count sends the first applied filter's touch blend to
                // video slot 1.
                DataContainer.getInstance().setVideoLength(-1);
                Settings.getInstance().resetFiltersCount();
                loadVideoPreviewFromURI(data.getData(), true);
                disableSelectionLayerSelection();
                renderSelectionLayerSelectionButtons();
            }
        }

        // color wheel result
        if (requestCode == PICK_COLOR_WHEEL_REQUEST) {
            // For MONOCHROME, DUO_CHROME and LIGHT_LEAK, the stored hue is compared with the value
            // recorded before the wheel opened. For other filters actualRef stays -1, so the
            // filter reruns unless the recorded hue was -1. The result code is not checked here.
            int actualRef = -1;
            if (mActualFilter == EnumFilters.MONOCHROME) {
                actualRef = Settings.getInstance().getMonochromeFilterHue();
            } else if (mActualFilter == EnumFilters.DUO_CHROME) {
                actualRef = Settings.getInstance().getDuoFilterHue();
            } else if (mActualFilter == EnumFilters.LIGHT_LEAK) {
                actualRef = Settings.getInstance().getLightLeakHue();
            }
            // do process filter
            if (mColorWheelReq != actualRef) {
                runFilter();
            }
        }

        // selection layer
        if (requestCode == PICK_FILTER_EXTRA_REQUEST) {
            // selection layer changed
            if (resultCode == -16777215) {
                // render all selection layer buttons
                renderSelectionLayerSelectionButtons();
                // process filter
                if (mActualFilter != EnumFilters.NONE) {
                    // This one result code from the extra screen means the selection layers
                    // changed. The buttons are redrawn, and an active filter reruns only if at
                    // least one layer is selected.
                    if (Settings.getInstance().isSelected_SelectionLayer1() || Settings.getInstance().isSelected_SelectionLayer2()) {
                        runFilter();
                    }
                }
            } else {
                // return preview to none applied
                mActualFilter = EnumFilters.NONE;
                // Any other result returns the preview to the committed image with no filter
                // active. On RESULT_OK the toolbar is reset and undo is offered.
                ImageView iv = (ImageView) findViewById(R.id.filter_main_preview);
                Bitmap bitmap = Image.getInstance().getBitmap();
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
                // RESULT_OK is the only code here that brings the undo button back; a cancel
                // leaves the toolbar as it was.
                if (resultCode == Activity.RESULT_OK) {
                    hideAll();
                    showUndo();
                }
            }
        }
    }

    /**
     * Undo has two paths. In video mode it is tied to the video filter counters. For still images
     * it is capped by the version's undo allowance, counted in settings.
     */
    public void filterMainFilterUndoOnClicked(View view) {
        if (mLock || DataContainer.getInstance().isVideoProcessRunning()) {
            return;
        }
        if (DataContainer.getInstance().isVideoProcessing()) {
            hideAll();  // done button
            // Needs an undo step, at least one applied video filter, and a highest count not above
            // the current count. Example: count 1, highest 1 allows undo and drops the count to 0.
            // Count 1 with highest 2 shows the apply toast instead.
            if (Image.getInstance().isUndo() && (DataContainer.getInstance().getVideoFiltersCount() > 0) && (DataContainer.getInstance().getVideoFiltersCountHighest() <= DataContainer.getInstance().getVideoFiltersCount())) {
                DataContainer.getInstance().subVideoFiltersCount();
                Image.getInstance().setUndo(this);
                // render image
                ImageView iv = (ImageView) findViewById(R.id.filter_main_preview);
                Bitmap bitmap = Image.getInstance().getBitmap();
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    // finish the Activity
                    finish();
                }
                // After a video undo the process button returns only while filters remain, so
                // undoing the only filter leaves it hidden.
                if (DataContainer.getInstance().isVideoProcessing() && (DataContainer.getInstance().getVideoFiltersCount() > 0)) {
                    // show apply video filter button
                    showVideoProcess();
                }
            } else {
                Toast.makeText(this, R.string.apply_filter, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Each still-image undo adds one to the settings counter. Once it reaches the
            // version's limit, the toast below shows and nothing is restored.
            if (Settings.getInstance().getUndoCount() < Version.getInstance().getUndoCount()) {
                if (Image.getInstance().isUndo()) {
                    Settings.getInstance().addUndoCount();
                    Image.getInstance().setUndo(this);
                    // recreate selection layers
                    if (Settings.getInstance().isSelectionLayerCreated1()) {
                        // Undo can restore a bitmap of another size, as after a trim. A layer
                        // whose size no longer matches is marked uncreated and unselected and
                        // rebuilt by createSelectionLayer1Bitmap. In either case the input
                        // container is re-initialised to the restored size.
                        if ((Image.getInstance().getWidth() != Image.getInstance().getSelectionLayer1().getWidth())
                                || (Image.getInstance().getHeight() != Image.getInstance().getSelectionLayer1().getHeight())) {
                            // size is different, recreate bitmaps
                            Settings.getInstance().setSelectionLayer1(false);
                            Settings.getInstance().setSelected_SelectionLayer1(false);
                            Image.getInstance().createSelectionLayer1Bitmap();
                        }
                        // re-initialize input container
                        InputPixelContainer.getInstance().initialize(Image.getInstance().getWidth(), Image.getInstance().getHeight());
                    }
                    if (Settings.getInstance().isSelectionLayerCreated2()) {
                        if ((Image.getInstance().getWidth() != Image.getInstance().getSelectionLayer2().getWidth())
                                || (Image.getInstance().getHeight() != Image.getInstance().getSelectionLayer2().getHeight())) {
                            // size is different, recreate bitmaps
                            Settings.getInstance().setSelectionLayer2(false);
                            Settings.getInstance().setSelected_SelectionLayer2(false);
                            Image.getInstance().createSelectionLayer2Bitmap();
                        }
                        // re-initialize input container
                        InputPixelContainer.getInstance().initialize(Image.getInstance().getWidth(), Image.getInstance().getHeight());
                    }
                    // render layer selection buttons
                    renderSelectionLayerSelectionButtons();
                    // render image
                    ImageView iv = (ImageView) findViewById(R.id.filter_main_preview);
                    Bitmap bitmap = Image.getInstance().getBitmap();
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    }
                } else {
                    // toast
                    Toast.makeText(this, R.string.apply_filter, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The message puts the version's undo limit between two localised strings.
                String message = getResources().getString(R.string.filter_count_restriction_pre) +
                        " " +
                        String.valueOf(Version.getInstance().getUndoCount()) +
                        " " +
                        getResources().getString(R.string.undo_count_restriction_post);
                CharSequence text = message;
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(mContext, text, duration);
                toast.show();
            }
        }
    }

    /**
     * Apply button. It checks the filter count limit and the free-version locks. It then commits a
     * finished full-size result or, when none exists, starts a run and sets mForceProcessed so
     * that RunFilter commits once the run completes.
     */
    public void filterMainFilterProcessOnClicked(View view) {
        if (!mLock) {
            // Settings counts committed filters, and Version supplies the ceiling. At or above it,
            // only the limit toast appears.
            if (Settings.getInstance().getFiltersCount() < Version.getInstance().getFiltersCount()) {
                // Any lock flag set by a restricted option refuses apply in the free version. The
                // preview with that option stays visible.
                if (isLocked()) {
                    Toast.makeText(this, getResources().getString(R.string.this_option) + " " + getResources().getString(R.string.post_not_available), Toast.LENGTH_LONG).show();
                } else {
                    if (Image.getInstance().isProcessedBitmap(EnumPreviewSize.FULL)) {
                        // finalize filter process, set input = changed bitmap
                        // if filter is trim
                        if (mActualFilter == EnumFilters.TRIM) {
                            // Handles are clamped into the image before cutting. Example: a
                            // 4000x3000 image with x1 10, y1 0, x2 3999, y2 2999 gives a 3990x3000
                            // crop.
                            if (mTrimX1 < 0) {
                                mTrimX1 = 0;
                            }
                            if (mTrimY1 < 0) {
                                mTrimY1 = 0;
                            }
                            if (mTrimX2 > Image.getInstance().getWidth() - 1) {
                                mTrimX2 = Image.getInstance().getWidth() - 1;
                            }
                            if (mTrimY2 > Image.getInstance().getHeight() - 1) {
                                mTrimY2 = Image.getInstance().getHeight() - 1;
                            }
                            // Inclusive bounds, hence the +1. A rectangle from 0 to 3999 is 4000
                            // pixels wide.
                            int trimW = Math.abs(mTrimX2 - mTrimX1) + 1;
                            int trimH = Math.abs(mTrimY2 - mTrimY1) + 1;
                            // The cut is made only when some edge moved more than three pixels in
                            // from the border. Otherwise the image stays as it was, but the filter
                            // still ends and is counted. Example: for width 4000, x2 3996 counts
                            // as untouched and x2 3995 triggers cutting.
                            if ((mTrimX1 > 3) || (mTrimY1 > 3) || (mTrimX2 < (Image.getInstance().getWidth() - 4)) || (mTrimY2 < (Image.getInstance().getHeight() - 4))) {
                                Image.getInstance().setBitmap(Bitmap.createBitmap(Image.getInstance().getBitmap(), mTrimX1, mTrimY1, trimW, trimH), false, Image.getInstance().getOrientation(), mActivity);
                                // Each existing selection layer is cut with the same rectangle so
                                // that its mask stays aligned with the cropped pixels, and the
                                // input container is resized to the new size.
                                if (Settings.getInstance().isSelectionLayerCreated1()) {
                                    Image.getInstance().createSelectionLayer1Bitmap(
                                            Bitmap.createBitmap(
                                                    Image.getInstance().getSelectionLayer1(), mTrimX1, mTrimY1, trimW, trimH));
                                    // reinitialize input container
                                    InputPixelContainer.getInstance().initialize(trimW, trimH);
                                }
                                if (Settings.getInstance().isSelectionLayerCreated2()) {
                                    Image.getInstance().createSelectionLayer2Bitmap(
                                            Bitmap.createBitmap(
                                                    Image.getInstance().getSelectionLayer2(), mTrimX1, mTrimY1, trimW, trimH));
                                    // reinitialize input container
                                    InputPixelContainer.getInstance().initialize(trimW, trimH);
                                }
                                ImageView iv = (ImageView) findViewById(R.id.filter_main_preview);
                                iv.setImageBitmap(Image.getInstance().getBitmap());
                                FilterProcessImage.getInstance().reinitialize();
                            }
                        } else {
                            // using blended result
                            if (mBlendRatio > 0.95f) {
                                // Above 0.95 the unmixed full result is committed, otherwise the
                                // blended bitmap. This is the same cut-off showImage uses, so the
                                // committed image matches what was on screen.
                                Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);
                            } else {
                                Image.getInstance().setBitmap(Image.getInstance().getBlendedBitmap(), false, Image.getInstance().getOrientation(), mActivity);
                            }
                            // hide all filter parameters
                            hideAllFilterParameters();
                        }
                        // hide done button
                        hideAll();
                        // show undo buttons
                        showUndo(); // show undo button
                        // check video process
                        if (DataContainer.getInstance().isVideoProcessing()) {
                            // set new video params
                            setVideoParameters();
                            // check if any filters was applied to the video
                            if (DataContainer.getInstance().getVideoFiltersCount() > 0) {
                                // show apply video filter button
                                showVideoProcess();
                            }
                        }
                        // Counts toward the filter limit and the favourites ranking, stores the
                        // favourites, and resets both parameter sets before the filter is cleared.
                        Settings.getInstance().addFiltersCount();
                        Settings.getInstance().addFilterCountItem(mActualFilter);
                        Settings.getInstance().storeFavorites();
                        mFilterParameters.reset();
                        mViewParameters.reset();
                        mActualFilter = EnumFilters.NONE;
                    } else {
                        // get actual blend ratio
                        mBlendRatio = FilterUtilities.filterDefaultIntensityRatio(mActualFilter);
                        // run filter
                        FilterProcessTask task = new FilterProcessTask(mActualFilter, false, mFilterParameters);
                        // create filter (initialize params)
                        EnumRetError ret = FilterProcessImage.getInstance().createFilter(task);
                        // The run starts only when createFilter reports NONE. Any other
                        // EnumRetError leaves mForceProcessed false, so nothing runs and nothing
                        // is committed.
                        if (ret == EnumRetError.NONE) {
                            mForceProcessed = true;
                            // run filter
                            runFilter();
                        }
                    }
                }
            } else {
                // The message puts the version's filter limit between two localised strings.
                String message = getResources().getString(R.string.filter_count_restriction_pre) +
                        " " +
                        String.valueOf(Version.getInstance().getFiltersCount()) +
                        " " +
                        getResources().getString(R.string.filter_count_restriction_post);
                CharSequence text = message;
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(mActivity, text, duration);
                toast.show();
            }
        }
    }

    /**
     * Cancel throws away the filter that was not applied and restores the committed image. In
     * video mode the process button comes back if filters were already recorded.
     */
    public void filterMainFilterCancelOnClicked(View view) {
        if (!mLock) {
            cancelProcess();
            // check video process
            if (DataContainer.getInstance().isVideoProcessing()) {
                // check if any filters was applied to the video
                if (DataContainer.getInstance().getVideoFiltersCount() > 0) {
                    // show apply video filter button
                    showVideoProcess();
                }
            }
        }
    }

    /**
     * Encodes the opened video with the recorded filters. It needs a filter in slot 1 and at least
     * one applied filter; otherwise a toast asks for one. The running flag set here makes touches,
     * strip taps and undo ignore input.
     */
    public void filterMainVideoProcessOnClicked(View view) {
        hideAllFilterParameters();
        hideFilters(); // hide all filters
        // check if video process is runing
        if (!DataContainer.getInstance().isVideoProcessRunning()) {
            // Slot 1 must hold a filter and the count must be positive. Both are set by
            // setVideoParameters when a filter is applied in video mode.
            if (DataContainer.getInstance().getVideoFilter1() != EnumFilters.NONE && DataContainer.getInstance().getVideoFiltersCount() > 0) {
                // set video processing flag
                DataContainer.getInstance().setVideoProcessRunning(true);
                {
                    // Locks the screen to its current landscape or portrait family while encoding,
                    // so a rotation cannot switch between the two during the run.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                // progress
                ProgressBar pb = (ProgressBar) findViewById(R.id.filter_main_progressbar);
                pb.setVisibility(View.VISIBLE);
                Log.e("RunCodec", "Start video process ... ");
                // run new convert process
                CodecParams params = new CodecParams();
                params.mActivity = mActivity;
                // video file params
                {
                    params.mURI = DataContainer.getInstance().getVideoURI();
                    params.mAbsolutePath = UriPath.getPath(this, DataContainer.getInstance().getVideoURI());
                }
                // codec filter params
                {
                    params.mFilter1 = DataContainer.getInstance().getVideoFilter1();
                    // With one applied filter, slot 2 is set to NONE, so the codec receives no
                    // second filter even if one was recorded earlier.
                    if (DataContainer.getInstance().getVideoFiltersCount() == 2) {
                        params.mFilter2 = DataContainer.getInstance().getVideoFilter2();
                    } else {
                        DataContainer.getInstance().setVideoFilter2(EnumFilters.NONE);
                        params.mFilter2 = DataContainer.getInstance().getVideoFilter2();
                        // Ignore filter 2 parameters when we havent got 2 filters
                    }
                }
                // process toast notification
                {
                    params.mToast = Toast.makeText(mActivity, getString(R.string.completed) + " 0%", Toast.LENGTH_LONG);
                }
                // blend ratios
                {
                    // get blend ratio
                    DataContainer.getInstance().setVideoBlendRatio1(DataContainer.getInstance().getCodecFilterParams1().mBlend);
                    // Blend ratios are taken from the parameters saved when each filter was
                    // applied, replacing any ratio written by a later drag.
                    DataContainer.getInstance().setVideoBlendRatio2(DataContainer.getInstance().getCodecFilterParams2().mBlend);
                }
                // blend ratio 1
                {
                    params.mBlend1 = DataContainer.getInstance().getVideoBlendRatio1();
                }
                // blend ratio 2
                {
                    params.mBlend2 = DataContainer.getInstance().getVideoBlendRatio2();
                }
                // video lenght
                {
                    params.mVideoLength = DataContainer.getInstance().getVideoLength();
                    params.mVideoRotation = DataContainer.getInstance().getVideoOrientation();
                    // When the length is unknown (-1 or 0), duration and rotation are read from
                    // the file's metadata, with the duration in milliseconds. If reading fails,
                    // the length is left at 0.
                    if (params.mVideoLength <= 0) {
                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(this, DataContainer.getInstance().getVideoURI());
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            params.mVideoLength = Long.parseLong(time);
                            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            params.mVideoRotation = Integer.parseInt(rotation);
                        } catch (Exception e) {
                            params.mVideoLength = 0;
                            e.printStackTrace();
                        }
                    }
                }
                // free version code restriction
                {
                    // The free-version limit only shows a toast here, and encoding starts either
                    // way. Example: with a limit of 30 seconds, a length above 30000 ms triggers
                    // the message.
                    if (Version.getInstance().isFree()) {
                        if (params.mVideoLength > Version.getInstance().getVideoSeconds() * 1000) {
                            Toast.makeText(this, getResources().getString(R.string.free_process_only_pre) + " " + String.valueOf(Version.getInstance().getVideoSeconds()) + " " + getResources().getString(R.string.free_process_only_post), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // run codec
                {
                    (new RunCodec()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
                Log.e("RunCodec", "Finish video process ");
            } else {
                // toast
                Toast.makeText(this, R.string.apply_filter, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Hides the help overlay that appears the first time a filter is chosen.
     */
    public void filterMainFirstInfoOnClicked(View view) {
        RelativeLayout fl = (RelativeLayout) findViewById(R.id.filter_main_first_start);
        fl.setVisibility(View.GONE);
    }

    /**
     * Without read permission it only asks for it, and the picker then opens from
     * onRequestPermissionsResult if access is granted. With permission it opens a local-only image
     * chooser whose result comes back as PICK_IMAGE_REQUEST.
     */
    private void loadImageProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        } else {
            // run activity for loading image
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Only local content
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Same flow for videos, with its own request code, so a grant resumes with loadVideoProcess
     * rather than the image picker.
     */
    private void loadVideoProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO);
            }
        } else {
            // run activity for loading video
            Intent intent = new Intent();
            // Show only videos, no pictures or anything else
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Only local content
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO_REQUEST);
        }
    }

    /**
     * Saves at once when write permission is held. Otherwise it only asks, and saving resumes from
     * onRequestPermissionsResult after a grant.
     */
    private void saveProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Write permission uses its own request code. The image is saved only on a call made
                // while the permission is granted.
                ActivityCompat.requestPermissions(mActivity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        } else {
            // save image
            saveImage();
        }
    }

    /**
     * Writes the current result to a time-named file in a folder under the public DCIM directory
     * and hands it to the media scanner. Errors while writing are caught and only logged, so no
     * success toast appears then.
     */
    private void saveImage() {
        if (Image.getInstance().getBitmap() == null) {
            return;
        }
        // file extension
        String ext = ".JPG";
        // JPG is the default extension, and only the PNG format setting changes it. The same
        // setting selects the encoder below.
        switch (Settings.getInstance().getFileFormat()) {
            case PNG:
                ext = ".PNG"; break;
        }
        // get file time name
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
        // The name is ACM_ plus a yyMMdd_HHmmss stamp. Two saves within the same second map to one
        // file, and the delete below removes the older one.
        String currentDateandTime = sdf.format(new Date());
        // create new file
        String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + "ARTCAM";
        File dir = new File(fullPath);
        File out = new File(dir,"ACM_" + currentDateandTime + ext);
        // create the directory if it does not exist
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // quality
        int quality = 85;
        // JPEG quality is 85 by default, 75 for LOW and 95 for HIGH. PNG ignores the quality
        // argument.
        switch (Settings.getInstance().getFileQuality()) {
            case LOW:
                quality = 75; break;
            case HIGH:
                quality = 95; break;
        }
        // file param
        if(out.exists()){
            // An existing file with the same name is removed first, so the new stream starts
            // empty.
            out.delete();
        }
        out.setReadable(true);
        out.setWritable(true);
        try {
            Bitmap bmap;
            // The bitmap is chosen in this order: the blended one when the ratio is below 1 and it
            // exists, then the full processed result, then the committed image.
            if (mBlendRatio < 1) {
                // blendec bitmap
                bmap = Image.getInstance().getBlendedBitmap();
                if (bmap == null) {
                    // processed bitmap
                    bmap = Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL);
                }
            } else {
                // processed bitmap
                bmap = Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL);
            }
            if (bmap == null) {
                bmap = Image.getInstance().getBitmap();
            }
            // file organization
            EnumRotation fileMod = EnumRotation.NONE;
            {
                // The rotation modifier depends on the current screen orientation.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fileMod = Image.getInstance().getFileModLandscape();
                } else {
                    fileMod = Image.getInstance().getFileModPortrait();
                }
                // When that modifier is not NONE, the bitmap chosen above is replaced by
                // getOriginalBitmap for it.
                if (fileMod != EnumRotation.NONE) {
                    bmap = Image.getInstance().getOriginalBitmap(fileMod);
                }
            }

            {
                FileOutputStream outStream = new FileOutputStream(out);
                switch (Settings.getInstance().getFileFormat()) {
                    case PNG:
                        bmap.compress(Bitmap.CompressFormat.PNG, quality, outStream);
                        break;
                    default:
                        bmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                }
                outStream.flush();
                outStream.close();
            }
            // The scan makes the new file visible to gallery apps. No callback is passed, so the
            // result is not checked.
            MediaScannerConnection.scanFile(this,
                    new String[] { out.toString() }, null,
                    null);
            {
                String text = getString(R.string.image) + " " +
                        out.getName() + " " +
                        getString(R.string.saved) + ".";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups appear in a fixed order, and onResume's listener indexes this list by grid position.
     * Each call replaces both the list and its adapter.
     */
    private void setupMainMenu() {
        mMainMenu = new ArrayList<EnumFilters>();
        mMainMenu.add(EnumFilters.GROUP_MAIN);
        mMainMenu.add(EnumFilters.GROUP_FAVORITE);
        mMainMenu.add(EnumFilters.GROUP_ARTISTIC);
        mMainMenu.add(EnumFilters.GROUP_COLOR);
        mMainMenu.add(EnumFilters.GROUP_PHOTO);
        mMainMenu.add(EnumFilters.GROUP_STRUCTURE);
        mMainMenu.add(EnumFilters.GROUP_MODERN);
        mMainMenu.add(EnumFilters.GROUP_BASIC);
        mMainMenuAdapter = new ArrayAdapterMainMenu(this.getBaseContext(), mMainMenu);
        mMainMenuGridView = (GridView) findViewById(R.id.main_gridview);
        mMainMenuGridView.setAdapter(mMainMenuAdapter);
    }


    /**
     * Fills the strip for one group and wires its click listener. NONE matches no case, which
     * gives an empty strip; hideFilters relies on that to clear it.
     */
    private void setupFilters(final EnumFilters group, boolean emptyhide){
        mSelectedFilters = new ArrayList<EnumFilters>();
        switch (group){
            case GROUP_MAIN: {
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_CAMERA);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_OPEN_IMAGE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_OPEN_VIDEO);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SAVE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SHARE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SETTINGS);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_HELP);
                break;
            }
            case GROUP_FAVORITE: {
                // Favourites are ranked by FavoriteFilter's natural order. At most
                // getFavoriteFilters() entries are read from the front, and entries never used
                // (count 0) are skipped without freeing a slot. Stored filter numbers are enum
                // ordinals.
                if (Settings.getInstance().getFilterCountList() != null) {
                    List<FavoriteFilter> favs = Settings.getInstance().getFilterCountList();
                    if (favs.size() > 0) {
                        Collections.sort(favs);
                        // Example: with a limit of 5 and counts 7, 3, 0, 2, 1, 4 in sorted order,
                        // the loop reads the first five and adds four filters, skipping the zero.
                        for (int i = 0; (i < favs.size()) && (i < Settings.getInstance().getFavoriteFilters()); i++) {
                            if (favs.get(i).getCount() > 0) {
                                MenuAddFilter(mSelectedFilters, EnumFilters.values()[favs.get(i).getFilter()]);
                            }
                        }
                    }
                }
                break;
            }
            case GROUP_MODERN: {
                MenuAddFilter(mSelectedFilters,EnumFilters.SILHOUETTE);
                MenuAddFilter(mSelectedFilters,EnumFilters.BLUE_METAL);
                MenuAddFilter(mSelectedFilters,EnumFilters.DAWN);
                MenuAddFilter(mSelectedFilters,EnumFilters.FLARE);
                MenuAddFilter(mSelectedFilters,EnumFilters.RAIN);
                break;
            }
            case GROUP_COLOR: {
                MenuAddFilter(mSelectedFilters,EnumFilters.VINTAGE);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLOR_NEO);
                MenuAddFilter(mSelectedFilters,EnumFilters.DUO_CHROME);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLORIZE_BW);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLOR_SHIFT);
                MenuAddFilter(mSelectedFilters,EnumFilters.SEPIA);
                MenuAddFilter(mSelectedFilters,EnumFilters.MONOCHROME);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLD);
                break;
            }
            case GROUP_ARTISTIC: {
                MenuAddFilter(mSelectedFilters,EnumFilters.IMPRESSIONISM);
                MenuAddFilter(mSelectedFilters,EnumFilters.PENCIL);
                MenuAddFilter(mSelectedFilters,EnumFilters.CHARCOAL);
                MenuAddFilter(mSelectedFilters,EnumFilters.WATERCOLOR);
                MenuAddFilter(mSelectedFilters,EnumFilters.CARTOON);
                MenuAddFilter(mSelectedFilters,EnumFilters.POP_ART);
                MenuAddFilter(mSelectedFilters,EnumFilters.COMICS);
                MenuAddFilter(mSelectedFilters,EnumFilters.POINTILLISM);
                MenuAddFilter(mSelectedFilters,EnumFilters.AIRBRUSH);
                break;
            }
            case GROUP_BASIC: {
                MenuAddFilter(mSelectedFilters,EnumFilters.CONTRAST);
                MenuAddFilter(mSelectedFilters,EnumFilters.BRIGHTNESS);
                MenuAddFilter(mSelectedFilters,EnumFilters.SATURATION);
                MenuAddFilter(mSelectedFilters,EnumFilters.SPEECH_BUBBLE);
                MenuAddFilter(mSelectedFilters,EnumFilters.DRAW);
                MenuAddFilter(mSelectedFilters,EnumFilters.INVERT);
                MenuAddFilter(mSelectedFilters,EnumFilters.BLUR);
                MenuAddFilter(mSelectedFilters,EnumFilters.FADEOUT);
                MenuAddFilter(mSelectedFilters,EnumFilters.TRIM);
                MenuAddFilter(mSelectedFilters,EnumFilters.MIRROR);
                break;
            }
            case GROUP_STRUCTURE: {
                MenuAddFilter(mSelectedFilters,EnumFilters.MORPH);
                MenuAddFilter(mSelectedFilters,EnumFilters.NEWSPAPERS);
                MenuAddFilter(mSelectedFilters,EnumFilters.RASTERIZE);
                MenuAddFilter(mSelectedFilters,EnumFilters.GAME_CONSOLE);
                MenuAddFilter(mSelectedFilters,EnumFilters.OLD_GRAPHICS_CARD);
                MenuAddFilter(mSelectedFilters,EnumFilters.DITHER);
                MenuAddFilter(mSelectedFilters,EnumFilters.CRT_TV);
                MenuAddFilter(mSelectedFilters,EnumFilters.CANVAS);
                MenuAddFilter(mSelectedFilters,EnumFilters.PAPER);
                MenuAddFilter(mSelectedFilters,EnumFilters.PIXELATE);
                MenuAddFilter(mSelectedFilters,EnumFilters.INTERLACE);
                MenuAddFilter(mSelectedFilters,EnumFilters.ASCII);
                break;
            }
            case GROUP_PHOTO: {
                MenuAddFilter(mSelectedFilters,EnumFilters.BW_PHOTO);
                MenuAddFilter(mSelectedFilters,EnumFilters.OLD_PHOTOGRAPHY);
                MenuAddFilter(mSelectedFilters,EnumFilters.BW_COLOR_FILTERS);
                MenuAddFilter(mSelectedFilters,EnumFilters.PHOTO_LOWKEY);
                MenuAddFilter(mSelectedFilters,EnumFilters.PHOTO_HIGHKEY);
                MenuAddFilter(mSelectedFilters,EnumFilters.X_PROCESS);
                MenuAddFilter(mSelectedFilters,EnumFilters.LIGHT_LEAK);
                MenuAddFilter(mSelectedFilters,EnumFilters.CHROMATIC_ABERRATION);
                MenuAddFilter(mSelectedFilters,EnumFilters.CYANOTYPE);
                MenuAddFilter(mSelectedFilters,EnumFilters.X_RAY);
                MenuAddFilter(mSelectedFilters,EnumFilters.VIGNETTE);
                break;
            }

        }

        // Any real group makes the strip layout visible.
        if (group != EnumFilters.NONE){
            LinearLayout ll = (LinearLayout) findViewById(R.id.filters_main_layout);
            ll.setVisibility(View.VISIBLE);
        }

        mFiltersAdapter = new ArrayAdapterFilter(getBaseContext(), mSelectedFilters);
        mFiltersGridView = (GridView)findViewById (R.id.filters_gridview);
        // modify filter list adapter only for portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the strip becomes one row: the column count equals the entry count, and
            // the layout width is column width times count. Example: 9 artistic filters at 120 px
            // per column give 1080 px. An empty strip gets width 0.
            LinearLayout ll = (LinearLayout) findViewById(R.id.filters_gridview_layout);
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            params.width = mFiltersGridView.getColumnWidth() * mSelectedFilters.size();
            ll.setLayoutParams(params);
            mFiltersGridView.setNumColumns(mSelectedFilters.size());
        }
        mFiltersGridView.setAdapter(mFiltersAdapter);
        mFiltersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes mSelectedFilters, built in the same call as this adapter.
                EnumFilters filter = mSelectedFilters.get(position);
                // help is reachable even while locked or processing video
                if ((!mLock && (!DataContainer.getInstance().isVideoProcessRunning())&&((Image.getInstance().getBitmap() != null)||(filter == EnumFilters.MAIN_OPEN_IMAGE)||(filter == EnumFilters.MAIN_OPEN_VIDEO)||(filter == EnumFilters.MAIN_CAMERA)||(filter == EnumFilters.MAIN_SETTINGS)))||(filter == EnumFilters.MAIN_HELP)) {
                        // Buttons that the filter defaults below may reveal.
                        // hideAllFilterParameters hides all of them first, so only the chosen
                        // filter's buttons stay visible.
                        final ImageButton colorWheelButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel);
                        final ImageButton colorWheelPastelButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel_pastel);
                        final ImageButton colorWheelMetalButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel_metal);
                        final ImageButton colorRGBButton = (ImageButton) findViewById(R.id.main_filter_param_rgb);
                        final ImageButton colorBWButton = (ImageButton) findViewById(R.id.main_filter_param_bw);
                        final ImageButton penRoundButton = (ImageButton) findViewById(R.id.main_filter_param_round);
                        final ImageButton colorInvertButton = (ImageButton) findViewById(R.id.main_filter_param_positive);
                        final ImageButton colorWarmButton = (ImageButton) findViewById(R.id.main_filter_param_warm);
                        final ImageButton contrastHighButton = (ImageButton) findViewById(R.id.main_filter_param_contrast_high);
                        final ImageButton brightnessHighButton = (ImageButton) findViewById(R.id.main_filter_param_bright_high);
                        final ImageButton saturationHighButton = (ImageButton) findViewById(R.id.main_filter_param_saturation_high);
                        final ImageButton mirrorHButton = (ImageButton) findViewById(R.id.main_filter_param_mirror_h);
                        final ImageButton regenerateButton = (ImageButton) findViewById(R.id.main_filter_param_regenerate);
                        final ImageButton pointCloseButton = (ImageButton) findViewById(R.id.main_filter_param_point_close);
                        final ImageButton paperWhiteButton = (ImageButton) findViewById(R.id.main_filter_param_paper_white);

                        // Each accepted tap starts from a clean panel with no active filter. The
                        // defaults below are written into mFilterParameters on top of whatever it
                        // already holds.
                        hideAllFilterParameters();
                        mActualFilter = EnumFilters.NONE;


                        switch (filter) {
                            // main menu
                            case MAIN_CAMERA: {
                                // The tap condition has already checked this flag.
                                if (!DataContainer.getInstance().isVideoProcessRunning()) {
                                    Intent intent = new Intent(mActivity, ActivityCamera.class);
                                    startActivity(intent);
                                }
                                break;
                            }
                            case MAIN_OPEN_IMAGE: {
                                loadImageProcess();
                                break;
                            }
                            case MAIN_SAVE: {
                                saveProcess();
                                break;
                            }
                            case MAIN_SHARE: {
                                shareProcess();
                                break;
                            }
                            case MAIN_OPEN_VIDEO: {
                                loadVideoProcess();
                                break;
                            }
                            case MAIN_SETTINGS: {
                                if (!DataContainer.getInstance().isVideoProcessRunning()) {
                                    Intent intent = new Intent(mActivity, ActivityTabSettings.class);
                                    startActivity(intent);
                                }
                                break;
                            }
                            case MAIN_HELP: {
                                Intent intent = new Intent(mActivity, ActivityHelp.class);
                                startActivity(intent);
                                break;
                            }
                            // Each filter case sets its starting values in mFilterParameters and
                            // shows the matching controls. Cases that set nothing keep the
                            // previous values.
                            case AIRBRUSH: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case BLUE_METAL: {
                                colorWheelMetalButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case BW_PHOTO: {
                                // Black-and-white photo variants are limited to 4, labelled as ISO
                                // values, starting at 2.
                                mFilterParameters.mVariant = 2;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsISO();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case DUO_CHROME:  {
                                // DUO_CHROME starts at medium intensity with positive tones and
                                // all tones (3), and shows the invert and hue wheel buttons. In
                                // the free version, its negative option is locked.
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mInvert = false;
                                colorInvertButton.setVisibility(View.VISIBLE);
                                colorWheelButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case OLD_PHOTOGRAPHY:  {
                                // Old photography offers three variants labelled as versions,
                                // starting at 1.
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case BW_COLOR_FILTERS: {
                                mFilterParameters.mColorFilter = 1;
                                mParamVisibilityControl.controlColorFilter(true, mFilterParameters.mColorFilter);
                                break;
                            }
                            case PHOTO_LOWKEY: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case PHOTO_HIGHKEY: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case X_PROCESS: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case LIGHT_LEAK: {
                                regenerateButton.setVisibility(View.VISIBLE);
                                // Light leak starts at low intensity but shows no intensity
                                // buttons. It offers regenerate and a pastel hue wheel.
                                mFilterParameters.mIntensity3 = EnumIntensity3.LOW;
                                colorWheelPastelButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case CHROMATIC_ABERRATION: {
                                regenerateButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                // Chromatic aberration starts radial at medium intensity and also
                                // offers regenerate.
                                mFilterParameters.mAberrationMode = EnumChromaticAberrationMode.RADIAL;
                                mParamVisibilityControl.controlAberationDirection(true, mFilterParameters.mAberrationMode);
                                break;
                            }
                            case CYANOTYPE: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case VIGNETTE: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case DAWN: {
                                break;
                            }
                            case PAINTING: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case FLARE: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case RAIN: {
                                break;
                            }
                            case IMPRESSIONISM: {
                                // Impressionism starts with brush 2, medium strokes, three strokes
                                // and modification 1 of 4. In the free version modifications 2 to
                                // 4 are locked.
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true, mFilterParameters.mBrushSize, mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.MEDIUM;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 3;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                // The modification buttons are limited and relabelled for this
                                // filter before the starting one is highlighted.
                                mFilterParameters.mModification = 1;
                                mParamVisibilityControl.setModificationMax(4);
                                mParamVisibilityControl.setModificationImpressionism();
                                mParamVisibilityControl.controlModification(true,mFilterParameters.mModification,mActualFilter);
                                break;
                            }
                            case ASCII: {
                                mFilterParameters.mASCIIVariant = 2;
                                mParamVisibilityControl.controlASCII(true,mFilterParameters.mASCIIVariant);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mInvert = false;
                                break;
                            }
                            case PENCIL: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.LONG;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 4;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                // 12 + nextInt(90-46) is 12 + nextInt(44), so the direction starts
                                // between 12 and 55.
                                mFilterParameters.mStrokeDirection = 12 + mRnd.nextInt(90-46);
                                mFilterParameters.mRound = true;
                                penRoundButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mInvert = false;
                                paperWhiteButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case CHARCOAL: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case WATERCOLOR: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.LONG;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 4;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                mFilterParameters.mModification = 1;
                                mParamVisibilityControl.setModificationMax(2);
                                mParamVisibilityControl.setModificationWatercolor();
                                mParamVisibilityControl.controlModification(true,mFilterParameters.mModification,mActualFilter);
                                break;
                            }
                            case SILHOUETTE: {
                                colorWheelButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case VINTAGE: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                mFilterParameters.mVintageVariant = 1;
                                mParamVisibilityControl.controlVintageFilter(true, mFilterParameters.mVintageVariant);
                                break;
                            }
                            case COLORIZE_BW: {
                                LinearLayout layoutColors = (LinearLayout) findViewById(R.id.main_filter_param_colors);
                                layoutColors.setVisibility(View.VISIBLE);
                                // 0x80 turns on the eighth of the fourteen colour bits by default.
                                mFilterParameters.mColorMask = 0x80;
                                mParamVisibilityControl.controlColoringFilter(true, mFilterParameters.mColorMask);
                                break;
                            }
                            case COLOR_SHIFT: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsAdd();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case CARTOON: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.LOW;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                break;
                            }
                            case POINTILLISM: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mPointClose = true;
                                pointCloseButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case COLD: {
                                mFilterParameters.mWarm = true;
                                colorWarmButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);

                                break;
                            }
                            case SEPIA: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case MONOCHROME: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                colorWheelButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case COLOR_NEO: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                mFilterParameters.mNeoVariant = 1;
                                mParamVisibilityControl.controlNeoFilter(true, mFilterParameters.mNeoVariant);
                                break;
                            }
                            case COMICS: {
                                break;
                            }
                            case POP_ART: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                // POP_ART keeps a variant chosen on an earlier use. Only an unset
                                // 0 becomes 1.
                                if (mFilterParameters.mPopArtVariant == 0) {
                                    mFilterParameters.mPopArtVariant = 1;
                                }
                                mParamVisibilityControl.controlPopArtButtons(true,mFilterParameters.mPopArtVariant);
                                break;
                            }
                            case GAME_CONSOLE: {
                                // The game console offers three variants labelled as generations,
                                // and a medium pixel size that the free version never locks.
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsGeneration();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case OLD_GRAPHICS_CARD: {
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                mFilterParameters.mVariant = 4;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsGraphicsCard();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case DITHER: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                break;
                            }
                            case CRT_TV: {
                                mFilterParameters.mVariant = 2;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsTV();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case CANVAS: {
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                break;
                            }
                            case PAPER: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case PIXELATE: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                break;
                            }
                            case INTERLACE: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case NEWSPAPERS: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case RASTERIZE: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case BLUR: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case INVERT: {
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case FADEOUT: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case MORPH: {
                                break;
                            }
                            case BRIGHTNESS: {
                                mFilterParameters.mBrightnessHigh = true;
                                brightnessHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case CONTRAST: {
                                mFilterParameters.mContrastHigh = true;
                                contrastHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case SATURATION: {
                                mFilterParameters.mSaturationHigh = true;
                                saturationHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case MIRROR: {
                                mFilterParameters.mMirrorH = true;
                                mirrorHButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case TRIM: {
                                break;
                            }

                            default: break;
                        }

                        // Copies the defaults into the view state, so option taps compare against
                        // these starting values.
                        mViewParameters.copyFrom(mFilterParameters);

                        switch (filter) {
                            case MAIN_CAMERA:
                            case MAIN_OPEN_IMAGE:
                            case MAIN_OPEN_VIDEO:
                            case MAIN_SAVE:
                            case MAIN_SHARE:
                            case MAIN_SETTINGS:
                            case MAIN_HELP: {
                                // Main actions leave the strip closed, clear the group marker in
                                // settings and rebuild both menus.
                                Settings.getInstance().resetNotSelected();
                                setupMainMenu();
                                setupFilters(EnumFilters.NONE,false);
                                break;
                            }
                            default: {
                                // Choosing any filter clears the free-version locks and the
                                // overlay left by the previous filter.
                                resetLocked();
                                if (filter == EnumFilters.TRIM){
                                    hideFilters();
                                    mActualFilter = filter;
                                    hideAll();
                                    showFilter();

                                    // TRIM starts with the whole image as the crop rectangle and
                                    // draws it at once, without a background run. Example: a
                                    // 4000x3000 image gives 0,0 to 3999,2999 with shorter side
                                    // 3000.
                                    mTrimX1 = 0;
                                    mTrimY1 = 0;
                                    mTrimX2 = Image.getInstance().getWidth()-1;
                                    mTrimY2 = Image.getInstance().getHeight()-1;
                                    if (Image.getInstance().getWidth()>Image.getInstance().getHeight()) {
                                        mShorterSide = Image.getInstance().getHeight();
                                    } else {
                                        mShorterSide = Image.getInstance().getWidth();
                                    }
                                    FilterProcessImage.getInstance().createTrimFilter();
                                    FilterProcessImage.getInstance().processTrim(mTrimX1,mTrimY1,mTrimX2,mTrimY2,mShorterSide);
                                    ImageView imageView = (ImageView) findViewById(R.id.filter_main_preview);
                                    imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));

                                } else if ((filter == EnumFilters.MORPH)||(filter == EnumFilters.SPEECH_BUBBLE)||(filter == EnumFilters.DRAW)) {
                                    // MORPH, SPEECH_BUBBLE and DRAW are handled by the extra
                                    // screen. The panel and the processed bitmap here are cleared
                                    // before it opens.
                                    cancelProcessLite();
                                    Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
                                    intent.putExtra("intFilter", filter.ordinal() );
                                    // PICK_FILTER_EXTRA_REQUEST comes back with this activity's result.
                                    startActivityForResult(intent, PICK_FILTER_EXTRA_REQUEST);
                                } else {
                                    // Only enum entries placed before FILTERS_END start a filter.
                                    // Group entries and later values do nothing here.
                                    if (EnumFilters.getOrdinal(filter) < EnumFilters.getOrdinal(EnumFilters.FILTERS_END)) {
                                        // show help - first run
                                        if (!Settings.getInstance().isMainMenuInfo()) {
                                            RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.filter_main_first_start);
                                            infoLayout.setVisibility(View.VISIBLE);
                                            Settings.getInstance().setMainMenuInfo(true);
                                            Settings.getInstance().storeSettings();
                                        }

                                        mActualFilter = filter;
                                        hideAll();
                                        showFilter();
                                        // Sets the filter's default blend ratio. The task's second
                                        // argument is true here and false when the apply button
                                        // starts a run. The run starts only if createFilter
                                        // reports NONE.
                                        mBlendRatio = FilterUtilities.filterDefaultIntensityRatio(mActualFilter);
                                        FilterProcessTask filterTask = new FilterProcessTask(mActualFilter, true, mFilterParameters);
                                        if (FilterProcessImage.getInstance().createFilter(filterTask) == EnumRetError.NONE){
                                            runFilter();
                                        }
                                    }
                                }
                                break;
                            }


                        }
                }
            }

        });
    }


    private void MenuAddFilter(ArrayList<EnumFilters> filters, EnumFilters filter)
    {
        // In video mode only filters marked as video filters are listed, so a group can show fewer
        // entries, or none.
        if (!DataContainer.getInstance().isVideoProcessing())
        {
            // Add all filters for images
            filters.add(filter);
        }
        else
        {
            // Add only video filters
            if (FilterUtilities.isVideoFilter(filter))
            {
                filters.add(filter);
            }
        }
    }

    /**
     * Decodes the picked image and reads its EXIF orientation when the URI resolves to a file
     * path. Both go to ImageUtilities.loadImage for the current screen orientation. An IOException
     * while decoding skips all loading; one while reading EXIF only leaves the orientation at 0.
     */
    private void loadProcess(Uri data)
    {
        Bitmap bitmap = null;

        // Get image data
        try
        {
            // Get image data
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data);

            // Get JPEG orientation
            int orientation = 0;
            ExifInterface ei = null;
            try
            {
                // A null or empty path leaves ei null, and the image then loads with orientation
                // 0.
                String path = UriPath.getPath(this, data);
                if (path != null)
                {
                    if (path.length() > 0)
                    {
                        ei = new ExifInterface(path);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (ei != null)
            {
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }

            // Load image
            if (bitmap != null)
            {
                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    ImageUtilities.loadImage(bitmap, EnumOrientation.LANDSCAPE, orientation, false, mActivity);
                }
                else
                {
                    ImageUtilities.loadImage(bitmap, EnumOrientation.PORTRAIT, orientation, false, mActivity);
                }
            }

            // The layout is redone and the engine re-initialised only when Image holds a bitmap
            // after loading.
            if (Image.getInstance().getBitmap() != null)
            {
                int orient = getResources().getConfiguration().orientation;
                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    Image.getInstance().changeOrientation(EnumOrientation.LANDSCAPE, this);
                }
                else
                {
                    Image.getInstance().changeOrientation(EnumOrientation.PORTRAIT, this);
                }

                FilterProcessImage.getInstance().initialize(mActivity);
            }

            ImageView mainPreview = findViewById(R.id.filter_main_preview);
            Bitmap b;
            b = Image.getInstance().getBitmap();
            if (b != null)
            {
                mainPreview.setImageBitmap(b);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches to video mode and starts RunPreview on the thread pool to build a preview frame.
     * The ImageView is cleared in the meantime.
     */
    private void loadVideoPreviewFromURI(Uri uri, boolean loadOrientation)
    {
        DataContainer.getInstance().setVideoProcessing(true);

        ImageView preview = findViewById(R.id.filter_main_preview);
        preview.setImageBitmap(null);

        // Get video
        Log.i("ActivityMain", "[onActivityResult] Open video " + uri);
        DataContainer.getInstance().setVideoURI(uri);

        // Load video data
        CodecParams params = new CodecParams();
        if (loadOrientation)
        {
            // Read video rotation
            int videoOrientation = -1;
            // Rotation is read from metadata only when loadOrientation is true, and a failed read
            // stores -1. Camera videos arrive with false and keep the orientation already held by
            // DataContainer.
            try
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, uri);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                videoOrientation = Integer.parseInt(rotation);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            DataContainer.getInstance().setVideoOrientation(videoOrientation);
        }

        params.mActivity = mActivity;
        params.mURI = DataContainer.getInstance().getVideoURI();
        params.mAbsolutePath = UriPath.getPath(this, DataContainer.getInstance().getVideoURI());
        // A preview run carries no filters, no progress toast and an unknown length (-1). The
        // blend ratios are copied from the stored codec parameters.
        params.mFilter1 = EnumFilters.NONE;
        params.mFilter2 = EnumFilters.NONE;
        params.mToast = null;
        params.mVideoLength = -1;
        params.mVideoRotation = DataContainer.getInstance().getVideoOrientation();
        params.mBlend1 = DataContainer.getInstance().getCodecFilterParams1().mBlend;
        params.mBlend2 = DataContainer.getInstance().getCodecFilterParams2().mBlend;

        new RunPreview().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CodecParams[]{params});
    }


    /**
     * Records the filter just applied for the encoder. The first goes to slot 1 with count 1, and
     * any later one goes to slot 2 with count 2, so a third apply replaces slot 2. Portrait marks
     * the saved context as rotated.
     */
    private void setVideoParameters()
    {
        if (DataContainer.getInstance().isVideoProcessing())
        {
            // A count of zero or less means no video filter has been recorded yet.
            if (DataContainer.getInstance().getVideoFiltersCount() <= 0)
            {
                DataContainer.getInstance().setVideoFilter1(mActualFilter);
                DataContainer.getInstance().setVideoFiltersCount(1);
                mFilterParameters.mContext = mActivity;
                DataContainer.getInstance().getCodecFilterParams1().copyFrom(mFilterParameters);
                DataContainer.getInstance().getCodecFilterParams1().mBlend = mBlendRatio;

                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    DataContainer.getInstance().getCodecFilterParams1().mRotatedContext = true;
                }
                else
                {
                    DataContainer.getInstance().getCodecFilterParams1().mRotatedContext = false;
                }
            }
            else
            {
                // The count is set to 2 directly rather than incremented, so it never goes above
                // 2.
                DataContainer.getInstance().setVideoFiltersCount(2);

                DataContainer.getInstance().setVideoFilter2(mActualFilter);
                mFilterParameters.mContext = mActivity;
                DataContainer.getInstance().getCodecFilterParams2().copyFrom(mFilterParameters);
                DataContainer.getInstance().getCodecFilterParams2().mBlend = mBlendRatio;

                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    DataContainer.getInstance().getCodecFilterParams2().mRotatedContext = true;
                }
                else
                {
                    DataContainer.getInstance().getCodecFilterParams2().mRotatedContext = false;
                }
            }
        }
    }

    /**
     * Shares the committed image as a JPEG through a content URI chosen in a system chooser.
     * Nothing happens without a loaded image.
     */
    private void shareProcess()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        if (Image.getInstance().getBitmap() == null) return;

        // Goes on only when some app accepts image/jpeg sends.
        if (!getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty())
        {
            // Share quality is 90 by default, 85 for LOW and 95 for HIGH, each a little above the
            // matching save quality.
            int quality = 90;

            switch (Settings.getInstance().getFileQuality())
            {
                case LOW:
                    quality = 85;
                    break;
                case HIGH:
                    quality = 95;
                    break;
            }

            Uri photoURI = null;

            try
            {
                Bitmap shareImage;
                // Uses the committed image, not the preview of a filter that has not been applied.
                shareImage = Image.getInstance().getBitmap();

                // Check orientation
                EnumRotation orient = EnumRotation.NONE;
                int screenOrient = getResources().getConfiguration().orientation;

                if (screenOrient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    orient = Image.getInstance().getFileModLandscape();
                }
                else
                {
                    orient = Image.getInstance().getFileModPortrait();
                }

                if (orient != EnumRotation.NONE)
                {
                    // Get original bitmap in the file rotation
                    shareImage = Image.getInstance().getOriginalBitmap(orient);
                }

                // Get cache dir
                File file = new File(mContext.getCacheDir(), "Artistic_Camera.jpg");

                // A single cache file is overwritten on each share. It is made readable, and the
                // content URI with a read grant lets the receiving app open it.
                FileOutputStream fOut = new FileOutputStream(file);
                shareImage.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);

                // The provider authority differs between free and full builds and must match the
                // FileProvider declared for that build.
                if (Version.getInstance().isFree())
                {
                    photoURI = FileProvider.getUriForFile(this, "cz.briralix.artisticcamera.fileprovider.free", file);
                }
                else
                {
                    photoURI = FileProvider.getUriForFile(this, "cz.briralix.artisticcamera.fileprovider", file);
                }

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }

            // The chooser starts even if writing failed; the intent then carries no stream.
            Intent chooserIntent = Intent.createChooser(shareIntent, "Select");
            startActivity(chooserIntent);
        }
    }

    /**
     * Hides every multi-choice group, every two-state toggle, the colour panel and its buttons.
     * mActualFilter is passed as it stands, so callers that clear it afterwards hide the panel for
     * the old filter.
     */
    private void hideAllFilterParameters()
    {
        // Hide all parameters
        mParamVisibilityControl.controlVintageFilter(false, 0);
        mParamVisibilityControl.controlNeoFilter(false, 0);
        mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
        mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
        mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
        mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
        mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
        mParamVisibilityControl.controlASCII(false, 0);
        mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
        mParamVisibilityControl.controlPopArtButtons(false, 0);
        mParamVisibilityControl.controlColorFilter(false, 0);
        mParamVisibilityControl.controlModification(false, 0, mActualFilter);
        mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
        mParamVisibilityControl.controlHighlightsShadows(false, 0);

        ImageButton btnRound = findViewById(R.id.main_filter_param_round);
        ImageButton btnStraight = findViewById(R.id.main_filter_param_straight);
        ImageButton btnPositive = findViewById(R.id.main_filter_param_positive);
        ImageButton btnNegative = findViewById(R.id.main_filter_param_negative);
        final ImageButton btnNegativeLock = findViewById(R.id.main_filter_param_negative_lock);
        final ImageButton btnWhitePapper = findViewById(R.id.main_filter_param_paper_white);
        final ImageButton btnBlackPapper = findViewById(R.id.main_filter_param_paper_black);
        final ImageButton btnBlackLockPapper = findViewById(R.id.main_filter_param_paper_black_lock);
        final ImageButton btnWarm = findViewById(R.id.main_filter_param_warm);
        final ImageButton btnCold = findViewById(R.id.main_filter_param_cold);
        final ImageButton btnClose = findViewById(R.id.main_filter_param_point_close);
        final ImageButton btnSplit = findViewById(R.id.main_filter_param_point_split);
        final ImageButton btnSaturationHigh = findViewById(R.id.main_filter_param_saturation_high);
        final ImageButton btnSaturationLow = findViewById(R.id.main_filter_param_saturation_low);
        final ImageButton btnBrightHigh = findViewById(R.id.main_filter_param_bright_high);
        final ImageButton btnBrightLow = findViewById(R.id.main_filter_param_bright_low);
        final ImageButton btnContrastHigh = findViewById(R.id.main_filter_param_contrast_high);
        final ImageButton btnContrastLow = findViewById(R.id.main_filter_param_contrast_low);
        final ImageButton btnMirrorH = findViewById(R.id.main_filter_param_mirror_h);
        final ImageButton btnMirrorV = findViewById(R.id.main_filter_param_mirror_v);
        final ImageButton btnRGBRed = findViewById(R.id.main_filter_param_rgb);
        final ImageButton btnRGBBlack = findViewById(R.id.main_filter_param_bw);
        final ImageButton btnColorWheel = findViewById(R.id.main_filter_param_color_wheel);
        final ImageButton btnColorWheelPastel = findViewById(R.id.main_filter_param_color_wheel_pastel);
        final ImageButton btnColorWheelMetal = findViewById(R.id.main_filter_param_color_wheel_metal);
        final ImageButton btnRegenerate = findViewById(R.id.main_filter_param_regenerate);

        btnRound.setVisibility(View.GONE);
        btnStraight.setVisibility(View.GONE);
        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        btnNegativeLock.setVisibility(View.GONE);
        btnWhitePapper.setVisibility(View.GONE);
        btnBlackPapper.setVisibility(View.GONE);
        btnBlackLockPapper.setVisibility(View.GONE);
        btnWarm.setVisibility(View.GONE);
        btnCold.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        btnSplit.setVisibility(View.GONE);
        btnSaturationHigh.setVisibility(View.GONE);
        btnSaturationLow.setVisibility(View.GONE);
        btnBrightHigh.setVisibility(View.GONE);
        btnBrightLow.setVisibility(View.GONE);
        btnContrastHigh.setVisibility(View.GONE);
        btnContrastLow.setVisibility(View.GONE);
        btnMirrorH.setVisibility(View.GONE);
        btnMirrorV.setVisibility(View.GONE);
        btnRGBRed.setVisibility(View.GONE);
        btnRGBBlack.setVisibility(View.GONE);
        btnColorWheel.setVisibility(View.GONE);
        btnColorWheelPastel.setVisibility(View.GONE);
        btnColorWheelMetal.setVisibility(View.GONE);
        btnRegenerate.setVisibility(View.GONE);

        // Clears the colour buttons in one call with mask 0xFF.
        mParamVisibilityControl.controlColoringFilter(false, 0xFF);

        LinearLayout colors = findViewById(R.id.main_filter_param_colors);
        colors.setVisibility(View.GONE);
    }

    /**
     * For each multi-choice group whose displayed choice differs from the applied value, redraws
     * that group at the applied value and copies the value into mViewParameters. Groups already
     * matching are left alone, and the two-state toggles are not covered.
     */
    private void showActualFilterParameters()
    {
        if (mFilterParameters.mVintageVariant != mViewParameters.mVintageVariant)
        {
            mParamVisibilityControl.controlVintageFilter(false, 0);
            mParamVisibilityControl.controlVintageFilter(true, mFilterParameters.mVintageVariant);
            mViewParameters.mVintageVariant = mFilterParameters.mVintageVariant;
        }
        if (mFilterParameters.mNeoVariant != mViewParameters.mNeoVariant)
        {
            mParamVisibilityControl.controlNeoFilter(false, 0);
            mParamVisibilityControl.controlNeoFilter(true, mFilterParameters.mNeoVariant);
            mViewParameters.mNeoVariant = mFilterParameters.mNeoVariant;
        }
        if (mFilterParameters.mIntensity3 != mViewParameters.mIntensity3)
        {
            mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
            mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
            mViewParameters.mIntensity3 = mFilterParameters.mIntensity3;
        }
        if (mFilterParameters.mPixelSize != mViewParameters.mPixelSize)
        {
            mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
            mParamVisibilityControl.controlPixelSize(true, mFilterParameters.mPixelSize, mActualFilter);
            mViewParameters.mPixelSize = mFilterParameters.mPixelSize;
        }
        if (mFilterParameters.mBrushSize != mViewParameters.mBrushSize)
        {
            mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
            mParamVisibilityControl.controlBrushSize(true, mFilterParameters.mBrushSize, mActualFilter);
            mViewParameters.mBrushSize = mFilterParameters.mBrushSize;
        }
        if (mFilterParameters.mStrokeLength != mViewParameters.mStrokeLength)
        {
            mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
            mParamVisibilityControl.controlBrushStrokeLength(true, mFilterParameters.mStrokeLength, mActualFilter);
            mViewParameters.mStrokeLength = mFilterParameters.mStrokeLength;
        }
        if (mFilterParameters.mStrokeCount != mViewParameters.mStrokeCount)
        {
            mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
            mParamVisibilityControl.controlBrushStrokeCount(true, mFilterParameters.mStrokeCount, mActualFilter);
            mViewParameters.mStrokeCount = mFilterParameters.mStrokeCount;
        }
        if (mFilterParameters.mASCIIVariant != mViewParameters.mASCIIVariant)
        {
            mParamVisibilityControl.controlASCII(false, 0);
            mParamVisibilityControl.controlASCII(true, mFilterParameters.mASCIIVariant);
            mViewParameters.mASCIIVariant = mFilterParameters.mASCIIVariant;
        }
        if (mFilterParameters.mAberrationMode != mViewParameters.mAberrationMode)
        {
            mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
            mParamVisibilityControl.controlAberationDirection(true, mFilterParameters.mAberrationMode);
            mViewParameters.mAberrationMode = mFilterParameters.mAberrationMode;
        }
        if (mFilterParameters.mPopArtVariant != mViewParameters.mPopArtVariant)
        {
            mParamVisibilityControl.controlPopArtButtons(false, 0);
            mParamVisibilityControl.controlPopArtButtons(true, mFilterParameters.mPopArtVariant);
            mViewParameters.mPopArtVariant = mFilterParameters.mPopArtVariant;
        }
        if (mFilterParameters.mColorFilter != mViewParameters.mColorFilter)
        {
            mParamVisibilityControl.controlColorFilter(false, 0);
            mParamVisibilityControl.controlColorFilter(true, mFilterParameters.mColorFilter);
            mViewParameters.mColorFilter = mFilterParameters.mColorFilter;
        }
        if (mFilterParameters.mModification != mViewParameters.mModification)
        {
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, mFilterParameters.mModification, mActualFilter);
            mViewParameters.mModification = mFilterParameters.mModification;
        }
        if (mFilterParameters.mVariant != mViewParameters.mVariant)
        {
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
            mViewParameters.mVariant = mFilterParameters.mVariant;
        }
        if (mFilterParameters.mHighlightsShadows != mViewParameters.mHighlightsShadows)
        {
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, mFilterParameters.mHighlightsShadows);
            mViewParameters.mHighlightsShadows = mFilterParameters.mHighlightsShadows;
        }
    }

    /**
     * Closes the open strip, clears the group marker and rebuilds the main menu. In landscape the
     * strip layout is hidden; in portrait it stays visible but empty.
     */
    private void hideFilters()
    {
        if (mActualGroup != EnumFilters.NONE)
        {
            mActualGroup = EnumFilters.NONE;
            setupFilters(mActualGroup, false);
            Settings.getInstance().resetNotSelected();
            setupMainMenu();

            // Hide filters menu
            int orient = getResources().getConfiguration().orientation;
            // Only landscape hides the layout; in portrait the empty strip built above takes width
            // 0.
            if (orient == Configuration.ORIENTATION_LANDSCAPE)
            {
                LinearLayout layoutMenu = findViewById(R.id.filters_main_layout);
                layoutMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a background run for the active filter, storing the current blend ratio in its
     * parameters. With no active filter it does nothing. The progress bar shown here is hidden
     * again in onPostExecute.
     */
    private void runFilter()
    {
        if (mActualFilter != EnumFilters.NONE)
        {
            ProgressBar progressBar = findViewById(R.id.filter_main_progressbar);
            progressBar.setVisibility(View.VISIBLE);

            mFilterParameters.mBlend = mBlendRatio;
            new RunFilter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FilterParameters[]{mFilterParameters});
        }
    }

    /**
     * Redraws the preview through the changed selection layers using the output already computed,
     * without running the filter again.
     */
    private void newSelectionMask()
    {
        if (mActualFilter != EnumFilters.NONE)
        {
            showImage();
        }
    }

	/**
	 * Handle codes returned by findAndSetNearestPoint. 0 means nothing in reach, 1 to 8 go
	 * clockwise from top-left, and 20 is the centre. Callers treat any positive code as a hit.
	 */
	private static final int POINT_CLICK_NOT_FOUND = 0;
	private static final int POINT_CLICK_LEFT_TOP = 1;
	private static final int POINT_CLICK_TOP_CENTER = 2;
	private static final int POINT_CLICK_TOP_RIGHT = 3;
	private static final int POINT_CLICK_RIGHT_CENTER = 4;
	private static final int POINT_CLICK_BOTTOM_RIGHT = 5;
	private static final int POINT_CLICK_BOTTOM_CENTER = 6;
	private static final int POINT_CLICK_BOTTOM_LEFT = 7;
	private static final int POINT_CLICK_LEFT_CENTER = 8;
	private static final int POINT_CLICK_CENTER = 20;





	/**
	 * Timer task whose run cancels mFiltersTimer, so that timer stops after its first execution.
	 */
	class AutoHideFilters extends TimerTask {

		@Override
		public void run() {
			mFiltersTimer.cancel();
		}
	}

	/**
	 * Finds the trim handle nearest to the touch, moves the matching edges or the whole rectangle,
	 * clamps the result into the image and returns the handle code. Each candidate replaces the
	 * best only when strictly closer, so on a tie the handle tested first wins.
	 */
	private int findAndSetNearestPoint(int pointClickX, int pointClickY){
		int selectedPoint = POINT_CLICK_NOT_FOUND;

		// Centre and half extents of the current rectangle. Example: x1 0, x2 3999 gives centre
		// 1999 and half width 1999.
		int centerX = (mTrimX2-mTrimX1)/2+mTrimX1;
		int centerY = (mTrimY2-mTrimY1)/2+mTrimY1;
		int centerXdiff = (mTrimX2-mTrimX1)/2;
		int centerYdiff = (mTrimY2-mTrimY1)/2;

		int imageSizeX = Image.getInstance().getWidth();
		int imageSizeY = Image.getInstance().getHeight();

		// Grab reach: a handle counts only if it is closer than one fifth of the shorter side, for
		// example 600 px in a 4000x3000 image. Distances are truncated to whole pixels.
		int tmpApproxMinimalDiff = mShorterSide/5;

		int tmpDiffX = Math.abs(mTrimX1-pointClickX);
		int tmpDiffY = Math.abs(mTrimY1-pointClickY);
		int tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_LEFT_TOP;
		}

		tmpDiffX = Math.abs(centerX-pointClickX);
		tmpDiffY = Math.abs(mTrimY1-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_TOP_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(mTrimY1-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_TOP_RIGHT;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_RIGHT_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_RIGHT;
		}

		tmpDiffX = Math.abs(centerX-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX1-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_LEFT;
		}

		tmpDiffX = Math.abs(mTrimX1-pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_LEFT_CENTER;
		}

		// The centre is tested last and wins only when it is strictly closer than every handle.
		// Its distance is not stored, since nothing is compared after it.
		tmpDiffX = Math.abs(centerX - pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			selectedPoint = POINT_CLICK_CENTER;
		}

		// The centre moves the rectangle and keeps its size; the other codes move one or two
		// edges.
		if (selectedPoint == POINT_CLICK_CENTER) {
			int tmpX1 = pointClickX - centerXdiff;
			int tmpX2 = pointClickX + centerXdiff;
			int tmpY1 = pointClickY - centerYdiff;
			int tmpY2 = pointClickY + centerYdiff;
			// The rectangle is centred on the touch while keeping its half extents. Each axis
			// moves only if the shifted span stays inside the image. Example: half width 1000 in a
			// 4000-wide image with touch x 2500 gives 1500..3500, which is taken. Touch x 500
			// would give -500, so x stays.
			if ((tmpX1 >= 0) && (tmpX2 < imageSizeX)) {
				mTrimX1 = tmpX1;
				mTrimX2 = tmpX2;
			}
			if ((tmpY1 >= 0) && (tmpY2 < imageSizeY)) {
				mTrimY1 = tmpY1;
				mTrimY2 = tmpY2;
			}
		} else {
			switch (selectedPoint) {
				case POINT_CLICK_NOT_FOUND:
					break;
				case POINT_CLICK_LEFT_TOP:
					if (checkNewValue(pointClickX, mTrimX2)) {
						// A dragged edge lands 18 px beyond the touch, on the outer side. Example:
						// touch x 500 near the left gives x1 482, and touch x 3000 on the right
						// gives x2 3018. Each move needs checkNewValue to accept the new span
						// against the fixed edge.
						mTrimX1 = pointClickX-18;
					}
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_TOP_CENTER:
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_TOP_RIGHT:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_RIGHT_CENTER:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					break;
				case POINT_CLICK_BOTTOM_RIGHT:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_BOTTOM_CENTER:
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_BOTTOM_LEFT:
					if (checkNewValue(pointClickX, mTrimX2)) {
						mTrimX1 = pointClickX-18;
					}
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_LEFT_CENTER:
					if (checkNewValue(pointClickX, mTrimX2)) {
						mTrimX1 = pointClickX-18;
					}
					break;
			}
		}

		// Final clamp into the image, since the 18 px offset can push an edge past the border.
		// Example: a touch at x 3990 in a 4000-wide image gives 4008, clamped to 3999.
		mTrimX1 = Math.max(mTrimX1, 0);
		mTrimY1 = Math.max(mTrimY1, 0);
		mTrimX2 = Math.min(mTrimX2, imageSizeX - 1);
		mTrimY2 = Math.min(mTrimY2, imageSizeY - 1);

		return selectedPoint;
	}

	/**
	 * Full cancel: restores the committed image, ends the filter, resets the toolbar and clears
	 * the locks. Unlike cancelProcessLite it sets mActualFilter to NONE and does not reset the
	 * processed bitmap.
	 */
	private void cancelProcess() {
		hideAllFilterParameters();
		hideFilters();
		mActualFilter = EnumFilters.NONE;
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		img.setImageBitmap(Image.getInstance().getBitmap());
		hideAll();
		resetLocked();                                                   // locked lite version of application
	}

	/**
	 * Clears the panel, the processed bitmap, the toolbar and the locks without changing
	 * mActualFilter or the preview. Used before the extra screen opens.
	 */
	private void cancelProcessLite() {
		hideAllFilterParameters();
		hideFilters();
		Image.getInstance().resetProcessedBitmap();
		hideAll();
		resetLocked();                                                   // locked lite version of application
	}

	/**
	 * Shows apply and cancel, the two buttons that act on a filter still being tuned.
	 */
	private void showFilter() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process);
		btn.setVisibility(View.VISIBLE);
		btn = (ImageButton) findViewById(R.id.main_filter_cancel);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the button that starts encoding the video with the recorded filters.
	 */
	private void showVideoProcess() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process_video);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows undo after a commit or after the extra screen returns RESULT_OK.
	 */
	private void showUndo() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_undo);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all four toolbar buttons: apply, cancel, undo and video process.
	 */
	private void hideAll() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_cancel);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_undo);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_process_video);
		btn.setVisibility(View.GONE);
	}

	/**
	 * Accepts a handle move only when the new span between the fixed edge and the touch is at
	 * least half the shorter side and at least 256 px. Example: a shorter side of 3000 needs 1500.
	 * A shorter side of 400 passes the first test at 200 but still needs 256. The span is an
	 * absolute difference.
	 */
	private boolean checkNewValue(int constantValue, int variableValue) {
		if (Math.abs(variableValue-constantValue) < (mShorterSide/2)) return false;
		if (Math.abs(variableValue-constantValue) >= 256) return true;
		else return false;
	}

	/**
	 * True only in the free version, and only while at least one restricted option is chosen for
	 * the current filter.
	 */
	private boolean isLocked() {
		if (Version.getInstance().isFree()) {
			if (mLockedModification) return true;
			if (mLockedBrushSize) return true;
			if (mLockedPixelSize) return true;
			if (mLockedNegative) return true;
		}

		return false;
	}

	/**
	 * Hides the overlay and clears all four lock flags. It runs when a filter is picked or
	 * cancelled, so locks never carry over between filters.
	 */
	private void resetLocked() {
		RelativeLayout lay;
		lay = (RelativeLayout) findViewById(R.id.filter_main_free_watermark);
			lay.setVisibility(View.GONE);

		mLockedModification = false;
		mLockedBrushSize = false;
		mLockedPixelSize = false;
		mLockedNegative = false;
	}

	/**
	 * Hides the overlay and shows it again if any lock flag is set. The full version leaves the
	 * overlay untouched here.
	 */
	private void setWatermark() {
		if (Version.getInstance().isFree()) {
			RelativeLayout lay;
			lay = (RelativeLayout) findViewById(R.id.filter_main_free_watermark);
			lay.setVisibility(View.GONE);

			if (mLockedModification) lay.setVisibility(View.VISIBLE);
			if (mLockedBrushSize) lay.setVisibility(View.VISIBLE);
			if (mLockedPixelSize) lay.setVisibility(View.VISIBLE);
			if (mLockedNegative) lay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks both selection layers as not created. The next render then hides their select buttons
	 * and the edit button.
	 */
	private void disableSelectionLayerSelection() {
		Settings.getInstance().setSelectionLayer1(false);
		Settings.getInstance().setSelectionLayer2(false);
	}

	/**
	 * The add button is shown for still images when settings allow, and hidden once both layers
	 * exist. Each created layer shows either its selected or its unselected icon. Edit is offered
	 * only when exactly one created layer is selected.
	 */
	private void renderSelectionLayerSelectionButtons() {
		if (!DataContainer.getInstance().isVideoProcessing() && !Settings.getInstance().isHideAddSelectionLayer()) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.VISIBLE);
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.GONE);
		}


		if (Settings.getInstance().isSelectionLayerCreated1()) {
			if (Settings.getInstance().isSelected_SelectionLayer1()) {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
				btn.setVisibility(View.VISIBLE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
				btn.setVisibility(View.GONE);
			} else {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
				btn.setVisibility(View.GONE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
				btn.setVisibility(View.VISIBLE);
			}
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
			btn.setVisibility(View.GONE);
			btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
			btn.setVisibility(View.GONE);
		}

		if (Settings.getInstance().isSelectionLayerCreated2()) {
			if (Settings.getInstance().isSelected_SelectionLayer2()) {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
				btn.setVisibility(View.VISIBLE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
				btn.setVisibility(View.GONE);
			} else {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
				btn.setVisibility(View.GONE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
				btn.setVisibility(View.VISIBLE);
			}
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
			btn.setVisibility(View.GONE);
			btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
			btn.setVisibility(View.GONE);
		}

		// Example: both layers created and both selected makes neither edit condition true, so the
		// edit button hides.
		if (Settings.getInstance().isSelectionLayerCreated1() &&
				Settings.getInstance().isSelected_SelectionLayer1() &&
				(!Settings.getInstance().isSelectionLayerCreated2() || !Settings.getInstance().isSelected_SelectionLayer2())) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.VISIBLE);
		} else if (Settings.getInstance().isSelectionLayerCreated2() &&
				Settings.getInstance().isSelected_SelectionLayer2() &&
				(!Settings.getInstance().isSelectionLayerCreated1() || !Settings.getInstance().isSelected_SelectionLayer1())) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.VISIBLE);
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.GONE);
		}

		// Runs last, so it overrides the visibility of the add button set at the top.
		if (Settings.getInstance().isSelectionLayerCreated1() &&
				Settings.getInstance().isSelectionLayerCreated2()) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.GONE);
		}

	}

	/**
	 * Above 0.95 the output is copied into the processed bitmap, masked through whichever selected
	 * layers exist (both, one or none) at full strength. Otherwise the blended bitmap gets the mix
	 * at mBlendRatio. Both arrays are sizeX*sizeY pixels, row stride sizeX.
	 */
	private void showImage() {
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		int sizeX = Image.getInstance().getWidth();
		int sizeY = Image.getInstance().getHeight();

		// The same 0.95 cut-off decides which bitmap both commit paths take, so the preview chosen
		// here matches what gets committed.
		if (mBlendRatio > 0.95f) {
			if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1() &&
					Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX * sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						Image.getInstance().getSelectionLayer2Array(), 1.0f);
				// TmpPixelContainer holds the masked mix before it is copied into the processed
				// bitmap, leaving the engine's output pixels unchanged for later redraws.
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1()) {
				FilterBitmapCombination.blend2BitmapsWithMask(FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX * sizeY,
						Image.getInstance().getSelectionLayer1Array(), 1.0f);
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else if (Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer2Array(), 1.0f);
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else {
				Image.getInstance().getProcessedBitmap().setPixels(FilterProcessImage.getInstance().getOutputPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			}
			img.setImageBitmap(Image.getInstance().getProcessedBitmap());
		} else {
			// The blended bitmap and its array are created on first need. If creation leaves
			// either null, the preview is not updated.
			if (Image.getInstance().getBlendedBitmap() == null || Image.getInstance().getBlendedArray() == null)
				Image.getInstance().createBlendedBitmap();
			if (Image.getInstance().getBlendedBitmap() != null && Image.getInstance().getBlendedArray() != null) {
				if (Settings.getInstance().isSelectionLayerCreated1() &&
						Settings.getInstance().isSelected_SelectionLayer1() &&
						Settings.getInstance().isSelectionLayerCreated2() &&
						Settings.getInstance().isSelected_SelectionLayer2()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX * sizeY,
							Image.getInstance().getSelectionLayer1Array(),
							Image.getInstance().getSelectionLayer2Array(),
							mBlendRatio);
				} else if (Settings.getInstance().isSelectionLayerCreated1() &&
						Settings.getInstance().isSelected_SelectionLayer1()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							Image.getInstance().getSelectionLayer1Array(),
							mBlendRatio);
				} else if (Settings.getInstance().isSelectionLayerCreated2() &&
						Settings.getInstance().isSelected_SelectionLayer2()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							Image.getInstance().getSelectionLayer2Array(),
							mBlendRatio);
				} else {
					FilterBitmapCombination.blend2Bitmaps(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							mBlendRatio);
				}
				Image.getInstance().getBlendedBitmap().setPixels(Image.getInstance().getBlendedArray(), 0, sizeX, 0, 0, sizeX, sizeY);
				img.setImageBitmap(Image.getInstance().getBlendedBitmap());
			}
		}

	}

	/**
	 * Redraws during a drag using only the mixing branch of showImage. At a ratio of 1 it returns
	 * without touching the preview.
	 */
	private void showBlendedImage() {
		if (!(mBlendRatio < 1.0f)) return;
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		int sizeX = Image.getInstance().getWidth();
		int sizeY = Image.getInstance().getHeight();
		// The mixing buffers are created on demand here too, since a drag can come before any
		// redraw below 0.95.
		if (Image.getInstance().getBlendedBitmap() == null || Image.getInstance().getBlendedArray() == null)
			Image.getInstance().createBlendedBitmap();
		if (Image.getInstance().getBlendedBitmap() != null && Image.getInstance().getBlendedArray() != null) {
			if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1() &&
					Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						Image.getInstance().getSelectionLayer2Array(),
						mBlendRatio);
			} else if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						mBlendRatio);
			} else if (Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer2Array(),
						mBlendRatio);
			} else {
				FilterBitmapCombination.blend2Bitmaps(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						mBlendRatio);
			}
			Image.getInstance().getBlendedBitmap().setPixels(Image.getInstance().getBlendedArray(), 0, sizeX, 0, 0, sizeX, sizeY);
			img.setImageBitmap(Image.getInstance().getBlendedBitmap());
		}
	}

	// Applies a filter in the background, then refreshes the preview and, when forced, commits the result
	private class RunFilter extends AsyncTask<FilterParameters, Integer, Integer>
	{
		private boolean mAsyncTaskPreview;
		private EnumFilters mAsyncTaskFilter;
		private float mAsyncTaskBlend;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(final Integer ... values)
		{
		}

		/**
		 * Runs on a pool thread and fills the engine's output pixels from the given parameters.
		 * mLock is raised here, when the task starts, rather than when it is queued.
		 */
		@Override
		protected Integer doInBackground(FilterParameters ... p)
		{
			mLock = true;
			mAsyncTaskBlend = p[0].mBlend;
			FilterProcessImage.getInstance().processImage(p[0]);

			return 0;
		}

		/**
		 * Back on the UI thread, this hides the progress bar, redraws through showImage, commits
		 * when the apply button asked for it, and clears mLock last, so taps are accepted again
		 * only after the preview is updated.
		 */
		@Override
		protected void onPostExecute(final Integer res)
		{
			((ProgressBar) findViewById(R.id.filter_main_progressbar)).setVisibility(View.INVISIBLE);
			ImageView i = (ImageView) findViewById(R.id.filter_main_preview);

			// Redraws with the current mBlendRatio, not the ratio stored in the parameters when
			// the run started.
			showImage();

			if (mForceProcessed)
			{
				// The commit follows the apply button's path: pick the bitmap by the 0.95 cut-off,
				// reset the toolbar, record video parameters, count the filter and reset the
				// parameters.
				if (Image.getInstance().isProcessedBitmap(EnumPreviewSize.FULL))
				{
					if (mBlendRatio > 0.95f)
					{
						Image.getInstance().setBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), false, Image.getInstance().getOrientation(), mActivity);
					}
					else
						Image.getInstance().setBitmap(Image.getInstance().getBlendedBitmap(), false, Image.getInstance().getOrientation(), mActivity);

					i.setImageBitmap(Image.getInstance().getBitmap());

					hideAllFilterParameters();
					hideAll();
					showUndo();

					if (DataContainer.getInstance().isVideoProcessing())
					{
						setVideoParameters();

						if (DataContainer.getInstance().getVideoFiltersCount() > 0)
						{
							showVideoProcess();
						}
					}

					Settings.getInstance().addFiltersCount();
					Settings.getInstance().addFilterCountItem(mActualFilter);
					Settings.getInstance().storeFavorites();

					mFilterParameters.reset();
					mViewParameters.reset();

					mActualFilter = EnumFilters.NONE;
				}
				// Cleared even when no full result existed, so one apply press commits at most
				// once.
				mForceProcessed = false;
			}
			// Cleared on every completion, whether or not a commit happened.
			mLock = false;
		}
	}
}
