/*
 * Binds each Item's icon and name into a cell inflated from the given layout, reusing recycled
 * cells through a RecordHolder kept in the view's tag. The closing flag is fixed at construction,
 * so switching the grid between normal and closing display needs a new adapter.
 */
package com.elbeno.batterysaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeno.batterysaver.R;
import com.elbeno.batterysaver.utils.Item;

import java.util.ArrayList;

/**
 * The optimizer's grid of apps. When closing is true every cell says it is being closed and
 * fades out.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {

	private Context context;
	private int layoutResourceId;
	private ArrayList<Item> data;
	private boolean closing;

	public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data, boolean closing) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this.closing = closing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder;

		// The layout is inflated and the three child views are looked up only for a new cell; a
		// recycled cell already carries its holder.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row, since the grid adds it itself.
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
			holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
			holder.txtClosing = (TextView) row.findViewById(R.id.item_closing);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		Item item = data.get(position);
		holder.imageItem.setImageDrawable(item.getImage());
		holder.txtTitle.setText(item.getTitle());
		// Both branches set the visibility because a recycled cell may still carry its previous
		// state.
		if (closing) {
			holder.txtClosing.setVisibility(View.VISIBLE);
			// The fade restarts every time a cell is bound while closing.
			row.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		} else {
			holder.txtClosing.setVisibility(View.GONE);
		}
		return row;
	}

	static class RecordHolder {
		ImageView imageItem;
		TextView txtTitle;
		TextView txtClosing;
	}
}
