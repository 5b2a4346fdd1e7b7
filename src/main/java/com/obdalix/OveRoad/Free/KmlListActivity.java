/*
 * Lists the saved KML records from the database and acts on the one the user picks. A tap stores
 * that record's id in the application and opens OveRoad in detail mode; a long press opens a menu
 * dialog whose Export and Delete buttons land in onClick, which leads to a direct export, an
 * overwrite prompt or a delete prompt. Every action reads the row through mPosition, set by the
 * last tap or long press, and getPositionToKmlId and getTitleName re-query selectKml and move to
 * that position, so they depend on that query returning rows in the list's order.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.export.ExportDataKml;
import com.obdalix.OveRoad.Free.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;

public class KmlListActivity extends Activity implements View.OnClickListener{

	private static final int DIALOG_LISTITEM_SELECT = 0;
	private static final int DIALOG_LISTITEM_OVERWRITE = 1;
	private static final int DIALOG_LISTITEM_DELETE = 2;
	
	private DatabaseAdapter mDatabaseAdapter;
	private ExportDataKml mExportKml;
	
	private ListView mListView;
	
	/**
	 * List position of the row last tapped or long-pressed; every dialog handler and helper reads
	 * it at the moment it acts.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_kmllist);

		AdView adView = (AdView)findViewById(R.id.AdView_KmlList);
        adView.setRequestInterval(15);
		
		mDatabaseAdapter = ((OveRoadApplication)getApplication()).getDatabase();
		mExportKml = new ExportDataKml(this);
		mListView = (ListView)findViewById(R.id.ListView_KmlListData);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				Intent i = new Intent(KmlListActivity.this, OveRoad.class);
				((OveRoadApplication)getApplication()).setLastUseKmlId(getPositionToKmlId());
			    // If an OveRoad is already in the task, CLEAR_TOP closes the screens above it,
			    // this list included.
			    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    OveRoadMode.setCurrentMode(OveRoadMode.MODE_DETAIL);
			    startActivity(i);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				showDialog(DIALOG_LISTITEM_SELECT);
				return true;
			}
		});
		setCursorAdapter();
	}
	private void setCursorAdapter(){
		Cursor cursor = mDatabaseAdapter.selectKml();
		// The activity manages the cursor's life; setCursorAdapter runs again after a delete to
		// requery and rebuild the list.
		startManagingCursor(cursor);
		CursorAdapter adapter = new CursorAdapter(this, cursor){
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.layout_kmllist_item, null);
			}
			
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
		
				final LinearLayout listContent = (LinearLayout)view.findViewById(R.id.LinearLayout_KmlListItem_ListContent);
				final ImageView expand = (ImageView)view.findViewById(R.id.ImageView_KmlListItem_expand);
				// The listener is set on every bind because row views are reused and it must hold
				// the views of the row now shown; the tray toggles between GONE and VISIBLE and
				// swaps its icon to match.
				expand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listContent.isShown()){
							listContent.setVisibility(View.GONE);
							expand.setImageResource(R.drawable.ic_tray_collapse);
						}else{
							listContent.setVisibility(View.VISIBLE);
							expand.setImageResource(R.drawable.ic_tray_expand);
						}
					}
				});
				
				TextView name = (TextView)view.findViewById(R.id.trackdetails_item_name);
				TextView date = (TextView)view.findViewById(R.id.trackdetails_item_date);
				TextView description = (TextView)view.findViewById(R.id.trackdetails_item_description);
					
				int nameIdx = cursor.getColumnIndexOrThrow("KmlPath");
				int dateIdx = cursor.getColumnIndexOrThrow("KmlSaveDate");
				int descriptionIdx = cursor.getColumnIndexOrThrow("KmlDescription");
				
				String lastPathSegment = new File(cursor.getString(nameIdx)).getName();
				// Shows the file name up to its first underscore, e.g. Morning_0412.kml gives
				// Morning; a name with no underscore is shown whole, extension included.
				name.setText(lastPathSegment.split("_")[0]);
				
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd EEE h:mm:ss a");
				// KmlSaveDate is read as a long and formatted as milliseconds since the epoch.
				String dateResult = simpleDate.format(cursor.getLong(dateIdx));
				date.setText(dateResult);
				
				description.setText(cursor.getString(descriptionIdx));
								
			}
			
		};
		mListView.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built once per id and then reused by showDialog, so its button handlers
		// read mPosition when clicked rather than holding on to a row.
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_LISTITEM_SELECT:
			View listMenuView = LayoutInflater.from(this).inflate(R.layout.dialog_kmllist_select, null);
			Button export = (Button)listMenuView.findViewById(R.id.Button_DialogListClickMenuExport);
			Button delete = (Button)listMenuView.findViewById(R.id.Button_DialogListClickMenuDelete);
			export.setOnClickListener(this);
			delete.setOnClickListener(this);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_record_list_select_listmenu_title)
				.setView(listMenuView)
				.create();
			break;
		case DIALOG_LISTITEM_OVERWRITE:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_record_list_overwrite_title)
			.setMessage(R.string.dialog_record_list_overwrite_message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exports to the same folder and name that onClick found already taken.
					mExportKml.Export(getTitleName(), getBaseKmlPath(getTitleName()), getPositionToKmlId());
				}
			})
			.setNegativeButton(R.string.button_cancel, null)
			.create();
			break;
		case DIALOG_LISTITEM_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_record_list_delete_title)
			.setMessage(R.string.dialog_record_list_delete_message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long kmlId = getPositionToKmlId();
					// Deletes children before parents: each route's event rows, then its route
					// row, and only after all routes the KML row.
					try{
						Cursor routeCursor = mDatabaseAdapter.selectRouteEvent(kmlId);
						if(routeCursor != null){
							if(routeCursor.moveToFirst()){
								do{
									int routeId = routeCursor.getInt(routeCursor.getColumnIndex("RouteId"));
									mDatabaseAdapter.deleteData("EventNoteTable", "RouteId", routeId);
									mDatabaseAdapter.deleteData("EventPictureTable", "RouteId", routeId);
									mDatabaseAdapter.deleteData("EventVideoTable", "RouteId", routeId);
									mDatabaseAdapter.deleteData("EventVoiceTable", "RouteId", routeId);
									mDatabaseAdapter.deleteData("EventZoneTable", "RouteId", routeId);
									mDatabaseAdapter.deleteData("RouteTable", "RouteId", routeId);
									
								}while(routeCursor.moveToNext());
							}
							routeCursor.close();
						}
						mDatabaseAdapter.deleteData("KmlTable", "_id", kmlId);
					
					}catch(SQLException e){
								Log.e(OveRoadConstant.TAG, "SQLException : " + e.toString());
					}
					// Rebuilt even after an SQLException, so the list shows whatever rows remain.
					setCursorAdapter();
				}
			})
			.setNegativeButton(R.string.button_cancel, null)
			.create();
			break;
		}
		return dialog;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_DialogListClickMenuExport:
			// Without external storage only a toast is shown and the menu dialog stays open.
			if(Utils.externalStorageCheck()){
				String fileName = getTitleName();
				File kmlFile = new File(getBaseKmlPath(fileName), fileName);
				// An existing file leads to the overwrite prompt; either way the menu dialog
				// closes.
				if(kmlFile.exists())
					showDialog(DIALOG_LISTITEM_OVERWRITE);
				else
					mExportKml.Export(fileName, getBaseKmlPath(fileName), getPositionToKmlId());
				dismissDialog(DIALOG_LISTITEM_SELECT);
			}else{
				Toast.makeText(this, R.string.toast_external_storage_check, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Button_DialogListClickMenuDelete:
			// The delete prompt opens first, then the menu closes; the prompt's handler reads
			// mPosition, which this does not change.
			showDialog(DIALOG_LISTITEM_DELETE);
			dismissDialog(DIALOG_LISTITEM_SELECT);
			break;
		}
	}
	
	/**
	 * Returns a folder under KML_PATH named after the file name before ".kml", less spaces and the
	 * characters a folder name cannot hold. The folder is created if it does not exist, so callers
	 * can write into it directly.
	 */
	private File getBaseKmlPath(String fileName){
		// Each entry is a regular expression: "\\\\" matches one backslash, the others one
		// punctuation mark each, and the last a space; e.g. "My Trip_1.kml" becomes the folder
		// MyTrip_1.
		String[] invalidCharacters = {"\\\\", "\\/", "\\?", "\\<", "\\>", "\\:", "\\*", "\\|", "\\\"", " "};
		String replaceFileName = fileName;
		for(int i=0; i < invalidCharacters.length; i++){
			replaceFileName = replaceFileName.replaceAll(invalidCharacters[i], "");
		}
		// split takes a regex, so the dot here matches any character before kml.
		String[] lastFileName = replaceFileName.split(".kml");
		File path = new File(OveRoadConstant.KML_PATH + "/" + lastFileName[0] + "/");
		if(!path.exists())
			path.mkdirs();
		return path;
	}
	
	private long getPositionToKmlId(){
		// Stays 0 when the cursor is null or has no row at mPosition.
		long result = 0;
		Cursor cursor = mDatabaseAdapter.selectKml();
		if(cursor != null){
			if(cursor.moveToPosition(mPosition))
				result = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
		}
		return result;
	}
	private String getTitleName(){
		// Stays empty when no row is at mPosition; otherwise it becomes the last path segment of
		// KmlPath, e.g. Morning_0412.kml.
		String result = "";
		Cursor cursor = mDatabaseAdapter.selectKml();
		if(cursor != null){
			if(cursor.moveToPosition(mPosition)){
				String name = cursor.getString(cursor.getColumnIndex("KmlPath"));
				result = new File(name).getName();
			}
			cursor.close();
		}
		return result;
	}
	
}
