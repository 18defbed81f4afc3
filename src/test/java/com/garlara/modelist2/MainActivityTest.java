package com.garlara.modelist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	static final int PHOTO = Color.rgb(55, 100, 200);

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Draw2d view;

	@Before
	public void setUp() {
		ChooseHairActivity.mImageCaptureUri = null;
		ChooseDressActivity.mImageCaptureUri = null;
		CurvesDrawer.Clear();
		MainActivity.activeDraw = "Hair";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = MainActivity.mImageView;
	}

	/** A 200x100 photo of one colour with a red 20x20 top-left corner. */
	static File photo(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.RED);
		File file = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Answers the Photo menu's request with the file, as a picker would. */
	static void pickPhoto(MainActivity activity, File file, int result) {
		shadowOf(activity).clickMenuItem(R.id.menu_photo);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		shadowOf(activity).receiveResult(request, result, new Intent().setData(Uri.fromFile(file)));
	}

	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private void click(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	private Menu menu() {
		Menu menu = new MenuBuilder(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		return menu;
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private Point hairPos() {
		return new Point((Point) ReflectionHelpers.getField(view, "hairPos"));
	}

	private Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 2
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
	}

	@Test
	public void startShowsTheEditorAndRotatesAdsUntilPause() {
		assertNotNull(view);
		assertNotNull(menu().findItem(R.id.menu_save));
		assertEquals(1, ShadowLog.getLogsForTag("AppFlood").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, ShadowLog.getLogsForTag("AppFlood").size());
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(2, ShadowLog.getLogsForTag("AppFlood").size());
	}

	@Test
	public void aPickedPhotoShowsAndACancelledPickChangesNothing() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_CANCELED);
		assertNull(view.frame);
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		assertColor(PHOTO, screen().getPixel(300, 150));
		view.SetFrameOpa(100);
		assertEquals(100, Color.alpha(screen().getPixel(300, 150)));
	}

	@Implements(FaceDetector.class)
	public static class ShadowFaceDetector {
		static boolean found;

		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			return found ? 1 : 0;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			ReflectionHelpers.setField(face, "mMidPointX", 150f);
			ReflectionHelpers.setField(face, "mMidPointY", 60f);
			ReflectionHelpers.setField(face, "mEyesDist", 50f);
			ReflectionHelpers.setField(face, "mConfidence", 0.9f);
		}
	}

	@Test
	@Config(shadows = ShadowFaceDetector.class)
	public void fitMovesTheHairToTheFaceOrTellsThereIsNone() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		Point placed = hairPos();
		ShadowFaceDetector.found = false;
		click(R.id.menu_fit);
		assertEquals("No face found", ShadowToast.getTextOfLatestToast());
		assertEquals(placed, hairPos());
		ShadowFaceDetector.found = true;
		click(R.id.menu_fit);
		// Scale 75 / 50: the hair's middle column and row 180 land on the eyes' midpoint.
		assertEquals(new Point(-116, 60), hairPos());
		assertEquals(1.5f, (float) ReflectionHelpers.getField(view, "hairScale"), 0);
	}

	@Test
	public void dragZoomAndRotateActOnTheActiveItem() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		view.SetDress(solid(Color.BLUE));
		Point start = hairPos();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 120);
		assertEquals(new Point(start.x - 30, start.y - 20), hairPos());
		for (int i = 0; i < 50; i++) click(R.id.menu_zoom_in);
		assertEquals(0.2f, (float) ReflectionHelpers.getField(view, "hairScale"), 0);
		for (int i = 0; i < 100; i++) click(R.id.menu_zoom_out);
		assertEquals(5f, (float) ReflectionHelpers.getField(view, "hairScale"), 0);
		click(R.id.menu_rotate_right);
		click(R.id.menu_rotate_left);
		click(R.id.menu_rotate_left);
		assertEquals(-5, view.GetHairAngle());

		click(R.id.menu_dress);
		click(R.id.menu_rotate_right);
		click(R.id.menu_zoom_in);
		assertEquals(5, view.GetDressAngle());
		assertEquals(-5, view.GetHairAngle());
		assertEquals(1 / 1.05f, (float) ReflectionHelpers.getField(view, "dressScale"), 1e-6);
		assertEquals(5f, (float) ReflectionHelpers.getField(view, "hairScale"), 0);
	}

	@Test
	public void effectsFilterThePictureAsTheirMatricesSay() throws Exception {
		click(R.id.effect_negative);
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		click(R.id.effect_negative);
		assertColor(Color.rgb(201, 156, 56), view.render(1).getPixel(300, 150));
		assertColor(Color.rgb(255, 1, 255), view.render(1).getPixel(160, 80));
		click(R.id.effect_warm);
		assertColor(Color.rgb(69, 140, 240), view.render(1).getPixel(300, 150));
		click(R.id.effect_normal);
		assertEquals(Color.GREEN, view.render(1).getPixel(160, 80));
		assertEquals(PHOTO, view.render(1).getPixel(300, 150));
	}

	@Test
	public void flipsMirrorThePhoto() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		int right = view.render(1).getWidth() - 5, bottom = view.render(1).getHeight() - 5;
		click(R.id.menu_flip);
		assertEquals(PHOTO, view.render(1).getPixel(5, 5));
		assertEquals(Color.RED, view.render(1).getPixel(right, 5));
		click(R.id.menu_flip_vertical);
		assertEquals(Color.RED, view.render(1).getPixel(right, bottom));
	}

	@Test
	public void strokesInDrawingModeAreLayersThatUndoAndANewHairRemove() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		Point start = hairPos();
		MenuItem draw = menu().findItem(R.id.menu_draw);
		activity.onOptionsItemSelected(draw);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_MOVE, 100, 60);
		touch(MotionEvent.ACTION_UP, 100, 60);
		assertEquals(1, CurvesDrawer.GetLayers().size());
		assertEquals(start, hairPos());
		click(R.id.menu_undo);
		assertEquals(0, CurvesDrawer.GetLayers().size());
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_UP, 60, 60);
		view.SetHair(solid(Color.GREEN));
		assertEquals(0, CurvesDrawer.GetLayers().size());
		activity.onOptionsItemSelected(draw);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_MOVE, 60, 50);
		assertEquals(0, CurvesDrawer.GetLayers().size());
		assertEquals(start.x - 10, hairPos().x);
	}

	@Test
	public void saveWritesTheComposedPictureOnlyWithAPhoto() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Modelist");
		click(R.id.menu_save);
		assertFalse(dir.exists());
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		click(R.id.menu_save);
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(Color.GREEN, picture.getPixel(160, 80));
		assertEquals(PHOTO, picture.getPixel(300, 150));
	}

	@Test
	public void clearEmptiesThePicture() throws Exception {
		pickPhoto(activity, photo(PHOTO), Activity.RESULT_OK);
		view.SetHair(solid(Color.GREEN));
		click(R.id.menu_clear);
		Bitmap screen = screen();
		assertEquals(0, screen.getPixel(160, 80));
		assertEquals(0, screen.getPixel(300, 150));
	}

	@Test
	public void aSharedPhotoGoesOnToTheHairChooser() {
		Uri uri = Uri.parse("file:///shared.png");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
		MainActivity shared = Robolectric.buildActivity(MainActivity.class, send).setup().get();
		Intent next = shadowOf(shared).getNextStartedActivity();
		assertEquals(ChooseHairActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uri, next.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
