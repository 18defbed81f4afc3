package com.garlara.modelist2.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.garlara.modelist2.ChooseHairActivity;
import com.garlara.modelist2.ChooserTest;
import com.garlara.modelist2.R;

import java.io.File;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	private ChooseHairActivity chooser;
	private GridView blonde;
	private ImageLoader loader;

	@Before
	public void setUp() throws Exception {
		File downloaded = new File(Environment.getExternalStorageDirectory(), "Modelist/Downloads/Hair/Blonde/3.png");
		downloaded.getParentFile().mkdirs();
		assertTrue(downloaded.createNewFile());
		chooser = Robolectric.setupActivity(ChooseHairActivity.class);
		blonde = ChooserTest.grid(chooser, R.id.pager, 1, 2);
		loader = HairAdapter.imageLoader;
		waitForLoader();
	}

	/** Waits until the loader thread has nothing queued and waits for more, then shows its results. */
	private void waitForLoader() throws InterruptedException {
		Stack<?> queue = queue();
		for (int i = 0; i < 500; i++) {
			Thread.State state = loader.photoLoaderThread.getState();
			if (queue.isEmpty() && (state == Thread.State.WAITING || state == Thread.State.NEW)) break;
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Stack<?> queue() {
		return ReflectionHelpers.getField(loader.photosQueue, "photosToLoad");
	}

	private Bitmap shown(OverlayImageView cell) {
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	private Bitmap asset(String path) throws Exception {
		return BitmapFactory.decodeStream(chooser.getAssets().open(path));
	}

	@Test
	public void aCellShowsTheStubThenItsThumbnailAndMarksWhatIsNotDownloaded() throws Exception {
		loader.clearCache();
		OverlayImageView present = (OverlayImageView) blonde.getAdapter().getView(0, null, blonde);
		OverlayImageView absent = (OverlayImageView) blonde.getAdapter().getView(1, null, blonde);
		assertEquals(0xFF9E9E9E, shown(present).getPixel(0, 0));
		assertFalse(present.isChecked());
		assertTrue(absent.isChecked());
		waitForLoader();
		assertTrue(shown(present).sameAs(asset("hair/blonde/bl3.jpg")));
		assertTrue(shown(absent).sameAs(asset("hair/blonde/bl2.jpg")));
		present.setNewFlag(true);
		present.layout(0, 0, 100, 100);
		present.setSize(100);
		Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		present.draw(new Canvas(drawn));
		assertEquals(0xFFE53935, drawn.getPixel(90, 10));
	}

	@Test
	public void anImageThatRunsOutOfMemoryIsToldAndLaterImagesStillLoad() throws Exception {
		loader.clearCache();
		loader.context = new ContextWrapper(loader.context) {
			boolean full = true;

			@Override
			public AssetManager getAssets() {
				if (full) {
					full = false;
					throw new OutOfMemoryError();
				}
				return super.getAssets();
			}
		};
		OverlayImageView cell = (OverlayImageView) blonde.getAdapter().getView(0, null, blonde);
		waitForLoader();
		assertEquals(chooser.getString(R.string.out_of_memory), ShadowToast.getTextOfLatestToast());
		blonde.getAdapter().getView(1, cell, blonde);
		waitForLoader();
		assertTrue(shown(cell).sameAs(asset("hair/blonde/bl2.jpg")));
	}

	@Test
	public void aStaleLoadDoesNotReplaceARecycledViewsNewerImage() throws Exception {
		OverlayImageView cell = (OverlayImageView) blonde.getAdapter().getView(0, null, blonde);
		// Holding the queue keeps the loader from taking the older request until the view is
		// recycled for a cached image.
		synchronized (queue()) {
			loader.DisplayImage("hair/black/bk1.jpg", chooser, cell);
			blonde.getAdapter().getView(1, cell, blonde);
		}
		waitForLoader();
		assertNotNull(loader.memoryCache.get("hair/black/bk1.jpg"));
		assertTrue(shown(cell).sameAs(asset("hair/blonde/bl2.jpg")));
	}
}
