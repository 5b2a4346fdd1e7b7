/*
 * Static helpers that turn a content URI into a path URI, check whether external storage is
 * mounted, and load an image into an ImageView. preSamplingImageView first reads only the bitmap
 * bounds through getWidthHeightOfBitmap. It then either sets the image directly or decodes it with
 * a sample size chosen from the pixel count.
 */
package com.obdalix.OveRoad.Free.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

public class Utils {

	/**
	 * convert content to path uri
	 * @param contentUri contentUri
	 * @return filePathUri ( content://xxx to /mnt/sdcard/ )
	 */
	public static Uri convertContentUri( Uri contentUri ) {
		return Uri.parse( contentUri.getEncodedPath() );
	}
	
	/**
	 * @see #convertContentUri(Uri)
	 */
	public static Uri convertStringPath( String contentUri ) {
		return convertContentUri( Uri.parse( contentUri ) );
		
	}
	
	public static boolean externalStorageCheck(){
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so storage that is mounted read-only returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // we can read the External Storage...
            return true;
        } else {
        	//External Storage Not Found
        	return false;
        }
	}
	
	/**
	 * @param iv imageview to set
	 * @param fileUri file path uri
	 */
	public static void preSamplingImageView( ImageView iv, Uri fileUri ) {
		// Pixel-count threshold: images with fewer than 90000 pixels are set without sampling.
		int iconSize = 300 * 300;
		
		BitmapInfo bi = getWidthHeightOfBitmap( fileUri );
		int imageSize = bi.Width * bi.Height;
		
        BitmapFactory.Options sampleOption = new BitmapFactory.Options();
		if( imageSize < iconSize ){
			//no sampling
			iv.setImageURI(
					Utils.convertContentUri(fileUri)
				);
		} else {
			// Integer division runs before widening to double. For 1200x1200, 1440000 / 90000 =
			// 16, the square root is 4, and each side is decoded at a quarter. An image of exactly
			// 90000 pixels gives a sample size of 1.
			double times = imageSize / iconSize;
	        sampleOption.inSampleSize = (int)Math.floor(
	        		Math.sqrt( times ) 
	        		);
	        Bitmap bitmap = BitmapFactory.decodeFile( fileUri.getPath(), sampleOption );
	        iv.setImageBitmap( bitmap );
		}
	}
	
	public static void preSamplingImageView( ImageView iv, String fileUri ) {
		preSamplingImageView( iv, Uri.parse(fileUri))  ;
	}
	
	static class BitmapInfo {
		
		public int Width;
		public int Height;
		
	}
	public static BitmapInfo getWidthHeightOfBitmap(String filePath) {
		BitmapInfo info = new BitmapInfo();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			
			info.Width = options.outWidth;
			info.Height = options.outHeight;
		} catch( Exception e ) {
			//file not found
			info.Width = 0;
			info.Height = 0;
		}
		
		return info;
	}
	
	public static BitmapInfo getWidthHeightOfBitmap(Uri fileUri) {
		String filePath = fileUri.getPath();
		return getWidthHeightOfBitmap( filePath );
	}
}
