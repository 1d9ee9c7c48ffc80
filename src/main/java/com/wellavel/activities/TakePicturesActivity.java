/*
 * Runs a camera screen that opens the camera on a background thread and shows a live preview whose
 * frame is sized to the camera's picture aspect ratio. Each capture shows a downsampled copy, then
 * SavePictureTask writes the JPEG with an EXIF orientation tag into the media store, imports it as
 * an asset and, when contributing, enqueues it for one or more asset trusts. The asset trusts come
 * from the intent or from an event picker filled by EventsLoadTask. Shared fields tie the steps
 * together: _jpegData carries the capture, _isProcessing keeps a second task from starting while
 * one runs, and _listAssetTrustID holds the picker selection. startPreview returns the screen to
 * capture mode after each save.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.CursorHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TakePicturesActivity extends ActivityBase {
	/**
	 * Set by the opening thread in onCreate, set to null by releaseCamera in onPause, and reopened
	 * in onResume. It is null while released and until the opening thread finishes.
	 */
	private Camera _camera;
	private CameraPreview _preview;
	
	/**
	 * True once surfaceChanged has pushed focus mode and preview size to the current Camera.
	 * onResume resets it because a newly opened Camera starts with default parameters.
	 */
	private boolean _parametersSet = false;
	/**
	 * Set before each background task starts and cleared in each task's onPostExecute. Click
	 * handlers check it so that a second save or load cannot start while one is running.
	 */
	private boolean _isProcessing = false;
	
	private Button _btnDone = null;
	private ImageButton _btnCamera = null;
	private Button _btnSave = null;
	private Button _btnContribute = null;
	private Button _btnRetake = null;
	private ImageView _imgPhoto = null;
	
	private RelativeLayout _layoutEventPicker = null;
	private Button _btnContributeEventPicker = null;
	private Button _btnCancelEventPicker = null;
	private ListView _listViewEvents = null;
	
	private RelativeLayout _layoutPreview = null;
	private FrameLayout _previewFrame = null;

	private Button _buttonFlash = null;
	private Button _buttonFlashAuto = null;
	private Button _buttonFlashOn = null;
	private Button _buttonFlashOff = null;

	/**
	 * Holds the last capture. SavePictureTask replaces it with the EXIF-tagged bytes and sets it
	 * to null after writing to the media store.
	 */
	private byte[] _jpegData = null;
	/**
	 * Downsampled copy shown in _imgPhoto. It is recycled before each new decode and again after a
	 * save finishes.
	 */
	private android.graphics.Bitmap _bitmap = null;
	/**
	 * Comes from the intent. When it is set, contributing goes straight to this asset trust and
	 * the event picker is never shown.
	 */
	private String _assetTrustID = null;
	private EventsAdapter _eventsAdapter = null;
	/**
	 * IDs toggled in the event picker. A click adds an absent ID or removes a present one, so the
	 * list never holds duplicates.
	 */
	private java.util.ArrayList<String> _listAssetTrustID = new java.util.ArrayList<String>();
	
	/**
	 * Computed on the first surfaceChanged and kept across pause and resume, so the preview frame
	 * is resized only once per activity instance.
	 */
	private android.hardware.Camera.Size _optimalSize = null;
	/**
	 * Latest angle from the orientation listener, in degrees. _rotationImage copies it at shutter
	 * time, so turning the device while the save runs does not change the EXIF tag.
	 */
	private int _rotationCurrent = 0;
	private int _rotationImage = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_pictures);
        
		// The extras are optional. Without the key, _assetTrustID stays null and contributing goes
		// through the picker.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("bundlekey_assettrustid")) {
				this._assetTrustID = bundle.getString("bundlekey_assettrustid");
			}
		}
		
    	// get custom controls
    	this._btnDone = (Button)findViewById(R.id.btnDone);
    	this._btnCamera = (ImageButton)findViewById(R.id.btnCamera);
    	this._btnSave = (Button)findViewById(R.id.btnSave);
    	this._btnContribute = (Button)findViewById(R.id.btnContribute);
    	this._btnRetake = (Button)findViewById(R.id.btnRetake);
    	this._imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
    	
    	this._layoutEventPicker = (RelativeLayout)findViewById(R.id.layoutEventPicker);
    	this._btnContributeEventPicker = (Button)findViewById(R.id.btnContributeEventPicker);
    	this._btnCancelEventPicker = (Button)findViewById(R.id.btnCancelEventPicker);
    	this._listViewEvents = (ListView)findViewById(R.id.listViewEvents);
    	
    	// Starts with an empty list so getCount works before loading. EventsLoadTask later swaps
    	// in the loaded list through the public field.
    	this._eventsAdapter = new EventsAdapter(this, new java.util.ArrayList<AssetTrustDetail>());
		this._listViewEvents.setAdapter(this._eventsAdapter);
		
    	this._btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
    	});
    	
    	this._btnRetake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPreview();
			}
    	});

    	this._buttonFlash = (Button)findViewById(R.id.btnFlash);
    	this._buttonFlashAuto = (Button)findViewById(R.id.btnFlashAuto);
    	this._buttonFlashOn = (Button)findViewById(R.id.btnFlashOn);
    	this._buttonFlashOff = (Button)findViewById(R.id.btnFlashOff);

    	this._btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Save and Contribute both run SavePictureTask on the current _jpegData. The
				// button stays disabled until that task's onPostExecute re-enables it.
				if (!_isProcessing) {
					_isProcessing = true;
					_btnSave.setEnabled(false);
	    			showProgressDialog();
	    			new SavePictureTask(getApplicationContext(), false).execute();
	    		}
	    	}
    	});

    	this._btnContribute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!_isProcessing) {
					_isProcessing = true;
					_btnContribute.setEnabled(false);
					// With a preset asset trust, contributing saves at once. Otherwise the picker
					// opens and the save waits for the user to choose events.
					if (_assetTrustID != null) {
							showProgressDialog();
							new SavePictureTask(getApplicationContext(), true).execute();
					} else {
						// _isProcessing stays true here and is cleared only in EventsLoadTask's
						// onPostExecute. The picker's Contribute button therefore does nothing
						// until the event list has loaded.
						_layoutEventPicker.setVisibility(View.VISIBLE);
						new EventsLoadTask(getApplicationContext()).execute();
					}
				}
	    	}
    	});
    	
    	this._btnCancelEventPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_layoutEventPicker.setVisibility(View.GONE);
				// Cancelling drops the whole selection, so reopening the picker starts with no
				// rows selected.
				_listAssetTrustID.clear();
				_btnContribute.setEnabled(true);
			}
    	});

    	this._btnContributeEventPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Contributes to every ID in _listAssetTrustID. The adapter keeps this button
				// disabled while that list is empty.
				if (!_isProcessing) {
					_isProcessing = true;
					showProgressDialog();
					new SavePictureTask(getApplicationContext(), true).execute();
				}
	    	}
    	});
    	
    	// Called by the camera with the JPEG bytes after takePicture. The camera has stopped its
    	// preview by then, which is why startPreview must run afterwards.
    	android.hardware.Camera.PictureCallback myPictureCallback_JPG = new android.hardware.Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
				// Freezes the orientation angle at the moment of capture for SavePictureTask's
				// EXIF mapping.
				_rotationImage = _rotationCurrent;
				
				_jpegData = data;
				
				// load image
				_imgPhoto.setVisibility(View.VISIBLE);
				
				if (_bitmap != null) {
			        _bitmap.recycle();
			        _bitmap = null;
				}
				
				// Doubles the sample size while both dimensions stay at least 700. For a 3264x2448
				// JPEG, size 2 gives 1632x1224, so inSampleSize becomes 2. Size 4 gives 816x612,
				// which is below 700, so the loop stops. An image under 1400 pixels on either side
				// keeps the default sample size of 1.
				int sampleSize = 2;
				boolean bOK = true;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in and the
				// returned bitmap is null.
				_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				do {
					android.util.Log.i(this.getClass().getName(), "samplesize " + sampleSize + " " + opts.outWidth/sampleSize + " " + _imgPhoto.getLayoutParams().width);
					if (opts.outWidth / sampleSize >= 700 && opts.outHeight / sampleSize >= 700) {
						opts.inSampleSize = sampleSize;
						sampleSize *= 2;
					} else {
						bOK = false;
					}
				} while (bOK);
				
				if (_bitmap != null) {
			        _bitmap.recycle();
			        _bitmap = null;
				}
				
				opts.inJustDecodeBounds = false;
				opts.inTempStorage = new byte[1024 * 4];
				_bitmap = BitmapFactory.decodeByteArray(_jpegData, 0, _jpegData.length, opts);
				
				_imgPhoto.setImageBitmap(_bitmap);
				
				// Each capture saves automatically with contribute set to true. With no preset
				// asset trust and an empty selection, the photo is only saved and imported, and
				// nothing is enqueued.
				if (_isProcessing == false) {
					_isProcessing = true;
					showProgressDialog();
        			new SavePictureTask(getApplicationContext(), true).execute();
				}
			}
    	};
    	
    	this._btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shutter disables itself so a second takePicture cannot start mid-capture.
				// startPreview enables it again once the save has finished.
				_btnCamera.setEnabled(false);
				_camera.takePicture(null, null, myPictureCallback_JPG);
			}
    	});
    	
		this._listViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current list field, which is the same list
				// getView draws from.
				AssetTrustDetail assetTrustDetail = _eventsAdapter.ListAssetTrustDetail.get(position);
				String assetTrustID = assetTrustDetail.ID;
				// Tapping a row toggles it. notifyDataSetChanged then redraws the rows with
				// selected or deselected layouts and updates the picker's Contribute button.
				if (!_listAssetTrustID.contains(assetTrustID)) {
					_listAssetTrustID.add(assetTrustID);
				} else {
					_listAssetTrustID.remove(assetTrustID);
				}
				
				_eventsAdapter.notifyDataSetChanged();
			}
		});
		
		// Reports device tilt in degrees, 0 to 359, or -1 when the angle is unknown.
		// SavePictureTask maps the captured value to an EXIF orientation.
		android.view.OrientationEventListener oel = new android.view.OrientationEventListener(this, android.hardware.SensorManager.SENSOR_DELAY_NORMAL) {
		    @Override
		    public void onOrientationChanged(int orientation) {
		    	_rotationCurrent = orientation;
		    }
		};
		oel.enable();
		
    	// instantiate the camera and the main preview layout
    	final TakePicturesActivity activity = this;
    	// Camera.open can block, so it runs off the UI thread. The preview and the flash buttons
    	// are views and must be built back on the UI thread. Until that runs, _camera is null and
    	// the shutter is disabled.
    	this._btnCamera.setEnabled(false);
    	// _camera is assigned here, before the UI runnable is posted, so the flash setup and
    	// CameraPreview inside it see the opened camera.
    	Thread startThread = new Thread(new Runnable() {
    		@Override
    		public void run() {
    			// open the camera off the UI thread
    			_camera = android.hardware.Camera.open();
    			
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    		    		// setFlashButton reads the camera's parameters, so the flash controls are
    		    		// wired only after the camera is open.
    		    		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
    		    			setFlashButton();
    		    	    	_buttonFlash.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Expands the single flash button into the three mode choices.
									// Choosing one calls setFlashMode, which collapses them again
									// through setFlashButton.
									_buttonFlash.setVisibility(View.GONE);
									_buttonFlashAuto.setVisibility(View.VISIBLE);
									_buttonFlashOn.setVisibility(View.VISIBLE);
									_buttonFlashOff.setVisibility(View.VISIBLE);
								}
							});
    		    	    	_buttonFlashAuto.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
								}
							});
    		    	    	_buttonFlashOn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
								}
							});
    		    	    	_buttonFlashOff.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
								}
							});
    		    		} else {
    		    			_buttonFlash.setVisibility(View.GONE);
    		    		}
    		    		
    		    		// create the preview on the UI thread
    		    		_preview = new CameraPreview(activity, _camera);
    		    		// These two lookups must come before addView, because addView leads to
    		    		// surfaceChanged, which resizes these layouts.
    		    		_previewFrame = (FrameLayout) findViewById(R.id.camera_preview);
    		    		_layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
    		    		_previewFrame.addView(_preview);
    		    		// Enabled only now, once the preview exists and _camera is non-null.
    		    		_btnCamera.setEnabled(true);
    				}
    			});
    		}
    	});
    	
    	startThread.start();
    }
    
    /**
     * Collapses the three mode buttons and shows one button whose icon matches the camera's
     * current flash mode. A mode other than auto, on or off leaves the icon unchanged.
     */
    private void setFlashButton() {
    	android.hardware.Camera.Parameters cameraParameters = this._camera.getParameters();
    	String flashMode = cameraParameters.getFlashMode();
    	
    	this._buttonFlash.setVisibility(View.VISIBLE);
    	
		this._buttonFlashAuto.setVisibility(View.GONE);
		this._buttonFlashOn.setVisibility(View.GONE);
		this._buttonFlashOff.setVisibility(View.GONE);
    	
    	if (flashMode.equals(android.hardware.Camera.Parameters.FLASH_MODE_AUTO)) {
    		this._buttonFlash.setBackgroundResource(R.drawable.button_flash_auto);
    	} else if (flashMode.equals(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
    		this._buttonFlash.setBackgroundResource(R.drawable.button_flash_on);
    	} else if (flashMode.equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
    		this._buttonFlash.setBackgroundResource(R.drawable.button_flash_off);
    	}
    }
    
    /**
     * getParameters returns a copy, so the mode takes effect only through setParameters. The
     * button icon is refreshed from the camera afterwards.
     */
    private void setFlashMode(String flashMode) {
    	android.hardware.Camera.Parameters cameraParameters = this._camera.getParameters();
    	cameraParameters.setFlashMode(flashMode);
        this._camera.setParameters(cameraParameters);
    	setFlashButton();
    }
    
    private void debugOrientation() {
		android.util.Log.d(getClass().getName(), "debugOrientation: " + getResources().getConfiguration().orientation);
    }
    
    /**
     * Returns a Surface.ROTATION_* constant for how the screen is turned. SavePictureTask combines
     * it with the sensor angle.
     */
    private int getRotation() {
    	android.view.WindowManager wm = (android.view.WindowManager)getSystemService(WINDOW_SERVICE);
    	android.view.Display display = wm.getDefaultDisplay();
    	return display.getRotation();
    }
    
    /**
     * Puts the screen back in capture mode: the photo is hidden, only the shutter and Done are
     * shown, and preview and autofocus restart. It runs on Retake and after every save.
     */
    private void startPreview() {
		this._imgPhoto.setVisibility(View.GONE);
		this._btnCamera.setVisibility(View.VISIBLE);
		this._btnDone.setVisibility(View.VISIBLE);
		this._btnSave.setVisibility(View.GONE);
		this._btnContribute.setVisibility(View.GONE);
		this._btnRetake.setVisibility(View.GONE);
		this._camera.startPreview();
		this._camera.autoFocus(null);
		this._btnCamera.setEnabled(true);
	}

	/**
	 * The camera is released on pause rather than in surfaceDestroyed, so another app can open it.
	 * onResume opens it again.
	 */
	@Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

	/**
	 * Opens the camera released at pause for a new preview, as onCreate opens it. On the first
	 * resume onCreate's thread is still opening it, and there is no preview yet.
	 */
	@Override
    public void onResume() {
        super.onResume();
        // _preview is non-null only after the first preview was built, so the first resume during
        // onCreate is skipped. _camera is null only after a pause released it.
        if (_preview != null && _camera == null) {
            _camera = android.hardware.Camera.open();
            // The new Camera starts with default parameters, so surfaceChanged has to apply focus
            // mode and preview size again.
            _parametersSet = false;
            // The old view holds the released Camera. A new view bound to the reopened camera
            // replaces it and gets its own surface callbacks.
            _previewFrame.removeView(_preview);
            _preview = new CameraPreview(this, _camera);
            _previewFrame.addView(_preview);
        }
    }
	
    private void releaseCamera() {
        if (_camera != null) {
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Picks the supported size whose height is closest to h among sizes within 0.20 of the w/h
     * ratio. For w=1280 and h=720 (ratio 1.78), 640x480 (1.33) is skipped, 1920x1080 differs by
     * 360 and 1280x720 by 0, so 1280x720 wins. If no size is close enough in ratio, the closest
     * height wins regardless of ratio. It returns null only for a null list.
     */
    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.20;
        
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (android.hardware.Camera.Size size : sizes) {
        	android.util.Log.d(getClass().getName(), "Checking size " + size.width + "w " + size.height + "h");
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than means that among equal height differences, the first one listed
            // wins.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        
        return optimalSize;
    }
    
    /**
     * Binds one Camera to a surface. surfaceCreated starts the preview, and surfaceChanged stops
     * it, applies parameters once per camera, resizes the frame once per activity, and restarts
     * it.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    	private android.app.Activity _activity = null;
        private SurfaceHolder _holder;
        private android.hardware.Camera _camera;
        
        public CameraPreview(android.app.Activity activity, android.hardware.Camera camera) {
            super(activity);
            
            this._activity = activity;
            this._camera = camera;
            
            // install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed
            this._holder = getHolder();
            this._holder.addCallback(this);
            // Push-buffer surfaces are what the camera preview API expects on older platform
            // levels. Newer platforms ignore this setting.
            this._holder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        	try {
        		this._camera.setPreviewDisplay(holder);
        		this._camera.startPreview();
        		this._camera.autoFocus(null);
        	} catch (IOException e) {
	            android.util.Log.d(getClass().getName(), "Error setting camera preview: " + e.getMessage());
	        }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. The camera is released in the activity's onPause.
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        	// Make sure to stop the preview before resizing or reformatting it.
        	android.util.Log.d(getClass().getName(), "surfaceChanged " + format);
        	
            // Without a surface there is nothing to draw the preview on, so nothing is changed.
            if (this._holder.getSurface() == null) {
              // preview surface does not exist
              return;
            }

            // stop preview before making changes
            try {
            	this._camera.stopPreview();
            } catch (Exception e){
              // ignore: tried to stop a non-existent preview
            	android.util.Log.d(getClass().getName(), "tried to stop a non-existent preview: " + e.getMessage());
            }

            // set preview size and resize the preview frame
            if (!_parametersSet) {
            	// Parameters are built and applied while the preview is stopped, because the
            	// preview size cannot change while a preview is running.
            	android.hardware.Camera.Parameters parameters = this._camera.getParameters();
            	// Make focus auto
            	parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            	
            	List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            	List<android.hardware.Camera.Size> sizesPicture = parameters.getSupportedPictureSizes();
            	
            	// aspect ratio of the first supported picture size
            	double arCamera = 0.0;
            	// Only the first supported picture size sets the aspect ratio. With an empty list,
            	// arCamera stays 0.0.
            	for (android.hardware.Camera.Size size : sizesPicture) {
            		arCamera = (double)size.width / (double)size.height;
            		break;
            	}
            	
            	android.util.Log.d(getClass().getName(), String.format("arCamera: %f", arCamera));
            	
            	if (_optimalSize == null) {
                	// try to get a preview size with the same aspect ratio as the SurfaceView
                	_optimalSize = getOptimalPreviewSize(sizes, w, h);

                	// Used only in the log line below.
                	double arPreview = (double)h / (double)w;
                	
                	android.util.Log.i(getClass().getName(), String.format("optimalSize: %dx%d, %f, %f", _optimalSize.width, _optimalSize.height, arCamera, arPreview));
                	
                	// match the preview frame to the same aspect ratio as the camera pictures
                    ViewGroup.LayoutParams layoutParamsFrame = _previewFrame.getLayoutParams();
                    RelativeLayout.LayoutParams layoutParamsPreview = (RelativeLayout.LayoutParams)_layoutPreview.getLayoutParams();
                    // The frame is reshaped to arCamera from the surface size. With arCamera 4/3
                    // and a 1280x720 surface, a frame narrower than 4:3 becomes 960x720 with a
                    // right margin of (1280-960)/2 = 160. A wider frame becomes 1280x960. An exact
                    // match is left alone.
                    if (((double)layoutParamsFrame.width / (double)layoutParamsFrame.height) < arCamera) {
                    	layoutParamsFrame.height = h;
                    	layoutParamsFrame.width = (int)(h * arCamera);
                    	layoutParamsPreview.rightMargin = (w - layoutParamsFrame.width) / 2;
                    } else if (((double)layoutParamsFrame.width / (double)layoutParamsFrame.height) > arCamera) {
                    	layoutParamsFrame.height = (int)(w / arCamera);
                    	layoutParamsFrame.width = w;
                    }
                    
        			android.util.Log.i(getClass().getName(), String.format("_previewFrame post: %dx%d", layoutParamsFrame.width, layoutParamsFrame.height));
        			_previewFrame.setLayoutParams(layoutParamsFrame);
        			_layoutPreview.setLayoutParams(layoutParamsPreview);
                }
            	
            	// Applied on every first pass for a camera, including after onResume, even when
            	// _optimalSize came from an earlier camera.
            	parameters.setPreviewSize(_optimalSize.width, _optimalSize.height);
            	// getParameters returns a copy, so the focus mode and size take effect only here.
            	this._camera.setParameters(parameters);
            	
            	_parametersSet = true;
            }
            
            // start preview with new settings
            try {
                this._camera.setPreviewDisplay(this._holder);
                this._camera.startPreview();
                this._camera.autoFocus(null);
            } catch (Exception e) {
            	android.util.Log.d(getClass().getName(), "Error starting camera preview: " + e.getMessage());
            }
        }
    }

	/**
	 * Loads the asset trust list off the UI thread for the picker. On success it hands the list to
	 * the adapter, and in every case it clears _isProcessing.
	 */
	public class EventsLoadTask extends AsyncTask<Void, Void, java.util.ArrayList<AssetTrustDetail>> {
    	private Context _context = null;

    	public EventsLoadTask(Context context) {
			this._context = context;
		}

		@Override
		protected java.util.ArrayList<AssetTrustDetail> doInBackground(Void... params) {
			java.util.ArrayList<AssetTrustDetail> list = null;
	        
			try {
				// Whether hidden events are listed comes from the app's shared preferences,
				// defaulting to false.
				boolean showhidden = this._context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE).getBoolean("setting_showhiddenevents", false);
				list = AssetTrustBL.getAssetTrustDetailList(this._context, showhidden);
			} catch (Exception ex) {
				android.util.Log.e(getClass().getName(), "getAssetTrustDetailList error", ex);
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(java.util.ArrayList<AssetTrustDetail> listAssetTrustDetail) {
			// Replaces the adapter's list reference. getCount and getView read this field rather
			// than the list given to the constructor. After a failure (null) the list stays.
			if (listAssetTrustDetail != null) {
				_eventsAdapter.ListAssetTrustDetail = listAssetTrustDetail;
			}
			_eventsAdapter.notifyDataSetChanged();
			_isProcessing = false;
		}
    }
	
	/**
	 * Does the whole save off the UI thread: EXIF orientation, media store insert, asset import
	 * and optional enqueue. onPostExecute resets the UI for the next capture. Any failure is
	 * logged and still ends in onPostExecute.
	 */
	public class SavePictureTask extends AsyncTask<Void, Void, Void> {
		private Context _context = null;
		private Boolean _contribute = false;

		public SavePictureTask(Context context, boolean contribute) {
			this._context = context;
			this._contribute = contribute;
		}

		@Override
		protected Void doInBackground(Void... params) {
			PhotoAsset01 asset = null;
				
			try {
				int rotationExif = 0;
				// true image rotation is a combination of displayed rotation and current rotation
				switch (getRotation()) {
				case Surface.ROTATION_0:
					if (_rotationImage > 315 || _rotationImage <= 45) {
						rotationExif = ExifInterface.ORIENTATION_UNDEFINED;
					} else if (_rotationImage > 225 && _rotationImage <= 315) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_270;
					} else if (_rotationImage > 135 && _rotationImage <= 225) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_180;
					} else if (_rotationImage > 45 && _rotationImage <= 135) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_90;
					}
					break;
				case Surface.ROTATION_90:
					if (_rotationImage > 315 || _rotationImage <= 45) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_90;
					} else if (_rotationImage > 225 && _rotationImage <= 315) {
						rotationExif = ExifInterface.ORIENTATION_UNDEFINED;
					} else if (_rotationImage > 135 && _rotationImage <= 225) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_270;
					} else if (_rotationImage > 45 && _rotationImage <= 135) {
						rotationExif = ExifInterface.ORIENTATION_ROTATE_180;
					}
					break;
				}
					
				// set the Exif rotation through a temp file
				java.io.File file = java.io.File.createTempFile(UUID.randomUUID().toString(), "", this._context.getCacheDir());
				java.io.FileOutputStream fs = new java.io.FileOutputStream(file);
				fs.write(_jpegData);
				fs.close();
				
				// get date from exif before save
				String exifDateTime = null;
				ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
				exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
				
				// set EXIF orientation
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(rotationExif));
				exifInterface.saveAttributes();
				
				// reload file for conversion to byte array
				java.io.FileInputStream inputStream = new java.io.FileInputStream(file);
				// read can return fewer bytes than asked. The loop keeps reading until the array
				// is full or read returns 0 or -1.
				_jpegData = new byte[(int) file.length()];
				int offset = 0;
				int count;
				while (offset < _jpegData.length && (count = inputStream.read(_jpegData, offset, _jpegData.length - offset)) > 0) {
					offset += count;
				}
				inputStream.close();
				
				// check orientation
				exifInterface = new ExifInterface(file.getAbsolutePath());
				android.util.Log.d(getClass().getName(), "TAG_ORIENTATION: " + exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
    			
				exifInterface.saveAttributes();

				file.delete();
				
				// insert into the images folder
				android.content.ContentValues values = new android.content.ContentValues();
				// BUCKET_ID and MIME_TYPE are set here, and the EXIF capture time is added as
				// DATE_TAKEN when one is present.
				values.put(MediaStore.Images.Media.BUCKET_ID, "Relive");
				values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				
				java.text.SimpleDateFormat simpleDateFormat;
				if (exifDateTime != null && exifDateTime.length() > 0) {
					try {
						// EXIF stores DateTime as, for example, "2020:01:31 14:05:09". The parsed
						// time is stored in milliseconds since the epoch. A parse error just
						// leaves DATE_TAKEN unset.
						simpleDateFormat = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
						java.util.Date date = simpleDateFormat.parse(exifDateTime);
						values.put(MediaStore.Images.Media.DATE_TAKEN, Long.toString(date.getTime()));
					} catch (Exception ex) {
						android.util.Log.e(getClass().getName(), "date parse error", ex);
					}
				}

				// insert creates the row and returns its URI. The JPEG bytes are then written
				// through openOutputStream on that URI.
				Uri urlImages = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
				OutputStream stream = getContentResolver().openOutputStream(urlImages);
				stream.write(_jpegData);
				stream.close();
				
				_jpegData = null;
				
				String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
						MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.LATITUDE, 
						MediaStore.Images.ImageColumns.LONGITUDE };
				
				String where = MediaStore.Images.ImageColumns._ID + " = ?";
				// The row ID is the text after the last slash of the inserted URI. For
				// ".../images/media/42", the query selects _ID = "42".
				String[] selectionArgs = new String[] { urlImages.toString().substring(urlImages.toString().lastIndexOf("/") + 1) };
	    		
				Cursor cursor = this._context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
				CursorHelper cursorHelper = new CursorHelper(cursor);

		    	// Only the first matching row is imported. When no row matches, asset stays null
		    	// and nothing is enqueued.
		    	if (cursorHelper.moveToNext()) {
		    		asset = AssetBL.importAssetFromLibrary(this._context, cursorHelper);
		    	}
		    	cursor.close();
			} catch (Exception ex) {
				android.util.Log.e(getClass().getName(), "error saving image", ex);
			}
			
			if (asset != null) {
				try {
					ArrayList<PhotoAsset01> listAsset = new ArrayList<PhotoAsset01>();
					listAsset.add(asset);
					
					// A preset asset trust takes precedence. Otherwise the same single-asset list
					// is enqueued once for each selected ID, and an empty selection enqueues
					// nothing.
					if (this._contribute == true) {
						if (_assetTrustID != null) {
							AssetTrustBL.enqueueInclusionAssets(this._context, _assetTrustID, listAsset, listAsset);
						} else {
							for (int i = 0; i < _listAssetTrustID.size(); i++) {
								AssetTrustBL.enqueueInclusionAssets(this._context, _listAssetTrustID.get(i), listAsset, listAsset);
							}
						}
					}
				} catch (Exception ex) {
					android.util.Log.e(getClass().getName(), "error saving image", ex);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			// Runs on the UI thread after every save, whether or not it succeeded.
			dismissProgressDialog();
			
			if (_layoutEventPicker.getVisibility() == View.VISIBLE) {
				_layoutEventPicker.setVisibility(View.GONE);
				_listAssetTrustID.clear();
			}
			
			// startPreview hides _imgPhoto before the bitmap it shows is recycled below.
			startPreview();
			_btnSave.setEnabled(true);
			_btnContribute.setEnabled(true);
			_isProcessing = false;
			
			if (_bitmap != null) {
		        _bitmap.recycle();
		        _bitmap = null;
			}
		}
    }
	
	/**
	 * Rows come from the public ListAssetTrustDetail field, which EventsLoadTask can replace. Each
	 * row's layout depends on whether its ID is in _listAssetTrustID.
	 */
	public class EventsAdapter extends ArrayAdapter<com.wellavel.businessLogic.ValueObjects.AssetTrustDetail> {
		private Context _context = null;
		public java.util.ArrayList<AssetTrustDetail> ListAssetTrustDetail;
		
    	public EventsAdapter(Context context, java.util.ArrayList<com.wellavel.businessLogic.ValueObjects.AssetTrustDetail> objects) {
	        super(context, 0, objects);
	        
	        this.ListAssetTrustDetail = objects;
	        
	        this._context = context;
	    }
    	
    	@Override
    	public int getCount() {
    		return this.ListAssetTrustDetail.size();
    	}
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		// Runs for each row drawn, so after each notifyDataSetChanged the picker's Contribute
    		// button is enabled exactly when at least one event is selected.
    		_btnContributeEventPicker.setEnabled(_listAssetTrustID.size() != 0);

    		AssetTrustDetail assetTrustDetail = this.ListAssetTrustDetail.get(position);
    		    		
	        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        View view;
	        // A fresh view is inflated for each row instead of reusing convertView, because
	        // selected and deselected rows use different layouts.
	        if (!_listAssetTrustID.contains(assetTrustDetail.ID)) {
	        	view = layoutInflater.inflate(R.layout.listitem_event_deselected, null);
	        } else {
	        	view = layoutInflater.inflate(R.layout.listitem_event_selected, null);
	        }

            TextView lblEventName = (TextView)view.findViewById(R.id.lblEventName);
            lblEventName.setText(assetTrustDetail.Name);

            return view;
    	}
	}
}
