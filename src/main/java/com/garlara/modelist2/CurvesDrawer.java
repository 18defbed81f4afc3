/*
 * Keeps free-hand drawing state in static fields shared by all callers: finished strokes as a list
 * of paint and path layers, plus one stroke in progress. Touch input must come as touch_start, any
 * number of touch_move calls, then touch_up; each point is multiplied by scale and then shifted by
 * the offset. Render draws the layers in order, then the live stroke and a cursor ring, and Undo
 * drops the newest layer.
 */
package com.garlara.modelist2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class CurvesDrawer {
	
	public static class DrawLayer {
        public Paint _paint;
        public Path _path;
        
        DrawLayer(Paint paint, Path path) {
        	_paint = paint;
        	_path = path;
        }

	}
	private static Paint mPaint;
	private static Paint mCursorPaint;
	private static Path mPath;
    private static float   mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    
    private static float scale = 1f;
    private static int color = Color.WHITE;
    private static float size = 5f;
    private static PointF _offs = new PointF(0, 0);
    
    private static ArrayList<DrawLayer> _layers = new ArrayList<DrawLayer>();
    
    public static void Clear() {
    	_layers.clear();
    }
    
    /**
     * Returns the live list, not a copy, so changes made by the caller show up in Render.
     */
    public static ArrayList<DrawLayer> GetLayers() {
    	return _layers;
    }
    
    public static void Render(Canvas canvas) {
    	for(int i=0;i<_layers.size();i++) {
    		canvas.drawPath(_layers.get(i)._path, _layers.get(i)._paint);
    	}
    	if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
            // mCursorPaint is created only in SetScale, so SetScale must run before a stroke in
            // progress is rendered.
            canvas.drawCircle(mX, mY, size/2, mCursorPaint);
		}
    }
    
    public static void SetBrush(int color0, float size0) {
    	color = color0;
    	size = size0;
	}
    
    public static void SetBrushColor(int color0) {
    	color = color0;
	}
    
    public static void SetBrushSize(float size0) {
    	size = size0;
	}
    
    public static void SetLayers(ArrayList<DrawLayer> value) {
    	// Replaces the list reference, so later strokes and Undo act on the given list.
    	_layers = value;
    }
    
    public static void SetOffs(PointF value) {
    	_offs = value;
    }
    
    public static void SetScale(float s) {
    	scale = s;
    	mCursorPaint = new Paint();
		mCursorPaint.setAntiAlias(true);
		mCursorPaint.setDither(true);
		mCursorPaint.setColor(0xFF888888);
		mCursorPaint.setStyle(Paint.Style.STROKE);
		mCursorPaint.setStrokeJoin(Paint.Join.ROUND);
		mCursorPaint.setStrokeCap(Paint.Cap.ROUND);
		mCursorPaint.setStrokeWidth(2);
    }
    
    public static void Undo() {
    	if (_layers.size() > 0) {
    		_layers.remove(_layers.size() - 1);
		}
    }

    /**
     * @return the color
     */
    public static int getColor() {
        return color;
    }

    public static void touch_move(float x, float y) {
    	// Example: scale 2 and offset (10, 20) turn a touch at (15, 30) into (30, 60), then (20,
    	// 40).
    	x *= scale;
    	y *= scale;
    	
    	y -= _offs.y;
    	x -= _offs.x;
    	
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 4 units on both axes are dropped; otherwise the curve goes to the midpoint
        // of the last and new points with the last point as control, which smooths the line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    public static void touch_start(float x, float y) {
    	// The paint takes the brush color and size at this moment, so later brush changes apply
    	// only to the next stroke.
    	mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(size);
		
    	mPath = new Path();
    	x *= scale;
    	y *= scale;
    	
    	y -= _offs.y;
    	x -= _offs.x;
    	
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public static void touch_up() {
    	// The lineTo covers the gap left by the midpoint curves; afterwards mPath is null, so
    	// touch_move needs a new touch_start first.
    	mPath.lineTo(mX, mY);
        _layers.add(new DrawLayer(mPaint, mPath));
        mPath = new Path();

        mPath = null;
    }
}
