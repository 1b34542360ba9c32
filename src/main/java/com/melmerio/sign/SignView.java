/*
 * Records a handwritten signature both as a Path and as integer points in
 * cordinate[stroke][point], and on every draw shows the blue path over the centred SIGN_CODE text.
 * onTouch adds one point for each touch event and starts a new stroke after ACTION_UP, and onDraw
 * draws that same path. paint, path and canvas are static, so every instance shares them, and
 * initBiamap resets them for all instances.
 */
package com.melmerio.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class SignView extends View implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	GestureDetector testGestureDetector;
	public static Paint paint;
	/**
	 * Holds up to 256 strokes of 256 points each, stored as x then y.
	 */
	public int[][][] cordinate;
	int touchNum;
	int pressNum;
	String content ="";
	private static PathEffect effect;
	public static Path path;
	Bitmap myBitmap;
	static Canvas canvas;
	private boolean isTouched;
	
	
	public boolean isTouched() {
		return isTouched;
	}

	public SignView(Context context, AttributeSet attribute) {
		super(context, attribute);
		initBiamap();
		setOnTouchListener(this);
		setLongClickable(true);
	}
	public void initBiamap() {
		isTouched=false;
		touchNum = 0;
		pressNum = 0;
		// onTouch calls this again when either limit is reached, which also empties the drawn
		// path.
		cordinate = new int[256][256][2];
		canvas = new Canvas();
		paint = new Paint();
		path = new Path();
		paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        effect = new CornerPathEffect(10);
		testGestureDetector = new GestureDetector(this);
		content = SignTools.SIGN_CODE;
		invalidate();
	}
	public void hint2(){
		paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setPathEffect(effect);
		paint.setTextSize(80);	
		Paint.FontMetrics fm = paint.getFontMetrics(); 

	    // 计算字体高度
	    int fontHeight = (int) Math.ceil(fm.descent - fm.top) + 2;

		// canvas is the one last passed to onDraw, so hint2 depends on onDraw having run first.
		int canvasHeight = canvas.getHeight();

		int canvasWidth = canvas.getWidth();
		paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(6);
	    float fontTotalWidth = paint.measureText(content);

		// Centres the text: x is the midpoint minus half the measured width, and y is the midpoint
		// plus half the font height.
		canvas.drawText(content,canvasWidth/2-fontTotalWidth/2, canvasHeight/2 + fontHeight/2, paint);

		invalidate();
		paint.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas1) {
		super.onDraw(canvas1);
		// The text is drawn before the path so strokes appear on top; the invalidate call below
		// asks for the next draw right away.
		canvas = canvas1;
		hint2();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setPathEffect(effect);
		canvas.drawPath(path, paint);
		paint.setTextSize(80);
		paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(6);
		invalidate();
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		Log.i("", x + " " + y + "==================");
		// This is checked before storing, because index 256 would fall past the stroke array.
		if (pressNum == 256) {
			Toast.makeText(getContext(), "笔画过于复杂,请重新输入", Toast.LENGTH_LONG)
					.show();
			initBiamap();
		}
		cordinate[pressNum][touchNum][0] = (int) x;
		cordinate[pressNum][touchNum][1] = (int) y;
		if (touchNum == 0) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		touchNum++;
		// When a stroke reaches 256 points the whole signature is cleared, including the point
		// just stored.
		if (touchNum == 256) {
			Toast.makeText(getContext(), "笔画过于复杂,请重新输入", Toast.LENGTH_LONG)
					.show();
			initBiamap();
		}
		// ACTION_UP ends the stroke, so the next event starts a new stroke slot with moveTo.
		if(event.getAction() == MotionEvent.ACTION_UP){
			
			touchNum = 0;
			pressNum++;
		}
		// Set on any event, even right after a reset, before the event goes to the gesture
		// detector.
		isTouched=true;
		return testGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
