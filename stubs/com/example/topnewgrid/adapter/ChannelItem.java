// Replacement for an outside drag-grid library (not served by any registry): one colour of the grids.
package com.example.topnewgrid.adapter;

public class ChannelItem {
	final int drawableRes;
	private final int colorValue;

	/** id, order and selected are not used here. */
	public ChannelItem(int id, int drawableRes, int colorValue, int order, int selected) {
		this.drawableRes = drawableRes;
		this.colorValue = colorValue;
	}

	public int getColorValue() {
		return colorValue;
	}
}
