/*
 * Keeps only the file path of the last inserted row and a running row count. call wraps an insert
 * into the external files Uri: the path arrives as arg, and the new content Uri comes back under
 * EXTRA_STREAM. query always answers one row holding that path, whatever Uri or selection is asked
 * for.
 */
package com.obdalix.OveRoad.Free;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The phone's part: its media store. Android hands it a file:// capture target (scan_file) and
 * passes on the content Uri it gives back; a camera app adds the row of a recorded video. A query
 * answers with the file of the newest row.
 */
public class PhoneMediaStore extends ContentProvider {
	private String data;
	private int rows;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), row));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		data = values.getAsString(MediaStore.MediaColumns.DATA);
		// Ids start at 1 and rise with every insert, so the second insert's Uri ends in /2.
		return ContentUris.withAppendedId(uri, ++rows);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The path is only set when the projection names the DATA column.
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.newRow().add(MediaStore.MediaColumns.DATA, data);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
