/*
 * Holds the application-wide state in one eagerly created singleton: saved preferences,
 * first-start hint flags, camera capabilities, the current video job and per-filter usage counts.
 * Groups of booleans go to and from single ints through bit masks (getFirstStart01/setFirstStart01
 * and getHW_Settings/setHW_Settings). Each camera resolution is packed as width and height in one
 * int, and enums are stored as ordinals through the int overloads of their setters. load() and the
 * store methods hand data to and from the ArtCamDatabase singleton, which also reads and writes
 * the favorites list kept here. There is no synchronization, so every caller on every thread reads
 * and writes the same fields directly.
 */
package cz.briralix.artisticcamera.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import cz.briralix.artisticcamera.datatypes.EnumAspectRatio;
import cz.briralix.artisticcamera.datatypes.EnumCameraFlashMode;
import cz.briralix.artisticcamera.datatypes.EnumFileFormat;
import cz.briralix.artisticcamera.datatypes.EnumFileQuality;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumLanguage;
import cz.briralix.artisticcamera.persistance.ArtCamDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 *   Singleton holding the application settings
 */

public class Settings {

    /**
     * Created during class initialization, so getInstance never returns null and every caller
     * shares this one object for the life of the process.
     */
    private static Settings ourInstance = new Settings();

    public static Settings getInstance() {
        return ourInstance;
    }

    /**
     * setDefaultSettings repeats most of these values but leaves out mLoadAdjusted and mLastGroup.
     * Change both places together when a default changes.
     */
    private Settings() {
        // preferences - others
        mCameraShutterSound = false;
        mPreviewGrid = false;
        mTouchCapture = false;
        mNoCameraStart = false;
        mLoadAdjustDialog = false;
        mLoadAdjusted = false;

        mLanguage = EnumLanguage.PHONE;
        mCameraAspectRation = EnumAspectRatio.ORIGINAL;
        mFavoriteFilters = 9;
        mFileFormat = EnumFileFormat.JPG;
        mFileQuality = EnumFileQuality.MEDIUM;

        mCameraFrontAvailable = false;
        mCameraFront = false;

        mLastGroup = EnumFilters.GROUP_FAVORITE;
    }
    /**
     * Restores only the preference fields. First-start flags, hues, colors, video state and the
     * favorites list keep their values. Nothing is written to the database here, so a caller must
     * follow with storeSettings or store to make the reset persist.
     */
    public void setDefaultSettings() {
        // preferences - others
        mCameraShutterSound = false;
        mPreviewGrid = false;
        mTouchCapture = false;
        mNoCameraStart = false;
        mLoadAdjustDialog = false;



        mLanguage = EnumLanguage.PHONE;
        mCameraAspectRation = EnumAspectRatio.ORIGINAL;
        mFavoriteFilters = 9;
        mFileFormat = EnumFileFormat.JPG;
        mFileQuality = EnumFileQuality.MEDIUM;


        mCameraFrontAvailable = false;
        mCameraFront = false;
    }

    // *****************************************************************************************
    // FIELDS
    // *****************************************************************************************
    private int mFirstInstallVersionInt = 0;
    private String mFirstInstallVersionStr = "";
    private int mWhatsNewVersionInt = 0;
    /**
     * Becomes true through setStarted, and no method here sets it back to false.
     */
    private boolean mStarted = false;
    private MediaPlayer mShutter01 = null;
    /**
     * -1 means the processor count has not been queried yet. getCPUCoreNum fills it on first use.
     */
    private int mCPUCoreNum = -1;


    // video
    private boolean mVideoFromCamera = false;
    private boolean mVideoProcessing = false;
    private boolean mVideoProcessRunning = false;
    private Uri mVideoURI = null;
    private long mVideoLength = 0;
    /**
     * Has no initializer, so it reads 0 until setVideoReset sets it to -1.
     */
    private int mVideoOrientation;
    private EnumFilters mVideoFilterSelected1 = EnumFilters.NONE;
    private EnumFilters mVideoFilterSelected2 = EnumFilters.NONE;
    private float mVideoBlendRatio1 = 1.0f;
    private float mVideoBlendRatio2 = 1.0f;

    // First Start
    private boolean mFS_01_UserFavorites = false;
    private boolean mFS_01_MainMenuInfo = false;
    private boolean mFS_01_SelectFilterInfo = false;
    private boolean mFS_01_FavoritesInfo = false;
    private boolean mFS_01_DrawSelectColor = false;
    private boolean mFS_01_SpeechBubbleInfo = false;
    private boolean mFS_01_BlendInfo = false;

    // preferences - others
    private boolean mCameraShutterSound = false;
    private boolean mPreviewGrid = false;
    private boolean mTouchCapture = false;
    private boolean mNoCameraStart = false;
    private boolean mLoadAdjustDialog = false;
    private boolean mFilterDesignSimple = false;
    private boolean mHideAddSelectionLayer = false;

