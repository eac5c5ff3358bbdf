/*
 * Decodes the first non-empty video frame in a background task and shows it as the filter preview.
 * doInBackground copies the caller's CodecParams, and setupCodec opens a MediaExtractor on the
 * path or URI, picks the first video track and derives an output size. It then feeds that track
 * through a MediaCodec into a CodecOutputSurface, where processVideoStream copies the first
 * rendered frame, flipped vertically, into mPreviewBitmap. Failures are recorded in mLastError
 * instead of being thrown. On the UI thread, onPostExecute either loads the bitmap and refreshes
 * the main ImageView, or resets the stored video and shows a toast.
 */
package cz.briralix.artisticcamera.image;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.CodecParams;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumRetError;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes CodecParams as input and String progress messages; the Integer result carries no outcome.
 */
public class RunPreview extends AsyncTask<CodecParams, String, Integer> {
	
	protected MediaCodec mDecoder;

	protected MediaFormat mDecoderFormat;
	
	private CodecParams mRunCodecParams;
	
	private MediaExtractor mExtractor;
	
	/**
	 * A value below zero means no video track was found, which setupCodec tests right after its
	 * track search.
	 */
	private int mTrackIndex = -1;
	
	/**
	 * Set only when a frame is rendered, so null tells onPostExecute that no frame was decoded.
	 */
	private Bitmap mPreviewBitmap;
	
	/**
	 * Starts as VIDEO_GENERAL and becomes NONE when setupCodec starts; each failure path then
	 * overwrites it with a specific code.
	 */
	private EnumRetError mLastError;
	
	//debug
	private int mDBG;
	private String mERRStr;
	
	
	// method to be called before start AsyncTask
    protected void onPreExecute() {
 
    }
	
    // method runs in the background thread, it is the main method
    protected Integer doInBackground(CodecParams... params) {
    	// Only the first argument is read.
    	CodecParams cParams = params[0];
    	
    	mPreviewBitmap = null;
    	mLastError = EnumRetError.VIDEO_GENERAL;
    	
    	// copy codec params
    	mRunCodecParams = new CodecParams();
    	mRunCodecParams.mActivity   = cParams.mActivity;
    	mRunCodecParams.mURI        = cParams.mURI; 
    	mRunCodecParams.mAbsolutePath = cParams.mAbsolutePath; 
    	mRunCodecParams.mFilter1 	= cParams.mFilter1;
    	mRunCodecParams.mToast      = cParams.mToast;
    	mRunCodecParams.mVideoLength = cParams.mVideoLength; 
    	mRunCodecParams.mVideoRotation = cParams.mVideoRotation; 
    	mRunCodecParams.mBlend1 = cParams.mBlend1; 
    	
    	//debug
    	mDBG = 1;
    	mERRStr = "OK";
    	
    	// init codec and run it
    	setupCodec();
    	
        // The result is always 0; the outcome travels in mLastError and mPreviewBitmap.
        return 0;
    }
    
    protected void onProgressUpdate(String... text) {
       	// Runs on the UI thread and shows the first progress string as a long toast, only when an
       	// activity was supplied.
       	String progrTxt = text[0];
		if (mRunCodecParams.mActivity != null) {	
			Toast.makeText(mRunCodecParams.mActivity, String.valueOf(progrTxt), Toast.LENGTH_LONG).show();
		}			
    }
    
