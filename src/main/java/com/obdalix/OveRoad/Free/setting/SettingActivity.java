/*
 * Main settings menu, shown as a list of three entries. Each Item is both an Intent for one
 * settings screen and the title and icon for its row. SettingListAdapter draws the rows, and a
 * click starts the Item at that position directly. The screen also sets the request interval of an
 * ad view in its layout.
 */
package com.obdalix.OveRoad.Free.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.admob.android.ads.AdView;
import com.obdalix.OveRoad.Free.R;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		ListView view = (ListView) findViewById(R.id.ListView_ListItemAdView);
		final SettingListAdapter adapter = new SettingListAdapter(
				this, 
				android.R.layout.simple_list_item_1, 
				new Item[]{
						new Item(MapLocationSetting.class, getString(R.string.setting_title_map_location), R.drawable.ic_setting_mapmode),
						new Item(UnitSetting.class, getString(R.string.setting_title_unit), R.drawable.ic_setting_unit ),
						new Item(ActivitySetting.class, getString(R.string.setting_title_activity), R.drawable.ic_setting_activity )
				}
				);
		view.setAdapter( adapter );
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItem returns the Item, which is an Intent, so it can be started without any
				// mapping.
				startActivity( adapter.getItem( position ) );
			}
		});
		
		AdView admobView = (AdView) findViewById( R.id.AdView_Setting );
		admobView.setRequestInterval(15);
	}


	/**
	 * Inner rather than static, so that its constructor can pass SettingActivity.this as the
	 * Intent's context.
	 */
	class Item extends Intent{
		String title;
		int resId;

		public Item( Class<?> c, String title, int resId) {
			super(
					SettingActivity.this, 
					c
					);
			this.title = title;
			this.resId = resId;
		}
		
		@Override
		public String toString() {
			// SettingListAdapter uses this as the row's text.
			return title;
		}
		
		public int getIcon() {
			return resId;
		}
	}
}