    /**
     * Each flag uses its own bit, so the additions in getFirstStart01 give the same result as a
     * bitwise OR, and setFirstStart01 can test each bit on its own.
     */
    private static final int FS_01_USER_FAVORITES = 0x0001;
    private static final int FS_01_MAIN_MENU_INFO = 0x0002;
    private static final int FS_01_SELECT_FILTER_INFO = 0x0004;
    private static final int FS_01_FAVORITES_INFO = 0x0008;
    private static final int FS_01_DRAW_SELECT_COLOR = 0x0010;
    private static final int FS_01_SPEECH_BUBBLE_INFO = 0x0020;
    private static final int FS_01_BLEND_INFO = 0x0040;

    /**
     * Bits for the int produced by getHW_Settings. Value 0x0008 is not used by any mask, so that
     * bit is ignored when the int is read back.
     */
    private static final int MASK_CAMERA_SHUTTER_SOUND = 0x0001;
    private static final int MASK_GRID = 0x0002;
    private static final int MASK_TOUCH_CAPTURE = 0x0004;
    private static final int MASK_NO_CAMERA_START = 0x0010;
    private static final int MASK_LOAD_ADJUST_DIALOG = 0x0020;
    private static final int MASK_FILTER_DESIGN_SIMPLE = 0x0040;
    private static final int MASK_HIDE_ADD_SELECTION_LAYER = 0x0080;

    /**
     * Set to false by the constructor but not by setDefaultSettings, and it has no bit in
     * getHW_Settings, so it is kept only in memory.
     */
    private boolean mLoadAdjusted;

    // selection
    private List<Point> mCameraResolutionList = null;
    private List<Point> mFrontCameraResolutionList = null;
    private List<String> mCameraFlashModes;
    private List<String> mCameraWhiteModes;
    private EnumCameraFlashMode mCameraSelectedFlashMode = EnumCameraFlashMode.NONE;
    private boolean mCameraFrontAvailable = false;
    private boolean mCameraFront = false;
    private boolean mModified = false;


    private EnumFilters mLastGroup = EnumFilters.GROUP_FAVORITE;
    /**
     * One bit per filter group, tested against mNotSelectedGroups. The field is 0 until
     * resetNotSelected or setNotSelected runs.
     */
    private static final int GROUP_MASK_MAIN = 0x0001;
    private static final int GROUP_MASK_FAVORITES = 0x0002;
    private static final int GROUP_MASK_ARTISTIC = 0x0004;
    private static final int GROUP_MASK_COLOR = 0x0008;
    private static final int GROUP_MASK_PHOTO = 0x0010;
    private static final int GROUP_MASK_STRUCT = 0x0020;
    private static final int GROUP_MASK_MODERN = 0x0040;
    private static final int GROUP_MASK_BASIC = 0x0080;
    private int mNotSelectedGroups;

    private int mMonochromeFilterHue = 355;
    private int mDuoFilterHue = 28;
    private int mSilhouetteHue = 225;
    private int mLightLeakHue = 58;

    private int mSpeechBubbleColor = 0xFF000000;
    private int mDrawColor = 0xFF000000;

    private int mMetalicHue = 212;
    private int mFavoriteFilters;

    private int mFrontCameraResolution;     // front camera resolution - width - 16, height - 16
    private int mCameraResolution;          // back camera resolution - width - 16, height - 16
    private EnumAspectRatio mCameraAspectRation;
    private EnumFileFormat mFileFormat;
    private EnumFileQuality mFileQuality;

    private EnumLanguage mLanguage;

    /**
     * Counters that start at 0 and change only through the reset and add methods further down. No
     * upper bound is checked.
     */
    private int mUndoCount;
    private int mFiltersCount;

    private Activity mMainActivity;
    private Toast mMainActivityToast;

    /**
     * -1 until setDB_ID assigns a row id.
     */
    private int mDB_ID = -1;

    /**
     * Stays null until load() returns a list or the first addFilterCountItem/setFilterCountItem
     * call creates one. The store methods skip favorites while it is null.
     */
    private List<FavoriteFilter> mFavoritesList;


    public boolean isStarted() {
        return mStarted;
    }
    public void setStarted() {
        mStarted = true;
    }

    public String getFirstInstallVersionStr() {
        return mFirstInstallVersionStr;
    }
    public void setFirstInstallVersionStr(String installVersionStr) {
        mFirstInstallVersionStr = installVersionStr;
    }


    public int getFirstInstallVersionInt() {
        return mFirstInstallVersionInt;
    }
    public void setFirstInstallVersionInt(int installVersionInt) {
        mFirstInstallVersionInt = installVersionInt;
    }

    public int getWhatsNewVersionInt() {
        return mWhatsNewVersionInt;
    }
    public void setWhatsNewVersionInt(int versionInt) {
        mWhatsNewVersionInt = versionInt;
    }

    public MediaPlayer getShutter() {
        return mShutter01;
    }
    public void setShutter(MediaPlayer mediaPlayer) {
        mShutter01 = mediaPlayer;
    }

