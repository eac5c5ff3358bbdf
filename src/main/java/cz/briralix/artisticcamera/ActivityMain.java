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

/**
 * Main screen. It shows the preview, the filter group menu and the filter lists, and turns touches
 * on the preview into trim points or blend ratios for the active filter.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Request codes must stay distinct, because permission and activity results are routed by
     * these values alone.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 12;
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 13;
    private static final int PICK_IMAGE_REQUEST = 22;
    private static final int PICK_VIDEO_REQUEST = 23;
    private static final int PICK_COLOR_WHEEL_REQUEST = 31;
    private static final int PICK_FILTER_EXTRA_REQUEST = 32;

    private Context mContext;
    private ActivityMain mActivity = null;
    private MainVisibilityControl mParamVisibilityControl;
    private boolean mLock = false;
    private boolean mForceProcessed = false;
    private boolean mLockedModification=false;
    private boolean mLockedBrushSize=false;
    private boolean mLockedPixelSize=false;
    private boolean mLockedNegative=false;
    private int mImageViewX = 0;
    private int mImageViewY = 0;
    private int mImageViewWidth = 0;
    private int mImageViewHeight = 0;
    private float mBlendRatio=1;
    private int mColorWheelReq;
    private boolean mForceAdjustDialog = false;

    // Main menu
    private ArrayList<EnumFilters> mMainMenu;
    private GridView mMainMenuGridView;
    private ArrayAdapterMainMenu mMainMenuAdapter;
    private EnumFilters mActualGroup;

    // Filters
    private ArrayList<EnumFilters> mAClassFilters;
    private ArrayList<EnumFilters> mBClassFilters;
    private ArrayList<EnumFilters> mCClassFilters;
    private ArrayList<EnumFilters> mOtherFilters;
    private GridView mFiltersGridView;
    private ArrayList<EnumFilters> mSelectedFilters;
    private ArrayAdapterFilter mFiltersAdapter;

    // Filters parameters management
    private EnumFilters mActualFilter = EnumFilters.NONE;
    private FilterParameters mFilterParameters;
    private FilterParameters mViewParameters;
    private Timer mFiltersTimer;
    private Random mRnd;
    private Toast mToast;

    // Trim
    private int mTrimX1;
    private int mTrimX2;
    private int mTrimY1;
    private int mTrimY2;
    private int mShorterSide;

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

        boolean intVideo = intent.getBooleanExtra("intVideo",false);
        Uri videoUri = null;
        if(intent.getStringExtra("intUri")!=null)
        {
            videoUri = Uri.parse(intent.getStringExtra("intUri"));
        }

        // Only for an image shared from another app are the database and settings initialised and
        // loaded here, before loadProcess runs on the shared URI.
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

        // Taken from the "intLoaded" extra; false when the extra is absent.
        mForceAdjustDialog = intent.getBooleanExtra("intLoaded",false);

        mContext = this;
        mActivity = this;
        mRnd = new Random();
        mParamVisibilityControl = new MainVisibilityControl(mActivity);

        if(mFilterParameters == null) {
            mFilterParameters = new FilterParameters();
        }
        if(mViewParameters == null) {
            mViewParameters = new FilterParameters();
        }

        // Save first install version
        int firstInstallVersionInt=0;
        // The first-install version is written only while the stored value is below 1, so it is
        // set once and then kept across upgrades.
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
            // Default favourites are applied when the filter count list is null or empty.
            if(Settings.getInstance().getFilterCountList().size()<=0){
                Settings.getInstance().setDefaultFavoriteFilters();
            }
        } else {
            Settings.getInstance().setDefaultFavoriteFilters();
        }

        // Set version
        Version.getInstance().setRestrictions(new FreeVersion());

        // With an image already loaded, its orientation is matched to the current configuration
        // before FilterProcessImage is initialised. If the bitmap is null afterwards, the activity
        // finishes.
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

        // A video is loaded only when the extra, the DataContainer camera flag and the URI are all
        // present. The flag is cleared afterwards, so the same video is not loaded again by a
        // later instance.
        if(intVideo && DataContainer.getInstance().isVideoFromCamera() && videoUri != null) {
            DataContainer.getInstance().setVideoURI(videoUri);
            loadVideoPreviewFromURI(videoUri,false);
            DataContainer.getInstance().setVideoFromCamera(false);
        }

        renderSelectionLayerSelectionButtons();
        hideAllFilterParameters();
        hideFilters();
        mActualFilter = EnumFilters.NONE;

        // What's new
        int versionInt=firstInstallVersionInt;
        // versionInt starts as firstInstallVersionInt. That is the current versionCode if it was
        // just recorded above, otherwise 0 if the lookup below fails.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // What's New shows only on an upgraded install: a first-install version is stored, it
        // differs from the running versionCode, and the dialog has not yet been shown for this
        // versionCode. On a fresh install both values match, so nothing is shown. Storing
        // versionInt afterwards makes it appear once per version.
        if(Settings.getInstance().getFirstInstallVersionInt() >0 && Settings.getInstance().getFirstInstallVersionInt()!=versionInt && Settings.getInstance().getWhatsNewVersionInt()<versionInt) {
            String whatsnew = "";
            whatsnew += "Extended Morph filter\n";
            whatsnew += "  - Twist left\n";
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

            // The divider is looked up by its platform resource name and can be missing on some
            // platform versions, hence the null check.
            int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View divider = alert.findViewById(dividerId);
            if(divider!= null){
                divider.setBackgroundColor( getResources().getColor(R.color.gray));
            }

            Settings.getInstance().setWhatsNewVersionInt(versionInt);
            Settings.getInstance().storeSettings();
        }
    }

    @Override
    public void onResume() {
        Log.i("ActivityMain","[onResume]");
        super.onResume();

        setupMainMenu();

        // Each resume starts with no group open. The processed bitmap is shown only while a filter
        // is active; otherwise the preview shows the source bitmap.
        mActualGroup = EnumFilters.NONE;
        mForceProcessed = false;
        if(Image.getInstance().getBitmap() != null) {
            ImageView imageview = (ImageView) findViewById(R.id.filter_main_preview);
            Bitmap imgViewBitmap;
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
                EnumFilters filter = mMainMenu.get(position);
                switch (filter){
                    // GROUP_MAIN deliberately falls through: it cancels any active filter and then
                    // toggles like the other groups. Tapping the group that is already open closes
                    // the filter list. Menu items that are not groups are ignored.
                    case GROUP_MAIN:
                        if(mActualFilter!=EnumFilters.NONE){cancelProcess();}
                    case GROUP_PHOTO:
                    case GROUP_FAVORITE:
                    case GROUP_BASIC:
                    case GROUP_ARTISTIC:
                    case GROUP_COLOR:
                    case GROUP_STRUCTURE:
                    case GROUP_MODERN:
                        if(mActualGroup == filter){
                            hideFilters();
                            mActualGroup = EnumFilters.NONE;
                        } else {
                            mActualGroup = filter;
                            LinearLayout layLayout = (LinearLayout) findViewById(R.id.filters_main_layout);
                            layLayout.setVisibility(View.VISIBLE);
                            setupFilters(filter, false);
                            // The group is marked as not selected before the menu is rebuilt, so
                            // the rebuilt menu reflects the new state.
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
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("ActivityMain","[onRequestPermissionsResult]");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An empty grantResults array, as on a cancelled request, is handled the same as a
                // denial.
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
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Same key as Intent.EXTRA_LOCAL_ONLY; it asks the chooser for content already
                    // on the device.
                    intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
                }
                break;
                }
            }
    }

    /**
     * Touches are ignored while video processing runs. The event is always reported as consumed,
     * whatever the filter state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch
        if (!Settings.getInstance().isVideoProcessRunning()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                int imgWidth = Image.getInstance().getWidth();
                int imgHeight = Image.getInstance().getHeight();
                int imgViewX = (int) event.getX();
                int imgViewY = (int) event.getY();

                // Find image view position ande dimension
                if (mImageViewWidth == 0 || mImageViewHeight == 0) {
                    // The preview's on-screen rectangle is measured only once, while the cached
                    // width or height is still 0. The image is letterboxed inside the view, so the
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
                            // The bounds checks above are strict, so a touch on the very first row
                            // or column of the drawn image is ignored.
                            int imgViewWithoutPaddingY = (imgViewY - mImageViewY);

                            // Maps view pixels to image pixels. A touch 540 px into a 1080 px wide
                            // drawn image of width 4000 gives x = 2000. The clamps below keep x in
                            // [0, imgWidth - 1] and y in [0, imgHeight - 1].
                            int x = imgViewWithoutPaddingX * imgWidth / mImageViewWidth;
                            int y = imgViewWithoutPaddingY * imgHeight / mImageViewHeight;

                            x = Math.max(x, 0);
                            y = Math.max(y, 0);
                            x = Math.min(x, imgWidth - 1);
                            y = Math.min(y, imgHeight - 1);

                            if (mActualFilter == EnumFilters.TRIM) {

                                // Trim is recomputed only when findAndSetNearestPoint reports a
                                // positive result. The preview is then replaced with the full-size
                                // processed bitmap.
                                if (findAndSetNearestPoint(x, y) > 0) {
                                    // Run filter
                                    FilterProcessImage.getInstance().processTrim(mTrimX1, mTrimY1, mTrimX2, mTrimY2, mShorterSide);

                                    ImageView imageview = (ImageView) findViewById(R.id.filter_main_preview);
                                    imageview.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
                                }
                            }

                            // Blend ratio is x / (imgWidth / 1.35), clamped to [0.25, 1.0]. For a
                            // 4000 px wide image the divisor is about 2963, so x = 1000 gives
                            // 0.3375 (shown as 33%). Any x below about 740 gives 0.25, and any x
                            // of 2963 or more gives 1.0.
                            if (FilterUtilities.isBlendableFilter(mActualFilter) && FilterProcessImage.getInstance().getOutputPixels() != null && FilterProcessImage.getInstance().getInputPixels() != null) {
                                mBlendRatio = (float) (x / (float) (imgWidth / 1.35f));
                                mBlendRatio = Math.max(mBlendRatio, 0.25f);
                                mBlendRatio = Math.min(mBlendRatio, 1.0f);

                                // With no filters counted, the ratio is stored as the first video
                                // blend ratio, otherwise as the second.
                                if (Settings.getInstance().getFiltersCount() == 0) {
                                    Settings.getInstance().setVideoBlendRatio1(mBlendRatio);
                                } else {
                                    Settings.getInstance().setVideoBlendRatio2(mBlendRatio);
                                }

                                // One toast is created and then reused with setText, so dragging
                                // updates a single toast instead of queuing a new one per move
                                // event.
                                if (mToast == null) {
                                    mToast = Toast.makeText(mActivity, String.valueOf((int) (mBlendRatio * 100.0f)) + "%", Toast.LENGTH_SHORT);
                                }

                                if (mToast != null) {
                                    mToast.setText(String.valueOf((int) (mBlendRatio * 100.0f)) + "%");
                                    mToast.show();
                                }
                                showBlendendImage();
                            }
                        }
                }
            }
        }

        return true;
    }

    // region Filter Selection Layer Buttons Action
    public void filterMainSelectionAddOnClicked(View v){
        // Does nothing until a source bitmap exists. The filter is passed as an enum ordinal, so
        // the receiving activity must decode it against the same EnumFilters order.
        if(Image.getInstance().getBitmap() != null) {
            Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
            intent.putExtra("intFilter", EnumFilters.ADD_SELECT_LAYER.ordinal());
            startActivityForResult(intent, PICK_FILTER_EXTRA_REQUEST);
        }
    }

    public void filterMainSelectionEditOnClicked(View v){
        if(Image.getInstance().getBitmap() != null) {
            Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
            intent.putExtra("intFilter", EnumFilters.EDIT_SELECT_LAYER.ordinal());
            startActivityForResult(intent, PICK_FILTER_EXTRA_REQUEST);
        }
    }

    /**
     * Order matters: the setting is stored first, then the buttons are redrawn and the mask is
     * rebuilt from that stored state.
     */
    public void filterMainSelect1(View v){
        Settings.getInstance().setSelected_SelectionLayer1(true);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    public void filterMainUnselect1(View v){
        Settings.getInstance().setSelected_SelectionLayer1(false);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    public void filterMainSelect2(View v){
        Settings.getInstance().setSelected_SelectionLayer2(true);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }

    public void filterMainUnselect2(View v){
        Settings.getInstance().setSelected_SelectionLayer2(false);
        renderSelectionLayerSelectionButtons();
        newSelectionMask();
    }
    // endregion

    // region Filter Colors Buttons Action

    public void filterMainParamColor01OnClicked(View v){
        // Each colour button N toggles bit N-1 of mColorMask. The second argument passed below is
        // that same bit value; button 03 uses 0x04, which equals 4. XOR makes a second tap undo
        // the first. All colour taps are ignored while mLock is set.
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x01;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x01) == 0x01, 1);
            runFilter();
        }
    }


    public void filterMainParamColor02OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x02;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x02) == 0x02, 2);
            runFilter();
        }
    }

    public void filterMainParamColor03OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x04;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x04) == 0x04, 4);
            runFilter();
        }
    }

    public void filterMainParamColor04OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x08;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x08) == 0x08, 8);
            runFilter();
        }
    }

    public void filterMainParamColor05OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x10;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x10) == 0x10, 16);
            runFilter();
        }
    }

    public void filterMainParamColor06OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x20;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x20) == 0x20, 32);
            runFilter();
        }
    }

    public void filterMainParamColor07OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x40;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x40) == 0x40, 64);
            runFilter();
        }
    }

    public void filterMainParamColor08OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x80;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x80) == 0x80, 128);
            runFilter();
        }
    }

    public void filterMainParamColor09OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x100;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x100) == 0x100, 256);
            runFilter();
        }
    }

    public void filterMainParamColor10OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x200;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x200) == 0x200, 512);
            runFilter();
        }
    }

    public void filterMainParamColor11OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x400;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x400) == 0x400, 1024);
            runFilter();
        }
    }

    public void filterMainParamColor12OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x800;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x800) == 0x800, 2048);
            runFilter();
        }
    }

    public void filterMainParamColor13OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x1000;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x1000) == 0x1000, 4096);
            runFilter();
        }
    }

    public void filterMainParamColor14OnClicked(View v){
        if(!mLock) {
            hideFilters();
            mFilterParameters.mColorMask ^= 0x2000;
            mParamVisibilityControl.controlColoringFilter((mFilterParameters.mColorMask & 0x2000) == 0x2000, 8192);
            runFilter();
        }
    }

    // endregion

}
