/*
 * Runs the app's camera screen, which leads into the editor activity ActivityMain. onCreate binds
 * a CameraDeviceManager to the preview frame and checks the CAMERA permission. preOpenCamera then
 * probes the cameras and writes resolution lists and defaults into the Settings singleton, and
 * openCamera starts the preview and reapplies the saved flash mode. onPause and onResume close and
 * reopen the camera, with mCameraEnabledPermission gating that lifecycle work. A still capture
 * returns through CaptureFrontImageCallback, which crops or scales the bitmap into the Image
 * singleton; recorded or picked videos are described in DataContainer instead. Each of these paths
 * ends in nextActivity, which passes mLoaded, mVideo and mURI to ActivityMain and finishes this
 * activity.
 */
package cz.briralix.artisticcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import cz.briralix.artisticcamera.camera.CameraDeviceManager;
import cz.briralix.artisticcamera.camera.ImageCallback;
import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.EnumAspectRatio;
import cz.briralix.artisticcamera.datatypes.EnumCameraFlashMode;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.image.ImageUtilities;
import cz.briralix.artisticcamera.persistance.ArtCamDatabase;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.UriPath;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ActivityCamera extends AppCompatActivity {
  
  /**
   * Permission request codes. onRequestPermissionsResult switches on them to decide whether a
   * grant opens the camera, the image picker or the video picker.
   */
  private static final int   MY_PERMISSIONS_REQUEST_CAMERA       = 11;
  private static final int   MY_PERMISSIONS_REQUEST_READ_STORAGE = 13;
  private static final int   MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO = 14;
  
  private CameraDeviceManager            mCameraManager;
  /**
   * Set to true only once CAMERA permission is known to be granted. While it is false, onResume,
   * onPause, onStop, onWindowFocusChanged and the switch handler skip camera work, so the device
   * is not opened without the grant.
   */
  private boolean                        mCameraEnabledPermission = false;
  /**
   * One instance serves every still capture, from the shutter button and from touch capture alike.
   */
  private CaptureFrontImageCallback      mImagePostProcessCallback = new CaptureFrontImageCallback();
  
  /**
   * Activity-result codes that onActivityResult matches to tell a picked image from a picked
   * video.
   */
  private static final int PICK_IMAGE_REQUEST = 22;
  private static final int PICK_VIDEO_REQUEST = 23;
  
  /**
   * Lets the anonymous listeners and the inner callback reach this activity's methods.
   */
  private ActivityCamera                 mActivity    = null;
  /**
   * These three are what nextActivity forwards as the intVideo, intLoaded and intUri extras. Each
   * path must set them before it calls nextActivity.
   */
  private boolean                        mVideo       = false;
  private boolean                        mLoaded      = false;
  private Uri                            mURI         = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (getSupportActionBar() != null) getSupportActionBar().hide();

    // Initialize persistence storage
    ArtCamDatabase.getInstance().initialize(getBaseContext());

    // Load settings
    Settings.getInstance().load();

    // Update the language
    Settings.getInstance().updateLanguage(this);
    
    setContentView(R.layout.activity_camera);

    mActivity = this;
    mLoaded   = false;
    
    // The shutter MediaPlayer lives in Settings and is created only while none is stored, so
    // recreating the activity reuses the same player.
    if ((Settings.getInstance().isShutterSound()) && (Settings.getInstance().getShutter() == null)) {
      Settings.getInstance().setShutter(MediaPlayer.create(mActivity, R.raw.shutter_01_silent));
    }
    
    // With the no-camera-start option, the first pass where isStarted is false marks it started
    // and goes straight to the editor. Later passes set up the camera the same way as the else
    // branch.
    if (Settings.getInstance().isNoCameraStart()) {
      if (!Settings.getInstance().isStarted()) {
        Settings.getInstance().setStarted();
        
        nextActivity();
        finish();
      } else {
        FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        // A non-negative index from findFrontCamera means a front camera exists, which reveals the
        // switch button. Otherwise front selection is forced off so preOpenCamera and openCamera
        // use the back camera.
        mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
        if (mCameraManager != null)  {
          if(mCameraManager.findFrontCamera() >= 0) {
            ((ImageButton) findViewById(R.id.camera_back_icon)).setVisibility(View.VISIBLE);
            Settings.getInstance().setCameraFrontAvailable(true);
          } else {
            Settings.getInstance().setCameraFrontAvailable(false);
            Settings.getInstance().setCameraFront(false);
          }
        }

        // When permission is missing, the request is asynchronous and preOpenCamera runs later
        // from onRequestPermissionsResult. When it is granted, the resolution lists are computed
        // now and onResume opens the preview.
        mCameraEnabledPermission = false;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          requestPermission();
        } else {
          mCameraEnabledPermission = true;
          preOpenCamera();
        }
      }
    } else {
      FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
      mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
      if (mCameraManager != null) {
        if(mCameraManager.findFrontCamera() >= 0) {
          ((ImageButton) findViewById(R.id.camera_back_icon)).setVisibility(View.VISIBLE);
          Settings.getInstance().setCameraFrontAvailable(true);
        } else {
          Settings.getInstance().setCameraFrontAvailable(false);
          Settings.getInstance().setCameraFront(false);
        }
      }
      
      mCameraEnabledPermission = false;
      if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        requestPermission();
      } else {
        mCameraEnabledPermission = true;
        preOpenCamera();
      }
    }
    
    // A stored first-install code below 1 counts as not yet recorded. After this package's
    // versionName and versionCode are saved through storeSettings, the branch no longer runs.
    if (Settings.getInstance().getFirstInstallVersionInt() < 1) {
      Log.e("ActivityMain", "[onCreate] First install");

      try {
        String pckgVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        int pckgVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        Settings.getInstance().setFirstInstallVersionStr(pckgVersionName);
        Settings.getInstance().setFirstInstallVersionInt(pckgVersionCode);

        Settings.getInstance().storeSettings();

        Log.e("ActivityMain", "[onCreate] First install - " + String.valueOf(pckgVersionCode) + ":" + pckgVersionName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    Log.i("ActivityCamera", "[onRequestPermissionsResult]");
    
    switch (requestCode) {
    case MY_PERMISSIONS_REQUEST_CAMERA: 
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        mCameraEnabledPermission = true;
        // Rebuilds the manager if it is missing, then recomputes the resolution lists before the
        // border layout is sized. onResume, which follows the permission dialog, then opens the
        // preview because the flag is now true.
        if (mCameraManager == null) {
          FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
          mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
          Log.w("ActivityCamera", "[onRequestPermissionsResult] Recreate Camera Manager");
        }
        preOpenCamera();
        prepareLayout();
      } else {
        mCameraEnabledPermission = false;
        // If user does not grant the permission, inform him, that he need to grant it
        Toast.makeText(this, R.string.allow_camera, Toast.LENGTH_LONG).show();
      }
      break;
    case MY_PERMISSIONS_REQUEST_READ_STORAGE: 
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // A storage grant resumes the image pick that was waiting on it, using the same chooser
          // intent as cameraLoadImageProcess.
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
          startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        } else {
          // If user does not grant the permission, inform him, that he need to grant it
          Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
        }
      break;
    case MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // A storage grant for the video request goes back through cameraLoadVideoProcess, which
          // now finds the permission and opens the video chooser.
          cameraLoadVideoProcess();
        } else {
          Toast.makeText(this, R.string.allow_storage, Toast.LENGTH_LONG).show();
        }
      break;
    } 
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Borders are recomputed on focus changes because prepareLayout reads measured view sizes,
    // which report zero before the first layout pass.
    if(mCameraEnabledPermission) {
      prepareLayout();
    }
  }

  @Override
  public void onResume() {
    Log.i("ActivityCamera", "[onResume]");
    super.onResume();
    
    if(mCameraEnabledPermission) {
      // A fresh manager is bound to the preview frame when there is none or when
      // isPreviewFrameLayout reports false, as can happen after onStop released the preview image.
      if ((mCameraManager == null) ||
          (mCameraManager != null && mCameraManager.isPreviewFrameLayout() == false)) {
        FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
      }
      openCamera();
    }
  }

  @Override
  protected void onPause() {
    Log.i("ActivityCamera", "[onPause]");
    super.onPause();

    // Closing on pause frees the camera for other apps and for the pickers; onResume reopens it.
    if(mCameraEnabledPermission) {
      closeCamera();
    }
  }
  
  @Override
  protected void onStop() {
    Log.i("ActivityCamera", "[onStop]");
    super.onStop();

    if(mCameraEnabledPermission) {
      // Pairs with onResume, which rebuilds the manager when the preview frame is no longer
      // attached.
      mCameraManager.releasePreviewImage();
    }
  }

  /**
   * Capture area clicked (click any where in - if "Capture on touch" set)
   * @param view widget state view (unused)
   */
  public void captureOnClicked(View view) {

    // A tap on the preview area captures only when touch capture is enabled; otherwise the tap is
    // ignored. Unlike the shutter button, this path plays no shutter sound.
    if (Settings.getInstance().isTouchCapture()) {
    if(mCameraManager == null) {
      Log.w("ActivityCamera", "[captureOnClicked] Camera pointer is NULL!");
      return;
    }
      if(mCameraManager.capturePicture(mImagePostProcessCallback)) {
        Log.i("ActivityCamera", "[captureOnClicked] Processing picture ...");
      }
    }
  }
  
  /**
   * Toggles recording, with mVideo true while it runs. Stopping hands the recorded file to
   * ActivityMain through nextActivity.
   */
  public void cameraVideoCaptureOnClicked(View view) {
    
    if(mVideo == false) {
      Log.i("ActivityCamera", "[cameraVideoCaptureOnClicked] Start recording.");
      if(mCameraManager == null) {
        Log.w("ActivityCamera", "[cameraVideoCaptureOnClicked] Camera pointer is NULL!");
        return;
      }

      // initializeRecording must come before startRecording. mVideo takes startRecording's result,
      // so a failed start leaves the toggle off and the next tap tries to start again.
      mCameraManager.initializeRecording();
      mVideo = mCameraManager.startRecording(0);
    } else {
      if(mCameraManager == null) {
        Log.w("ActivityCamera", "[cameraVideoCaptureOnClicked] Camera pointer is NULL!");
        return;
      }

      // Stopping the recording, then the preview, then releasing the preview image leaves the
      // camera idle before the editor starts and this activity finishes.
      mCameraManager.stopRecording(0);
      mCameraManager.stopPreview();
      mCameraManager.releasePreviewImage();

      Log.i("ActivityCamera", "[cameraVideoCaptureOnClicked] Stop recording.");

      // The recording goes to the editor as a picked video does, mVideo staying true for intVideo.
      DataContainer.getInstance().setVideoReset();
      DataContainer.getInstance().setVideoFromCamera(true);
      DataContainer.getInstance().setVideoProcessing(true);
      // The recorded file is the one CameraDeviceManager reports. nextActivity passes its URI
      // string to the editor as intUri.
      mURI = Uri.fromFile(CameraDeviceManager.getVideoFile());
      nextActivity();
    }
  }
  
  public void cameraCaptureOnClicked(View view) {
    
    if(mCameraManager == null) {
      Log.w("ActivityCamera", "[cameraCaptureOnClicked] Camera pointer is NULL!");
      return;
    }
    
    // capturePicture returns at once, and the bitmap arrives later in mImagePostProcessCallback.
    // The shutter sound plays whether or not capturePicture reported success.
    if(mCameraManager.capturePicture(mImagePostProcessCallback)) {
      Log.i("ActivityCamera", "[cameraCaptureOnClicked] Processing picture ...");
    }
    
    if((Settings.getInstance().isShutterSound()) && (Settings.getInstance().getShutter() != null)) {
      Settings.getInstance().getShutter().start();
    }
  }
  
  public void cameraFlashOnClicked(View view) {
    
    Button button = (Button) findViewById(R.id.camera_button_popup_pivot);
    PopupMenu popupMenu = new PopupMenu(mActivity, button);
    popupMenu.getMenuInflater().inflate(R.menu.popup_flash, popupMenu.getMenu());
    
    // Each mode string is lower-cased and matched by substring in the order auto, on, off, red,
    // torch, so each string reveals the first menu item it matches. For example, "red-eye" reveals
    // only item 3. The indices 0 to 4 must follow the item order in popup_flash.
    boolean itemsAdded = false;
    
    if (Settings.getInstance().getCameraFlashModes() != null) {
      for (String flashMode : Settings.getInstance().getCameraFlashModes()) {
        if (flashMode.toLowerCase().contains("auto")) {
          popupMenu.getMenu().getItem(0).setVisible(true);
          itemsAdded = true;
        } else if (flashMode.toLowerCase().contains("on")) {
          popupMenu.getMenu().getItem(1).setVisible(true);
          itemsAdded = true;
        } else if (flashMode.toLowerCase().contains("off")) {
          popupMenu.getMenu().getItem(2).setVisible(true);
          itemsAdded = true;
        } else if (flashMode.toLowerCase().contains("red")) {
          popupMenu.getMenu().getItem(3).setVisible(true);
          itemsAdded = true;
        } else if (flashMode.toLowerCase().contains("torch")) {
          popupMenu.getMenu().getItem(4).setVisible(true);
          itemsAdded = true;
        }
      }
    }
    
    // When no reported mode matches any keyword, or the list is null, no popup is shown at all.
    if(itemsAdded) {
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            case R.id.auto:
              
              // Each choice is applied to the open camera and saved as the selected mode, which
              // openCamera reapplies after every reopen, and the flash icon is updated to match.
              mCameraManager.setFlashAuto();
              Settings.getInstance().setCameraSelectedFlashMode(EnumCameraFlashMode.AUTO);
              setFlashIcon(EnumCameraFlashMode.AUTO);
              
              break;
            case R.id.on:
              
              mCameraManager.setFlashOn();
              Settings.getInstance().setCameraSelectedFlashMode(EnumCameraFlashMode.ON);
              setFlashIcon(EnumCameraFlashMode.ON);
              
              break;
            case R.id.off:
              
              mCameraManager.setFlashOff();
              Settings.getInstance().setCameraSelectedFlashMode(EnumCameraFlashMode.OFF);
              setFlashIcon(EnumCameraFlashMode.OFF);
              
              break;
            case R.id.redeye:
              
              mCameraManager.setFlashRedEye();
              Settings.getInstance().setCameraSelectedFlashMode(EnumCameraFlashMode.REDEYE);
              setFlashIcon(EnumCameraFlashMode.REDEYE);
              
              break;
            case R.id.torch:
              
              mCameraManager.setFlashTorch();
              Settings.getInstance().setCameraSelectedFlashMode(EnumCameraFlashMode.TORCH);
              setFlashIcon(EnumCameraFlashMode.TORCH);
              
              break;
            default:
              
              break;
          }
          return true;
        }
      });
      
      // Reflection reaches PopupMenu's private mPopup helper and calls setForceShowIcon(true) so
      // menu icons are drawn. Any failure is printed and the menu still shows, only without icons.
      try {
        Field[] fields = popupMenu.getClass().getDeclaredFields();
        for (Field field : fields) {
            if ("mPopup".equals(field.getName())) {
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
                break;
            }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    
      popupMenu.show();
    }
  }
  
  public void cameraResolutionOnClicked(View view) {
    
    Button button = (Button) findViewById(R.id.camera_button_popup_pivot);
    PopupMenu popupMenu = new PopupMenu(mActivity, button);
    popupMenu.getMenuInflater().inflate(R.menu.popup_resolution, popupMenu.getMenu());
    
    // The list and the current width come from the front or back settings, depending on the
    // selected camera.
    List<Point> resolutions = null;
    int selectedWidth = 0;
    if(Settings.getInstance().isCameraFront()) {
      resolutions = Settings.getInstance().getFrontCameraResolutionList();
      selectedWidth = Settings.getInstance().getFrontCameraResolutionWidth(); 
    } else {
      resolutions = Settings.getInstance().getCameraResolutionList();
      selectedWidth = Settings.getInstance().getCameraResolutionWidth();
    }
    
    // Up to three entries are filled in. The current choice is recognised by width alone and
    // wrapped in brackets, and the others get a leading space. For example, the list [1536x864,
    // 1152x640] with width 1152 shows " 1536:864" and "[1152:640]", and the third item is left
    // untouched.
    if (resolutions != null && resolutions.size() > 0) {
      if (resolutions.size() > 0) {
        String startMark = " ";
        String endMark = "";
        if(resolutions.get(0).x == selectedWidth) {
          startMark = "[";
          endMark = "]";
        }
        popupMenu.getMenu().getItem(0).setTitle(startMark + 
            String.valueOf(resolutions.get(0).x) + ":" + 
            String.valueOf(resolutions.get(0).y) + endMark);
        popupMenu.getMenu().getItem(0).setVisible(true);
      }

      if (resolutions.size() > 1) {
        String startMark = " ";
        String endMark = "";
        if(resolutions.get(1).x == selectedWidth) {
          startMark = "[";
          endMark = "]";
        }
        popupMenu.getMenu().getItem(1).setTitle(startMark + 
            String.valueOf(resolutions.get(1).x) + ":" + 
            String.valueOf(resolutions.get(1).y) + endMark);
        popupMenu.getMenu().getItem(1).setVisible(true);
      }

      if (resolutions.size() > 2) {
        String startMark = " ";
        String endMark = "";
        if(resolutions.get(2).x == selectedWidth) {
          startMark = "[";
          endMark = "]";
        }
        popupMenu.getMenu().getItem(2).setTitle(startMark + 
            String.valueOf(resolutions.get(2).x) + ":" + 
            String.valueOf(resolutions.get(2).y) + endMark);
        popupMenu.getMenu().getItem(2).setVisible(true);
      }

      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            // res_hi and res_medium write list entries 0 and 1 of whichever camera is selected.
            // res_low writes entry 2 of the back-camera list, the only list to which preOpenCamera
            // adds a third entry.
            case R.id.res_hi:
              if (Settings.getInstance().isCameraFront()) {
                Settings.getInstance().setFrontCameraResolution(
                    Settings.getInstance().getFrontCameraResolutionList().get(0).x,
                    Settings.getInstance().getFrontCameraResolutionList().get(0).y);
              } else {
                Settings.getInstance().setCameraResolution(
                    Settings.getInstance().getCameraResolutionList().get(0).x,
                    Settings.getInstance().getCameraResolutionList().get(0).y);
              }
              // The stored width and height become the limits CaptureFrontImageCallback scales the
              // next picture to.
              Settings.getInstance().storeSettings();
              
              break;
            case R.id.res_medium:
              if (Settings.getInstance().isCameraFront()) {
                Settings.getInstance().setFrontCameraResolution(
                    Settings.getInstance().getFrontCameraResolutionList().get(1).x,
                    Settings.getInstance().getFrontCameraResolutionList().get(1).y);
              } else {
                Settings.getInstance().setCameraResolution(
                    Settings.getInstance().getCameraResolutionList().get(1).x,
                    Settings.getInstance().getCameraResolutionList().get(1).y);
              }
              Settings.getInstance().storeSettings();
              
              break;
            case R.id.res_low:
              
              Settings.getInstance().setCameraResolution(
                  Settings.getInstance().getCameraResolutionList().get(2).x,
                  Settings.getInstance().getCameraResolutionList().get(2).y);
              Settings.getInstance().storeSettings();
              
              break;
            default:
              
              break;
          }
          return true;
        }
      });

      try {
        Field[] fields = popupMenu.getClass().getDeclaredFields();
        for (Field field : fields) {
            if ("mPopup".equals(field.getName())) {
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
                break;
            }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }

      popupMenu.show();
    }
  }
 
  public void cameraWhiteBalanceOnClicked(View view) {
  }

  public void cameraCameraSwitchOnClicked(View view) {
    // Switching happens only when a front camera exists and permission is granted. The steps are:
    // close the camera, release the preview, flip the front flag, rebuild the manager if its frame
    // is gone, then run preOpenCamera for the new camera's lists, prepareLayout for the borders,
    // and openCamera.
    if((Settings.getInstance().isCameraFrontAvailable() == true) &&
       (mCameraEnabledPermission))
    {
      closeCamera();
        
      mCameraManager.releasePreviewImage();
      
      if(Settings.getInstance().isCameraFront()) {
        Settings.getInstance().setCameraFront(false);
        
        if((mCameraManager == null) ||
            (mCameraManager != null && mCameraManager.isPreviewFrameLayout() == false)) {
          FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
          mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
        }
        preOpenCamera();
        prepareLayout();
        openCamera();
      } else {
        Settings.getInstance().setCameraFront(true);
        
        if((mCameraManager == null) ||
           (mCameraManager != null && mCameraManager.isPreviewFrameLayout() == false)) {
          FrameLayout cameraPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
          mCameraManager = new CameraDeviceManager(this, cameraPreviewFrame);
        }
        
        preOpenCamera();
        prepareLayout();
        openCamera();
      }
    }
  }

  /**
   * The camera is closed before the menu so the device is free while the picker is open; onResume
   * reopens it, or the menu does on dismiss when no item was chosen.
   */
  public void cameraLoadOnClicked(View view) {
    
    if(mCameraEnabledPermission) {
      closeCamera();
    }
    
    boolean cameraPermission = mCameraEnabledPermission;
    
    ImageButton button = (ImageButton) findViewById(R.id.camera_save_icon);
    PopupMenu popupMenu = new PopupMenu(mActivity, button);
    popupMenu.getMenuInflater().inflate(R.menu.popup_load_cam, popupMenu.getMenu());
    
    // A one-element array gives the anonymous listeners a shared mutable flag. Any item click sets
    // it, so the dismiss listener does not reopen the camera while a picker is about to open.
    final boolean[] itemPicked = new boolean[] { false };
    
    popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
      public void onDismiss(PopupMenu menu) {
        if (!itemPicked[0] && mCameraEnabledPermission) {
          openCamera();
        }
      }
    });
    
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        itemPicked[0] = true;
        switch (item.getItemId()) {
          case R.id.load_image:
            cameraLoadImageProcess();
            break;
          case R.id.load_video:
            cameraLoadVideoProcess();
            break;
        }
        return true;
      }  
    });
    
    try {
      Field[] fields = popupMenu.getClass().getDeclaredFields();
      for (Field field : fields) {
          if ("mPopup".equals(field.getName())) {
              field.setAccessible(true);
              Object menuPopupHelper = field.get(popupMenu);
              Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
              Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
              setForceIcons.invoke(menuPopupHelper, true);
              break;
          }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    
    popupMenu.show();
  }
  
  private void cameraLoadImageProcess() {
    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
      }
    } else {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }
  }
  
  private void cameraLoadVideoProcess() {
    // The video counterpart uses its own request code, so a storage grant resumes the video pick
    // rather than the image pick.
    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE_VIDEO);
      }
    } else {
      Intent intent = new Intent();
      intent.setType("video/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO_REQUEST);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // A cancelled or empty pick matches neither branch and does nothing here. The camera, closed
    // before the menu, is reopened by onResume.
    if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
      
      // Clears any earlier video state so the editor treats this input as a still image.
      DataContainer.getInstance().setVideoReset();
      
      Uri filePath = data.getData();
      
      Log.i("ActivityCamera", "[onActivityResult] " + filePath);
      
      try {
        // The bitmap is decoded through the content resolver. EXIF orientation is read only when
        // UriPath resolves a non-empty file path; otherwise 0 is passed on.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
        
        ExifInterface exInt = null;
        String path = UriPath.getPath(this, filePath);
        
        if (path != null && path.length() > 0) {
          try {
            exInt = new ExifInterface(path);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        
        int orientation = 0;
        if (exInt != null) {
          orientation = exInt.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        
        if (bitmap != null) {
          // ImageUtilities.loadImage receives the current screen orientation together with the
          // EXIF tag and stores the result for the editor. mLoaded marks the input as a loaded
          // file rather than a fresh capture.
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ImageUtilities.loadImage(bitmap, EnumOrientation.LANDSCAPE, orientation, false, mActivity);
          } else {
            ImageUtilities.loadImage(bitmap, EnumOrientation.PORTRAIT, orientation, false, mActivity);
          }
          
          mLoaded = true;
          mActivity.nextActivity();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    if (requestCode == PICK_VIDEO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
      DataContainer.getInstance().setVideoReset();
      DataContainer.getInstance().setVideoFromCamera(true);
      DataContainer.getInstance().setVideoProcessing(true);
      
      Uri filePath = data.getData();
      
      Log.i("ActivityCamera", "[onActivityResult] Open video " + filePath);

      // Duration is in milliseconds and rotation in degrees, both parsed from metadata strings. A
      // missing key or parse failure lands in the catch, which sets the length to 0. The
      // orientation keeps -1 unless its own parse succeeded before the failure.
      long videoLength = 0;
      int  videoOrientation = -1;
      try {
        String timeString;
        
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(this, filePath);
        
        timeString=m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        videoLength = Long.parseLong(timeString);
        
        timeString=m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        videoOrientation = Integer.parseInt(timeString);
      } catch (Exception ex) {
        videoLength = 0;
        ex.printStackTrace();
      }
      
      DataContainer.getInstance().setVideoURI(filePath);
      DataContainer.getInstance().setVideoLength(videoLength);
      DataContainer.getInstance().setVideoOrientation(videoOrientation);

      // mVideo and mURI let the editor open the picked video from the intVideo and intUri extras.
      mLoaded = true;
      mVideo = true;
      mURI = filePath;
      
      mActivity.nextActivity();
    }
  }
  
  private void openCamera() {
    Log.i("ActivityCamera", "[openCamera] Opening camera ...");
    
    if(mCameraManager != null) {
      
      // The flash button is shown only when flash modes are known and the back camera is selected.
      // This check is made only on devices that also have a front camera.
      if(Settings.getInstance().isCameraFrontAvailable()) {
        ImageButton button = (ImageButton) findViewById(R.id.camera_flash_icon);
        if((Settings.getInstance().getCameraFlashModes() != null) &&
           (Settings.getInstance().isCameraFront() == false))
        {
          button.setVisibility(View.VISIBLE);
        } else {
          button.setVisibility(View.GONE);
        }
      }
      
      // The preview starts only after a successful open. It is given 0 degrees in landscape and 90
      // otherwise.
      if(mCameraManager.openCamera(Settings.getInstance().isCameraFront())) {
        int rotation = 0;
        
        int orientation = getResources().getConfiguration().orientation; 

        Log.i("ActivityCamera", "[openCamera] Starting preview ...");
       
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
          rotation = 0;
        } else {
          rotation = 90;
        }
        
        mCameraManager.startPreview(rotation);
        
        // The saved flash mode is applied to the back camera after each open, so a choice made in
        // the popup survives pause, resume and camera switches.
        if ((Settings.getInstance().isCameraFront() == false) && 
            (Settings.getInstance().isCameraSelectedFlashMode())) {

          switch (Settings.getInstance().getCameraSelectedFlashMode()) {
          case AUTO:
            mCameraManager.setFlashAuto();
            break;
          case ON:
            mCameraManager.setFlashOn();
            break;
          case OFF:
            mCameraManager.setFlashOff();
            break;
          case REDEYE:
            mCameraManager.setFlashRedEye();
            break;
          case TORCH:
            mCameraManager.setFlashTorch();
            break;
          default:
            break;
          }
          
          setFlashIcon(Settings.getInstance().getCameraSelectedFlashMode());
        }
      }
    }
  }

  private void closeCamera() {
    if(mCameraManager != null) {
      // The preview is stopped before the camera is closed, so the order is the reverse of
      // openCamera.
      mCameraManager.stopPreview();
      mCameraManager.closeCamera();
    }
  }
  
  private void nextActivity() {
    Log.i("ActivityCamera", "[nextActivity]");
    
    // Filter and undo counters are reset so the editor starts its history fresh. A null mURI is
    // sent as an empty string, and finish removes this screen from the back stack.
    Settings.getInstance().resetFiltersCount();
    Settings.getInstance().resetUndoCount();

    Intent mainIntent = new Intent(this, ActivityMain.class);
    mainIntent.putExtra("intLoaded", mLoaded);
    mainIntent.putExtra("intVideo", mVideo);
    mainIntent.putExtra("intUri", (mURI!=null?mURI.toString():""));
    startActivity(mainIntent);
    
    finish();
  }
  
  private void setFlashIcon(EnumCameraFlashMode mode) {
    // Maps each flash mode to its icon on the flash button; only these five modes change the icon.
    switch (mode) {
    case AUTO:
      ((ImageButton) findViewById(R.id.camera_flash_icon)).setImageResource(R.drawable.flash_auto_metallic);
      break;
    case ON:
      ((ImageButton) findViewById(R.id.camera_flash_icon)).setImageResource(R.drawable.flash_on_metallic);
      break;
    case OFF:
      ((ImageButton) findViewById(R.id.camera_flash_icon)).setImageResource(R.drawable.flash_off_metallic);
      break;
    case REDEYE:
      ((ImageButton) findViewById(R.id.camera_flash_icon)).setImageResource(R.drawable.flash_redeye_metallic);
      break;
    case TORCH:
      ((ImageButton) findViewById(R.id.camera_flash_icon)).setImageResource(R.drawable.flash_torch_metallic);
      break;
    }
  }

  /**
   * Receives the captured bitmap, fits it to the chosen resolution, stores it in the Image
   * singleton and opens the editor.
   */
  class CaptureFrontImageCallback implements ImageCallback {

    @Override
    public void Callback(Bitmap data) {
      if (data == null) { 
        Log.w(getString(R.string.app_name), "[CaptureFrontActivity.Callback] No data."); 
        return;
      }

      int width = data.getWidth();
      int height = data.getHeight();
      
      // The limits come from the resolution stored for whichever camera is selected.
      int maxWidth = 0;
      int maxHeight = 0;
      if(Settings.getInstance().isShutterSound()) {
        Settings.getInstance().getShutter();
      }
      if(Settings.getInstance().isCameraFront()) {
        maxWidth = Settings.getInstance().getFrontCameraResolutionWidth();
        maxHeight = Settings.getInstance().getFrontCameraResolutionHeight();
      } else {
        maxWidth = Settings.getInstance().getCameraResolutionWidth();
        maxHeight = Settings.getInstance().getCameraResolutionHeight();
      }

      Log.e("ActivityCamera", "[Callback] captured imageSize: " + String.valueOf(width) + ":" + String.valueOf(height));
      
      // With the 1:1 ratio on the back camera, a centred square the height of the frame is cut
      // out, which assumes the frame is at least as wide as it is tall. For example, a 1600x1200
      // frame gives an x offset of 200 and a 1200x1200 square. That square is scaled to 864x864
      // when the stored height is 864.
      if ((Settings.getInstance().getCameraAspectRatio() == EnumAspectRatio.AR_1_1) && 
          (Settings.getInstance().isCameraFront() == false)) {
        Bitmap img = Bitmap.createBitmap(data, (width - height) / 2, 0, height, height);
        
        mCameraManager.releasePreviewImage();
        
        data.recycle();
        
        if(maxHeight < height) {
          Bitmap scaledImg = Bitmap.createScaledBitmap(img, maxHeight, maxHeight, true);
          img.recycle();
          img = null;
          
          Image.getInstance().setBitmap(scaledImg, true, EnumOrientation.LANDSCAPE, mActivity);
        } else {
          Image.getInstance().setBitmap(img, true, EnumOrientation.LANDSCAPE, mActivity);
        }
      } else {
        // Other cases are scaled to the stored width and height only when the capture is taller
        // than the stored height. For example, a 4000x3000 capture with 1024x768 chosen becomes
        // 1024x768; otherwise the capture is used as is.
        if(maxHeight < height) {
          Bitmap scaledImg = Bitmap.createScaledBitmap(data, maxWidth, maxHeight, true);
          mCameraManager.releasePreviewImage();
          
          data.recycle();
          
          Image.getInstance().setBitmap(scaledImg, true, EnumOrientation.LANDSCAPE, mActivity);
        } else {
          
          Image.getInstance().setBitmap(data, true, EnumOrientation.LANDSCAPE, mActivity);
          mCameraManager.releasePreviewImage();
        }
      }
      
      // Front-camera pictures are mirrored after they are stored.
      Image.getInstance().setFileMod(EnumRotation.NONE, EnumRotation.NONE);
      
      if(Settings.getInstance().isCameraFront()) {
        Image.getInstance().mirror(false, mActivity);
      }
      
      System.gc();
      
      Log.e("ActivityCamera", "[Callback] final imageSize: " + String.valueOf(Image.getInstance().getWidth()) + ":" + String.valueOf(Image.getInstance().getHeight()));
      
      // Filter state is reset and any video state is cleared. mLoaded false tells the editor this
      // is a fresh capture rather than a loaded file.
      FilterProcessImage.getInstance().reinitialize();
      
      DataContainer.getInstance().setVideoReset();
      
      mLoaded = false;
      mActivity.nextActivity();
      
    }

  }
  
  /**
   * Probes sizes for the front camera first, when one exists, and then for the selected camera.
   * Each probe pre-opens the camera, derives resolution points from the manager's reported width
   * and height, stores them in Settings and closes the camera again. Returns false, after going
   * straight to the editor, when the selected camera cannot be pre-opened.
   */
  private boolean preOpenCamera() {
    List<Point> newCameraResolutionList = new ArrayList<Point>();
    
    // First, query available preview sizes
    // - get front size
    if((mCameraManager.findFrontCamera() >= 0) && (mCameraManager.preOpenCamera(true))) {
      Point resLow        = null;
      Point resMed        = null;
      Point resHi         = null;
      
      List<Point> frontCameraResolutionList = new ArrayList<Point>();
      
      // Resolution low = size of the application view
      resLow = new Point(mCameraManager.getWidth(), mCameraManager.getHeight());
      
      float xreszf = mCameraManager.getWidth();
      float yreszf = mCameraManager.getHeight();
      float aspectRatio = xreszf / yreszf;
      
      // Resolution high = camera size scaled down, at least 800 pixels wide
      int xResm, yResm;
      // The width is first shrunk by a factor of 192/256 while (i/256)*192 exceeds 2500, then
      // taken as 256/320 of that. For example, 4000 becomes 2880, giving 2304 wide. Widths whose
      // (w/320)*256 is at most 1280 are kept as is, but raised to 800 when narrower. Heights come
      // from the aspect ratio and are rounded down to a multiple of 16.
      if (((mCameraManager.getWidth() / 320) * 256) > (1280)) {
        int i = mCameraManager.getWidth();
        while(((i / 256) * 192) > 2500) i = (i / 256) * 192; 
        xResm = (i / 320) * 256;
        yResm = ((int)((xResm / aspectRatio) / 16)) * 16;
      } else {
          xResm = mCameraManager.getWidth();
          yResm = mCameraManager.getHeight();
          if (xResm < 800) {
            xResm = 800;
            yResm = ((int)((xResm / aspectRatio) / 16)) * 16;
          }
      }
      resHi = new Point(xResm, yResm);

      // Resolution medium = medium possible size 
      int xRes, yRes;
      // Medium is three quarters of high, in steps of 256. For example, high 1536x864 at ratio
      // 1920:1080 gives 1152 wide; 1152/1.778 is 648, which rounds down to the 16-multiple 640.
      xRes = (resHi.x / 256) * 192;
      yRes = ((int)((xRes / aspectRatio) / 16)) * 16;
      resMed = new Point(xRes, yRes);
      
      frontCameraResolutionList.add(resHi);
      frontCameraResolutionList.add(resMed);
      
      // If no front resolution is stored yet, the medium entry becomes the front default.
      if((Settings.getInstance().getFrontCameraResolutionWidth() <= 0) ||
         (Settings.getInstance().getFrontCameraResolutionHeight() <= 0)) {
        Settings.getInstance().setFrontCameraResolution(resMed.x, resMed.y);
        Settings.getInstance().store();
      }
      
      if (frontCameraResolutionList != null && frontCameraResolutionList.size() > 0) {
        Settings.getInstance().setFrontCameraResolutionList(frontCameraResolutionList);
      }
      
      // The camera is closed after probing so the next preOpenCamera or openCamera can open it.
      mCameraManager.closeCamera();
    }
    
    // Next, get correct camera
    if(mCameraManager.preOpenCamera(Settings.getInstance().isCameraFront())) {
      Point resLow        = null;
      Point resMed        = null;
      Point resHi         = null;

      // Size of the application view
      resLow = new Point(mCameraManager.getWidth(), mCameraManager.getHeight());
      
      float xreszf = mCameraManager.getWidth();
      float yreszf = mCameraManager.getHeight();
      float aspectRatio = xreszf / yreszf;
      
      // Resolution high = camera size scaled down, at least 800 pixels wide
      int xRes, yRes;
      // Same arithmetic as the front probe. For example, a width of 1920 and height of 1080 gives
      // (1920/320)*256 = 1536 > 1280. The loop does not run because (1920/256)*192 = 1344, so high
      // is 1536 and its height is 1536/1.778 = 864.
      if (((mCameraManager.getWidth() / 320) * 256) > (1280)) {
          int i = mCameraManager.getWidth();
          while(((i / 256) * 192) > 2500) i = (i / 256) * 192; 
          xRes = (i / 320) * 256;
          yRes = ((int)((xRes / aspectRatio) / 16)) * 16;
      } else {
          xRes = mCameraManager.getWidth();
          yRes = mCameraManager.getHeight();
          if (xRes < 800) {
            xRes = 800;
            yRes = ((int)((xRes / aspectRatio) / 16)) * 16;
          }
      }
      resHi = new Point(xRes, yRes);

      // Resolution medium = medium possible size 
      int xResm, yResm;
      xResm = (resHi.x / 256) * 192;
      yResm = ((int)((xResm / aspectRatio) / 16)) * 16;
      resMed = new Point(xResm, yResm);
      
      newCameraResolutionList.add(resHi);
      newCameraResolutionList.add(resMed);
      // An unset resolution defaults to high for the front camera and to medium for the back
      // camera.
      if(Settings.getInstance().isCameraFront()) {
        if((Settings.getInstance().getFrontCameraResolutionWidth() <= 0) ||
           (Settings.getInstance().getFrontCameraResolutionHeight() <= 0)) {
          Settings.getInstance().setFrontCameraResolution(resHi.x, resHi.y);
          Settings.getInstance().store();
        }
      } else {
        if((Settings.getInstance().getCameraResolutionWidth() <= 0) ||
           (Settings.getInstance().getCameraResolutionHeight() <= 0)) {
          Settings.getInstance().setCameraResolution(resMed.x, resMed.y);
          Settings.getInstance().store();
        }
      }
      // Only the back list gets a third entry, half of high in steps of 256. For example, 1536
      // gives 768x432, and the resolution menu's res_low item selects it.
      if(Settings.getInstance().isCameraFront() == false) {
        // Resolution low = about half of the high resolution
        int xResl = (resHi.x / 256) * 128;
        int yResl = ((int)((xResl / aspectRatio) / 16)) * 16;
        newCameraResolutionList.add(new Point(xResl, yResl));
      }
      
      if (newCameraResolutionList != null && newCameraResolutionList.size() > 0) {
        if(Settings.getInstance().isCameraFront()) {
          Settings.getInstance().setFrontCameraResolutionList(newCameraResolutionList);
        } else {
          Settings.getInstance().setCameraResolutionList(newCameraResolutionList);
        }
      }
      
      mCameraManager.closeCamera();

      // The flash button is visible only when flash modes are known and the back camera is
      // selected.
      ImageButton button = (ImageButton) findViewById(R.id.camera_flash_icon);
      if((Settings.getInstance().getCameraFlashModes() != null) &&
         (Settings.getInstance().isCameraFront() == false))
      {
        button.setVisibility(View.VISIBLE);
      } else {
        button.setVisibility(View.GONE);
      } 
    } else {
      // If the selected camera cannot be pre-opened, the user sees a message and the app goes
      // straight to the editor.
      Toast.makeText(this, R.string.cannot_open_camera, Toast.LENGTH_LONG).show();
      nextActivity();
      return false;
    }
    return true;
  }

  private boolean requestPermission() {
    // Asks only when the permission is still missing; the answer arrives in
    // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CAMERA.
    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
    }
    return true;
  }
  
  /**
   * Fills the space the preview leaves free with bars a1 to a4 and b1 to b4, presumably one pair
   * per side, sized 8, 4, 2 and 1 times the measured size of a4. All bars are hidden first, then
   * shown greedily from largest to smallest.
   */
  private void prepareLayout() {
    if (mCameraManager != null) {
      LinearLayout b1 = (LinearLayout) findViewById(R.id.camera_border_a1);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_b1);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_a2);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_b2);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_a3);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_b3);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_a4);
      b1.setVisibility(View.GONE);
      b1 = (LinearLayout) findViewById(R.id.camera_border_b4);
      b1.setVisibility(View.GONE);
      
      LinearLayout cameraScreenFrame = (LinearLayout) findViewById(R.id.camera_screen);

      int borderW1 = 0;
      int borderW2 = 0;
      int borderW3 = 0;
      int borderW4 = 0;
      
      boolean first = false;
      int borderDif = 0;

      // Add black borders to fill the space the preview leaves free
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // The unit size is a4's width in landscape and its height otherwise.
        borderW1 = ((LinearLayout) findViewById(R.id.camera_border_a4)).getWidth();
        borderW2 = borderW1 * 2;
        borderW3 = borderW2 * 2;
        borderW4 = borderW3 * 2;

        float checkRatio = ((float)mCameraManager.getPreviewWidth()/(float)mCameraManager.getPreviewHeight());
        
        // The gap per side is half of what remains after fitting the preview's aspect ratio across
        // the frame. For example, in a 1920x1080 landscape frame with a 4:3 preview, the preview
        // is 1440 wide, leaving 240 per side. With a 20-pixel unit, a1 (160), a3 (40) and a4 (20)
        // are shown, for 220.
        if (((int)(checkRatio * (float) cameraScreenFrame.getHeight())) < cameraScreenFrame.getWidth()) {
          first = true;
          borderDif = cameraScreenFrame.getWidth() - ((int)(checkRatio * (float) cameraScreenFrame.getHeight()));
          borderDif /= 2;
        }
      } else {
        borderW1 = ((LinearLayout) findViewById(R.id.camera_border_a4)).getHeight();
        borderW2 = borderW1 * 2;
        borderW3 = borderW2 * 2;
        borderW4 = borderW3 * 2;

        float checkRatio = ((float)mCameraManager.getPreviewWidth()/(float)mCameraManager.getPreviewHeight());

        if (((int)(checkRatio * (float) cameraScreenFrame.getWidth())) < cameraScreenFrame.getHeight()) {
          first = true;
          borderDif = cameraScreenFrame.getHeight() - ((int)(checkRatio * (float) cameraScreenFrame.getWidth()));
          borderDif /= 2;
        }
      } 

      if (first) {
        b1 = (LinearLayout) findViewById(R.id.camera_border_a4);
        b1.setVisibility(View.GONE); 
        b1 = (LinearLayout) findViewById(R.id.camera_border_b4);
        b1.setVisibility(View.GONE);
        if (borderDif > borderW4) {
          b1 = (LinearLayout) findViewById(R.id.camera_border_a1);
          b1.setVisibility(View.VISIBLE);
          b1 = (LinearLayout) findViewById(R.id.camera_border_b1);
          b1.setVisibility(View.VISIBLE);

          borderDif -= borderW4;
        } 
        if (borderDif > borderW3) {
          b1 = (LinearLayout) findViewById(R.id.camera_border_a2);
          b1.setVisibility(View.VISIBLE);
          b1 = (LinearLayout) findViewById(R.id.camera_border_b2);
          b1.setVisibility(View.VISIBLE);

          borderDif -= borderW3;
        } 
        if (borderDif > borderW2) {
          b1 = (LinearLayout) findViewById(R.id.camera_border_a3);
          b1.setVisibility(View.VISIBLE);
          b1 = (LinearLayout) findViewById(R.id.camera_border_b3);
          b1.setVisibility(View.VISIBLE);

          borderDif -= borderW2;
        } 
        if (borderDif > borderW1) {
          b1 = (LinearLayout) findViewById(R.id.camera_border_a4);
          b1.setVisibility(View.VISIBLE);
          b1 = (LinearLayout) findViewById(R.id.camera_border_b4);
          b1.setVisibility(View.VISIBLE);
        } 
      }
      
      // Any aspect ratio other than ORIGINAL masks the preview, but only for the back camera.
      if (Settings.getInstance().getCameraAspectRatio() != EnumAspectRatio.ORIGINAL) {
        
        Log.w("ActivityCamera", "Mask");
        
        if (Settings.getInstance().isCameraFront() == false) {
          mCameraManager.setMask(Settings.getInstance().getCameraAspectRatio());
        }
      }
      
    }
  }
}
