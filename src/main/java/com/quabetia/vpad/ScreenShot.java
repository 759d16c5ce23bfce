/*
 * Draws the activity's whole decor view into an ARGB_8888 bitmap of the same size and writes it as
 * a PNG under the given name. A later shot with the same name overwrites the earlier file.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截屏, 保存到/sdcard/ZyDiagSys/Screen/<name>.png
 */
public class ScreenShot {

	public static void shoot(Activity activity, String name) {
		View view = activity.getWindow().getDecorView();
		// The view must already be laid out, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			// Creates any missing parent folders; if the folder already exists, nothing changes.
			new File("/sdcard/ZyDiagSys/Screen").mkdirs();
			FileOutputStream out = new FileOutputStream("/sdcard/ZyDiagSys/Screen/" + name + ".png");
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
