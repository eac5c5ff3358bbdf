/*
 * Transcodes a chosen video through the app's filters on a background thread. renderVideo sets up
 * the extractor, decoder, encoder, muxer, frame bitmaps and filter slots in that order, and each
 * stage first records the error it would fail with. processVideoStream then loops: it feeds
 * samples to the decoder, thins frames to the output rate, converts YUV to ARGB, filters, converts
 * back and drains the encoder into the muxer. release always runs afterwards and removes the file
 * unless mLastError ended as NONE. onPostExecute reads mLastError too, to choose its message.
 */
package cz.briralix.artisticcamera.image;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cz.briralix.artisticcamera.FilterProcessVideo;
import cz.briralix.artisticcamera.FilterUtilities;
import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.CodecParams;
import cz.briralix.artisticcamera.datatypes.EnumBitRate;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.FilterBitmapCombination;
import cz.briralix.artisticcamera.version.Version;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Renders the whole video in the background through the filters chosen on the preview into a new
 * AVC file in DCIM/ARTCAM. Each frame is decoded to a ByteBuffer, turned into a bitmap, run through
 * FilterProcessVideo slot 1 (and slot 2), blended by the CodecParams ratios and encoded again. The
 * free version renders only the first Version.getVideoSeconds() seconds.
 */
public class RunCodec extends AsyncTask<CodecParams, String, Integer> {

    private static final String OUTPUT_MIME = "video/avc";

    /** Codec dequeue time-out in microseconds (2 ms), also used by RunPreview. */
    static final long TIMEOUT_US = 2000;

    private CodecParams mRunCodecParams;

    private MediaExtractor mExtractor;

    private MediaCodec mDecoder;

    private MediaCodec mEncoder;

    private MediaMuxer mMuxer;

    /**
     * Stays -1 until the encoder reports its output format and drainEncoder adds the track.
     */
    private int mMuxerTrack = -1;

    /**
     * Shared by every drainEncoder call, whether from the stream loop or from encodeFrame.
     */
    private MediaCodec.BufferInfo mEncoderInfo = new MediaCodec.BufferInfo();

    private File mOutFile;

    /**
     * Outcome of the render, read by onPostExecute and release.
     */
    private EnumRetError mLastError;

    // Decoded frame size and the layout of the decoder's ByteBuffer output.
    private int mWidth;
    private int mHeight;
    private int mStride;
    private int mSliceHeight;
    /**
     * Set only from the decoder's output format; false means the I420 layout in the buffer path of
     * decodeFrame.
     */
    private boolean mSemiPlanar;

    // Filtered and encoded frame size: scaled and rotated from the decoded one by mMatrix.
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Maps decoded pixels onto the upright output frame: scale, then rotation, then a shift back
     * to the origin.
     */
    private Matrix mMatrix = new Matrix();

    private FilterParameters mParams1;
    private FilterParameters mParams2;

    /**
     * mPixels holds one decoded frame and mOutPixels one output frame; both are reused for every
     * frame.
     */
    private int[] mPixels;
    private int[] mOutPixels;
    private Bitmap mDecoded;
    private Bitmap mFrame;
    private Canvas mFrameCanvas;
    /**
     * Bitmap filtering smooths the scaled draw into mFrame.
     */
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFiltered1;
    private Bitmap mBlended1;
    private Bitmap mFiltered2;
    private Bitmap mBlended2;

    // method runs in the background thread, it is the main method
    protected Integer doInBackground(CodecParams... params) {
        mRunCodecParams = params[0];
        // The default outcome until renderVideo moves it through its stages.
        mLastError = EnumRetError.VIDEO_GENERAL;

        try {
            renderVideo();
        } catch (IOException | RuntimeException e) {
            // mLastError still names the stage that failed.
            e.printStackTrace();
            Log.e("RunCodec", "[doInBackground] " + mLastError + ": " + e);
        }
        // Runs on every path, after success and after a caught exception alike.
        release();

        // The result is always 0. The outcome is carried by mLastError.
        return 0;
    }

    protected void onProgressUpdate(String... text) {
        // One Toast from the params is reused, with its text replaced at each step.
        mRunCodecParams.mToast.setText(text[0]);
        mRunCodecParams.mToast.show();
    }

