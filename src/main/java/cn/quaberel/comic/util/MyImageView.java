/*
 * Displays a comic page bitmap through an image matrix and lets the user pan, pinch, double-tap to
 * zoom and tap to scroll it. setImageBitmap fits the page to the screen width. onTouchEvent drives
 * drags and pinches directly on the matrix. Taps go through the GestureDetector callbacks to
 * zoom() or the click helpers, which set a target (zoomScale, moveX, moveY) and start a thread
 * running run(). run() changes the shared matrix in small steps under the view's lock and posts
 * each step to the handler, which clamps it with checkBoundary() and applies it. Config supplies
 * the screen size and carries the zoom ratio over to the next page.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView implements Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	/**
	 * Only DIRECTION_TOP changes behaviour here: it flips where init() pins a wide page and which
	 * edge each horizontal scroll direction ends on.
	 */
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_TOP = 1;
	public static final int DIRECTION_BOTTOM = 3;
	public static final int DIRECTION_LEFT = 5;
	public static final int DIRECTION_RIGHT = 7;
	
	/**
	 * Pending scroll for run(), counted in 5 px steps; the sign gives the direction and run()
	 * resets both to 0 when done.
	 */
	int moveX = 0;
	int moveY = 0;
	
	/**
	 * Target factor for run(): above 1 zooms in, between 0 and 1 zooms out, and 0 means no zoom is
	 * pending.
	 */
	float zoomScale = 0;	
	static final int TOUCHTYPE_MOVE = 1;
	static final int TOUCHTYPE_ZOOM = 2;
	
	/**
	 * 显示提示区域（左、右、中）
	 * 
	 */
	public static final int  CLICK_LEFT   =  0x01;
	public static final int CLICK_RIGHT   =  0x02;
	public static final int CLICK_CENTER  =  0x03;
	
	public interface OnShowTipsListener{
		public void onClick(int clickArea);
	}
	
	OnShowTipsListener listener;
	
	/**
	 * Raw screen position of the last ACTION_DOWN; it is also the pivot for run()'s zoom and the
	 * reference point for swipe detection.
	 */
	PointF downPoint = null;
	PointF upPoint = null;
	float startDistance;
	PointF midPointF = null;
	/**
	 * Cached on-screen bounds of the image, refreshed by checkBoundary() and after every handled
	 * touch event.
	 */
	MyRect matrixInfoRect = null;
	Matrix matrix = null;
	/**
	 * Matrix at the start of the current gesture; drags and pinches rebuild from it, so deltas
	 * never accumulate across move events.
	 */
	Matrix saveMatrix = null;
	
	float pinchScale = 0;
	
	/**
	 * Allowed edge positions, recomputed by checkBoundary() from the current image size.
	 */
	int maxLeft = 0;
	int maxTop = 0;
	int maxRight = 0;
	int maxBottom = 0;
	
	/**
	 * True while run() animates; touches are swallowed and any new run() returns at once. It is
	 * volatile because both the UI thread and the worker read it.
	 */
	volatile boolean imageIsMoveOrZooming = false;
	/**
	 * Set once the current touch has dragged or pinched, so onSingleTapConfirmed does not also
	 * treat it as a tap.
	 */
	boolean isMoveOrZoom = false;
	
	int touchType = 0;
	
	//动漫图片bitmap对象
	Bitmap bitmap;
	private GestureDetector gd;
	
	public int readDirection = DIRECTION_NONE;
	
	/**
	 * Creates the gesture detector and matrices; the XML constructor creates the detector, and
	 * setImageBitmap the matrices.
	 */
	public MyImageView(Context context){
		super(context);	
		this.setScaleType(ScaleType.MATRIX);
		//创建手势识别类
		gd = new GestureDetector(context, this);
		downPoint = new PointF();
		upPoint = new PointF();
		matrix = new Matrix();
		saveMatrix = new Matrix();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.MATRIX);
		gd = new GestureDetector(context, this);
	}
	
	public void setOnShowTipsListener(OnShowTipsListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm){
		super.setImageBitmap(bm);
		bitmap = bm;
		
		downPoint = new PointF();
		upPoint = new PointF();
		matrix = new Matrix();
		saveMatrix = new Matrix();
		init();
	}
	
	/**
	 * Scales to the screen width, then places the image: centred on an axis where it fits, pinned
	 * to an edge where it overflows. For example, screenWidth 480 on a 320 px image gives fitScale
	 * 1.5.
	 */
	private void init(){		
		//获取矩阵信息
		matrixInfoRect = getMatrixInfo(matrix); 
		
		// picZoom 0 fits the width only, 1 also reapplies the saved ratio, and any other value
		// leaves the bitmap unscaled.
		if(Config.picZoom == 0){
			float fitScale = Config.screenWidth / (float) matrixInfoRect.width;	 //计算放大倍数
			matrix.postScale(fitScale, fitScale, 0, 0); // 先按照宽度适合屏幕即可。
		}
		else if(Config.picZoom == 1){
			float fitScale = Config.screenWidth / (float) matrixInfoRect.width;
			matrix.postScale(fitScale, fitScale, 0, 0);
			if (Config.lastScale != 0) {
	        	// Reapplies the zoom ratio saved by checkBoundary(), so the new page keeps the
	        	// user's zoom level.
	        	matrix.postScale(Config.lastScale, Config.lastScale, 0, 0);
			}
		}
		
		int tmpX;
		// matrixInfoRect still holds the unscaled size here, so the offsets come from the bitmap's
		// own size; checkBoundary() then pulls the scaled image into bounds.
		if(matrixInfoRect.width > Config.screenWidth){
			if (readDirection == DIRECTION_TOP) {
				tmpX = 0;
			}
			else {
				tmpX = Config.screenWidth - matrixInfoRect.width;
			}
		}
		else{
			tmpX = (Config.screenWidth - matrixInfoRect.width) / 2;
		}
		
		//设置其中一帧屏幕居中显示(纵向)
		int tmpY;
		if(matrixInfoRect.height > Config.screenHeight){
			tmpY = 0;
		}
		else{
			tmpY = (Config.screenHeight - matrixInfoRect.height) / 2;
		}
		
		matrix.postTranslate(tmpX, tmpY);
		
		checkBoundary();
		
		this.setImageMatrix(matrix);
	}
	
	//重写onDraw方法--取消不必要的透明背景
	@Override
	public void onDraw(Canvas canvas) { 
		canvas.drawColor(Color.TRANSPARENT); 
		super.onDraw(canvas); 
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The detector sees every event first; when it reports handling one, the matrix is left
		// alone for that event.
		if (gd.onTouchEvent(event)){
			return false;
		}
        // While the worker thread owns the matrix, touches are consumed without changing it.
        if (imageIsMoveOrZooming) {
        	return true;
        }
        if (bitmap == null) {
        	return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	saveMatrix.set(matrix);
            	downPoint.set(event.getRawX(), event.getRawY());
            	touchType = TOUCHTYPE_MOVE;
            	isMoveOrZoom = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	startDistance = distance(event);
                // A pinch starts only when the second finger is more than 5 px from the first;
                // otherwise the gesture stays a move.
                if (startDistance > 5f){
                	touchType = TOUCHTYPE_ZOOM;
                	midPointF = getMidPoint(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:                 
            	if(touchType == TOUCHTYPE_ZOOM){
            		float distance = distance(event);
            		// Example: fingers start 200 px apart and are now 300 px apart, giving
            		// pinchScale 1.5 applied to saveMatrix around the first midpoint.
            		if (distance> 10f){
                       matrix.set(saveMatrix); 
                       pinchScale = distance / startDistance; // 得到缩放倍数
                       matrix.postScale(pinchScale, pinchScale, midPointF.x, midPointF.y); // 缩放
                       
                       isMoveOrZoom = true;
                    }
            	}
                else if (touchType == TOUCHTYPE_MOVE){
                	// Dragging is allowed only when the image overflows the screen on at least one
                	// axis.
                	if(matrixInfoRect.width > Config.screenWidth || matrixInfoRect.height > Config.screenHeight){               		
                		float mX = event.getRawX() - downPoint.x ;
                		float mY = event.getRawY() - downPoint.y ;    
                		
                		// Amplifies finger travel by a third, so a 30 px drag moves the image 40
                		// px.
                		mX += mX/3;
        				mY += mY/3;
        				if(Math.abs(mX) > 0 || Math.abs(mY) > 0){
        					matrix.set(saveMatrix);
        					matrix.postTranslate(mX, mY); 

        					isMoveOrZoom = true;
        				}                		
                	}                   	
                }
            	checkBoundary();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	touchType = 0;
            	// The next gesture then starts from the pinched matrix rather than the one saved
            	// at ACTION_DOWN.
            	saveMatrix.set(matrix);
            	break;
        } 
        setImageMatrix(matrix);
		
        // Refreshed so the click helpers see the bounds left by this event.
        matrixInfoRect = getMatrixInfo(matrix);
			
		return false;
	}

	private void checkBoundary(){
		
		matrixInfoRect = getMatrixInfo(matrix);  //获取矩形信息  left,top,right,bottom		
		// The ratio of displayed width to screen width; init() reads it back to zoom the next page
		// the same way.
		Config.lastScale = (float) matrixInfoRect.width / (float) Config.screenWidth;
		
		// Example: screen 480 and image 320 give maxLeft 80 and maxRight 400, so a narrow image is
		// snapped back to the centre; a wide one may only slide between left = 480 - width and
		// left = 0.
		if(matrixInfoRect.width >= Config.screenWidth){	
			maxLeft = Config.screenWidth - matrixInfoRect.width;
			maxRight = matrixInfoRect.width;
		}
		else{
			maxLeft = (Config.screenWidth - matrixInfoRect.width) / 2;
			maxRight = (Config.screenWidth - matrixInfoRect.width) / 2 + matrixInfoRect.width;;
		}
		
		if(matrixInfoRect.height >= Config.screenHeight){
			maxTop = Config.screenHeight - matrixInfoRect.height;
			maxBottom = matrixInfoRect.height;
		}
		else{
			maxTop = (Config.screenHeight - matrixInfoRect.height) / 2;
			maxBottom = (Config.screenHeight - matrixInfoRect.height) / 2 + matrixInfoRect.height;
		}
		
		float tmpX = 0;
		float tmpY = 0;
		// Only one correction per axis is applied; left takes precedence over right and top over
		// bottom.
		if(matrixInfoRect.left < maxLeft ){
			tmpX = maxLeft - matrixInfoRect.left;
		}
		else if(matrixInfoRect.right > maxRight ){
			tmpX =maxRight - matrixInfoRect.right ;
		}
		
		if(matrixInfoRect.top < maxTop ){
			tmpY = maxTop - matrixInfoRect.top ;
		}
		else if(matrixInfoRect.bottom > maxBottom ){
			tmpY = maxBottom - matrixInfoRect.bottom;
		}
		if(tmpX != 0 || tmpY != 0){
			matrix.postTranslate(tmpX, tmpY); 
		}		
	}
	
	private void zoom(){
		// Uses a 30 px tolerance. With screen 480, a width of 960 gives 0.5, a width of 300 gives
		// 1.6, and a width of 490 gives the fixed 1.8.
		if(matrixInfoRect.width - Config.screenWidth > 30){
			zoomScale = Config.screenWidth / (float) matrixInfoRect.width;
		}
		else if(Config.screenWidth - matrixInfoRect.width  > 30){
			zoomScale = Config.screenWidth / (float) matrixInfoRect.width;
		}	
		else{
			zoomScale = 1.8f;
		}
		// Each double tap starts a new thread; run() exits at once if another animation is still
		// running.
		new Thread(this).start(); //创建线程
	}
	
	//重写run方法，并用thread类启动线程
	public void run() {
		if (imageIsMoveOrZooming) {
			return;
		}
		imageIsMoveOrZooming = true;		
		int i = 0;
		if (zoomScale > 1.0) {
			for(i = 1; i < 50; i++){
				// The handler reads and clamps the same matrix on the UI thread, so each step
				// holds the lock.
				synchronized (this) {
				matrix.set(saveMatrix);
				// Zoom steps grow linearly from saveMatrix. The loop stops at i = 49, so the final
				// scale falls short of zoomScale by one step.
				float scaleStep = (zoomScale - 1.0f) / 50.0f * i;
				matrix.postScale(1.0f + scaleStep, 1.0f + scaleStep, downPoint.x, downPoint.y);
				}
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			zoomScale = 0;
		}
		else if (zoomScale > 0 && zoomScale < 1.0) {
			for(i = 1; i < 50; i++){
				synchronized (this) {
				matrix.set(saveMatrix);
				float scaleStep = (1.0f - zoomScale) / 50.0f * i;
				matrix.postScale(1.0f - scaleStep, 1.0f - scaleStep, downPoint.x, downPoint.y);
				}
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			zoomScale = 0;
		}
		
		// Pans only after any zoom finishes, moving 5 px per unit of moveX every 3 ms.
		for(i = 0; i < Math.abs(moveX); i++){
			synchronized (this) {
			if(moveX > 0){
				matrix.postTranslate(5, 0);
			}
			else{
				matrix.postTranslate(-5, 0);
			}
			}
			handler.sendEmptyMessage(0);
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
			}
		}
		
		for(i = 0; i < Math.abs(moveY); i++){
			synchronized (this) {
			if(moveY > 0){
				matrix.postTranslate(0, 5);
			}
			else{
				matrix.postTranslate(0, -5);
			}
			}
			handler.sendEmptyMessage(0);
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
			}
		}
		moveX = 0;
		moveY = 0;
		
		imageIsMoveOrZooming = false;		
		return;
	}
	
	//创建匿名的Handler类	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (MyImageView.this) {
			checkBoundary();
			setImageMatrix(matrix);
			Config.lastScale = (float) matrixInfoRect.width / (float) Config.screenWidth;
			}
		}
	};
	
	
	/**
	 * Swaps which tap side moves forward; clickLeft and clickRight pass the resulting
	 * isPlayForward to moveImage.
	 */
	public boolean isGoForward = true; //前进为true --后退为false
	public boolean isPlayForward = false;
	int endX = 0;
	int endY = 0;
	
	private boolean clickLeft(){
		if(isGoForward){
			isPlayForward = false;
		}
		else{
			isPlayForward = true;
		}
		return moveImage(isPlayForward);
	}
	private boolean clickRight(){
		if(isGoForward){
			isPlayForward = true;
		}
		else{
			isPlayForward = false;
		}
		return moveImage(isPlayForward);
	}
	
	/**
	 * Returns false when no scroll starts: there is no bitmap, the image is within 30 px of the
	 * screen on both axes, or it is already at its target edge. Horizontal overflow is checked
	 * first.
	 */
	private boolean moveImage(boolean play){
		if(bitmap != null){
			if (matrixInfoRect.width - Config.screenWidth > 30) { //横向滑动
				return moveImageToTransverse(play);
			}
			else if (matrixInfoRect.height - Config.screenHeight > 30) {
				return moveImageToLongitudinal(play);
			}
		}
		return false;
	}
	private boolean moveImageToTransverse(boolean play)
	{
		// Step count for about 90% of a screen: screenWidth 480 gives 480/10*9/5 = 86 steps, which
		// is 430 px.
		int oneMoveX = Config.screenWidth / 10 * 9 / 5;
		if (play) {
			// Any direction other than DIRECTION_TOP gets the same targets: 0 puts the image's
			// left edge on screen, and screenWidth - width puts its right edge on screen.
			if (readDirection == DIRECTION_TOP) {
				endX = Config.screenWidth - matrixInfoRect.width;
			}
			else if (readDirection == 2) {
				endX = 0;
			}
			else {
				endX = 0;
			}
		}
		else{
			if (readDirection == DIRECTION_TOP) {
				endX = 0;
			}
			else if (readDirection == 2) {
				endX = Config.screenWidth - matrixInfoRect.width;
			}
			else{
				endX = Config.screenWidth - matrixInfoRect.width;
			}
		}
		
		// Returning false here lets onSingleTapConfirmed report the tap to the listener instead.
		if(matrixInfoRect.left == endX){
			return false;
		}
		else if(Math.abs(endX-matrixInfoRect.left) > oneMoveX + 50){
			if(endX-matrixInfoRect.left > 0){
				moveX = oneMoveX;
			}
			else{
				moveX = -oneMoveX;
			}
			new Thread(this).start(); //创建线程
			return true;
		}
		else{
			// The remainder in 5 px steps, one more so the image reaches the edge; checkBoundary()
			// clamps the last few pixels.
			moveX = (endX-matrixInfoRect.left) / 5 + (endX > matrixInfoRect.left ? 1 : -1);
			new Thread(this).start(); //创建线程
			return true;
		}
		
	}
	/**移动到纵向
	 */
	private boolean moveImageToLongitudinal(boolean play)
	{
		// The same stepping as moveImageToTransverse, vertically: forward aligns the bottom edge
		// with the screen, backward aligns the top edge.
		int oneMoveY = Config.screenHeight / 10 * 9 / 5;
		if (play) {
			endY = Config.screenHeight - matrixInfoRect.height;
		}
		else {
			endY = 0;
		}
		
		
		if(matrixInfoRect.top == endY){
			return false;
		}
		else if(Math.abs(endY-matrixInfoRect.top) > oneMoveY + 50){
			if(endY-matrixInfoRect.top > 0){
				moveY = oneMoveY;
			}
			else{
				moveY = -oneMoveY;
			}
			new Thread(this).start(); //创建线程
			return true;
		}
		else{
			moveY = (endY-matrixInfoRect.top) / 5 + (endY > matrixInfoRect.top ? 1 : -1);
			new Thread(this).start(); //创建线程
			return true;
		}
		
	}
		
	/**
	 * Uses view-relative coordinates of pointers 0 and 1, so it needs at least two pointers down.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}	
	private PointF getMidPoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x,y);
    }
	
	/**
	 * Reads the translation (entries 2 and 5) and the x scale (entry 0), and applies that scale to
	 * both axes, so it assumes uniform scale with no rotation; results are truncated to int. A
	 * drawable must be set.
	 */
	private MyRect getMatrixInfo(Matrix matrix){
		Rect rect = getDrawable().getBounds();
		float[] value = new float[9];
		matrix.getValues(value);
		MyRect r = new MyRect();
		r.left = (int)value[2];
		r.top = (int)value[5];
		r.right = (int)(r.left + rect.width() * value[0]);
		r.bottom = (int)(r.top + rect.height() * value[0]);
		r.width = r.right - r.left;
		r.height = r.bottom - r.top;
		
		return r;
	}
	
	class MyRect{
		public int left;
		public int top;
		public int right;
		public int bottom;
		public int width;
		public int height;
		
	}

	/**
	 * These gesture callbacks only log and return false; only onDoubleTap and onSingleTapConfirmed
	 * act.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.v("", "onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		Log.v("", "onFling");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		Log.v("", "onLongPress");		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		Log.v("", "onScroll");
		return false;
	}
	

	@Override
	public void onShowPress(MotionEvent arg0) {
		Log.v("", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		Log.v("", "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.v("", "onDoubleTap");
		zoom();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.v("", "onDoubleTapEvent");
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.v("", "onSingleTapConfirmed");
		// Taps that ended a drag or pinch, or that land during an animation, are ignored.
		if (isMoveOrZoom || imageIsMoveOrZooming) {
			return true;
		}
		int gapDistance = 30;
		upPoint.set(e.getRawX(), e.getRawY()); 
		// A rightward finger movement of over 30 px with under 50 px vertical drift counts as
		// clickLeft, and a leftward one as clickRight.
		if (upPoint.x - downPoint.x > gapDistance && Math.abs(upPoint.y - downPoint.y) < 50) {//左滑  ----  向前挪
			return clickLeft();
		}
		else if (upPoint.x - downPoint.x < -gapDistance  &&  Math.abs(upPoint.y - downPoint.y) < 50) { //右滑 ----  退后挪
			return clickRight();
		}
		else {
			// Otherwise the screen is split into thirds; an edge third scrolls if it can and tells
			// the listener if it cannot. setOnShowTipsListener must have been called before these
			// branches run.
			if (e.getRawX()  < Config.screenWidth / 3 ) {
				if (!clickLeft()) {
					listener.onClick(CLICK_LEFT); // 告诉外面单击左边也没有漫画滚了
				}
			}
			else if(e.getRawX() < Config.screenWidth / 3 * 2) {
				listener.onClick(CLICK_CENTER);
			}
			else if(e.getRawX() < Config.screenWidth){
				if (!clickRight()) {
					listener.onClick(CLICK_RIGHT);  // 告诉外面单击右边也没有漫画滚了
				}
			}
		}
		return false;
	}

}
