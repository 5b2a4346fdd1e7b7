/*
 * Adapter that draws each settings Item as a row with an icon and a title. It inflates the row
 * layout only when no recycled view is given. A ViewHolder stored as the row's tag caches the two
 * child views, so reused rows skip the view lookups.
 */
package com.obdalix.OveRoad.Free.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.OveRoad.Free.R;

import java.util.List;

public class SettingListAdapter extends ArrayAdapter<SettingActivity.Item> {

	private LayoutInflater mInflater;

	public SettingListAdapter(Context context, int textViewResourceId,
			SettingActivity.Item[] objects) {
		// getView below uses its own layout and does not use the text view id given here.
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	public SettingListAdapter(Context context, int textViewResourceId,
			List<SettingActivity.Item> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// With a null parent, the layout params of the row's root are not applied.
			convertView = mInflater.inflate(R.layout.preference_icon_title, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.preference_title);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.preference_icon);
			convertView.setTag(holder);
		} else {
			// Recycled views come from this method, so their tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		SettingActivity.Item item = getItem(position);
		holder.text.setText(item.toString());
		holder.icon.setImageResource(item.getIcon());

		return convertView;
	}

	static class ViewHolder {
		TextView text;
		ImageView icon;
	}
}
