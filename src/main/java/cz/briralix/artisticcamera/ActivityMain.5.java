package cz.briralix.artisticcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.data.InputPixelContainer;
import cz.briralix.artisticcamera.datatypes.CodecParams;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.FilterProcessTask;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.image.RunCodec;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.UriPath;
import cz.briralix.artisticcamera.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main activity of the application: click handlers for the filter toolbar
 * (undo, apply, cancel, video processing), handling of picker and colour wheel
 * results, the permission-gated picker launchers, saving the image to storage,
 * and building the main filter menu.
 */
public class ActivityMain extends AppCompatActivity  {

    private ActivityMain mActivity = null;

    private Context mContext;

    /* Lock when filter parameters are active */
    private boolean mLock = false;
    private boolean mForceProcessed = false;

    /* Selected filter */
    private EnumFilters mActualFilter = EnumFilters.NONE;

    /* Image blend ration */
    private float mBlendRatio = 1.0f;

    /* Trim filter */
    private int mTrimX1;
    private int mTrimY1;
    private int mTrimX2;
    private int mTrimY2;

    /* Color wheel */
    private int mColorWheelReq;

    /* Main menu */
    private ArrayList<EnumFilters> mMainMenu;
    private GridView mMainMenuGridView;
    private ArrayAdapterMainMenu mMainMenuAdapter;

    private FilterParameters mFilterParameters;
    private FilterParameters mViewParameters;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // picture
        if (requestCode == 22 && resultCode == Activity.RESULT_OK && null != data) {
            if (data.getData() != null) {
                hideAllFilterParameters();
                hideFilters(); // hide all filters
                hideAll();  // done button
                // Reset the filter engine and the selected filter before the new image replaces
                // the old one, so no state from the previous image is applied to it.
                FilterProcessImage.getInstance().reinitialize();
                mActualFilter = EnumFilters.NONE;
                DataContainer.getInstance().setVideoReset();
                loadProcess(data.getData());
                disableSelectionLayerSelection();
                renderSelectionLayerSelectionButtons();
            }
        }

        // video
        if (requestCode == 23 && resultCode == Activity.RESULT_OK && null != data) {
            if (data.getData() != null) {
                hideAllFilterParameters();
                hideFilters(); // hide all filters
                hideAll();
                FilterProcessImage.getInstance().reinitialize();
                mActualFilter = EnumFilters.NONE;
                // Video length -1 marks it as unknown. The filter count is reset so the new video
                // starts with no applied filters.
                Settings.getInstance().setVideoReset();
                Settings.getInstance().setVideoLength(-1);
                Settings.getInstance().resetFiltersCount();
                loadVideoPreviewFromURI(data.getData(), true);
                disableSelectionLayerSelection();
                renderSelectionLayerSelectionButtons();
            }
        }

        // color wheel result
        if (requestCode == 31) {
            // Only the hue-based filters have a reference hue. For any other filter this stays -1,
            // so the filter re-runs unless mColorWheelReq is also -1.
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
        if (requestCode == 32) {
            // selection layer changed
            if (resultCode == -16777215) {
                // render all selection layer buttons
                renderSelectionLayerSelectionButtons();
                // process filter
                if (mActualFilter != EnumFilters.NONE) {
                    // Re-running the filter is only useful when a filter is active and at least
                    // one selection layer is selected.
                    if (Settings.getInstance().isSelected_SelectionLayer1() || Settings.getInstance().isSelected_SelectionLayer2()) {
                        runFilter();
                    }
                }
            } else {
                // return preview to none applied
                mActualFilter = EnumFilters.NONE;
                ImageView iv = (ImageView) findViewById(R.id.filter_main_preview);
                Bitmap bitmap = Image.getInstance().getBitmap();
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
                // Only a confirmed selection-layer result shows the undo button. A cancel just
                // restores the preview.
                if (resultCode == Activity.RESULT_OK) {
                    hideAll();
                    showUndo();
                }
            }
        }
    }

