package cz.briralix.artisticcamera.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.EnumAspectRatio;
import cz.briralix.artisticcamera.settings.Settings;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraDeviceManager
{
	// class variables
	private Activity mActivity;
	private Camera mCamera;
	private CameraPreviewView mPreview;
	private FrameLayout mPreviewFrameLayout;
	private boolean mEnableCamera;
	private int mWidth = 0, mHeight = 0;
	private boolean mGrid = false, mMask = false;
	private Bitmap mGridBitmap = null, mMaskBitmap = null;
	private EnumAspectRatio mAspectRatio = EnumAspectRatio.UNKNOWN;
	private Camera.Size mSize;
	private Camera.Size mPreviewSize;
	private ImageCallback mPostProcessCallback;
	private MediaRecorder mMediaRecorder;
	
	// methods
    // Constructor
	public CameraDeviceManager(Activity activity, FrameLayout frame_layout)
	{
		// The camera is enabled only if the device reports at least one camera. Every public
		// operation checks this flag first.
		mActivity = activity;
		mEnableCamera = false;
		mPreviewFrameLayout = frame_layout;
		mPreview = null;
		mPostProcessCallback = null;
		
		// assure availability of the camera
		if (Camera.getNumberOfCameras() > 0)
		{
			mEnableCamera = true;
			mCamera = null;
		}
		else
		{
			// log info
			Log.e("CameraDeviceManager", "[constructor] Camera is not available.");
		}
	}
		
	/**
	 * Opens and configures the camera without attaching a preview. Any camera already held is
	 * released first. Returns false when the camera is unavailable or opening throws.
	 */
	public boolean preOpenCamera(boolean front)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[preOpenCamera] Camera is not available.");
			return false;
		}
		
		boolean ret = false;
		try
		{
			int ix = 0;
			
			// previous camera object release
			if (mCamera != null)
			{
				// release previous camera object
				mCamera.release();
				mCamera = null;
				
				// log info
				Log.w("CameraDeviceManager", "[preOpenCamera] Previous camera released.");
			}

			// find proper camera 
			if (front)
			{
				// With no front camera this falls back to the back camera.
				ix = findFrontCamera();
				if (ix < 0)
				{
					ix = findBackCamera();
				}
			}
			else
			{
				ix = findBackCamera();
			}
			mCamera = Camera.open(ix);
			// open first camera (this should be backfacing camera)
			if (mCamera == null)
			{
				mCamera = Camera.open(0);
			}
			if (mCamera != null)
			{
				Camera.Parameters cameraParameters = mCamera.getParameters();
				mPreviewSize = cameraParameters.getPreviewSize();
				mSize = cameraParameters.getPictureSize();

				// set continuous taking pictures mode (in both modes the autofocus is supported)
				List<String> focusModes = cameraParameters.getSupportedFocusModes();
				// Order of preference: continuous picture, then continuous video, then auto.
				// Otherwise the device default focus mode is kept.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				
				// flash modes
				List<String> flashModes = cameraParameters.getSupportedFlashModes();
				// Unlike openCamera, this also records the supported flash modes in Settings, and
				// it creates no preview view.
				if (flashModes != null)
				{
					for (String flashMode : flashModes)
					{
						Settings.getInstance().addCameraFlashMode(flashMode);
					}
				}
				
				// setup camera sizes when a low resolution is set
				int maxsize = Math.max(mSize.width, mSize.height);
				// Sizes are only raised when the default picture size is below 512 on its long
				// side.
				boolean changedSize = maxsize < 512 ? setupCameraSizes(maxsize, cameraParameters) : false;
				
				// set parameters
				mCamera.setParameters(cameraParameters);
				// After setParameters the cached sizes are re-read from the parameters just sent,
				// so they hold the requested values.
				if (changedSize)
				{
					mPreviewSize = cameraParameters.getPreviewSize();
					mSize = cameraParameters.getPictureSize();
				}
				
				ret = true;
			}
			else
			{
	            // log info
				Log.e("CameraDeviceManager", "[preOpenCamera] Failed to open camera.");
			}
		}
		catch (Exception exc)
		{
            // log info
			Log.e("CameraDeviceManager", "[preOpenCamera] Exception - failed to open camera.");
			exc.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Same setup as preOpenCamera, but it also adds a new preview view to the frame layout. It
	 * fails once releasePreviewImage has cleared the layout.
	 */
	public boolean openCamera(boolean front)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[openCamera] Camera is not available.");
			return false;
		}
		
		if (mPreviewFrameLayout == null)
		{	
			// log info
			Log.e("CameraDeviceManager", "[openCamera] FrameLayout is not available.");
			return false;
		}

		boolean ret = false;
		try
		{
			int ix = 0;
			
			// previous camera object release
			if (mCamera != null)
			{
				// release previous camera object
				mCamera.release();
				mCamera = null;
				
				// log info
				Log.w("CameraDeviceManager", "[openCamera] Previous camera released.");
			}

			// find proper camera 
			if (front)
			{
				ix = findFrontCamera();
				if (ix < 0)
				{
					ix = findBackCamera();
				}
			}
			else
			{
				ix = findBackCamera();
			}
			mCamera = Camera.open(ix);
			// open first camera (this should be backfacing camera)
			if (mCamera == null)
			{
				mCamera = Camera.open(0);
			}
			if (mCamera != null)
			{
				Camera.Parameters cameraParameters = mCamera.getParameters();
				mPreviewSize = cameraParameters.getPreviewSize();
				mSize = cameraParameters.getPictureSize();

				// set continuous taking pictures mode (in both modes the autofocus is supported)
				List<String> focusModes = cameraParameters.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				{
				    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				
				// setup camera sizes when a low resolution is set
				int maxsize = Math.max(mSize.width, mSize.height);
				boolean changedSize = maxsize < 512 ? setupCameraSizes(maxsize, cameraParameters) : false;
				
				// set parameters
				mCamera.setParameters(cameraParameters);
				if (changedSize)
				{
					mPreviewSize = cameraParameters.getPreviewSize();
					mSize = cameraParameters.getPictureSize();
				}
				
				// create camera preview
				mPreview = new CameraPreviewView(mActivity, mCamera, this);
				// Set the Preview View as the content of the frame layout
				mPreviewFrameLayout.addView(mPreview);
				
				ret = true;
			}
			else
			{
	            // log info
				Log.e("CameraDeviceManager", "[openCamera] Failed to open camera.");
			}
		}
		catch (Exception exc)
		{
            // log info
			Log.e("CameraDeviceManager", "[openCamera] Exception - failed to open camera.");
			exc.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Removes the preview view, then releases the recorder and then the camera. Repeated calls
	 * only log.
	 */
	public void closeCamera()
	{
        // log info
		Log.i("CameraDeviceManager", "[closeCamera]");

		if (mActivity == null)
		{
			return;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.w("CameraDeviceManager", "[closeCamera] Camera is not available.");
			return;
		}

		// release preview view
		if (mPreviewFrameLayout != null)
		{
			// remove preview from the layout
			mPreviewFrameLayout.removeView(mPreview);
		}
		else
		{
	        // log info
			Log.i("CameraDeviceManager", "[closeCamera] Frame layout for preview already released.");
		}
		
		// Media recorder
		if (mMediaRecorder != null)
		{
			// Release MediaRecorder and take care of the Camera before you do anything with Camera
		    mMediaRecorder.reset();			// clear recorder configuration
			mMediaRecorder.release();		// release the recorder
			mMediaRecorder = null;
		}
		else
		{
	        // log info
			Log.i("CameraDeviceManager", "[closeCamera] MediaRecorder already released.");
		}
		
		// release previous camera object
		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
		}
		else
		{
	        // log info
			Log.i("CameraDeviceManager", "[closeCamera] Camera already released.");
		}
	}
	
	public void releasePreviewImage()
	{
		if (mPreviewFrameLayout != null)
		{
			// release mask (bitmap) to save space
			if (mMaskBitmap != null)
			{
				ImageView mask = (ImageView) mPreviewFrameLayout.findViewById(R.id.camera_mask);
				// erase mask image from the widget
				mask.setImageBitmap(null);
				// destroy mask bitmap
				mMaskBitmap.recycle();
				mMaskBitmap = null;
			}
			
			// unset preview layout
			mPreviewFrameLayout.removeView(mPreview);
			// Once the layout is cleared, a second call takes the else branch and frees the grid
			// and mask bitmaps.
			mPreviewFrameLayout = null;
			mPreview = null;
		}
		else
		{
			if (mGridBitmap != null)
			{
				mGridBitmap.recycle();
				mGridBitmap = null;
			}
			if (mMaskBitmap != null)
			{
				mMaskBitmap.recycle();
				mMaskBitmap = null;
			}
		}
	}
	
	public boolean startPreview(int orientation)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[startPreview] Camera is not available.");
			return false;
		}

		// camera object opened?
		if (mCamera == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[startPreview] Camera is not open.");
			return false;
		}
		
		// The orientation is set before the preview starts, which older platform levels require.
		mCamera.setDisplayOrientation(orientation);
		mCamera.startPreview();
		return true;
	}
	
	public boolean stopPreview()
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.w("CameraDeviceManager", "[stopPreview] Camera is not available.");
			return false;
		}

		// camera object opened?
		if (mCamera == null)
		{
			// log info
			Log.w("CameraDeviceManager", "[stopPreview] Camera is not open.");
			return false;
		}
		
		boolean ret = false;
		try
		{
			mCamera.stopPreview();
			ret = true;
		}
		catch (Exception exc)
		{
			// log info
			Log.e("CameraDeviceManager", "[stopPreview] Exception!");
		}

		return ret;
	}
	
	public boolean isPreviewFrameLayout()
	{
		return (mPreviewFrameLayout != null);
	}
	
	/**
	 * The file a recording is written to.
	 */
	public static File getVideoFile()
	{
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "100ANDRO/ACM_TEST.3gp");
	}

	/**
	 * Configures the recorder against the open camera and unlocks the camera for it.
	 */
	public boolean initializeRecording()
	{
		if (mCamera != null)
		{
			if (mMediaRecorder == null)
			{
				mMediaRecorder = new MediaRecorder();	// initialize video camera		
			}
			
			// find camera resolution
			int w = 320;
			int h = 240;
			List<Camera.Size> sizes = null;
            if (mCamera.getParameters().getSupportedVideoSizes() != null)
            {
            	sizes = mCamera.getParameters().getSupportedVideoSizes();
            }
            else
            {
            	// video sizes unavailable
            	// Video sizes may be null, which indicates that all the supported
            	// preview sizes are supported for video recording.
            	sizes = mCamera.getParameters().getSupportedPreviewSizes();
            }
			if (sizes != null)
			{
				// The last size in the list wins. If no list is returned, 320x240 is used.
				for (Camera.Size size : sizes)
				{
					Log.e("CameraDeviceManager", "[initializeRecording] SupportedVideoSizes " + size.width + ":" + size.height + " ... " + (float)size.width / (float)size.height);
					w = size.width;
					h = size.height;
				}
			}
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(w, h);
			mCamera.setParameters(parameters);
			
			//	Step 1: Unlock and set camera to MediaRecorder
			mCamera.unlock();					// Unlock the camera so that it can be used by MediaRecorder
			mMediaRecorder.setCamera(mCamera);	// Set camera to MediaRecorder
			
			//	Step 2: Set sources
			mMediaRecorder.setPreviewDisplay(mPreview.getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			//  Step 3: Set output format and encoder
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			
			//	Step 4: Set output file
			String pathName = getVideoFile().toString();
			File file = new File(pathName);
			// The recorder opens the path for writing, so its folder must exist.
			file.getParentFile().mkdirs();
			// Any earlier recording at this path is overwritten.
			if (file.exists())
			{
				file.delete();
			}
			mMediaRecorder.setOutputFile(file.getAbsolutePath());
			
			// Step 5: Set the duration
			mMediaRecorder.setMaxDuration(-1);
			
			// Step 6: Set preview size!!
			mMediaRecorder.setVideoSize(w, h);
			
			// Step 7: Prepare configured MediaRecorder
			try
			{
				mMediaRecorder.prepare();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// log info
				Log.e("CameraDeviceManager", "[initializeRecording] Media Recorder is not prepared.");
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mCamera.lock();
				return false;
			}
			
			// log info
			Log.e("CameraDeviceManager", "[initializeRecording] Media Recorder is ready.");
		}
		
		// Returns true even when no camera is open.
		return true;
	}
	
	public boolean startRecording(int orientation)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[startRecording] Camera is not available.");
			return false;
		}

		// camera object opened?
		if (mCamera == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[startRecording] Camera is not open.");
			return false;
		}

		// test recorder
		if (mMediaRecorder == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[startRecording] MediaRecorder is not open.");
			return false;
		}
		
		// record video
		mMediaRecorder.start();
		
		return true;
	}
	
	public boolean stopRecording(int orientation)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[stopRecording] Camera is not available.");
			return false;
		}
		
		// camera object opened?
		if (mCamera == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[stopRecording] Camera is not open.");
			return false;
		}
		
		// test recorder
		if (mMediaRecorder == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[stopRecording] MediaRecorder is not open.");
			return false;
		}
		
		// stop recording
		mMediaRecorder.stop();

		// after recording the camera must be reconnected
		try
		{
			// MediaRecorder unlocked the camera, so this takes the lock back before the app uses
			// the camera again.
			mCamera.reconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// log info
			Log.e("CameraDeviceManager", "[stopRecording] Can't reconnect camera.");
		}

		return true;
	}
	
	public void setDimension(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * Applied once. While mMask is set, later calls return early and ignore a new aspect ratio.
	 * With unknown dimensions nothing is set, so the call can be repeated after surfaceChanged.
	 */
	public void setMask(EnumAspectRatio aspect_ratio)
	{
        // cached state
        if (mMask)
        {
        	return;
        }
		
		// pixel size must be greater than zero
        if (mWidth > 0 && mHeight > 0)
        {
        	mAspectRatio = aspect_ratio;

	        createMask();

	        mMask = true;
        }
	}
	
	/**
	 * Redraws at new dimensions only when a mask bitmap already exists and an aspect ratio was
	 * set.
	 */
	public void refreshMask()
	{
        // mask must be shown already and dimensions must be non-zero
        if (mMaskBitmap != null && mWidth > 0 && mHeight > 0 && mAspectRatio != EnumAspectRatio.UNKNOWN)
        {
        	createMask();
        }
	}
		
	public boolean capturePicture(ImageCallback postprocesscallback)
	{
		if (mActivity == null)
		{
			return false;
		}
		
		// camera initialized?
		if (!mEnableCamera)
		{
			// log info
			Log.e("CameraDeviceManager", "[capturePicture] Camera is not available.");
			return false;
		}
		
		// camera object opened?
		if (mCamera == null)
		{
			// log info
			Log.e("CameraDeviceManager", "[capturePicture] Camera is not open.");
			return false;
		}
		
		// post process callback
		mPostProcessCallback = postprocesscallback;
		
		// camera capture
		boolean ret = true;
		try
		{
			// Exceptions, for example a capture while one is already in progress, are reported as
			// false.
			mCamera.takePicture(null, null, rawCallback);
		}
		catch (Exception exc)
		{
			// log info
			Log.e("CameraDeviceManager", "[capturePicture] Exception!");
			ret = false;
		}

		return ret;
	}

	/**
	 * The preview and picture size getters return 0 until a camera has been opened.
	 */
	public int getPreviewWidth()
	{
		int cam_width = 0;
		if (mPreviewSize != null)
		{
			cam_width = mPreviewSize.width;
		}
		
		return cam_width;
	}
	
	public int getPreviewHeight()
	{
		int cam_height = 0;
		if (mPreviewSize != null)
		{
			cam_height = mPreviewSize.height;
		}
		
		return cam_height;
	}

	public int getWidth()
	{
		int cam_width = 0;
		if (mSize != null)
		{
			cam_width = mSize.width;
		}
		
		return cam_width;
	}

	public int getHeight()
	{
		int cam_height = 0;
		if (mSize != null)
		{
			cam_height = mSize.height;
		}
		
		return cam_height;
	}
	
	public List<Camera.Size> getCameraSizes()
	{
		List<Camera.Size> sizes = null;
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();
			sizes = parameters.getSupportedPreviewSizes();
		}
		
		return sizes;
	}
	
	/**
	 * Changes only the camera's preview size; mPreviewSize keeps the value read at open.
	 */
	public void setCameraSize(int width, int height)
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(width, height);
			mCamera.setParameters(parameters);
		}
	}
	
	public void setFlashAuto()
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();		
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			mCamera.setParameters(parameters);
		}
	}

	public void setFlashOn()
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();		
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(parameters);
		}
	}

	public void setFlashOff()
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();		
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}
	}
	
	public void setFlashRedEye()
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();		
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
			mCamera.setParameters(parameters);
		}
	}

	public void setFlashTorch()
	{
		// camera object opened?
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();		
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * Returns -1 with fewer than two cameras, even if the single camera faces front.
	 */
	public int findFrontCamera()
	{
		int front = -1;			// camera id for the front facing camera 

		int cameraCount = Camera.getNumberOfCameras();
		if (cameraCount < 2)
		{
			return -1;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++)
		{
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				front = camIdx;
				break;
			}
		}
		
		return front;
	}
	
	// create mask
	private void createMask()
	{
		// get view for mask
		ImageView mask = (ImageView) mPreviewFrameLayout.findViewById(R.id.camera_mask);
        // The mask bitmap is half the view size in each dimension. It needs mPreviewFrameLayout,
        // so it only works while the layout is attached.
        int halfW = mWidth / 2;
        int halfH = mHeight / 2;
        
		// create bitmap 
		mMaskBitmap = Bitmap.createBitmap(halfW, halfH, Bitmap.Config.ARGB_8888);
		// has alpha
		mMaskBitmap.setHasAlpha(true);
		// clear image for alpha
		mMaskBitmap.eraseColor(Color.TRANSPARENT);
	        
		// set start square
		int startSquareW = 0, startSquareH = 0;
		// 1x1 square mask
		if (mAspectRatio == EnumAspectRatio.AR_1_1)
		{
			// border widths at left/right and top/bottom sides
			startSquareW = (halfW - halfH) / 2;			// left and right sides
			// Only one of these is positive; the other is zero or negative, so its loop below
			// never runs. For example, a 1080x1920 view gives a 540x960 bitmap, startSquareW =
			// -210 and startSquareH = 210. That blackens 210 rows at the top and at the bottom,
			// leaving a 540x540 clear square. Other ratios leave the mask fully transparent.
			startSquareH = (halfH - halfW) / 2;			// top and bottom sides
		}
		
		// 1x1 square mask
		for (int x = 0; x < startSquareW; x++)
		{
			for (int y = 0; y < halfH; y++)
			{			
				// set left pixel to black
				mMaskBitmap.setPixel(x, y, Color.BLACK);
				// set right pixel to black
				mMaskBitmap.setPixel(halfW - x - 1, y, Color.BLACK);
			}
		}
		for (int y = 0; y < startSquareH; y++)
		{
			for (int x = 0; x < halfW; x++)
			{			
				// set top pixel to black
				mMaskBitmap.setPixel(x, y, Color.BLACK);
				// set bottom pixel to black
				mMaskBitmap.setPixel(x, halfH - y - 1, Color.BLACK);
			}
		}
		
		// set result
		mask.setImageBitmap(mMaskBitmap);
		// bring mask to the top (above captured image view)
		mask.bringToFront();
	}
	
	// select higher preview and picture sizes when a low resolution is set
	private boolean setupCameraSizes(int maxsize, Camera.Parameters cameraParameters)
	{
		// not started
		boolean ret = false;
		
		// Repeats the caller's maxsize check, so calling this with 512 or more changes nothing and
		// returns false.
		if (maxsize < 512)
		{
			float prevRatio = 0.0f;

			// preview sizes - size at index 1 is used if no big enough non-square size was found
			List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
			if (sizes != null)
			{
				// Walks from the end of the list. It takes the first entry that is non-square with
				// a long side of at least 2560. If none is found before index 1, index 1 is taken
				// whatever its size. A one-entry list leaves the preview size unchanged and
				// prevRatio at 0.
				for (int i = sizes.size() - 1; i >= 0; i--)
		        {
					if (Math.max(sizes.get(i).width, sizes.get(i).height) < 2560 || sizes.get(i).width == sizes.get(i).height)
					{
						if (i != 1)
						{
							continue;
						}
					}

					// store preview width, height and ratio
					cameraParameters.setPreviewSize(sizes.get(i).width, sizes.get(i).height);
					// For example, 3264x2448 gives a ratio of about 1.333.
					prevRatio = (float)sizes.get(i).width / (float)sizes.get(i).height;								// compare in float!
					break;
				}
			}
		
			// picture sizes - of the first two candidates the one closer to the preview ratio is used
			sizes = cameraParameters.getSupportedPictureSizes();
			if (sizes != null)
			{
				int firstWidth = 0;
				int firstHeight = 0;
				float firstRatio = 1.0f;
				// Same filter as the preview loop. The first accepted entry is remembered and the
				// second decides. With fewer than two candidates the picture size is left
				// unchanged.
				for (int i = sizes.size() - 1; i >= 0; i--)
		        {
					if (Math.max(sizes.get(i).width, sizes.get(i).height) < 2560 || sizes.get(i).width == sizes.get(i).height)
					{
						if (i != 1)
						{
							continue;
						}
					}
					
					if (firstWidth != 0)
					{
						int picWidth = sizes.get(i).width;
						int picHeight = sizes.get(i).height;
						float picRatio = (float)picWidth / (float)picHeight;						// compare in float!
						// For example, with a preview ratio of 1.333, candidates 4000x3000 (1.333)
						// and 4000x2250 (1.778) pick 4000x3000. On a tie the second candidate wins
						// because the comparison is strict.
						if (Math.abs(prevRatio - firstRatio) < Math.abs(prevRatio - picRatio))
						{
							cameraParameters.setPictureSize(firstWidth, firstHeight);
						}
						else
						{
							cameraParameters.setPictureSize(picWidth, picHeight);
						}
						break;
					}
					
					// remember first candidate
					firstWidth = sizes.get(i).width;
					firstHeight = sizes.get(i).height;
					firstRatio = (float)firstWidth / (float)firstHeight;			// compare in float!
		        }
		    }
			
			// Reports true even when neither size was changed. The caller then only re-reads the
			// requested sizes.
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns the first back-facing camera. A lone camera of any facing gives id 0. With several
	 * cameras and none facing back it returns -1.
	 */
	private int findBackCamera()
	{
		boolean fail = true;			// status
		int back = 0;					// camera id for the rear facing camera 
		
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++)
		{
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				back = camIdx;
				fail = false;
				break;
			}
		}
		
		if (fail && cameraCount == 1)
		{
			// single camera - use camera id 0 instead
			fail = false;
		}
		
		return fail ? -1 : back;
	}
	
    // picture callback passing the decoded bitmap to the post process callback
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback()
	{
	    // Passed to takePicture in the JPEG slot, so data holds compressed JPEG bytes. The camera
	    // is closed before the callback runs. The callback gets null if decoding failed.
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera)
	    {
	    	Bitmap pictureBitmap = null;
	    	
	        try
	        {
		    	// decode byte array as an image
		    	pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	        }
	        catch (Exception exc)
	        {
		    	// log info
	         	Log.e("PictureCallback", "[rawCallback] Exception!");
	        }
		 	
	        // close camera object
		 	closeCamera();

		 	// callback
		 	mPostProcessCallback.Callback(pictureBitmap);
	    }
	};
}