    /**
     * Example: with only UserFavorites and BlendInfo true, the result is 0x0001 + 0x0040 = 0x41
     * (65). setFirstStart01 turns that value back into the same two flags.
     */
    public int getFirstStart01() { // first start flags packed into a bit mask
        int result = 0;
        if (mFS_01_UserFavorites) result += FS_01_USER_FAVORITES;
        if (mFS_01_MainMenuInfo) result += FS_01_MAIN_MENU_INFO;
        if (mFS_01_SelectFilterInfo) result += FS_01_SELECT_FILTER_INFO;
        if (mFS_01_FavoritesInfo) result += FS_01_FAVORITES_INFO;
        if (mFS_01_DrawSelectColor) result += FS_01_DRAW_SELECT_COLOR;
        if (mFS_01_SpeechBubbleInfo) result += FS_01_SPEECH_BUBBLE_INFO;
        if (mFS_01_BlendInfo) result += FS_01_BLEND_INFO;
        return result;
    }
    /**
     * All seven flags are cleared first, so any bit missing from the argument ends up false. Bits
     * above 0x0040 are ignored. Passing 0 turns every hint flag off.
     */
    public void setFirstStart01 (int firstStart) {

        mFS_01_UserFavorites =      false;
        mFS_01_MainMenuInfo =       false;
        mFS_01_SelectFilterInfo =   false;
        mFS_01_FavoritesInfo =      false;
        mFS_01_DrawSelectColor =    false;
        mFS_01_SpeechBubbleInfo =   false;
        mFS_01_BlendInfo =          false;

        if ((firstStart & FS_01_USER_FAVORITES) == FS_01_USER_FAVORITES) mFS_01_UserFavorites = true;
        if ((firstStart & FS_01_MAIN_MENU_INFO) == FS_01_MAIN_MENU_INFO) mFS_01_MainMenuInfo = true;
        if ((firstStart & FS_01_SELECT_FILTER_INFO) == FS_01_SELECT_FILTER_INFO) mFS_01_SelectFilterInfo = true;
        if ((firstStart & FS_01_FAVORITES_INFO) == FS_01_FAVORITES_INFO) mFS_01_FavoritesInfo = true;
        if ((firstStart & FS_01_DRAW_SELECT_COLOR) == FS_01_DRAW_SELECT_COLOR) mFS_01_DrawSelectColor = true;
        if ((firstStart & FS_01_SPEECH_BUBBLE_INFO) == FS_01_SPEECH_BUBBLE_INFO) mFS_01_SpeechBubbleInfo = true;
        if ((firstStart & FS_01_BLEND_INFO) == FS_01_BLEND_INFO) mFS_01_BlendInfo = true;
    }

    public boolean isUserFavorites() {
        return mFS_01_UserFavorites;
    }
    public void setUserFavorites(boolean userFavorites) {
        mFS_01_UserFavorites = userFavorites;
    }
    public boolean isMainMenuInfo() {
        return mFS_01_MainMenuInfo;
    }
    public void setMainMenuInfo(boolean mainMenuInfo) {
        mFS_01_MainMenuInfo = mainMenuInfo;
    }

    public boolean isSelectFilterInfo() {
        return mFS_01_SelectFilterInfo;
    }
    public void setSelectFilterInfo(boolean selectFilterInfo) {
        mFS_01_SelectFilterInfo = selectFilterInfo;
    }

    public boolean isFavorites() {
        return mFS_01_FavoritesInfo;
    }
    public void setFavorites(boolean favoritesInfo) {
        mFS_01_FavoritesInfo = favoritesInfo;
    }

    public boolean isDrawSelectColor() {
        return mFS_01_DrawSelectColor;
    }
    public void setDrawSelectColor(boolean selectColor) {
        mFS_01_DrawSelectColor = selectColor;
    }

    public boolean isSpeechBubbleInfo() {
        return mFS_01_SpeechBubbleInfo;
    }
    public void setSpeechBubbleInfo(boolean selectBubbleInfo) {
        mFS_01_SpeechBubbleInfo = selectBubbleInfo;
    }

    public boolean isBlendInfo() {
        return mFS_01_BlendInfo;
    }
    public void setBlendInfo(boolean blendInfo) {
        mFS_01_BlendInfo = blendInfo;
    }

    /**
     * Always returns 0, and the matching setter discards its argument. The same holds for
     * getFirstStart03/setFirstStart03.
     */
    public int getFirstStart02() {
        return 0;
    }    // future use
    public void setFirstStart02(int mFirstStart02) {                    // future use
    }

    public int getFirstStart03() {
        return 0;
    }    // future use
    public void setFirstStart03(int mFirstStart03) {                    // future use
    }