    /**
     * A bitmap can exist together with an error, because a negative decoder status sets
     * VIDEO_DECODER without stopping the loop, and a frame may still be rendered afterwards.
     */
    protected void onPostExecute(Integer result) {
    	
    	// update image
    	if (mPreviewBitmap != null) {
			// rotate bitmap
			if (mRunCodecParams.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ImageUtilities.loadImage(mPreviewBitmap, EnumOrientation.LANDSCAPE, 0, true, mRunCodecParams.mActivity);
			} else {
				ImageUtilities.loadImage(mPreviewBitmap, EnumOrientation.PORTRAIT, 0, true, mRunCodecParams.mActivity);
			}
    		
			// update main view
			if (mRunCodecParams.mActivity != null) {
				// With no error, the current Image is re-oriented to the device orientation before
				// it is placed in the main preview view.
				if (mLastError == EnumRetError.NONE) {
					
					// rotate current image
					if (Image.getInstance().getBitmap() != null) {
						if (mRunCodecParams.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							Image.getInstance().changeOrientation(EnumOrientation.LANDSCAPE, mRunCodecParams.mActivity);
						} else {
							Image.getInstance().changeOrientation(EnumOrientation.PORTRAIT, mRunCodecParams.mActivity);
						}
					}

					ImageView mainIW = (ImageView)mRunCodecParams.mActivity.findViewById(R.id.filter_main_preview);
					
					// update preview image with current Image
					Bitmap bmp = Image.getInstance().getBitmap();
					
					if (bmp != null) mainIW.setImageBitmap(bmp);
				} else {
					// reset video name for later test
					DataContainer.getInstance().setVideoReset();
					
	    			//report error
	    			Toast.makeText(mRunCodecParams.mActivity,
	    					       R.string.cant_open_video, Toast.LENGTH_LONG).show();					
				}
			}    		
    		
    	} else {
    		// Without a bitmap and without an error, for example when the stream ends with only
    		// empty buffers, nothing is shown.
    		if (mLastError != EnumRetError.NONE) {
				// reset video name for later test
				DataContainer.getInstance().setVideoReset();
				
    			//report error
    			Toast.makeText(mRunCodecParams.mActivity,
    					       R.string.cant_open_video, Toast.LENGTH_LONG).show();
    		}
    	}
    	
    }	

