// Replacement for an outside drag-grid library (not served by any registry): shows each colour as its circle.
package com.example.topnewgrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridatix.WifiLightCommonRGB.R;

import java.util.ArrayList;

public class AllCircleColorsAdapter extends BaseAdapter {
	private final Context context;
	final ArrayList<ChannelItem> list;
	private boolean visible = true;

	public AllCircleColorsAdapter(Context context, ArrayList<ChannelItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.circle_color_item, parent, false);
		view.findViewById(R.id.text_item).setBackgroundResource(getItem(position).drawableRes);
		if (!visible && position == list.size() - 1) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/** While false the last (newest) item is hidden. */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