    /**
     * Example: shutter sound and grid on with the rest off gives 0x0001 + 0x0002 = 3. Adding
     * no-camera-start gives 3 + 0x0010 = 19.
     */
    public int getHW_Settings() {
        int result = 0;
        if (mCameraShutterSound) result += MASK_CAMERA_SHUTTER_SOUND;
        if (mPreviewGrid) result += MASK_GRID;
        if (mTouchCapture) result += MASK_TOUCH_CAPTURE;
        if (mNoCameraStart) result += MASK_NO_CAMERA_START;
        if (mLoadAdjustDialog) result += MASK_LOAD_ADJUST_DIALOG;
        if (mFilterDesignSimple) result += MASK_FILTER_DESIGN_SIMPLE;
        if (mHideAddSelectionLayer) result += MASK_HIDE_ADD_SELECTION_LAYER;
        return result;
    }
    /**
     * Only the first five flags are cleared before the mask is applied. mFilterDesignSimple and
     * mHideAddSelectionLayer are only ever set to true here, so a missing bit leaves their
     * previous value in place.
     */
    public void      setHW_Settings (int hw_settings) {

        mCameraShutterSound =       false;
        mPreviewGrid =              false;
        mTouchCapture =             false;
        mNoCameraStart =            false;
        mLoadAdjustDialog =         false;

        if ((hw_settings & MASK_CAMERA_SHUTTER_SOUND) == MASK_CAMERA_SHUTTER_SOUND) mCameraShutterSound = true;
        if ((hw_settings & MASK_GRID) == MASK_GRID) mPreviewGrid = true;
        if ((hw_settings & MASK_TOUCH_CAPTURE) == MASK_TOUCH_CAPTURE) mTouchCapture = true;
        if ((hw_settings & MASK_NO_CAMERA_START) == MASK_NO_CAMERA_START) mNoCameraStart = true;
        if ((hw_settings & MASK_LOAD_ADJUST_DIALOG) == MASK_LOAD_ADJUST_DIALOG) mLoadAdjustDialog = true;
        if ((hw_settings & MASK_FILTER_DESIGN_SIMPLE) == MASK_FILTER_DESIGN_SIMPLE) mFilterDesignSimple = true;
        if ((hw_settings & MASK_HIDE_ADD_SELECTION_LAYER) == MASK_HIDE_ADD_SELECTION_LAYER) mHideAddSelectionLayer = true;
    }


    public boolean isPreviewGrid() {
        return mPreviewGrid;
    }
    public void setPreviewGrid(boolean previewGrid) {
        mPreviewGrid = previewGrid;
    }

    public boolean isTouchCapture() {
        return mTouchCapture;
    }
    public void setTouchCapture(boolean touchCapture) {
        mTouchCapture = touchCapture;
    }

    public boolean isShutterSound() {
        return mCameraShutterSound;
    }
    public void setShutterSound(boolean shutterSound) {
        mCameraShutterSound = shutterSound;
    }

    public boolean isNoCameraStart() {
        return mNoCameraStart;
    }
    public void setNoCameraStart(boolean noCameraStart) {
        mNoCameraStart = noCameraStart;
    }


    public boolean isLoadAdjustDialog() {
        return mLoadAdjustDialog;
    }
    public void setLoadAdjustDialog(boolean loadAdjustDialog) {
        mLoadAdjustDialog = loadAdjustDialog;
    }
    public boolean isAdjusted() {
        return mLoadAdjusted;
    }
    public void setAdjusted(boolean isAdjusted) {
        mLoadAdjusted = isAdjusted;
    }

    /**
     * Returns false whatever was stored. The stored value still goes into getHW_Settings through
     * MASK_FILTER_DESIGN_SIMPLE.
     */
    public boolean isFilterDesignSimple() {
        return false;
    }
    public void setFilterDesignSimple(boolean filterDesignSimple) {
        mFilterDesignSimple = filterDesignSimple;
    }

    public boolean isHideAddSelectionLayer() {
        return mHideAddSelectionLayer;
    }
    public void setHideAddSelectionLayer(boolean hideAddSelectionLayer) {
        mHideAddSelectionLayer = hideAddSelectionLayer;
    }


    public EnumAspectRatio getCameraAspectRatio() {
        return mCameraAspectRation;
    }
    public void setCameraAspectRation(EnumAspectRatio cameraAspectRation) {
        mCameraAspectRation = cameraAspectRation;
    }
    public void setCameraAspectRation(int cameraAspectRation) {
        // Reads the int as an ordinal index into values(), so it has to match the order in which
        // the enum was saved. An index outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        mCameraAspectRation = EnumAspectRatio.values()[cameraAspectRation];
    }

    public int getCameraResolution() {
        return mCameraResolution;
    }
    public int getCameraResolutionWidth() {
        // Width sits in the upper 16 bits. Because >> keeps the sign bit, a stored width of 0x8000
        // or more comes back negative, so values round-trip correctly only from 0 to 32767.
        return (mCameraResolution & 0xFFFF0000) >> 16;
    }
    public int getCameraResolutionHeight() {
        return (mCameraResolution & 0x0000FFFF);
    }

    public void setCameraResolution(int res) {
        mCameraResolution = res;
    }
    public void setCameraResolution(int width, int height) {
        // Example: 1920 x 1080 packs to (1920 << 16) + 1080 = 125830200. The getters then return
        // 1920 and 1080. Each part is masked to 16 bits first, so larger values wrap.
        mCameraResolution = ((width & 0x0000FFFF) << 16) + (height & 0x0000FFFF);
    }

    public int getFrontCameraResolution() {
        return mFrontCameraResolution;
    }
    public int getFrontCameraResolutionWidth() {
        return (mFrontCameraResolution & 0xFFFF0000) >> 16;
    }
    public int getFrontCameraResolutionHeight() {
        return (mFrontCameraResolution & 0x0000FFFF);
    }


