/*
 * Robolectric tests drive CameraActivity through its labelled buttons and its lifecycle.
 * JpegCamera replaces Camera's picture path: it records the instance that took the latest picture,
 * stops the preview as a device does, and delivers the JPEG that the takePicture helper encoded.
 * Before each test, clearImages empties the activity's static image list through reflection. The
 * helpers find buttons by their text, raise surface creation by hand, and read the gallery's
 * thumbnail bitmaps.
 */
package com.zenrenia.camera.threed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenrenia.camera.threed.to.Session;
import com.zenrenia.camera.threed.utils.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make bitmaps compress, decode and draw real pixels, and the size and pixel
 * assertions depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

	/** Robolectric's camera with the device's ways: the preview stops, and the JPEG is the test's. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The takePicture helper sets this before each click, and it replaces whatever data the
		 * base shadow would pass.
		 */
		static byte[] jpeg;
		/**
		 * The preview and release assertions read this instance.
		 */
		static JpegCamera last;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
			last = this;
			// The preview is stopped here, so a later isPreviewing of true can only come from the
			// fragment's own restart.
			stopPreview();
			super.takePicture(shutter, raw, (data, camera) -> callback.onPictureTaken(jpeg, camera));
		}
	}

	// The image list is static and outlives each activity: every test starts from an empty one.
	@Before
	public void clearImages() throws Exception {
		// getDeclaredField throws if the field is renamed, so that failure shows up here and not
		// as leftover images.
		Field images = CameraActivity.class.getDeclaredField("images");
		images.setAccessible(true);
		((List<?>) images.get(null)).clear();
	}

	// With no orientation sensor, as Robolectric starts, the activity says so.
	@Test
	public void startsWithAllViewsOnScreen() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		View preview = activity.getFragmentManager().findFragmentById(R.id.camera_preview).getView();
		for (View view : new View[] { preview, activity.findViewById(R.id.gallery), activity.findViewById(R.id.compassView),
				button(activity, "Take picture"), button(activity, "Done") }) {
			assertTrue(view.isShown());
			// getGlobalVisibleRect returns false when a view has no visible area, for example at
			// zero size or off screen.
			assertTrue(view.getGlobalVisibleRect(new Rect()));
		}
		assertEquals("ORIENTATION Sensor not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takePictureAddsThumbnailsAndRestartsPreview() {
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity activity = controller.get();
		// With a surface, the fragment's startPreview gets past its null check, as it would on a
		// device.
		createSurface(activity);
		takePicture(activity, 40, 30);
		takePicture(activity, 20, 10);

		Gallery gallery = activity.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The pictures are 40x30 and then 20x10, so width 40 at position 0 and height 10 at
		// position 1 confirm both the order and the sizes.
		assertEquals(40, thumbnail(gallery, 0).getWidth());
		assertEquals(10, thumbnail(gallery, 1).getHeight());
		// This holds only because the callback restarted the preview, which it does only when
		// single-shot mode is off.
		assertTrue(JpegCamera.last.isPreviewing());

		controller.pause();
		assertTrue(JpegCamera.last.isReleased());
	}

	@Test
	public void doneSavesBatchAfterHighestFrameNumber() throws Exception {
		new File(Settings.PHOTO_DIR).mkdirs();
		// With 7_2.jpg as the only saved file, 7 is the highest frame number, so the next batch is
		// numbered 8 and its pictures are indexed 0 and 1 in the order they were taken.
		new File(Settings.PHOTO_DIR, "7_2.jpg").createNewFile();
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		takePicture(activity, 40, 30);
		takePicture(activity, 20, 10);
		button(activity, "Done").performClick();

		// Session.images holds the saved names joined by commas.
		assertEquals("8_0.jpg,8_1.jpg", Session.images);
		assertEquals(40, BitmapFactory.decodeStream(new FileInputStream(Settings.PHOTO_DIR + "8_0.jpg")).getWidth());
		assertEquals(10, BitmapFactory.decodeStream(new FileInputStream(Settings.PHOTO_DIR + "8_1.jpg")).getHeight());

		// A second batch holds only the pictures taken since the first Done
		takePicture(activity, 20, 10);
		button(activity, "Done").performClick();
		// Frame 8 now exists on disk, so this batch becomes 9, and Done has emptied the gallery.
		assertEquals("9_0.jpg", Session.images);
		assertEquals(0, ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void compassFollowsOrientationSensor() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before setup so the activity finds it and registers its listener.
		shadowSensors.addSensor(orientation);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		// Azimuth 90 turns the needle angle to -90 degrees: sin gives -1 and cos gives 0, so the
		// needle runs from the centre to (x - radius, y), which is to the left.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90, 0, 0 }).build());

		View compass = controller.get().findViewById(R.id.compassView);
		Bitmap drawn = Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888);
		compass.draw(new Canvas(drawn));
		int x = compass.getWidth() / 2;
		int y = compass.getHeight() / 2;
		// The point (x/2, y) lies on the left-pointing needle, and (x, y/2) lies straight up,
		// where an azimuth of 0 would have drawn it.
		assertTrue(Color.alpha(drawn.getPixel(x / 2, y)) > 0);
		assertEquals(0, Color.alpha(drawn.getPixel(x, y / 2)));

		controller.destroy();
		// The listener must be unregistered by the time the activity is destroyed.
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	private static void createSurface(CameraActivity activity) {
		SurfaceView preview = (SurfaceView) activity.getFragmentManager().findFragmentById(R.id.camera_preview).getView();
		// The loop calls surfaceCreated on each registered callback, including the fragment's, as
		// a real surface would.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private static void takePicture(CameraActivity activity, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap's width and height survive the JPEG round trip, and the thumbnail and file
		// assertions check them.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		JpegCamera.jpeg = out.toByteArray();
		button(activity, "Take picture").performClick();
	}

	private static View button(CameraActivity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, so a missing or duplicated label fails here.
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static Bitmap thumbnail(Gallery gallery, int position) {
		// With a null convertView the adapter builds a new view, and the casts expect an ImageView
		// holding a BitmapDrawable.
		ImageView view = (ImageView) gallery.getAdapter().getView(position, null, gallery);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
