/*
 * Reads a whole file from the app's assets into one string, which the screens' tests parse as the
 * JSON catalogue and the workout and exercise files.
 */
package com.brimevik.bodybuildingfitness;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	/**
	 * Returns the text of a file in the app's assets, read as UTF-8, or null if it can't be read.
	 */
	public static String loadJSONFromAsset(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
