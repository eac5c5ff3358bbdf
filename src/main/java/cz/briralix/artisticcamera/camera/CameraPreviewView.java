package cz.briralix.artisticcamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.briralix.artisticcamera.settings.Settings;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback
{
	// class variables
	private Context mContext;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private CameraDeviceManager mCameraManager = null;

	// methods
	public CameraPreviewView(Context context, Camera camera, CameraDeviceManager camera_manager)
	{
		super(context);
		mContext = context;
		mCamera = camera;
		mCameraManager = camera_manager;
		// Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
	}
	
	public Surface getSurface()
	{
		return mHolder.getSurface();
	}
	
	/**
	 * Points the camera preview at the new surface. Errors are only logged, so the preview stays
	 * blank.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mCamera == null)
		{
			// log info
			Log.w("CameraPreviewView", "[surfaceCreated] Camera is not open.");
			return;
		}
		try
		{
			// the Surface has been created, now tell the camera where to draw the preview
			mCamera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			// log info
			Log.e("CameraPreviewView", "[surfaceCreated] Exception!");
		}
	}
	
	/**
	 * Surface loss needs no action here; CameraDeviceManager.closeCamera releases the camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// empty. Take care of releasing the Camera preview in your activity.
	}
	
	/**
	 * The surface size becomes the mask dimensions. The mask is not redrawn while the front camera
	 * is selected.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// log info
		Log.i("CameraPreviewView", "[surfaceChanged] " + String.valueOf(w) + ":" + String.valueOf(h));
        if (mCameraManager != null)
        {
        	mCameraManager.setDimension(w, h);
        	if (!Settings.getInstance().isCameraFront())
        	{
        		mCameraManager.refreshMask();
        	}
        }
	}
}