    public void filterMainFilterUndoOnClicked(View view) {
        // Undo is ignored while filter parameters are open or while the video codec is running.
        if (mLock || DataContainer.getInstance().isVideoProcessRunning()) {
            return;
        }
        if (DataContainer.getInstance().isVideoProcessing()) {
            hideAll();  // done button
            // Video undo requires a stored undo image and at least one applied video filter. The
            // highest filter count reached must also not exceed the current count, so undo cannot
            // step past filters already consumed.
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
                if (DataContainer.getInstance().isVideoProcessing() && (DataContainer.getInstance().getVideoFiltersCount() > 0)) {
                    // show apply video filter button
                    showVideoProcess();
                }
            } else {
                Toast.makeText(this, R.string.apply_filter, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Photo undo is limited per version. Once getUndoCount reaches the version limit, only
            // the restriction toast is shown.
            if (Settings.getInstance().getUndoCount() < Version.getInstance().getUndoCount()) {
                if (Image.getInstance().isUndo()) {
                    Settings.getInstance().addUndoCount();
                    Image.getInstance().setUndo(this);
                    // recreate selection layers
                    if (Settings.getInstance().isSelectionLayerCreated1()) {
                        // Undo can restore an image of a different size, for example one from
                        // before a trim. A selection layer whose size no longer matches is dropped
                        // and recreated, and the input container is resized to the restored image.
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
                            Image.getInstance().createSelectionLayer1Bitmap();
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

    public void filterMainFilterProcessOnClicked(View view) {
        if (!mLock) {
            // The number of applied filters is capped per version. Beyond the cap, only the
            // restriction toast is shown.
            if (Settings.getInstance().getFiltersCount() < Version.getInstance().getFiltersCount()) {
                // Filters that are locked in this version show a "not available" message instead
                // of running.
                if (isLocked()) {
                    Toast.makeText(this, getResources().getString(R.string.this_option) + " " + getResources().getString(R.string.post_not_available), Toast.LENGTH_LONG).show();
                } else {
                    // Applying is a two-tap sequence. The first tap renders the filter at full
                    // size, and the second tap, once a full-size processed bitmap exists, commits
                    // it as the new input image.
                    if (Image.getInstance().isProcessedBitmap(EnumPreviewSize.FULL)) {
                        // finalize filter process, set input = changed bitmap
                        // if filter is trim
                        if (mActualFilter == EnumFilters.TRIM) {
                            // Clamp the trim rectangle to the image bounds, because
                            // Bitmap.createBitmap throws when the source rectangle reaches outside
                            // the bitmap.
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
                            // Both corners are inclusive, so X1 = 10 and X2 = 109 gives a width of
                            // 100. createBitmap starts at mTrimX1 and mTrimY1, so these must be
                            // the top-left corner for the rectangle to stay inside the image.
                            int trimW = Math.abs(mTrimX2 - mTrimX1) + 1;
                            int trimH = Math.abs(mTrimY2 - mTrimY1) + 1;
                            // A trim is only committed when at least one edge has moved more than
                            // 3 pixels inward. For a 1000 px wide image, X1 must exceed 3 or X2
                            // must be below 996. A rectangle within that margin of the full frame
                            // leaves the image untouched.
                            if ((mTrimX1 > 3) || (mTrimY1 > 3) || (mTrimX2 < (Image.getInstance().getWidth() - 4)) || (mTrimY2 < (Image.getInstance().getHeight() - 4))) {
                                Image.getInstance().setBitmap(Bitmap.createBitmap(Image.getInstance().getBitmap(), mTrimX1, mTrimY1, trimW, trimH), false, Image.getInstance().getOrientation(), mActivity);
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
                        // The counters and favourites are updated only after a successful commit.
                        // addFilterCountItem must run before mActualFilter is reset to NONE,
                        // because it records the filter that was just applied.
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
                        if (ret == EnumRetError.NONE) {
                            // Set the flag before runFilter so this run produces the full-size
                            // processed bitmap that the next tap commits.
                            mForceProcessed = true;
                            // run filter
                            runFilter();
                        }
                    }
                }
            } else {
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
     * Cancel is ignored while filter parameters are open. After cancelling, the video apply button
     * comes back if filters have already been applied to the video.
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
     * Starts rendering the video with the filters chosen on the preview. Filter panels are hidden
     * even when a run is already in progress.
     */
    public void filterMainVideoProcessOnClicked(View view) {
        hideAllFilterParameters();
        hideFilters(); // hide all filters
        // check if video process is runing
        if (!DataContainer.getInstance().isVideoProcessRunning()) {
            // Processing needs a first filter and a positive applied-filter count. The running
            // flag set next blocks undo and further starts until the codec clears it.
            if (DataContainer.getInstance().getVideoFilter1() != EnumFilters.NONE && DataContainer.getInstance().getVideoFiltersCount() > 0) {
                // set video processing flag
                DataContainer.getInstance().setVideoProcessRunning(true);
                {
                    // Hold the current orientation family while the codec runs, so a rotation
                    // cannot switch the layout mid-process. The sensor variants still allow the
                    // 180° flip within it.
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
                    // The second filter is passed on only when two filters were applied. Otherwise
                    // it is forced to NONE so the codec ignores any stale second-filter settings.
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
                    // The toast is created here and handed to the codec, which shows percent
                    // progress starting at 0%.
                    params.mToast = Toast.makeText(mActivity, getString(R.string.completed) + " 0%", Toast.LENGTH_LONG);
                }
                // blend ratios
                {
                    // get blend ratio
                    DataContainer.getInstance().setVideoBlendRatio1(DataContainer.getInstance().getCodecFilterParams1().mBlend);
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
                    // A length of zero or less means unknown, so it is read from the file
                    // metadata, where the duration is in milliseconds. If reading fails, the
                    // length is set to 0.
                    if (params.mVideoLength <= 0) {
                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(this, DataContainer.getInstance().getVideoURI());
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            params.mVideoLength = Long.parseLong(time);
                            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            Integer.parseInt(rotation);
                        } catch (Exception e) {
                            params.mVideoLength = 0;
                            e.printStackTrace();
                        }
                    }
                }
                // free version code restriction
                {
                    if (Version.getInstance().isFree()) {
                        // The free limit is in seconds and the length in milliseconds. A 10 s
                        // limit allows 10000 ms. Longer videos only get a warning toast, and the
                        // codec is still started.
                        if (params.mVideoLength > Version.getInstance().getVideoSeconds() * 1000) {
                            Toast.makeText(this, getResources().getString(R.string.free_process_only_pre) + " " + String.valueOf(Version.getInstance().getVideoSeconds()) + " " + getResources().getString(R.string.free_process_only_post), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // run codec
                {
                    (new RunCodec()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
                // The codec runs on the thread-pool executor, so this line is logged right after
                // starting the codec, not after it finishes.
                Log.e("RunCodec", "Finish video process ");
            } else {
                // toast
                Toast.makeText(this, R.string.apply_filter, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void filterMainFirstInfoOnClicked(View view) {
        RelativeLayout fl = (RelativeLayout) findViewById(R.id.filter_main_first_start);
        fl.setVisibility(View.GONE);
    }

    private void loadImageProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
            }
        } else {
            // run activity for loading image
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Only local content
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 22);
        }
    }

    private void loadVideoProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 13);
            }
        } else {
            // run activity for loading video
            Intent intent = new Intent();
            // Show only videos, no pictures or anything else
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Only local content
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 23);
        }
    }

    private void saveProcess() {
        // check permissions 0 = granted, else denied
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // no permission ...
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Write permission uses request code 12. The image is saved only on a call made
                // while the permission is granted.
                ActivityCompat.requestPermissions(mActivity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 12);
            }
        } else {
            // save image
            saveImage();
        }
    }

    /**
     * Saves the current result under DCIM/ARTCAM. Without a working bitmap it returns without
     * writing anything.
     */
    private void saveImage() {
        if (Image.getInstance().getBitmap() == null) {
            return;
        }
        // file extension
        String ext = ".JPG";
        switch (Settings.getInstance().getFileFormat()) {
            case PNG:
                ext = ".PNG"; break;
        }
        // get file time name
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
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
        switch (Settings.getInstance().getFileQuality()) {
            case LOW:
                quality = 75; break;
            case HIGH:
                quality = 95; break;
        }
        // file param
        if(out.exists()){
            out.delete();
        }
        out.setReadable(true);
        out.setWritable(true);
        try {
            Bitmap bmap;
            // Pick the newest result in this order: the blended bitmap when blending is below full
            // strength, then the full-size processed bitmap, then the working bitmap.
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
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fileMod = Image.getInstance().getFileModLandscape();
                } else {
                    fileMod = Image.getInstance().getFileModPortrait();
                }
                // When the current screen orientation has a rotation set, the original bitmap in
                // that rotation replaces whatever was chosen above.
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
            // Ask the media scanner to index the new file so it shows up in the gallery.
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

    private void setupMainMenu() {
        mMainMenu = new ArrayList<EnumFilters>();
        // The order added here is the order the groups appear in the grid.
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

}