    public void setFrontCameraResolution(int res) {
        mFrontCameraResolution = res;
    }
    /**
     * Uses the same layout as the back camera: width in the high half, height in the low half. The
     * width has the same 0 to 32767 round-trip range.
     */
    public void setFrontCameraResolution(int width, int height) {
        mFrontCameraResolution = ((width & 0x0000FFFF) << 16) + (height & 0x0000FFFF);
    }

    public int getMonochromeFilterHue() {
        return mMonochromeFilterHue;
    }
    public void setMonochromeFilterHue(int hue) {
        mMonochromeFilterHue = hue;
    }

    public int getDuoFilterHue() {
        return mDuoFilterHue;
    }
    public void setDuoFilterHue(int hue) {
        mDuoFilterHue = hue;
    }

    public int getSilhouetteHue() {
        return mSilhouetteHue;
    }
    public void setSilhouetteHue(int hue) {
        mSilhouetteHue = hue;
    }

    public int getLightLeakHue() {
        return mLightLeakHue;
    }
    public void setLightLeakHue(int hue) {
        mLightLeakHue = hue;
    }

    public int getDrawColor() {
        return mDrawColor;
    }
    public void setDrawColor(int color) {
        mDrawColor = color;
    }


    public int getMetalicHue() {
        return mMetalicHue;
    }
    public void setMetalicHue(int hue) {
        mMetalicHue = hue;
    }

    public int getSpeechBubbleColor() {
        return mSpeechBubbleColor;
    }
    public void setSpeechBubbleColor(int hue) {
        mSpeechBubbleColor = hue;
    }

    public int getFavoriteFilters() {
        return mFavoriteFilters;
    }
    public void setFavoriteFilters(int count) {
        mFavoriteFilters = count;
    }
    /**
     * Returns the field itself rather than a copy, so changes made by the caller show up here. The
     * result can be null before load or before the first count update.
     */
    public List<FavoriteFilter> getFilterCountList() {
        return mFavoritesList;
    }
    /**
     * Counts one use of a filter, matched by its ordinal. The list is created on first use.
     */
    public void addFilterCountItem(EnumFilters filter) {

        // Load existing filter... If not exists, create new
        if (mFavoritesList == null) {
            mFavoritesList = new ArrayList<>();
        }

        if (mFavoritesList != null) {
            boolean found = false;
            // The loop does not stop at a match, so if the same ordinal appears more than once,
            // every copy is incremented.
            for (int i = 0; i < mFavoritesList.size(); i++) {

                if (mFavoritesList.get(i).getFilter() == filter.ordinal()) {
                    mFavoritesList.get(i).addCount();
                    found = true;
                }
            }

            // For a filter not yet in the list, an entry is added with count 1. Example: calling
            // twice for PENCIL on an empty list gives one entry with count 2.
            if (found == false) {
                FavoriteFilter favoriteFilter = new FavoriteFilter();
                favoriteFilter.setFilter(filter.ordinal());
                favoriteFilter.setCount(1);
                mFavoritesList.add(favoriteFilter);
            }
        }
    }

    /**
     * Works like addFilterCountItem but overwrites the count instead of incrementing it. A filter
     * not yet in the list is added with the given count.
     */
    public void setFilterCountItem(EnumFilters filter, int count) {

        // Load existing filter... If not exists, create new
        if (mFavoritesList == null) {
            mFavoritesList = new ArrayList<>();
        }

        if (mFavoritesList != null) {
            boolean found = false;
            for (int i = 0; i < mFavoritesList.size(); i++) {

                if (mFavoritesList.get(i).getFilter() == filter.ordinal()) {
                    mFavoritesList.get(i).setCount(count);
                    found = true;
                }
            }

            if (found == false) {
                FavoriteFilter favoriteFilter = new FavoriteFilter();
                favoriteFilter.setFilter(filter.ordinal());
                favoriteFilter.setCount(count);
                mFavoritesList.add(favoriteFilter);
            }
        }
    }

    /**
     * Sets every count to 0 but keeps the entries, then saves the list. With a null list nothing
     * happens and nothing is saved.
     */
    public void resetFavoriteFilters() {

        if (mFavoritesList != null) {
            for (int i = 0; i < mFavoritesList.size(); i++) {
                mFavoritesList.get(i).setCount(0);
            }
            storeFavorites();
        }
    }

    /**
     * Overwrites the counts of these nine filters, adding any that are missing, and leaves other
     * entries as they are. The result is then saved through storeFavorites.
     */
    public void setDefaultFavoriteFilters() {

        setFilterCountItem(EnumFilters.PENCIL,              5);
        setFilterCountItem(EnumFilters.COLOR_NEO,           4);
        setFilterCountItem(EnumFilters.OLD_PHOTOGRAPHY,     4);
        setFilterCountItem(EnumFilters.IMPRESSIONISM,       3);
        setFilterCountItem(EnumFilters.SILHOUETTE,          3);
        setFilterCountItem(EnumFilters.NEWSPAPERS,          2);
        setFilterCountItem(EnumFilters.MORPH,               2);
        setFilterCountItem(EnumFilters.SPEECH_BUBBLE,       1);
        setFilterCountItem(EnumFilters.TRIM,                1);

        storeFavorites();
    }



