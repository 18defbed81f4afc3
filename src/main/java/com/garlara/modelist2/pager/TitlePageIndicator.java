package com.garlara.modelist2.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pager's current page title in the middle and its neighbours' titles at the sides. A
 * tap on the left or right third moves the pager one page that way.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mCurrentPage = 0;
	private Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintSide = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
		mPaintCurrent.setColor(Color.WHITE);
		mPaintCurrent.setTextSize(textSize);
		mPaintCurrent.setFakeBoldText(true);
		mPaintSide.setColor(Color.LTGRAY);
		mPaintSide.setTextSize(textSize);
		setBackgroundColor(Color.rgb(48, 48, 48));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		int count = mViewPager.getAdapter().getCount();
		float y = (getHeight() - mPaintCurrent.ascent() - mPaintCurrent.descent()) / 2;
		mPaintCurrent.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title(mCurrentPage), getWidth() / 2f, y, mPaintCurrent);
		if (mCurrentPage > 0) {
			mPaintSide.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(title(mCurrentPage - 1), getPaddingLeft() + 8, y, mPaintSide);
		}
		if (mCurrentPage < count - 1) {
			mPaintSide.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(title(mCurrentPage + 1), getWidth() - getPaddingRight() - 8, y, mPaintSide);
		}
	}

	private String title(int position) {
		CharSequence title = mViewPager.getAdapter().getPageTitle(position);
		return title == null ? "" : title.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewPager == null || mViewPager.getAdapter() == null) return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int count = mViewPager.getAdapter().getCount();
			if (event.getX() < getWidth() / 3f && mCurrentPage > 0) {
				setCurrentItem(mCurrentPage - 1);
			} else if (event.getX() > getWidth() * 2 / 3f && mCurrentPage < count - 1) {
				setCurrentItem(mCurrentPage + 1);
			}
		}
		return true;
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
