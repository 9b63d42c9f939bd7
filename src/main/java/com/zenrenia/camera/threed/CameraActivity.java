/*
 * Captures a batch of photos, shows them in a horizontal gallery, and saves them as numbered JPEG
 * files, while a compass view follows the device's orientation sensor. The camera fragment
 * supplies each photo's bytes, and addImage turns them into a bitmap in the shared static list
 * that the adapter reads. done() picks a new batch number from the files already in the photo
 * directory, writes each bitmap as "<batch>_<index>.jpg", records the names in Session.images and
 * empties the list. onCreate must set the static instance and adapter before addImage is called.
 */
package com.zenrenia.camera.threed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrenia.camera.threed.to.ImageTO;
import com.zenrenia.camera.threed.to.Session;
import com.zenrenia.camera.threed.utils.Settings;
import com.zenrenia.camera.threed.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements Camera1Fragment.Contract {

	Camera1Fragment frag = null;
	ImageView imageView;
	
	/**
	 * The list is static and outlives the activity. done() clears it once the batch is saved.
	 */
	private static List<ImageTO> images = new ArrayList<ImageTO>(); 
	
	
	/**
	 * Gives the static addImage a way to reach the UI thread; set in onCreate and cleared in
	 * onDestroy.
	 */
	private static Activity instance = null;
	
	private static SensorManager sensorService;
	private Sensor sensor;
	private CompassView compassView;
	
			 
	private static ImageAdapter adapter;
	private Gallery gallery;
	
	/**
	 * Prefix shared by every file of one saved batch; set by prepareFrameNumber just before done()
	 * writes.
	 */
	private Integer currentNumber;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    // The fragment is declared in the layout, so it only exists after setContentView.
    frag = (Camera1Fragment) getFragmentManager().findFragmentById(R.id.camera_preview);

    instance = this;
    
    prepareGallery();
    prepareSensor();
  }


	private void prepareSensor() {
		sensorService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    sensor = sensorService.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    if (sensor != null) {
	    	// Events go to sensorEventListener until onDestroy unregisters it.
	    	sensorService.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	      Log.i("Compass MainActivity", "Registerered for ORIENTATION Sensor");
	    } else {
	    	Log.e("Compass MainActivity", "Registerered for ORIENTATION Sensor");
	      Toast.makeText(this, "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
	    }
	    
	    compassView =  (CompassView) findViewById(R.id.compassView);
	}


	private void prepareGallery() {
		gallery = (Gallery) findViewById(R.id.gallery);
	    adapter = new ImageAdapter(getApplicationContext());
	    gallery.setAdapter(adapter);
	}
	
	// Next frame number: one past the highest "<number>_" prefix among saved jpg files
	private void prepareFrameNumber(){
		try{
			File dir = new File(Settings.PHOTO_DIR);
			if(dir.exists()){
				FilenameFilter filter = new FilenameFilter() {
					@SuppressLint("DefaultLocale")
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".jpg") && name.toLowerCase().contains("_");
					}
				};
				
				String[] list = dir.list(filter);
				if(list.length>0){
					currentNumber = 1;
					// Starting max at 1 means a result is never below 2 once any matching file
					// exists; for "3_0.jpg" and "7_2.jpg" max becomes 7 and the batch is 8.
					int max = 1;
					
					for(String s:list){
						// A prefix that is not an integer throws, and the catch below resets the
						// number to 1.
						Integer n = Integer.valueOf(s.substring(0,s.indexOf("_")));
						if(n>max){
							max = n;
						}
					}
					currentNumber = max+1;
				}else{
					currentNumber = 1;
				}
			}else{
				dir.mkdirs();
				currentNumber = 1;
			}
			Log.e("CURRENT IMAGE NUMBER ","CURRENT IMAGE NUMBER :"+currentNumber);
		}catch(Exception e){
			currentNumber = 1;
			Log.e("prepareFrameNumber", Log.getStackTraceString(e));
		}
	}

  public static void addImage(){
	  // Adapter updates must run on the UI thread, and this may be called from the camera's
	  // callback thread.
	  instance.runOnUiThread(new Runnable() {
		
		public void run() {
			ImageTO imageTO = new ImageTO();
			imageTO.source = Camera1Fragment.imageSource;
			Log.e("addImage", " imageSource  "+Camera1Fragment.imageSource);
			// The image keeps both the raw bytes and the decoded bitmap; only the bitmap is
			// written in done().
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageTO.source, 0, imageTO.source.length);
			imageTO.setBitmap(bitmap);
			
			images.add(imageTO);
			adapter.notifyDataSetChanged();
		}
	});
  }
  
	public void done(View v){
		try{
			prepareFrameNumber();
			
			int i = 0;
			Session.images = "";
			for(ImageTO imageTO :images){
				// Index i restarts at 0 per batch, so batch 8 with three photos gives 8_0.jpg,
				// 8_1.jpg and 8_2.jpg.
				String imageName = currentNumber+"_"+i+".jpg";
				Utils.writeFile(imageTO.getBitmap(), Settings.PHOTO_DIR, imageName);
				i++;
				Session.images += imageName+",";
			}
			images.clear();
			adapter.notifyDataSetChanged();
			// Drops the trailing comma. With no photos the string is empty, this throws, and the
			// catch only logs it, leaving Session.images empty.
			Session.images = Session.images.substring(0, Session.images.length()-1);
		}catch(Exception e){
			Log.e("done", Log.getStackTraceString(e));
		}
	}
	
  @Override
  public boolean isSingleShotMode() {
    return false;
  }

  @Override
  public void setSingleShotMode(boolean mode) {
	  
  }

  public void takePicture(View v) {
    frag.takeSimplePicture();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (sensor != null) {
    	sensorService.unregisterListener(sensorEventListener);
    }
    // The static fields hold this activity; drop them unless a newer activity has set them
    if (instance == this) {
    	instance = null;
    	adapter = null;
    	sensorService = null;
    }
  }
  
  private SensorEventListener sensorEventListener = new SensorEventListener() {

	  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	  public void onSensorChanged(SensorEvent event) {
	    // For the orientation sensor, values[0] is the azimuth in degrees.
	    float azimuth_angle = event.values[0];
	    compassView.updateData(azimuth_angle);
	  }
	};

	public class ImageAdapter extends BaseAdapter {
	 private int itemBackground;
		
		private Context context;
		
		 public ImageAdapter(Context c) {
	            context = c;
	        
	        TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
	        itemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
	        a.recycle();
	    }

		//---returns the number of images---
		public int getCount() {
			// Reads the static list directly, so any add or clear needs notifyDataSetChanged to
			// refresh the gallery.
			return images.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the image; callers look items up in the list themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		//---returns an ImageView view---
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
	            // A new view is built on every call and convertView is not reused.
	            ImageView imageView = new ImageView(context);
	            imageView.setImageBitmap(images.get(position).getBitmap());
	            imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            imageView.setBackgroundResource(itemBackground);
	            return imageView;
	    }
	}
}
