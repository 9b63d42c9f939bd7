package com.zenrenia.camera.threed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial with a needle pointing north, turned by the azimuth given to updateData.
 */
public class CompassView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float azimuth = 0;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	public void updateData(float azimuth) {
		this.azimuth = azimuth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		// The stroke is 3 wide, so half of it lies outside the circle; taking 2 off the radius
		// keeps it inside the view.
		float radius = Math.min(x, y) - 2;
		canvas.drawCircle(x, y, radius, paint);
		// North is straight up turned by minus the azimuth
		double angle = Math.toRadians(-azimuth);
		// For azimuth 90 the angle is -90°: sin is -1 and cos is 0, so the needle ends at (x -
		// radius, y), pointing left.
		canvas.drawLine(x, y, x + (float) (radius * Math.sin(angle)), y - (float) (radius * Math.cos(angle)), paint);
	}
}
