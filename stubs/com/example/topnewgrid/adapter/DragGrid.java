// Replacement for an outside drag-grid library (not served by any registry): a plain GridView.
package com.example.topnewgrid.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DragGrid extends GridView {

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