	private void setupCodec() {

		// Cleared first so that each early return below leaves exactly one specific error code.
		mLastError = EnumRetError.NONE;   	
    	mExtractor = new MediaExtractor();
		  	
	    try {
	    	Log.i("RunPreview", "[setupCodec] Open " + mRunCodecParams.mAbsolutePath);

	    	// The absolute path is preferred; otherwise the activity serves as the context for
	    	// resolving the URI.
	    	if (mRunCodecParams.mAbsolutePath != null) {
	    		mExtractor.setDataSource(mRunCodecParams.mAbsolutePath);	
	    	} else {
	    		mExtractor.setDataSource(mRunCodecParams.mActivity, mRunCodecParams.mURI, null);
	    	}
	    } catch (IOException ioe) {
	    	ioe.printStackTrace();
			mLastError = EnumRetError.VIDEO_CANT_OPEN;
	    	Log.e("RunPreview", "[setupCodec] Can't open " + mRunCodecParams.mAbsolutePath);
	    	return;
	    }

        // The first track whose MIME type starts with "video/" wins, and the break leaves
        // mDecoderFormat holding that track's format for the rest of setup.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            mDecoderFormat = mExtractor.getTrackFormat(i);

            String mime = mDecoderFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                mTrackIndex = i;
                break;
            }
        }

        if (mTrackIndex < 0) {
			mLastError = EnumRetError.VIDEO_NO_VIDEO_TRACK;
        	Log.e("RunPreview", "[setupCodec] Can't find video track");
        	return;
        }
        // Selecting the track makes readSampleData return samples only from this track.
        mExtractor.selectTrack(mTrackIndex);
	    
        //get image size
        int outWidth;
        int outHeight;
        
        if (mDecoderFormat.containsKey(MediaFormat.KEY_WIDTH) &&
            mDecoderFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
        	outWidth  = mDecoderFormat.getInteger(MediaFormat.KEY_WIDTH);
        	outHeight = mDecoderFormat.getInteger(MediaFormat.KEY_HEIGHT);
        	
        	//resize scale
        	float resScale = 1.5f;
        	// Large videos are scaled down by 1.5, for example 3840x2160 becomes 2560x1440, while
        	// 1920x1080 is left unchanged.
        	if ((outWidth >= 2048) || (outHeight >= 2048)) {
        		outWidth  = (int) (outWidth / resScale);
        		outHeight = (int) (outHeight / resScale);
        	}
        	
        	//must be multiply 16
        	outWidth  = (outWidth / 16) * 16;
        	outHeight = (outHeight / 16) * 16;
        	
        	//rotate if needed
     		if ((mRunCodecParams.mVideoRotation == 90) || (mRunCodecParams.mVideoRotation == 270)) {
     			int tmpHeight = outHeight;
     			int tmpWidth  = outWidth;
     			outWidth  = tmpHeight;
     			outHeight = tmpWidth;
     		}
        } else {
			mLastError = EnumRetError.VIDEO_RESOLUTION;
        	Log.e("RunPreview", "[setupCodec] unknown video resolution");
        	return;
        }

	    Log.i("RunPreview", "[setupCodec] RESi " + String.valueOf(outWidth) +  ":" + String.valueOf(outHeight));
	    
	    // FrameRate
	    int frameRate;
	    // A missing frame rate aborts setup with VIDEO_FRAME_RATE.
	    if (mDecoderFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
	    	frameRate = mDecoderFormat.getInteger(MediaFormat.KEY_FRAME_RATE);	    
	    } else {
			mLastError = EnumRetError.VIDEO_FRAME_RATE;
	    	Log.e("RunPreview", "[setupCodec] unknown video frame rate");
	    	return;
	    }

	    // get mime type
        String mime = mDecoderFormat.getString(MediaFormat.KEY_MIME);
	    	    
	    CodecOutputSurface outputSurface = null;
    	try {
    		// The surface must exist before configure, because the decoder renders into its
    		// Surface instead of handing out byte buffers.
    		outputSurface = new CodecOutputSurface(outWidth, outHeight, null);
    		
            mDecoder = MediaCodec.createDecoderByType(mime);

            mDecoder.configure(mDecoderFormat, outputSurface.getSurface(), null, 0);
            mDecoder.start();
	    				          
            if ((mDecoder != null) && (mExtractor != null)) { 
		        // Wait for output sample
		        try {
		             // Runs synchronously on this background thread until a frame is rendered or
		             // end of stream is reached.
		             this.processVideoStream(outputSurface);
		        } catch (IOException ioe) {
		        	ioe.printStackTrace();
					mLastError = EnumRetError.VIDEO_DECODER;
		        	Log.e("RunPreview", "[setupCodec] Can't initialize video decoder");
		        	return;
		        }
            }
    	} catch (IOException ioex) {
    		
    		mLastError = EnumRetError.VIDEO_DECODER;
        	Log.e("RunPreview", "[setupCodec] Can't initialize video decoder");
        	ioex.printStackTrace();
    		
    	} finally {
    	    // Runs after both success and failure inside the try, and releases the surface, the
    	    // decoder and the extractor.
    	    if (outputSurface != null) {
    	    	outputSurface.release();
    	    }    	                 
    	                 
    	    if (mDecoder != null) {
    	       	mDecoder.stop();
    	       	mDecoder.release();
    	    }
    	     
    	    if (mExtractor != null) {
    	       mExtractor.release();
    	    }
    	}

	}
	
	private void processVideoStream(CodecOutputSurface outputSurface) throws IOException {
	    boolean isComplete = false;
	    boolean inputDone = false;
	    // Indexed by the buffer index that dequeueInputBuffer returns.
	    ByteBuffer[] decoderInputBuffers = mDecoder.getInputBuffers();
	    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	    
	    // A reusable buffer sized to the surface, which receives the pixels of the rendered frame.
	    Bitmap bmpPreview = Bitmap.createBitmap(outputSurface.getWidth(), outputSurface.getHeight(), Config.ARGB_8888);
    	Matrix mirrorFlipFilter = new Matrix();
    	// A scale of -1 on the y axis flips the copied frame upside down.
    	mirrorFlipFilter.preScale(1.0f, -1.0f);

	    while (!isComplete) {
	        if (!inputDone) {
            	// Waits up to RunCodec.TIMEOUT_US; a negative index means no input buffer is free
            	// yet, and the output side is polled anyway.
            	int inputIndex = mDecoder.dequeueInputBuffer(RunCodec.TIMEOUT_US);
	            if (inputIndex >= 0) {
	            	// fill inputBuffers[inputBufIndex] with valid data
	                ByteBuffer inputBuffer = decoderInputBuffers[inputIndex];
	                int chunkSize = mExtractor.readSampleData(inputBuffer, 0);
	                // A negative size means the extractor has no more samples, so an empty
	                // end-of-stream buffer is queued and no further input is sent.
	                if (chunkSize < 0) {
	                    // End of stream -- send empty frame with EOS flag set.
	                	mDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	                    inputDone = true;
	                } else {
	                    // A sample from another track is only logged; it is still queued.
	                    if (mExtractor.getSampleTrackIndex() != mTrackIndex) {
	                        Log.w("RunPreview", "[processVideoStream] WEIRD: got sample from track " +
	                                mExtractor.getSampleTrackIndex() + ", expected " + mTrackIndex);
	                    }
	                    long presentationTimeUs = mExtractor.getSampleTime();

	                    mDecoder.queueInputBuffer(inputIndex, 0, chunkSize,
	                            presentationTimeUs, 0);
	                    // The extractor is advanced only after the current sample is queued, so no
	                    // sample is skipped.
	                    mExtractor.advance();
	                }	            	
	            } else {
	                Log.w("RunPreview", "[processVideoStream] Input buffer not available");
	            }
	        }
	        
	        int decoderStatus;
	        // Output is polled on every pass, even when no input was queued, so decoding can
	        // finish after input ends.
	        decoderStatus = mDecoder.dequeueOutputBuffer(info, RunCodec.TIMEOUT_US);
	        if ((decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) ||
	            (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
	            // no output available yet
	        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	            // not important for us, since we're using Surface
	            MediaFormat newFormat = mDecoder.getOutputFormat();
	        } else if (decoderStatus < 0) {
				// The error is recorded, but isComplete stays false and the loop keeps polling.
				mLastError = EnumRetError.VIDEO_DECODER;
	            Log.e("RunPreview", "[processVideoStream] unexpected result from decoder.dequeueOutputBuffer: " + String.valueOf(decoderStatus));
	        } else { // decoderStatus >= 0
	            // Empty buffers are released without rendering; of those, only the EOS buffer
	            // ends the loop.
	            boolean doRender = (info.size != 0);

	            // As soon as we call releaseOutputBuffer, the buffer will be forwarded
	            // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
	            // that the texture will be available before the call returns, so we
	            // need to wait for the onFrameAvailable callback to fire.
	            mDecoder.releaseOutputBuffer(decoderStatus, doRender);
	            // A flagged end-of-stream buffer ends the loop even when it carries no data.
	            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	            	isComplete = true;
	            }
	            if (doRender) {
		            // Waits for the released frame to reach the surface, draws it, and then reads
		            // its pixels back into bmpPreview.
		            outputSurface.awaitNewImage();
		            outputSurface.drawImage(false);
		            
		            outputSurface.setFrameToBitmap(bmpPreview);
	            	// Makes a flipped copy with filtering enabled; the copy keeps the same width
	            	// and height as bmpPreview.
	            	mPreviewBitmap = Bitmap.createBitmap(bmpPreview, 0, 0, bmpPreview.getWidth(), 
	            			bmpPreview.getHeight(),mirrorFlipFilter, true);
	            	
	            	// Stops after the first rendered frame, because only one preview image is
	            	// needed.
	            	isComplete = true;
	            }
	        }
	    }
	}	
	
	/**
	 * Stops and releases the decoder, then releases the extractor, for each one that was created.
	 */
	private void close() {
        if (mDecoder != null) {
        	mDecoder.stop();
        	mDecoder.release();
        }
         
        if (mExtractor != null) {
	       mExtractor.release();
        }
	}

}
