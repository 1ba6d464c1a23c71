// Replacement for an outside drag-grid library (not served by any registry): the chosen colours.
package com.example.topnewgrid.adapter;

import android.content.Context;

import java.util.ArrayList;

public class DragAdapter extends AllCircleColorsAdapter {
	private int removePosition = -1;

	/** Works on the given list itself. */
	public DragAdapter(Context context, ArrayList<ChannelItem> list) {
		super(context, list);
	}

	public void addItem(ChannelItem item) {
		list.add(item);
		notifyDataSetChanged();
	}

	/** Marks the item that remove() takes out. */
	public void setRemove(int position) {
		removePosition = position;
	}

	public void remove() {
		list.remove(removePosition);
		removePosition = -1;
		notifyDataSetChanged();
	}
}