    // Video
    public void setVideoReset() {
        mVideoFromCamera =          false;
        mVideoProcessing =          false;
        mVideoURI =                 null;
        mVideoProcessRunning =      false;
        mVideoLength =              0;
        mVideoOrientation =         -1;
        mVideoFilterSelected1 =     EnumFilters.NONE;
        mVideoFilterSelected2 =     EnumFilters.NONE;
        mVideoBlendRatio1 =         1.0f;
        mVideoBlendRatio2 =         1.0f;
    }

    public boolean isVideoFromCamera() {
        return mVideoFromCamera;
    }
    public void setVideoFromCamera(boolean videoFromCamera) {
        mVideoFromCamera = videoFromCamera;
    }

    public boolean isVideoProcessing() {
        return mVideoProcessing;
    }
    public void setVideoProcessing(boolean videoProcessing) {
        mVideoProcessing = videoProcessing;
    }

    public Uri getVideoURI() {
        return mVideoURI;
    }
    public void setVideoURI(Uri videoUri) {
        mVideoURI = videoUri;
    }

    public boolean isVideoProcessRunning() {
        return mVideoProcessRunning;
    }
    public void setVideoProcessRunning(boolean videoProcessing) {
        mVideoProcessRunning = videoProcessing;
    }

    public long getVideoLength() {
        return mVideoLength;
    }
    public void setVideoLength(long videoLength) {
        mVideoLength = videoLength;
    }

    public int getVideoOrientation() {
        return mVideoOrientation;
    }
    public void setVideoOrientation(int videoOrientation) {
        mVideoOrientation = videoOrientation;
    }

    public EnumFilters getVideoFilterSelected1() {
        return mVideoFilterSelected1;
    }
    public void setVideoFilterSelected1(EnumFilters videoFilterSelected1) {
        mVideoFilterSelected1 = videoFilterSelected1;
    }

    public EnumFilters getVideoFilterSelected2() {
        return mVideoFilterSelected2;
    }
    public void setVideoFilterSelected2(EnumFilters videoFilterSelected2) {
        mVideoFilterSelected2 = videoFilterSelected2;
    }

    public float getVideoBlendRatio1() {
        return mVideoBlendRatio1;
    }
    public void setVideoBlendRatio1(float videoBlendRatio1) {
        mVideoBlendRatio1 = videoBlendRatio1;
    }

    public float getVideoBlendRatio2() {
        return mVideoBlendRatio2;
    }
    public void setVideoBlendRatio2(float videoBlendRatio2) {
        mVideoBlendRatio2 = videoBlendRatio2;
    }

    /**
     * Four flags kept in memory only. They belong to no bit mask, so load and store do not cover
     * them.
     */
    private boolean mIsSelectionLayer1 = false;
    private boolean mIsSelected_SelectionLayer1 = false;
    private boolean mIsSelectionLayer2 = false;
    private boolean mIsSelected_SelectionLayer2 = false;

    public void setSelectionLayer1(boolean value) {
        mIsSelectionLayer1 = value;
    }
    public boolean isSelectionLayerCreated1() {
        return mIsSelectionLayer1;
    }

    public void setSelected_SelectionLayer1(boolean value) {
        mIsSelected_SelectionLayer1 = value;
    }
    public boolean isSelected_SelectionLayer1() {
        return mIsSelected_SelectionLayer1;
    }

    public void setSelectionLayer2(boolean value) {
        mIsSelectionLayer2 = value;
    }
    public boolean isSelectionLayerCreated2() {
        return mIsSelectionLayer2;
    }

    public void setSelected_SelectionLayer2(boolean value) {
        mIsSelected_SelectionLayer2 = value;
    }
    public boolean isSelected_SelectionLayer2() {
        return mIsSelected_SelectionLayer2;
    }

    public boolean isCameraFrontAvailable() {
        return mCameraFrontAvailable;
    }
    public void setCameraFrontAvailable(boolean cameraFront) {
        mCameraFrontAvailable = cameraFront;
    }

    public boolean isCameraFront() {
        return mCameraFront;
    }
    public void setCameraFront(boolean cameraFront) {
        mCameraFront = cameraFront;
    }

    public EnumFilters getLastGroup() {
        return mLastGroup;
    }
    public void setLastGroup(EnumFilters lastGroup) {
        mLastGroup = lastGroup;
    }

    // groups first start
    public void resetNotSelected() {
        // With every bit 0, each isNotSelected method returns false.
        mNotSelectedGroups = 0x0000;
    }

