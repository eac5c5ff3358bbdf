package cz.briralix.artisticcamera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.CodecParams;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.image.ImageUtilities;
import cz.briralix.artisticcamera.image.RunPreview;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.UriPath;
import cz.briralix.artisticcamera.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Main screen. It keeps the selected filter, its parameters and the controls shown for them, and
 * moves image, video and settings state through the DataContainer, Image and Settings singletons.
 */
public class ActivityMain extends AppCompatActivity
{

    /**
     * Appends without checking for duplicates. In video mode only filters accepted by
     * FilterUtilities.isVideoFilter are added; in image mode every filter is.
     */
    private void MenuAddFilter(ArrayList<EnumFilters> filters, EnumFilters filter)
    {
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
     * Decodes the picture behind the URI and reads its EXIF orientation when the URI maps to a
     * file path. The result becomes the shared Image and the main preview. A decode IOException
     * leaves the preview unchanged.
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
            // EXIF read failures are caught here on their own, so a missing or unreadable file
            // keeps the decoded bitmap with orientation 0 (ORIENTATION_UNDEFINED).
            ExifInterface ei = null;
            try
            {
                String path = UriPath.getPath(this, data);
                if (path != null)
                {
                    // ExifInterface is built only from a non-empty path. For a URI without a file
                    // path the orientation stays 0.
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
                // Anything other than landscape, including an undefined configuration, is treated
                // as portrait.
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

            // This checks the shared Image, not the local bitmap. So it also runs when the decode
            // gave null but an earlier picture is still loaded.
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

                // Filter processing is set up only after the orientation has been applied to the
                // loaded image.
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
     * Switches the app into video mode, which also limits the filter menu to video filters. The
     * preview is cleared so the previous image does not stay visible while the preview task runs.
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
        // When false, the orientation stored by an earlier call is reused, because
        // params.mVideoRotation below always reads it back from DataContainer.
        if (loadOrientation)
        {
            // Read video rotation
            int videoOrientation = -1;
            // If the container has no rotation tag, extractMetadata gives null and parseInt
            // throws. The catch then keeps -1, and -1 is what gets stored as the video
            // orientation.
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
        // getPath may give null, as loadProcess allows for. It is stored as is.
        params.mAbsolutePath = UriPath.getPath(this, DataContainer.getInstance().getVideoURI());
        params.mFilter1 = EnumFilters.NONE;
        params.mFilter2 = EnumFilters.NONE;
        params.mToast = null;
        params.mVideoLength = -1;
        params.mVideoRotation = DataContainer.getInstance().getVideoOrientation();
        // Blend ratios come from the codec slots, so the preview keeps the values set earlier by
        // setVideoParameters.
        params.mBlend1 = DataContainer.getInstance().getCodecFilterParams1().mBlend;
        params.mBlend2 = DataContainer.getInstance().getCodecFilterParams2().mBlend;

        // The thread pool executor lets this task run in parallel with other AsyncTasks, such as
        // RunFilter, instead of queuing behind them on the default serial executor.
        new RunPreview().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CodecParams[]{params});
    }


    /**
     * Stacks at most two video filters. With a count of 0 or less, the current filter fills slot 1
     * and the count becomes 1. Every later call writes slot 2 and sets the count to 2, so with a
     * count of 2 a new choice replaces the second filter and never adds a third.
     */
    private void setVideoParameters()
    {
        if (DataContainer.getInstance().isVideoProcessing())
        {
            if (DataContainer.getInstance().getVideoFiltersCount() <= 0)
            {
                DataContainer.getInstance().setVideoFilter1(mActualFilter);
                DataContainer.getInstance().setVideoFiltersCount(1);
                mFilterParameters.mContext = mActivity;
                DataContainer.getInstance().getCodecFilterParams1().copyFrom(mFilterParameters);
                // Set after copyFrom, so the current blend ratio wins over any blend value the
                // copy brought in. The same order holds for slot 2.
                DataContainer.getInstance().getCodecFilterParams1().mBlend = mBlendRatio;

                // The portrait flag is stored per slot, so each filter keeps the screen
                // orientation it was chosen in.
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
     * The type is set before queryIntentActivities, so only apps accepting JPEG are counted.
     * Nothing happens when there is no image or no such app.
     */
    private void shareProcess()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        if (Image.getInstance().getBitmap() == null) return;

        if (!getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty())
        {
            // 90 stays for any quality setting other than LOW (85) or HIGH (95).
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

                // When the file was rotated relative to the current screen orientation, the
                // original bitmap in the file rotation is shared instead of the displayed one.
                if (orient != EnumRotation.NONE)
                {
                    // Get original bitmap in the file rotation
                    shareImage = Image.getInstance().getOriginalBitmap(orient);
                }

                // Get cache dir
                File file = new File(mContext.getCacheDir(), "Artistic_Camera.jpg");

                FileOutputStream fOut = new FileOutputStream(file);
                shareImage.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);

                // The authority must match a FileProvider declared by the running build. Free and
                // paid builds use different authorities because an authority must be unique across
                // installed apps.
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
                // Lets the receiving app read the content URI without storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }

            Intent chooserIntent = Intent.createChooser(shareIntent, "Select");
            startActivity(chooserIntent);
        }
    }

    /**
     * Hides every parameter control and button. The value arguments are placeholders because the
     * controls are switched off. mViewParameters is not changed here, and
     * showActualFilterParameters only re-shows a control whose value differs from mViewParameters.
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

        mParamVisibilityControl.controlColoringFilter(false, 0xFF);

        LinearLayout colors = findViewById(R.id.main_filter_param_colors);
        colors.setVisibility(View.GONE);
    }

    /**
     * Redraws only the controls whose value changed. mViewParameters records what is on screen.
     * Each changed control is first hidden, clearing widgets of the old value, then shown with the
     * new one, and the shown value is recorded.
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
     * A no-op when no group is open. The group is reset before setupFilters and setupMainMenu so
     * both see NONE. The filter menu layout is hidden only in landscape.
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
            if (orient == Configuration.ORIENTATION_LANDSCAPE)
            {
                LinearLayout layoutMenu = findViewById(R.id.filters_main_layout);
                layoutMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until a filter is chosen. The task receives mFilterParameters itself, not a
     * copy, so the blend ratio is stored into it just before launch.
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
     * The image is refreshed for a new mask only while a filter is selected.
     */
    private void newSelectionMask()
    {
        if (mActualFilter != EnumFilters.NONE)
        {
            showImage();
        }
    }


    ///////////////////////
    // Private members
    //////////////////////
    private Context mContext;
    private ActivityMain mActivity = null;
    private EnumFilters mActualGroup;
    private EnumFilters mActualFilter = EnumFilters.NONE;
    private FilterParameters mFilterParameters;
    /**
     * Parameter values currently shown in the controls; compared against mFilterParameters to skip
     * redundant redraws.
     */
    private FilterParameters mViewParameters;
    /**
     * Default blend ratio, copied into mBlend of the filter or codec parameters whenever a filter
     * runs.
     */
    private float mBlendRatio = 1.0f;
    private MainVisibilityControl mParamVisibilityControl;

}
