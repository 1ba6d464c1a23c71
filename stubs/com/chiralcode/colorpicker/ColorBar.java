// Replacement for an outside colour-picker library (not served by any registry): a brightness bar.
package com.chiralcode.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorBar extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);

		void onColorStart(int color);

		void onColorEnd(int color);
	}

	private final Paint paint = new Paint();
	private int color = Color.WHITE;
	private OnColorChangedListener listener;

	public ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	/** From black on the left to the colour on the right. */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK, color, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	/** The colour at the touched brightness, opaque. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float f = Math.max(0, Math.min(1, event.getX() / getWidth()));
		int c = Color.rgb(Math.round(Color.red(color) * f), Math.round(Color.green(color) * f),
				Math.round(Color.blue(color) * f));
		if (listener != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				listener.onColorChanged(c);
				listener.onColorStart(c);
				break;
			case MotionEvent.ACTION_MOVE:
				listener.onColorChanged(c);
				break;
			case MotionEvent.ACTION_UP:
				listener.onColorEnd(c);
				break;
			}
		}
		return true;
	}
}