    /**
     * Marks every group as not selected except the one passed. Starting from 0xFFFF, XOR clears
     * only that group's bit. Example: GROUP_COLOR gives 0xFFFF ^ 0x0008 = 0xFFF7, so
     * isNotSelectedColor is false and the other seven are true. An enum value with no case here
     * leaves 0xFFFF, so every group reads as not selected.
     */
    public void setNotSelected(EnumFilters filtersEnum) {
        mNotSelectedGroups = 0xFFFF;
        switch (filtersEnum) {
            case GROUP_MAIN: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_MAIN;
                break;
            }
            case GROUP_FAVORITE: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_FAVORITES;
                break;
            }
            case GROUP_ARTISTIC: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_ARTISTIC;
                break;
            }
            case GROUP_COLOR: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_COLOR;
                break;
            }
            case GROUP_PHOTO: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_PHOTO;
                break;
            }
            case GROUP_STRUCTURE: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_STRUCT;
                break;
            }
            case GROUP_MODERN: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_MODERN;
                break;
            }
            case GROUP_BASIC: {
                mNotSelectedGroups = mNotSelectedGroups ^ GROUP_MASK_BASIC;
                break;
            }
        }
    }
    /**
     * Each check needs its own mask bit to be set in mNotSelectedGroups. Bits above 0x0080, which
     * setNotSelected also sets, are never read.
     */
    public boolean isNotSelectedMain() {
        return (mNotSelectedGroups & GROUP_MASK_MAIN) == GROUP_MASK_MAIN;
    }
    public boolean isNotSelectedFavorites() {
        return (mNotSelectedGroups & GROUP_MASK_FAVORITES) == GROUP_MASK_FAVORITES;
    }
    public boolean isNotSelectedArt() {
        return (mNotSelectedGroups & GROUP_MASK_ARTISTIC) == GROUP_MASK_ARTISTIC;
    }
    public boolean isNotSelectedPhoto() {
        return (mNotSelectedGroups & GROUP_MASK_PHOTO) == GROUP_MASK_PHOTO;
    }
    public boolean isNotSelectedColor() {
        return (mNotSelectedGroups & GROUP_MASK_COLOR) == GROUP_MASK_COLOR;
    }
    public boolean isNotSelectedStructure() {
        return (mNotSelectedGroups & GROUP_MASK_STRUCT) == GROUP_MASK_STRUCT;
    }

    public boolean isNotSelectedModern() {
        return (mNotSelectedGroups & GROUP_MASK_MODERN) == GROUP_MASK_MODERN;
    }

    public boolean isNotSelectedBasic() {
        return (mNotSelectedGroups & GROUP_MASK_BASIC) == GROUP_MASK_BASIC;
    }


    public EnumFileQuality getFileQuality() {
        return mFileQuality;
    }
    public void setFileQuality(EnumFileQuality fileQuality) {
        mFileQuality = fileQuality;
    }
    /**
     * Uses the same ordinal indexing as the other int setters. An out-of-range value throws
     * instead of falling back to a default.
     */
    public void setFileQuality(int fileQuality) {
        mFileQuality = EnumFileQuality.values()[fileQuality];
    }


    public EnumFileFormat getFileFormat() {
        return mFileFormat;
    }
    public void setFileFormat(EnumFileFormat fileFormat) {
        mFileFormat = fileFormat;
    }
    public void setFileFormat(int fileFormat) {
        mFileFormat = EnumFileFormat.values()[fileFormat];
    }

    public EnumLanguage getLanguage() {
        return mLanguage;
    }
    public void setLanguage(EnumLanguage language) {
        mLanguage = language;
    }
    public void setLanguage(int language) {
        mLanguage = EnumLanguage.values()[language];
    }


    /**
     * Switches the application-wide resources to the chosen language, so later lookups through any
     * context that shares those resources return strings in that language.
     */
    public void updateLanguage(Context context) {
        Locale currentLocale;

        // Reads the language through the singleton, which is the same object as this, since only
        // one instance exists.
        switch (Settings.getInstance().getLanguage()) {
            case ENGLISH:
                currentLocale = Locale.ENGLISH;
                break;
            case GERMAN:
                currentLocale = Locale.GERMAN;
                break;
            case CZECH:
                currentLocale = new Locale("cs", "CZ");
                break;
            case SLOVAK:
                currentLocale = new Locale("sk", "SK");
                break;
            case POLISH:
                currentLocale = new Locale("pl", "PL");
                break;
            case SPAIN:
                currentLocale = new Locale("es", "ES");
                break;
            case PORTUGUESE:
                currentLocale = new Locale("pt", "PT");
                break;
            case ITALIAN:
                currentLocale = Locale.ITALIAN;
                break;
            default:
                // PHONE, and any value without a case, uses the device's current default locale.
                currentLocale = Locale.getDefault();
                break;
        }

        // A new Configuration carrying only the locale is passed to updateConfiguration. The other
        // fields come from the Configuration defaults rather than from the current configuration.
        Configuration conf = new Configuration();
        conf.locale = currentLocale;

        context.getApplicationContext().getResources().updateConfiguration(conf, null);
    }


    /**
     * Looks up one string in the chosen language without changing the global resources. Locale
     * selection matches updateLanguage, so a new language has to be added to both switches.
     */
    public String getLocaleString(Context context, int resourceString) {
        Locale currentLocale = null;
        switch (Settings.getInstance().getLanguage()) {
            case ENGLISH:
                currentLocale = Locale.ENGLISH;
                break;
            case GERMAN:
                currentLocale = Locale.GERMAN;
                break;
            case CZECH:
                currentLocale = new Locale("cs", "CZ");
                break;
            case SLOVAK:
                currentLocale = new Locale("sk", "SK");
                break;
            case POLISH:
                currentLocale = new Locale("pl", "PL");
                break;
            case SPAIN:
                currentLocale = new Locale("es", "ES");
                break;
            case PORTUGUESE:
                currentLocale = new Locale("pt", "PT");
                break;
            case ITALIAN:
                currentLocale = Locale.ITALIAN;
                break;
            default:
                currentLocale = Locale.getDefault();
                break;
        }

        // Copies the current configuration and replaces only the locale, so other settings such as
        // screen metrics still match the device.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(currentLocale);
        // A new configuration context is built on every call, so this suits one-off lookups rather
        // than tight loops.
        return context.createConfigurationContext(conf).getResources().getString(resourceString);
    }




    public List<Point> getCameraResolutionList() {
        return mCameraResolutionList;
    }
    public void setCameraResolutionList(List<Point> resolutionList ) {
        mCameraResolutionList = resolutionList;
    }


    public List<Point> getFrontCameraResolutionList() {
        return mFrontCameraResolutionList;
    }
    public void setFrontCameraResolutionList(List<Point> resolutionList ) {
        mFrontCameraResolutionList = resolutionList;
    }


    public int getFiltersCount() {
        return mFiltersCount;
    }
    // flashModes
    public void addCameraFlashMode(String flashMode) {
        if (mCameraFlashModes == null) {
            mCameraFlashModes = new ArrayList<>();
        }
        if (mCameraFlashModes != null) {
            mCameraFlashModes.add(flashMode);
        }
    }

    public List<String> getCameraFlashModes() {
        return mCameraFlashModes;
    }

    public EnumCameraFlashMode getCameraSelectedFlashMode() {
        return mCameraSelectedFlashMode;
    }
    public void setCameraSelectedFlashMode(EnumCameraFlashMode cameraFlashMode) {
        mCameraSelectedFlashMode = cameraFlashMode;
    }
    public void setCameraSelectedFlashMode(int cameraFlashMode) {
        mCameraSelectedFlashMode = EnumCameraFlashMode.values()[cameraFlashMode];
    }

    /**
     * Treats every mode other than NONE as a selected flash mode.
     */
    public boolean isCameraSelectedFlashMode() {
        if (mCameraSelectedFlashMode == EnumCameraFlashMode.NONE) {
            return false;
        }

        return true;
    }



    // whiteModes
    public void addCameraWhiteMode(String whiteMode) {
        if (mCameraWhiteModes == null) {
            mCameraWhiteModes = new ArrayList<>();
        }
        if (mCameraWhiteModes != null) {
            mCameraWhiteModes.add(whiteMode);
        }
    }
    public List<String> getCameraWhiteModes() {
        return mCameraWhiteModes;
    }

    /**
     * Counts filters through resetFiltersCount and addFiltersCount. getFiltersCount reads the
     * total.
     */
    public void resetFiltersCount() {
        mFiltersCount = 0;
    }
    public void addFiltersCount() {
        mFiltersCount++;
    }


    public void resetUndoCount() {
        mUndoCount = 0;
    }
    public void addUndoCount() {
        mUndoCount++;
    }
    public int getUndoCount() {
        return mUndoCount;
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }
    public boolean isModified() {
        return mModified;
    }

    public int getDB_ID() {
        return mDB_ID;
    }
    public void setDB_ID(int DB_ID) {
        mDB_ID = DB_ID;
    }


    /**
     * Asks the database singleton to load its main data first, then replaces the favorites list
     * with the one the database returns, which may be null.
     */
    public void load() {
        ArtCamDatabase.getInstance().getMainDBData();

        mFavoritesList = ArtCamDatabase.getInstance().getFavoritesDBData();
    }

    /**
     * Writes the main data first, then the favorites list if one exists. storeSettings and
     * storeFavorites each do one of these two steps on its own.
     */
    public void store() {
        ArtCamDatabase.getInstance().updateMainDBData();

        if (mFavoritesList != null) {
            ArtCamDatabase.getInstance().updateFavoritesDBData(mFavoritesList);
        }
    }

    /**
     * Saves only the main data. The favorites list is left as it was in the database.
     */
    public void storeSettings() {
        ArtCamDatabase.getInstance().updateMainDBData();
    }

    /**
     * With a null list nothing is written, so existing database favorites stay untouched.
     */
    public void storeFavorites() {
        if (mFavoritesList != null) {
            ArtCamDatabase.getInstance().updateFavoritesDBData(mFavoritesList);
        }
    }

    /**
     * Queries the processor count once and caches it, since the -1 starting value fails the <= 0
     * check only on the first call. The result is never below 4: two cores give 4, eight give 8.
     */
    public int getCPUCoreNum() {
        if (mCPUCoreNum <= 0) {
            mCPUCoreNum = Runtime.getRuntime().availableProcessors();
        }
        if (mCPUCoreNum < 4) {
            return 4;
        }
        return mCPUCoreNum;
    }

}