    /**
     * Runs on the UI thread: clears the running flag, hides the progress bar, releases the
     * orientation and reports the file or the error.
     */
    protected void onPostExecute(Integer result) {
        Activity activity = mRunCodecParams.mActivity;

        // This and the orientation reset run whatever the outcome.
        DataContainer.getInstance().setVideoProcessRunning(false);
        activity.findViewById(R.id.filter_main_progressbar).setVisibility(View.INVISIBLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mRunCodecParams.mToast.cancel();

        if (mLastError == EnumRetError.NONE) {
            // Ask the media scanner to index the new file so it shows up in the gallery.
            MediaScannerConnection.scanFile(activity, new String[] { mOutFile.toString() }, null, null);
            Toast.makeText(activity, mOutFile.getName() + " " + activity.getString(R.string.saved) + ".", Toast.LENGTH_LONG).show();
        } else {
            Log.e("RunCodec", "[onPostExecute] " + mLastError);
            Toast.makeText(activity, R.string.cant_open_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each stage sets the error it ends with before it starts, so an early return or an exception
     * leaves that error, and only the finished render sets NONE.
     */
    private void renderVideo() throws IOException {
        mLastError = EnumRetError.VIDEO_CANT_OPEN;
        mExtractor = new MediaExtractor();
        Log.i("RunCodec", "[renderVideo] Open " + mRunCodecParams.mAbsolutePath);
        // A file path is used when one is given, otherwise the content URI.
        if (mRunCodecParams.mAbsolutePath != null) {
            mExtractor.setDataSource(mRunCodecParams.mAbsolutePath);
        } else {
            mExtractor.setDataSource(mRunCodecParams.mActivity, mRunCodecParams.mURI, null);
        }

        mLastError = EnumRetError.VIDEO_NO_VIDEO_TRACK;
        MediaFormat format = null;
        // Takes the first track whose MIME type starts with video/ and selects only that one, so
        // no audio reaches the output.
        for (int i = 0; i < mExtractor.getTrackCount() && format == null; i++) {
            if (mExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                format = mExtractor.getTrackFormat(i);
                mExtractor.selectTrack(i);
            }
        }
        if (format == null) {
            return;
        }

        mLastError = EnumRetError.VIDEO_RESOLUTION;
        if (!format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) {
            return;
        }
        // Stride and slice height start at the frame size and are replaced once the decoder
        // reports its output format.
        mWidth = mStride = format.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = mSliceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // As in RunPreview: from 2048 up the frame shrinks by 1.5, the sides round down to a
        // multiple of 16, and a rotation of 90 or 270 swaps them. The frames are turned upright
        // here, so the filters see them as the preview showed them.
        float scale = ((mWidth >= 2048) || (mHeight >= 2048)) ? 1 / 1.5f : 1f;
        int outWidth = ((int) (mWidth * scale) / 16) * 16;
        int outHeight = ((int) (mHeight * scale) / 16) * 16;
        // A side under 16 pixels rounds to 0 and ends the render with VIDEO_RESOLUTION.
        if ((outWidth <= 0) || (outHeight <= 0)) {
            return;
        }
        mMatrix.setScale((float) outWidth / mWidth, (float) outHeight / mHeight);
        // Negative rotations are treated as 0.
        mMatrix.postRotate(Math.max(mRunCodecParams.mVideoRotation, 0));
        RectF bounds = new RectF(0, 0, mWidth, mHeight);
        mMatrix.mapRect(bounds);
        mMatrix.postTranslate(-bounds.left, -bounds.top);
        mOutWidth = Math.round(bounds.width());
        mOutHeight = Math.round(bounds.height());

        mLastError = EnumRetError.VIDEO_DECODER;
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the flexible format lets decodeFrame read the frame through
            // getOutputImage, whatever layout the decoder uses.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        }
        mDecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        mDecoder.configure(format, null, null, 0);
        mDecoder.start();

        mLastError = EnumRetError.VIDEO_ENCODER;
        int frameRate = FilterUtilities.getVideoFrameRate(mRunCodecParams.mFilter1, mRunCodecParams.mFilter2);
        // bits per pixel and frame
        float bitsPerPixel = (FilterUtilities.getVideoBitRate(mRunCodecParams.mFilter1, mRunCodecParams.mFilter2) == EnumBitRate.HIGH) ? 0.25f : 0.1f;
        MediaFormat encoderFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, mOutWidth, mOutHeight);
        encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, (Build.VERSION.SDK_INT >= 21) ?
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // Bit rate is width x height x frames per second x bits per pixel. 1920x1072 at 15 fps
        // gives 3,087,360 bit/s at 0.1, or 7,718,400 at 0.25.
        encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (mOutWidth * mOutHeight * frameRate * bitsPerPixel));
        encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second.
        encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        mEncoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        mLastError = EnumRetError.VIDEO_MUXER;
        // the folder where photos are saved
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ARTCAM");
        // Its result is not checked; if the folder is missing, creating the muxer below fails
        // while VIDEO_MUXER is still set.
        dir.mkdirs();
        mOutFile = new File(dir, "ACM_" + new SimpleDateFormat("yyMMdd_HHmmss").format(new Date()) + ".mp4");
        mMuxer = new MediaMuxer(mOutFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Bitmap-type filters draw into the destination bitmap they are built with, so the
        // bitmaps are made once, before the slots are built, and reused for every frame.
        mLastError = EnumRetError.VIDEO_GENERAL;
        mPixels = new int[mWidth * mHeight];
        mOutPixels = new int[mOutWidth * mOutHeight];
        mDecoded = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
        mFrame = Bitmap.createBitmap(mOutWidth, mOutHeight, Config.ARGB_8888);
        mFrameCanvas = new Canvas(mFrame);
        mFiltered1 = Bitmap.createBitmap(mOutWidth, mOutHeight, Config.ARGB_8888);
        mBlended1 = Bitmap.createBitmap(mOutWidth, mOutHeight, Config.ARGB_8888);
        mParams1 = DataContainer.getInstance().getCodecFilterParams1();
        mParams2 = DataContainer.getInstance().getCodecFilterParams2();

        FilterProcessVideo video = FilterProcessVideo.getInstance();
        // The filters work at the output size, after rotation.
        EnumRetError ret = video.initializeForVideo(mRunCodecParams.mActivity, mOutWidth, mOutHeight);
        if (ret == EnumRetError.NONE) {
            // Slot 1 is built reading mFrame and writing mFiltered1, the same bitmaps filterFrame
            // hands it for every frame.
            ret = video.processVideo(mRunCodecParams.mFilter1, 1, mFrame, mFiltered1, mParams1);
        }
        if ((ret == EnumRetError.NONE) && (mRunCodecParams.mFilter2 != EnumFilters.NONE)) {
            mFiltered2 = Bitmap.createBitmap(mOutWidth, mOutHeight, Config.ARGB_8888);
            mBlended2 = Bitmap.createBitmap(mOutWidth, mOutHeight, Config.ARGB_8888);
            // Slot 2 reads mBlended1, the blended result of slot 1, which matches its input for
            // every frame.
            ret = video.processVideo(mRunCodecParams.mFilter2, 2, mBlended1, mFiltered2, mParams2);
        }
        if (ret != EnumRetError.NONE) {
            // The filter's own error replaces VIDEO_GENERAL, so the report names it.
            mLastError = ret;
            return;
        }

        // The free version stops after its first seconds.
        long limitUs = Version.getInstance().isFree() ? Version.getInstance().getVideoSeconds() * 1000000L : Long.MAX_VALUE;
        // mVideoLength is taken as milliseconds and multiplied by 1000 into microseconds. Without
        // it the track's duration is used, and 0 leaves progress at 0%.
        long durationUs = (mRunCodecParams.mVideoLength > 0) ? mRunCodecParams.mVideoLength * 1000 :
                (format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0);
        // Progress is measured against the free limit when that is shorter than the video.
        processVideoStream(frameRate, limitUs, Math.min(durationUs, limitUs));

        // stop finishes the file; NONE is set only after it returns.
        mMuxer.stop();
        mLastError = EnumRetError.NONE;
    }

    /**
     * Feeds the decoder, keeps at most frameRate decoded frames a second, filters each kept frame
     * into the encoder and drains the encoder into the muxer, until the encoder's end of stream.
     */
    private void processVideoStream(int frameRate, long limitUs, long durationUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        // Both start at -1, so the first kept frame (slot 0) and the first 0% step pass.
        long lastSlot = -1;
        long lastStep = -1;

        while (!encoderDone) {
            if (!inputDone) {
                // At most one sample is fed per loop turn, between decoding and draining, so
                // neither codec waits long on the other.
                int inputIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    int chunkSize = mExtractor.readSampleData(codecBuffer(mDecoder, true, inputIndex), 0);
                    long sampleTime = mExtractor.getSampleTime();
                    // A negative size means the extractor has no more samples.
                    if ((chunkSize < 0) || (sampleTime >= limitUs)) {
                        // Samples at or past the free limit end the input, so the decoder never
                        // sees them.
                        mDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        mDecoder.queueInputBuffer(inputIndex, 0, chunkSize, sampleTime, 0);
                        mExtractor.advance();
                    }
                }
            }

            if (!decoderDone) {
                int decoderStatus = mDecoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mDecoder.getOutputFormat();
                    // A stride or slice height that is missing or below the frame size falls back
                    // to the frame width and height.
                    mStride = Math.max(mWidth, newFormat.containsKey(MediaFormat.KEY_STRIDE) ? newFormat.getInteger(MediaFormat.KEY_STRIDE) : 0);
                    mSliceHeight = Math.max(mHeight, newFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? newFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0);
                    mSemiPlanar = newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT) &&
                            (newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                } else if (decoderStatus >= 0) {
                    // Time slots of 1/frameRate s, 1 ms early so 30 fps sources give every other
                    // frame at 15 fps: a frame is kept when it opens a new slot.
                    long slot = (info.presentationTimeUs + 1000) * frameRate / 1000000;
                    // At 15 fps from a 30 fps source: 0 µs gives slot 0 (kept), 33,333 slot 0
                    // (dropped), 66,666 slot 1 (kept), 100,000 slot 1 (dropped) and 133,333 slot 2
                    // (kept).
                    boolean keep = (info.size > 0) && (slot > lastSlot) && (info.presentationTimeUs < limitUs);
                    if (keep) {
                        decodeFrame(decoderStatus, info);
                    }
                    // Released right after decodeFrame has copied the pixels out and before the
                    // slow filtering, so the decoder can refill the buffer.
                    mDecoder.releaseOutputBuffer(decoderStatus, false);
                    if (keep) {
                        lastSlot = slot;
                        encodeFrame(filterFrame(), info.presentationTimeUs);

                        // progress in steps of 10 %
                        long percent = (durationUs > 0) ? Math.min(info.presentationTimeUs, durationUs) * 100 / durationUs : 0;
                        if (percent / 10 > lastStep) {
                            lastStep = percent / 10;
                            publishProgress(mRunCodecParams.mActivity.getString(R.string.completed) + " " + percent + "%");
                        }
                    }
                    // Checked after the frame this buffer may carry has been encoded, so the
                    // encoder's end of stream comes last.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decoderDone = true;
                        // Queued only once, since decoderDone stops any further decoder output
                        // handling.
                        encodeFrame(null, 0L);
                    }
                }
            }

            // Drained on every turn; the loop ends only when the encoder returns its end of
            // stream.
            encoderDone = drainEncoder();
        }
    }

