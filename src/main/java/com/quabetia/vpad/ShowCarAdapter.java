/*
 * A grid adapter over a list of Picture entries. Each cell shows the image decoded from the
 * entry's image path, above its title. The adapter holds the caller's list object itself, so
 * changes to that list appear after notifyDataSetChanged. Recycled cells are reused, but the image
 * file is decoded again on every getView call.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

//车型网格适配器: 每格显示车型图片(car.png)和车型名
public class ShowCarAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Picture> list;

	public ShowCarAdapter(Context context, List<Picture> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the grid adds the cell itself.
			convertView = inflater.inflate(R.layout.show_car_item, parent, false);
		}
		ImageView image = convertView.findViewById(R.id.car_image);
		TextView title = convertView.findViewById(R.id.car_title);
		// When the file is missing or cannot be decoded, decodeFile returns null and the cell
		// shows no image.
		image.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getImagePath()));
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
