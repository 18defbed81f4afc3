/*
 * A custom Android view that composites a photo (the frame) with hair and dress overlay bitmaps
 * and freehand curves into an off-screen ARGB bitmap, then scales that bitmap into the view.
 * SetFrame sizes the off-screen buffer by fitting the image's aspect ratio into the view's
 * measured size. onMeasure then computes frameScale and a centring offset and hands them to
 * CurvesDrawer. Each onDraw calls render, which clears the buffer, draws the frame, then the dress
 * and hair each rotated about (250, 250), then the curves. Touches either drag and pinch the
 * overlay named by MainActivity.activeDraw or, in drawing mode, feed CurvesDrawer.
 */
package com.garlara.modelist2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Draw2d extends View {
	
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Opacity from 0 to 255 applied to the frame in render; touch-up and other non-down, non-move
	 * actions reset it to 200, and render with flt > 0 sets it to 255.
	 */
	private int alpha = 200;

	private boolean bDrawMode = false; //drawing mode
	private int backClr = 0; 
	private float dressAngle = 0.0f;
	private int dressHeight = 1; 
	public BitmapDrawable dress = null; 
	/**
	 * render draws the dress with its left edge at -dressPos.x, so a larger value moves the dress
	 * left or up.
	 */
	private Point dressPos = new Point(0,0);//displays the offset for the dress position and size
	/**
	 * Used as a divisor: the drawn width is dressWidth / dressScale, so a 400 px dress at scale 2
	 * draws 200 px wide.
	 */
	private float dressScale = 5.0f;
	private int dressWidth = 1;
	/**
	 * Reused by every onDraw call as the source and destination rectangles.
	 */
	Rect rect1 = new Rect();
	Rect rect2 = new Rect();
	public BitmapDrawable frame = null; 
	private int frameHeight = 1;
	/**
	 * Top-left corner of the scaled buffer inside the view, set by onMeasure to centre it.
	 */
	private PointF frameOffset = new PointF(0,0);
	private float frameScale = 1.0f; //frame relative to the surface
	private Bitmap frameToRender = null; //this is the buffer for rendering
	private int frameWidth = 1;

	public BitmapDrawable hair = null; 
	private float hairAngle = 0.0f;
	private int hairHeight = 1;
	private Point hairPos = new Point(0,0);//displays the offset for the hair position and size
	private float hairScale = 5.0f;
	private int hairWidth = 1;

	/**
	 * Set to 0.2 and 5 times the scale chosen by the latest SetHair or SetDress, and shared by the
	 * hair and dress zoom clamps.
	 */
	private float maxZoom = 1.0f; //for the max and min scale for zooming the hair/dress photos
	private float minZoom = 1.0f; 
	
	private float saturation = 1.0f;
	
	/**
	 * Only SetHair, SetDress and AutoPos read this; SetFrame clears it, so SetFace must follow
	 * SetFrame to have an effect.
	 */
	private FaceDetector.Face face = null; // detected face 
	
	Paint paint1 = new Paint();
	Paint paint2 = new Paint();
	Paint paint3 = new Paint();

	/**
	 * Last touch position in view pixels; each drag step applies only the movement since this
	 * point, then moves it.
	 */
	private int stX = 0;
	private int stY = 0;

	
	/**
	 * Every constructor sets up the paints and a ScaleGestureDetector whose listener resizes the
	 * active overlay.
	 */
	public Draw2d(Context context) {
		super(context);
		
		paint1.setStyle(Paint.Style.FILL);
		paint2.setColor(0x80000000);
		paint3.setStyle(Paint.Style.FILL);
	    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		
	}

	public Draw2d(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		paint1.setStyle(Paint.Style.FILL);
		paint2.setColor(0x80000000);
		paint3.setStyle(Paint.Style.FILL);
		
	    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	/**
	 * Delegates to the three-argument constructor, then repeats the same setup, so the detector
	 * created there is replaced by a new one.
	 */
	public Draw2d(Context context, AttributeSet attrs) {
		this(context, attrs, 0);		
		paint1.setStyle(Paint.Style.FILL);
		paint2.setColor(0x80000000);
		paint3.setStyle(Paint.Style.FILL);
	    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * Rotates the vector (X, Y) by -Angle degrees. A drag
	 * measured on screen is mapped into the rotated item's own axes, e.g. Rotate(10, 0, 90) gives
	 * (0, -10) after truncation toward zero.
	 */
	private Point Rotate(int X,int Y, float Angle){ //rotates the X,Y axis by Angle degrees (inverse rotation since the hair and dress are rotated and the hair/dress stay still)
		Point p = new Point();
		p.x = (int) (X*Math.cos(Math.toRadians(Angle)) + Y*Math.sin(Math.toRadians(Angle)) ) ;
		p.y = (int) (Y*Math.cos(Math.toRadians(Angle)) - X*Math.sin(Math.toRadians(Angle) ) ) ;
		return p;
	}
	
	/**
	 * Each case builds one filter object and sets it on every present drawable, replacing any
	 * earlier filter rather than stacking with it.
	 */
	public void ApplyEffect(int ID){// ID = 0 =normal, 1=warm, 2 =cold, 3= sepia, 4= blackwhite, 5=negative
		
		ColorMatrixColorFilter filter;
		float saturationLevel; // parameter for a spesific filter
        switch (ID) {
        // IDs 1 to 5 need a non-null frame.
        case 0:
           	if(hair != null){hair.clearColorFilter();}
           	if(dress != null){dress.clearColorFilter();}
           	if(frame != null){frame.clearColorFilter();}
           	break;
        case 1:
           	ColorMatrix warm = new ColorMatrix(); 
           	// Scales red, green and blue by 1.25, 1.4 and 1.2, so a channel value of 100 becomes
           	// 125, 140 and 120, capped at 255.
           	warm.setScale(1.25f, 1.4f, 1.2f, 1);
           	filter = new ColorMatrixColorFilter(warm);
           
           	if(hair != null){hair.setColorFilter(filter);}
           	if(dress != null){dress.setColorFilter(filter);}
           	frame.setColorFilter(filter); //warm
           	break;
           	
        case 2:
               ColorMatrix cold = new ColorMatrix();
               // Red is scaled by 0.8, green is unchanged and blue is scaled by 0.9, so (200, 200,
               // 200) becomes (160, 200, 180).
               cold.setScale(.8f, 1, .9f, 1); //cold 
                filter = new ColorMatrixColorFilter(cold);
                if(hair != null){hair.setColorFilter(filter);}
                if(dress != null){dress.setColorFilter(filter);}
                frame.setColorFilter(filter);
                break;
            case 3:
               ColorMatrix sepia = new ColorMatrix(); 
               saturationLevel = 0; //sepia
               sepia.setSaturation(saturationLevel);

               ColorMatrix scalemx = new ColorMatrix();
               scalemx.setScale(1, .95f, 0.82f, 1); //the warm sepia

               // The result applies the zero-saturation grey first and the tint second, so a grey
               // of 200 ends as (200, 190, 164).
               sepia.setConcat(scalemx,sepia);

               filter = new ColorMatrixColorFilter(sepia);
                if(hair != null){hair.setColorFilter(filter);}
                if(dress != null){dress.setColorFilter(filter);}
                frame.setColorFilter(filter);
                break;
            case 4:
               ColorMatrix blackwhite = new ColorMatrix();
               saturationLevel = 0; // black & white
               blackwhite.setSaturation(saturationLevel);
               filter = new ColorMatrixColorFilter(blackwhite);
               if(hair != null){hair.setColorFilter(filter);}
               if(dress != null){dress.setColorFilter(filter);}
               frame.setColorFilter(filter);
               break;
            case 5:
                // Each colour row negates its channel and adds the pixel's alpha plus 1, so on an
                // opaque pixel a red of 100 becomes 156; the alpha row keeps alpha.
                float neg[] = new float[] {-1,0,0,1,1,0,-1,0,1,1,0,0,-1,1,1,0,0,0,1,0,};
                filter = new ColorMatrixColorFilter(new ColorMatrix(neg));
                if(hair != null){hair.setColorFilter(filter);}
                if(dress != null){dress.setColorFilter(filter);}
                frame.setColorFilter(filter);
                break;
            default: 
                hair.clearColorFilter();
        }
        
        // Requests a redraw, so the new filters show on the next render.
        invalidate();
        
	}
	
	/**
	 * Refits only the hair to the stored face and leaves the zoom limits unchanged. With eyes 150
	 * px apart, scale is 0.5, so a 300 px wide hair bitmap draws 600 px wide. Its left edge then
	 * lands 300 px left of the eye midpoint, centring it there. Vertically, the row 180 source
	 * pixels down the hair bitmap lands on that midpoint.
	 */
	public void AutoPos(){
		
		float scale;
		float midX, midY;
		
		if(face!=null){
			scale =  75f / face.eyesDistance();
			PointF p = new PointF();
			face.getMidPoint(p);	//eylerin arası 75 pixel gelmek üzere scale'i belirliyoruz ve 
			midX = p.x;					// göz kulakları arası orta noktayı kullanarak orta noktayı 
			midY = p.y;					// saçın ve elbisenin yerli yerine oturması için kullanıyoruz
			if(hair != null) {
				hairPos.x = (int) (-midX + (hairWidth / 2f) / scale); //hair spesific
				hairPos.y = (int) (-midY + (225 - 45) / scale);			
				hairScale = scale;
			}
			invalidate();
		}

	}	
	
	/**
	 * Removes the last curve through CurvesDrawer and redraws.
	 */
	public void BrushUndo(){
		CurvesDrawer.Undo();
		invalidate();		
	}
	
	/**
	 * Only drops the three drawables; the buffer and face stay, and onDraw draws nothing until a
	 * frame is set again.
	 */
	public void Clear(){
		
		if (hair != null) {
			hair = null;
		}
		if (dress != null) {
			dress = null;
		}
		if (frame != null) {
			frame = null;
		}
		System.gc();
	}
	
	public void ClearFrame(){
	}
	
	/**
	 * Truncates the float angle toward zero.
	 */
	public int GetHairAngle(){return (int)hairAngle;}
	
	public int GetDressAngle(){return (int)dressAngle;}	
	
	public int GetBackColor(){return backClr;}	
	
	/**
	 * Degrees; render rotates the hair about (250, 250) in buffer pixels, and drags are
	 * counter-rotated by this same angle.
	 */
	public void HairRotate(int angle){
		hairAngle = angle;
		invalidate();
	}
	
	public void DressRotate(int angle){
		dressAngle = angle;
		invalidate();
	}	
	
	public void SetBackColor(int color){ 
		backClr = color;
		invalidate();
	}
	
	/**
	 * Ignored when the image is null or no frame is set. By default the hair is centred on the
	 * frame: a 400 px hair over a 300 px frame gives x = 50, so the hair spans -50 to 350 and its
	 * centre sits at 150. A stored face overrides this as in AutoPos. The zoom limits follow the
	 * final scale, for example 0.1 to 2.5 at scale 0.5, and existing curves are wiped.
	 */
	public void  SetHair(Bitmap image){
		if(image!=null && frame != null) {
			hairPos = new Point(0,0);
			if (hair != null) {
				hair = null;
				System.gc();
			}
			hair = new BitmapDrawable(image);
			hairWidth = image.getWidth();
			hairHeight = image.getHeight();
			hairScale = 1;
			hairPos.x = (image.getWidth() - frameWidth) / 2;
			hairPos.y = (image.getHeight() - frameHeight) / 2;
			
			if(face!=null){
				float scale =  75f / face.eyesDistance();
				PointF p = new PointF();
				float midX, midY;
				face.getMidPoint(p);	//eylerin arası 75 pixel gelmek üzere scale'i belirliyoruz ve 
				midX = p.x;					// göz kulakları arası orta noktayı kullanarak orta noktayı 
				midY = p.y;					// saçın ve elbisenin yerli yerine oturması için kullanıyoruz
				hairPos.x = (int) (-midX + (hairWidth / 2f) / scale); //hair spesific
				hairPos.y = (int) (-midY + (225 - 45) / scale);			
				hairScale = scale;
			}
			minZoom = 0.2f * hairScale;
			maxZoom = 5f * hairScale;
	
			CurvesDrawer.Clear(); 
			invalidate();
		}
	}
	
	/**
	 * Same placement rules as SetHair, applied to the dress; it also overwrites the zoom limits
	 * shared with the hair.
	 */
	public void SetDress(Bitmap image){
		if(image!=null && frame != null) {
			dressPos = new Point(0,0);
			if(dress != null) {
				dress = null;
				System.gc();
			}
			dress = new BitmapDrawable(image);
			dressWidth = image.getWidth();
			dressHeight = image.getHeight();
			dressScale = 1;
			dressPos.x = (image.getWidth() - frameWidth) / 2;
			dressPos.y = (image.getHeight() - frameHeight) / 2;
			
			if(face!=null){
				float scale =  75f / face.eyesDistance();
				PointF p = new PointF();
				float midX, midY;
				face.getMidPoint(p);	//eylerin arası 75 pixel gelmek üzere scale'i belirliyoruz ve 
				midX = p.x;					// göz kulakları arası orta noktayı kullanarak orta noktayı 
				midY = p.y;					// saçın ve elbisenin yerli yerine oturması için kullanıyoruz
				dressPos.x = (int) (-midX + (dressWidth / 2f) / scale); //dress specific
				dressPos.y = (int) (-midY + (225 - 45) / scale);			
				dressScale = scale;
			}				
			minZoom = 0.2f * dressScale;
			maxZoom = 5f * dressScale;
	
			CurvesDrawer.Clear();
			invalidate();
		}
		
	}
	
	/**
	 * Switches onTouchEvent between moving overlays and drawing curves.
	 */
	public void SetDrawingMode(Boolean dm) {
		bDrawMode = dm;
	}
	
	public void SetFace(FaceDetector.Face f){
		face = f;
	}
	
	/**
	 * Fits the image into the measured view. In a 1080x1920 view, a 1000x1000 image is
	 * width-limited to 1080x1080, while a 1000x3000 image is height-limited to 640x1920. Before
	 * measurement both view sizes are 0, so the comparison fails and the checks below give the
	 * buffer the image's own size.
	 */
	public void SetFrame(Bitmap image){
		
		Log.d("setframe", "1");
		
		if(image!=null && frame != null) {
			frame = null;
			System.gc();
		}

		// The new drawable starts without the colour filter the previous frame had.
		frame = new BitmapDrawable(image);
		
		// Without a face, later SetHair and SetDress calls fall back to centring over the frame.
		face = null;
		
		int surfaceH = this.getMeasuredHeight();
		int surfaceW = this.getMeasuredWidth();
		float ratio = (float)surfaceH / surfaceW;
		
		int imageW = image.getWidth();
		int imageH = image.getHeight();
		float imageRatio = (float)imageH / imageW;
		
		if(imageRatio > ratio){
			frameHeight = surfaceH;
			frameWidth = (int)(frameHeight / imageRatio);
		}else{
			frameWidth = surfaceW;
			frameHeight = (int)(frameWidth * imageRatio);
		}
		
		// Placeholder values; the next onMeasure replaces them with the fitted scale and offset.
		frameScale = 1.0f;
		frameOffset.x = 0;
		frameOffset.y = 0;
		
		CurvesDrawer.SetScale(frameScale);
		CurvesDrawer.SetOffs(frameOffset);
		
		if(frameWidth <= 0) frameWidth = imageW;
		if(frameHeight <= 0) frameHeight = imageH;
		// A fresh buffer at the fitted size; all rendering goes here and onDraw scales it into the
		// view.
		frameToRender = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		
		invalidate();
	}
	
	/**
	 * Takes effect on the next render, since no redraw is requested, and is reset to 200 on the
	 * next touch-up.
	 */
	public void SetFrameOpa(int pOpa){
		alpha = pOpa;
	}
	
	/**
	 * Keeps the hair point under the frame centre fixed while enlarging the hair by 5%. relPX is
	 * that point's fraction of the drawn width. Example: frame 300, hair 400, scale 1, x 50 gives
	 * 0.5; the new drawn width of 420 gives x = 210 - 150 = 60, so the hair centre stays at 150.
	 */
	public void HairZoomIn(){
		if(frame!= null && hair != null){
			float relPX = ((float)frameWidth / 2 + hairPos.x) / ((float)hairWidth / hairScale);
			float relPY = ((float)frameHeight / 2 + hairPos.y) / ((float)hairHeight / hairScale);
			hairScale /= 1.05;
			if(hairScale > maxZoom) hairScale = maxZoom;
			if(hairScale < minZoom) hairScale = minZoom;	
			hairPos.x = (int)((float)hairWidth / hairScale * relPX - (float)frameWidth / 2);
			hairPos.y = (int)((float)hairHeight / hairScale * relPY - (float)frameHeight / 2);
			invalidate();
		}
	}

	/**
	 * Same anchored 5% enlargement as HairZoomIn, applied to the dress.
	 */
	public void DressZoomIn(){
		if(frame!= null && dress != null){
			float relPX = ((float)frameWidth / 2 + dressPos.x) / ((float)dressWidth / dressScale);
			float relPY = ((float)frameHeight / 2 + dressPos.y) / ((float)dressHeight / dressScale);
			dressScale /= 1.05;
			if(dressScale > maxZoom) dressScale = maxZoom;
			if(dressScale < minZoom) dressScale = minZoom;	
			dressPos.x = (int)((float)dressWidth / dressScale * relPX - (float)frameWidth / 2);
			dressPos.y = (int)((float)dressHeight / dressScale * relPY - (float)frameHeight / 2);
			invalidate();
		}
	}
	
		/**
		 * Multiplying the divisor shrinks the drawn hair by about 5% around the same anchor.
		 */
		public void HairZoomOut(){
		if(frame!= null && hair != null){
			float relPX = ((float)frameWidth / 2 + hairPos.x) / ((float)hairWidth / hairScale);
			float relPY = ((float)frameHeight / 2 + hairPos.y) / ((float)hairHeight / hairScale);
			hairScale *= 1.05;
			if(hairScale > maxZoom) hairScale = maxZoom;

			if(hairScale < minZoom) hairScale = minZoom;	
			hairPos.x = (int)((float)hairWidth / hairScale * relPX - (float)frameWidth / 2);
			hairPos.y = (int)((float)hairHeight / hairScale * relPY - (float)frameHeight / 2);
			invalidate();
		}
	}
	
	/**
	 * Same anchored 5% shrink as HairZoomOut, applied to the dress.
	 */
	public void DressZoomOut(){
		if(frame!= null && dress != null){
			float relPX = ((float)frameWidth / 2 + dressPos.x) / ((float)dressWidth / dressScale);
			float relPY = ((float)frameHeight / 2 + dressPos.y) / ((float)dressHeight / dressScale);
			dressScale *= 1.05;
			if(dressScale > maxZoom) dressScale = maxZoom;

			if(dressScale < minZoom) dressScale = minZoom;	
			dressPos.x = (int)((float)dressWidth / dressScale * relPX - (float)frameWidth / 2);
			dressPos.y = (int)((float)dressHeight / dressScale * relPY - (float)frameHeight / 2);
			invalidate();
		}
	}
	
	void flip(){ // mirrors the frame horizontally
		if(frame != null){
			Matrix m = new Matrix();
			m.preScale(-1.0f, 1.0f);
			Bitmap src = frame.getBitmap();
			// The mirrored bitmap has the source's size, so the buffer and frame sizes stay valid.
			Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
			// At the default density the drawable is not rescaled by screen density. The new
			// drawable carries no colour filter.
			flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			frame = new BitmapDrawable(flipped);
			invalidate();
		}
	}
	
	void flipVertical(){ // mirrors the frame vertically
		if(frame != null){
			Matrix m = new Matrix();
			m.preScale(1.0f, -1.0f);
			Bitmap src = frame.getBitmap();
			// The mirrored bitmap keeps the source's size, so the buffer and frame sizes stay
			// valid.
			Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
			flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			frame = new BitmapDrawable(flipped);
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A normal render: the frame uses the current alpha and the curves are included.
		Bitmap output = render(0);
		if(output == null || frame == null) {
			return;
		}
		
		rect1.set(0, 0, output.getWidth(), output.getHeight());
		// Stretches the buffer into the view: a 1080x1080 buffer at scale 0.5 with offset (270,
		// 420) fills (270, 420) to (810, 960).
		rect2.set((int)frameOffset.x, (int)frameOffset.y, (int)frameOffset.x + (int)((float)frameWidth * frameScale), 
				(int)frameOffset.y + (int)((float)frameHeight * frameScale));
		
		canvas.drawBitmap(output, rect1, rect2, paint1);	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(frame == null) return;
		
		int surfaceW = MeasureSpec.getSize(widthMeasureSpec);
		int surfaceH = MeasureSpec.getSize(heightMeasureSpec);
		
		boolean fit;
		
		if(Math.min(frameWidth, frameHeight) == frameWidth) fit = true;
		else fit = false;
		
		if(fit){
			if(frameWidth < surfaceW) frameScale = 1.0f;
			else frameScale = (float)surfaceW / (float)frameWidth;
			if(frameHeight * frameScale > surfaceH) frameScale = (float)surfaceH / (float)frameHeight;
		}else{
			if(frameHeight < surfaceH) frameScale = 1.0f;
			else frameScale = (float)surfaceH / (float)frameHeight;
			if(frameWidth * frameScale > surfaceW) frameScale = (float)surfaceW / (float)frameWidth;
		}
		
		frameOffset.x = ((float)surfaceW - frameWidth * frameScale) / 2;
		frameOffset.y = ((float)surfaceH - frameHeight * frameScale) / 2;
		
		// CurvesDrawer receives the inverse scale and the offset, the values that relate view and
		// buffer coordinates.
		CurvesDrawer.SetScale(1.0f / frameScale);
		CurvesDrawer.SetOffs(frameOffset);

		invalidate();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(bDrawMode==false){
		    // Let the ScaleGestureDetector inspect all events.
		    mScaleDetector.onTouchEvent(event);
		    
			
			if (mScaleDetector.isInProgress() && event.getPointerCount()==2) {
				return false;
			}else {
				Point pp;
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					stX = (int)event.getX();
					stY = (int)event.getY();
					break;
				
				case MotionEvent.ACTION_MOVE:
					break;
					
				case MotionEvent.ACTION_UP:
					alpha = 200;
					stX = (int)event.getX();
					stY = (int)event.getY();
					return false;
				case MotionEvent.ACTION_OUTSIDE:
					alpha = 200;
					return false;
				default:
					alpha = 200;
					return false;
				}
				// During a pinch only the start point moves, so the overlay does not jump when the
				// pinch ends.
				if(mScaleDetector.isInProgress()){
					stX = (int)event.getX();
					stY = (int)event.getY();
					return true;
				} else{				
					// The drag is counter-rotated into the overlay's rotated axes and subtracted,
					// because render draws at the negated position. At angle 0, a 10 px drag to
					// the right lowers x by 10 and the hair moves 10 px right.
					if(MainActivity.activeDraw=="Hair") {
						pp = Rotate((int)(event.getX() - stX), (int)(event.getY() - stY), hairAngle);
					
						hairPos.x -= pp.x;
						hairPos.y -= pp.y;
						
					}else if(MainActivity.activeDraw=="Dress") {
						pp = Rotate((int)(event.getX() - stX), (int)(event.getY() - stY), dressAngle);
						
						dressPos.x -= pp.x;
						dressPos.y -= pp.y;
					
					}

				stX = (int)event.getX();
				stY = (int)event.getY();
				
				invalidate();
				return true;
				}
			}
		}else{
			
			// Raw view coordinates go to CurvesDrawer, which holds the scale and offset from
			// onMeasure.
			float x = event.getX();
			float y = event.getY();
				     
			switch (event.getAction()) {        
			case MotionEvent.ACTION_DOWN:                      
				CurvesDrawer.touch_start(x, y);                                
				invalidate();                                
				break;            
			case MotionEvent.ACTION_MOVE:               
				CurvesDrawer.touch_move(x, y);                
				invalidate();                
				break;            
			case MotionEvent.ACTION_UP:                
				CurvesDrawer.touch_up();                
				invalidate();                
				break;                        
				}
			}
		return true;
	        
	}
	
	/**
	 * flt 0 is a normal render; above 0 forces full opacity, which persists until a touch-up
	 * resets alpha; 2 or more leaves out the curves. Without a frame or buffer it returns the
	 * buffer unchanged, possibly null.
	 */
	protected Bitmap render(int flt){
		
		if(frame == null || frameToRender == null) return frameToRender;
				
		// Clearing first keeps earlier overlay positions from showing through.
		frameToRender.eraseColor(backClr);
		
		Canvas cN = new Canvas(frameToRender); 
		

		if(frame != null){
			if(flt > 0) alpha = 255;
			paint3.setAlpha(alpha);
			frame.setAlpha(alpha);
			Rect r = new Rect(0, 0, frameWidth, frameHeight);
			frame.setBounds(r);
			frame.draw(cN);
		}
		
		// Rotation is about the fixed buffer point (250, 250), not the dress centre; the reverse
		// rotate below keeps the hair's rotation independent.
		cN.rotate(dressAngle, 250f, 250f);		
		if(dress != null){
			dress.setBounds(-dressPos.x ,-dressPos.y ,-dressPos.x + (int)((float)dressWidth / dressScale),
					-dressPos.y + (int)((float)dressHeight / dressScale));
			dress.draw(cN);
		}
		cN.rotate(-dressAngle, 250f, 250f);
				
		cN.rotate(hairAngle, 250f, 250f);		
		if(hair != null){
			hair.setBounds(new Rect(-hairPos.x, -hairPos.y, -hairPos.x + (int)((float)hairWidth / hairScale),
					-hairPos.y + (int)((float)hairHeight / hairScale)));
			hair.draw(cN);
		}
		cN.rotate(-hairAngle, 250f, 250f);
		
		if(flt<2) CurvesDrawer.Render(cN); // drawn curves
		
		return frameToRender;
	}
	
	/**
	 * Replaces any ApplyEffect filter on hair and dress but leaves the frame's; 0 gives grey and 1
	 * leaves colours unchanged. There is no redraw, so the change appears on the next one.
	 */
	public void setSatur(float saturation){
		this.saturation = saturation;
		ColorMatrixColorFilter filter;
		ColorMatrix satur = new ColorMatrix(); 
		satur.setSaturation(saturation);
		filter = new ColorMatrixColorFilter(satur);
		if(hair != null){hair.setColorFilter(filter);}
		if(dress != null){dress.setColorFilter(filter);}
	}
	
	
	
	/**
	 * Pinch zoom with the same centre-anchored scaling as the zoom buttons, clamped to the shared
	 * limits. Spreading the fingers gives a factor above 1, which lowers the divisor and enlarges
	 * the overlay. Returning true makes each factor relative to the previous callback.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	
	    	if(frame!= null){
	    		if(MainActivity.activeDraw=="Hair") {
	    			float relPX = ((float)frameWidth / 2 + hairPos.x) / ((float)hairWidth / hairScale);
	    			float relPY = ((float)frameHeight / 2 + hairPos.y) / ((float)hairHeight / hairScale);
	    			hairScale /= detector.getScaleFactor();
	    			if(hairScale > maxZoom) hairScale = maxZoom;
	    			if(hairScale < minZoom) hairScale = minZoom;	
	    			hairPos.x = (int)((float)hairWidth / hairScale * relPX - (float)frameWidth / 2);
	    			hairPos.y = (int)((float)hairHeight / hairScale * relPY - (float)frameHeight / 2);
	    		}else if(MainActivity.activeDraw=="Dress") {
	    			float relPX = ((float)frameWidth / 2 + dressPos.x) / ((float)dressWidth / dressScale);
	    			float relPY = ((float)frameHeight / 2 + dressPos.y) / ((float)dressHeight / dressScale);
	    			dressScale /= detector.getScaleFactor();
	    			if(dressScale > maxZoom) dressScale = maxZoom;
	    			if(dressScale < minZoom) dressScale = minZoom;
	    			dressPos.x = (int)((float)dressWidth / dressScale * relPX - (float)frameWidth / 2);
	    			dressPos.y = (int)((float)dressHeight / dressScale * relPY - (float)frameHeight / 2);
	    		}
	    		
	    		invalidate();
	    		
	    	}
	    	
	      return true;
	    }
	  }



	
}
