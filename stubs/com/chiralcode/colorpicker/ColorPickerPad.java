// Replacement for an outside colour-picker library (not served by any registry): a hue/saturation disc.
package com.chiralcode.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerPad extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);

		void onColorChangeStart(int color);

		void onColorEnd(int color);
	}

	private final Paint hues = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whites = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	private ColorBar colorBar;

	public ColorPickerPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** The bar is given each picked colour. */
	public void setColorBar(ColorBar colorBar) {
		this.colorBar = colorBar;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		hues.setShader(new SweepGradient(w / 2f, h / 2f, new int[] { Color.RED, Color.YELLOW, Color.GREEN,
				Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null));
		whites.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(radius(), 1), Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), hues);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), whites);
	}

	/** The colour under a touch: the angle gives the hue, the distance from the centre the saturation. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		float sat = Math.min(1, (float) Math.hypot(dx, dy) / radius());
		int color = Color.HSVToColor(new float[] { hue < 0 ? hue + 360 : hue, sat, 1 });
		if (colorBar != null) {
			colorBar.setColor(color);
		}
		if (listener != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				listener.onColorChanged(color);
				listener.onColorChangeStart(color);
				break;
			case MotionEvent.ACTION_MOVE:
				listener.onColorChanged(color);
				break;
			case MotionEvent.ACTION_UP:
				listener.onColorEnd(color);
				break;
			}
		}
		return true;
	}
}
