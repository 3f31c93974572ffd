/*
 * Supplies pictures made from the icons of installed apps that are not system apps, going through
 * them in turn. The constructor collects the package names once. Each getPicture takes the next
 * name from the looping array, loads its icon, turns it into a bitmap and scales it to about 512
 * pixels in area. It then wraps the result in the wrapper class from AndroidPictureGrabber.
 * loadFolder does nothing here.
 */
package com.belrimex.livepixels;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belrimex.livepixels.scenes.PicturesScene;
import com.belrimex.livepixels.utils.LoopArray;

import java.util.List;

public class AndroidAppIconGrabber implements PictureGrabber {
	private final LoopArray<String> packageNames = new LoopArray<String>();
	private final PackageManager pm;
	
	public AndroidAppIconGrabber(Context context){
		pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo application : packages) {
			// A clear FLAG_SYSTEM bit keeps only apps that are not system apps.
			if ((application.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packageNames.add(application.packageName);
			}
		}
	}
	
	@Override
	public PicturesScene.PictureWrapper getPicture() {
		if (packageNames.size == 0) {
			return null;
		} else {
			try {
				Drawable d = pm.getApplicationIcon(packageNames.next());
				
				// Adaptive, vector and other icons that are not bitmaps are drawn into one.
				Bitmap bitmap;
				if (d instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) d).getBitmap();
				} else {
					bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					d.draw(new Canvas(bitmap));
				}
				
				// Keeps the aspect ratio while w * h stays near 512: a square icon gives h = 22, w
				// = 22, and a 2:1 icon gives h = 16, w = 32.
				float ar = (float)bitmap.getWidth()/bitmap.getHeight();
				int h = (int) Math.sqrt(512f/ar);
				int w = (int) (h*ar);
				// With filtering off, the scaling picks nearest pixels instead of blending them.
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
					
				return new AndroidPictureGrabber.AndroidPictureWrapper(bitmap);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public void loadFolder() {
		
	}
}
