package com.garlara.modelist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garlara.modelist2.pager.TitlePageIndicator;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooserTest {

	private MainActivity main;

	@Before
	public void setUp() {
		ChooseHairActivity.mImageCaptureUri = null;
		ChooseDressActivity.mImageCaptureUri = null;
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** Opens the chooser that the menu item asks for, with a shared photo when one is given. */
	private <T extends Activity> T open(int menuId, Class<T> type, File shared) {
		shadowOf(main).clickMenuItem(menuId);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		if (shared != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The grid of the category type, with its tab at index brought on screen. */
	public static GridView grid(Activity chooser, int pagerId, int index, long type) {
		ViewPager pager = (ViewPager) chooser.findViewById(pagerId);
		pager.setCurrentItem(index);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (grid.getAdapter().getItemId(0) == type) return grid;
		}
		throw new AssertionError("no grid of type " + type);
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
	}

	private Bitmap asset(String path) throws Exception {
		return BitmapFactory.decodeStream(main.getAssets().open(path));
	}

	private static String titles(Activity chooser, int pagerId) {
		PagerAdapter adapter = ((ViewPager) chooser.findViewById(pagerId)).getAdapter();
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = adapter.getPageTitle(i).toString();
		return Arrays.toString(titles);
	}

	@Test
	public void aTappedHairGoesOnThePhotoAndASharedPhotoBecomesTheFrame() throws Exception {
		MainActivityTest.pickPhoto(main, MainActivityTest.photo(MainActivityTest.PHOTO), Activity.RESULT_OK);
		ChooseHairActivity chooser = open(R.id.menu_hair, ChooseHairActivity.class, null);
		tap(grid(chooser, R.id.pager, 3, 4), 0);
		assertTrue(MainActivity.mImageView.hair.getBitmap().sameAs(asset("big/Hair/Red/3.png")));
		assertEquals(MainActivityTest.PHOTO, MainActivity.mImageView.frame.getBitmap().getPixel(100, 50));
		assertTrue(chooser.isFinishing());

		chooser = open(R.id.menu_hair, ChooseHairActivity.class, MainActivityTest.photo(Color.YELLOW));
		tap(grid(chooser, R.id.pager, 4, 1), 2);
		assertTrue(MainActivity.mImageView.hair.getBitmap().sameAs(asset("big/Hair/Black/1.png")));
		assertEquals(Color.YELLOW, MainActivity.mImageView.frame.getBitmap().getPixel(100, 50));
	}

	@Test
	public void aTappedDressGoesOnThePhoto() throws Exception {
		MainActivityTest.pickPhoto(main, MainActivityTest.photo(MainActivityTest.PHOTO), Activity.RESULT_OK);
		ChooseDressActivity chooser = open(R.id.menu_dress, ChooseDressActivity.class, null);
		assertEquals("Dress", MainActivity.activeDraw);
		assertEquals(1, ((ViewPager) chooser.findViewById(R.id.pager2)).getCurrentItem());
		assertEquals("[Mens, Daily, Wedding, Night]", titles(chooser, R.id.pager2));
		tap(grid(chooser, R.id.pager2, 2, 3), 1);
		assertTrue(MainActivity.mImageView.dress.getBitmap().sameAs(asset("big/Dress/Wedding/2.png")));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void aTapBeforeAnyPhotoLeavesTheHairUnset() {
		ChooseHairActivity chooser = open(R.id.menu_hair, ChooseHairActivity.class, null);
		tap(grid(chooser, R.id.pager, 1, 2), 0);
		assertNull(MainActivity.mImageView.hair);
		assertTrue(chooser.isFinishing());
	}

	private static void tapAt(View view, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void theIndicatorShowsTheTabsFollowsThePagerAndMovesIt() {
		ChooseHairActivity chooser = open(R.id.menu_hair, ChooseHairActivity.class, null);
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.pager);
		TitlePageIndicator indicator = (TitlePageIndicator) chooser.findViewById(R.id.indicator);
		assertEquals("[Mens, Blonde, Brunette, Red, Black]", titles(chooser, R.id.pager));
		assertEquals(1, pager.getCurrentItem());
		tapAt(indicator, indicator.getWidth() * 0.9f);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		tapAt(indicator, indicator.getWidth() * 0.9f);
		assertEquals(4, pager.getCurrentItem());
		tapAt(indicator, indicator.getWidth() * 0.1f);
		assertEquals(3, pager.getCurrentItem());
	}
}
