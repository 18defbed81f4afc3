/*
 * Draws a grid cell as a dark square with the image, overlaying a download icon at the top left
 * when checked and a new badge at the top right when marked new. The two icons are static and
 * decoded once by Init, so Init must run before drawing or the overlays are skipped.
 */
package com.garlara.modelist2.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlara.modelist2.R;

public class OverlayImageView extends ImageView {
	private Uri _imgUri;
	private boolean _new = false;
	private boolean _checked = false;
	private int cellSize = 100;
	private static Bitmap newBadge = null;
	private static Bitmap downloadIcon = null;

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * The icons are decoded once and shared by all instances; later calls do nothing.
	 */
	public static void Init(Context context) {
		if (downloadIcon == null)
		downloadIcon = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.download);
		if (newBadge == null)
		newBadge = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.new_badge);
	}



	public boolean isChecked() {
		return _checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(30, 30, 30));
		// The badge side is a fifth of cellSize, e.g. 525 gives 105 and rect (420,0)-(525,105).
		int badgeSide = cellSize/5;
		// The image is drawn after the background fill and before the icons, so the icons sit on
		// top.
		super.onDraw(canvas);
		if (_checked && downloadIcon != null)
			canvas.drawBitmap(downloadIcon, 10, 10, null);
		if (_new && newBadge != null) {
			Rect r = new Rect(cellSize - badgeSide, 0, cellSize, badgeSide);
			canvas.drawBitmap(newBadge, null, r, null);
		}
	}

	public void setCheckedFlag(boolean flag) {
		_checked = flag;
		this.invalidate();
	}

	public void setImage(Uri imgUri, Bitmap loadedImage) {
		// Applies the bitmap only when it belongs to the URI last set with setImgUri.
		if (imgUri.equals(_imgUri))
			super.setImageBitmap(loadedImage);
	}

	public void setImgUri(Uri imgUri) {
		_imgUri = imgUri;
	}

	public void setNewFlag(boolean flag) {
		_new = flag;
		this.invalidate();
	}

	public void setRate(int rate) {

	}

	/**
	 * Sets the badge position and size only; it does not change the layout.
	 */
	public void setSize(int cellSize) {
		this.cellSize = cellSize;
	}	
}