    /** Converts the decoder's output buffer at index to ARGB and draws it upright into mFrame. */
    private void decodeFrame(int index, MediaCodec.BufferInfo info) {
        // getOutputImage can return null, and then the raw buffer path is used.
        android.media.Image image = (Build.VERSION.SDK_INT >= 21) ? mDecoder.getOutputImage(index) : null;
        if (image != null) {
            android.media.Image.Plane[] planes = image.getPlanes();
            // Both chroma planes take the plane-1 strides, as yuvToArgb requires.
            yuvToArgb(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(),
                    planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), mPixels, mWidth, mHeight);
            // Closed here, before processVideoStream releases the output buffer.
            image.close();
        } else {
            // The layout the output format gave: planar I420 or semi-planar NV12.
            ByteBuffer buffer = slice(codecBuffer(mDecoder, false, index), info.offset);
            int ySize = mStride * mSliceHeight;
            if (mSemiPlanar) {
                // NV12 interleaves U and V after the Y plane: V starts one byte after U, and both
                // have pixel stride 2. For stride 1920 and slice height 1088, U starts at
                // 2,088,960.
                yuvToArgb(buffer, slice(buffer, ySize), slice(buffer, ySize + 1), mStride, mStride, 2, mPixels, mWidth, mHeight);
            } else {
                // I420 puts a U plane of ySize / 4 after Y, then V; for stride 1920 and slice
                // height 1088, V starts at 2,611,200.
                yuvToArgb(buffer, slice(buffer, ySize), slice(buffer, ySize + ySize / 4), mStride, mStride / 2, 1, mPixels, mWidth, mHeight);
            }
        }
        mDecoded.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        // Drawing through mMatrix scales, rotates and shifts the frame into mFrame.
        mFrameCanvas.drawBitmap(mDecoded, mMatrix, mPaint);
    }

    /** Runs mFrame through slot 1 and, with two filters, slot 2, each blended by its ratio. */
    private Bitmap filterFrame() {
        FilterProcessVideo video = FilterProcessVideo.getInstance();
        // The per-frame calls use slot numbers 3 and 4, while set-up used 1 and 2 with the same
        // bitmaps.
        video.processVideo(mRunCodecParams.mFilter1, 3, mFrame, mFiltered1, mParams1);
        // Blended by the ratio from CodecParams; with one filter this is the frame that gets
        // encoded.
        FilterBitmapCombination.blend2Bitmaps(mFrame, mFiltered1, mBlended1, mRunCodecParams.mBlend1);
        if (mRunCodecParams.mFilter2 == EnumFilters.NONE) {
            return mBlended1;
        }
        video.processVideo(mRunCodecParams.mFilter2, 4, mBlended1, mFiltered2, mParams2);
        FilterBitmapCombination.blend2Bitmaps(mBlended1, mFiltered2, mBlended2, mRunCodecParams.mBlend2);
        return mBlended2;
    }

    /** Queues frame into the encoder as YUV 4:2:0, or the end of stream when frame is null. */
    private void encodeFrame(Bitmap frame, long presentationTimeUs) {
        int inputIndex;
        // Draining while waiting frees encoder outputs; otherwise a full encoder could hold every
        // input buffer and the loop would never end.
        while ((inputIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder();
        }
        if (frame == null) {
            mEncoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }

        frame.getPixels(mOutPixels, 0, mOutWidth, 0, 0, mOutWidth, mOutHeight);
        int rowStride = mOutWidth;
        android.media.Image image = (Build.VERSION.SDK_INT >= 21) ? mEncoder.getInputImage(inputIndex) : null;
        if (image != null) {
            android.media.Image.Plane[] planes = image.getPlanes();
            // With an Image the Y row stride may exceed the width, and it also sets the size
            // queued below.
            rowStride = planes[0].getRowStride();
            argbToYuv(mOutPixels, mOutWidth, mOutHeight, planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(),
                    rowStride, planes[1].getRowStride(), planes[1].getPixelStride());
        } else {
            // planar I420
            ByteBuffer buffer = slice(codecBuffer(mEncoder, true, inputIndex), 0);
            // Without an Image the buffer is taken as tightly packed I420 at the output width.
            int ySize = mOutWidth * mOutHeight;
            argbToYuv(mOutPixels, mOutWidth, mOutHeight, buffer, slice(buffer, ySize), slice(buffer, ySize + ySize / 4),
                    mOutWidth, mOutWidth / 2, 1);
        }
        // The size is the Y plane at its row stride plus half again for the quarter-size U and V
        // planes; 1920x1072 with stride 1920 gives 3,087,360 bytes.
        mEncoder.queueInputBuffer(inputIndex, 0, rowStride * mOutHeight * 3 / 2, presentationTimeUs, 0);
    }

    /**
     * Writes what the encoder has ready into the muxer, which starts with the encoder's format.
     * Returns true at the encoder's end of stream.
     */
    private boolean drainEncoder() {
        while (true) {
            // Other negative statuses, such as a change of buffer set, just loop again;
            // codecBuffer fetches the arrays afresh on each call.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mEncoderInfo, TIMEOUT_US);
            // No output is ready yet; the caller comes back on its next turn.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives once, before the first data buffer, so the track exists and the muxer
                // has started before any writeSampleData.
                mMuxerTrack = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
            } else if (encoderStatus >= 0) {
                // The codec config is already in the format the muxer got.
                if ((mEncoderInfo.size > 0) && ((mEncoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)) {
                    ByteBuffer data = codecBuffer(mEncoder, false, encoderStatus);
                    // The limit is set first, so the new position never lands past a stale limit.
                    data.limit(mEncoderInfo.offset + mEncoderInfo.size);
                    data.position(mEncoderInfo.offset);
                    mMuxer.writeSampleData(mMuxerTrack, data, mEncoderInfo);
                }
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((mEncoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * Releases the codecs, the muxer and the filter slots. A failed render leaves no file.
     */
    private void release() {
        // Releases the filter slots even when set-up stopped before they were built.
        FilterProcessVideo.getInstance().releaseVideoProcess();
        if (mExtractor != null) {
            mExtractor.release();
        }
        if (mDecoder != null) {
            mDecoder.release();
        }
        if (mEncoder != null) {
            mEncoder.release();
        }
        if (mMuxer != null) {
            // release stops a started muxer, which throws when it got no sample
            try {
                mMuxer.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // mLastError is NONE only after mMuxer.stop has returned, so any earlier failure removes
        // the partial file.
        if ((mLastError != EnumRetError.NONE) && (mOutFile != null)) {
            mOutFile.delete();
        }
    }

    /** The codec's buffer at index: per index from API 21, where the Image calls void the arrays. */
    private static ByteBuffer codecBuffer(MediaCodec codec, boolean input, int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return input ? codec.getInputBuffer(index) : codec.getOutputBuffer(index);
        }
        return input ? codec.getInputBuffers()[index] : codec.getOutputBuffers()[index];
    }

    /** A view of the whole buffer from offset on, for absolute indexing. */
    private static ByteBuffer slice(ByteBuffer buffer, int offset) {
        // duplicate leaves the caller's position and limit untouched. clear then opens the full
        // capacity, so an offset past the current limit is reachable, and slice makes that offset
        // index 0.
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.position(offset);
        return view.slice();
    }

    /** BT.601 video-range YUV 4:2:0 to ARGB; both chroma planes share uvRowStride and uvPixelStride. */
    private static void yuvToArgb(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride,
                                  int[] argb, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // One chroma sample per 2x2 block: pixel (5, 3) reads chroma (2, 1) at 1 *
                // uvRowStride + 2 * uvPixelStride.
                int uv = (row / 2) * uvRowStride + (col / 2) * uvPixelStride;
                // Fixed point with 10 fractional bits: 1192 / 1024 is about 1.164, the video-range
                // luma gain. Y 16 gives black, and Y 235 with neutral chroma gives 261,048 >> 10 =
                // 254.
                int c = ((y.get(row * yRowStride + col) & 0xFF) - 16) * 1192;
                int d = (u.get(uv) & 0xFF) - 128;
                int e = (v.get(uv) & 0xFF) - 128;
                // The channels are clamped after the shift, since saturated chroma pushes them
                // outside 0..255.
                argb[row * width + col] = 0xFF000000 | (clamp((c + 1634 * e) >> 10) << 16) |
                        (clamp((c - 833 * e - 400 * d) >> 10) << 8) | clamp((c + 2066 * d) >> 10);
            }
        }
    }

    /** ARGB to BT.601 video-range YUV 4:2:0, chroma from the top-left pixel of each 2x2 block. */
    private static void argbToYuv(int[] argb, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                  int yRowStride, int uvRowStride, int uvPixelStride) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = argb[row * width + col];
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                // White gives (220 * 255 + 128) >> 8 = 219, plus 16 makes 235, and black gives 16;
                // results stay in 16..235, so the byte cast never wraps.
                y.put(row * yRowStride + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Only even rows and columns pass, so each 2x2 block writes its chroma once.
                if (((row & 1) == 0) && ((col & 1) == 0)) {
                    int uv = (row / 2) * uvRowStride + (col / 2) * uvPixelStride;
                    // Greys give 0 before the offset, so neutral chroma is 128.
                    u.put(uv, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(uv, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
