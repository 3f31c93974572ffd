/*
 * Supplies pictures from the .jpg, .png and .bmp files in the folder named by the "picturesFolder"
 * setting, going through them in turn. loadFolder rebuilds the file list. getPicture decodes the
 * next file and drops any file that fails, until one decodes or none are left. decodeFile
 * subsamples large images while decoding, then scales them to about 512 pixels in area.
 * AndroidPictureWrapper serves the bitmap's pixels in RGBA order and is also used by
 * AndroidAppIconGrabber.
 */
package com.belrimex.livepixels;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrimex.livepixels.scenes.PicturesScene;
import com.belrimex.livepixels.utils.LoopArray;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AndroidPictureGrabber implements PictureGrabber {
	private final LoopArray<File> pictures = new LoopArray<File>();
	
	public AndroidPictureGrabber(){
		loadFolder();
	}
	
	@Override
	public void loadFolder() {
		pictures.clear();
		
		// listFiles returns null when the path is not a readable directory, which the null check
		// below handles.
		final File[] tmp = new File(Game.crossPlatform.settings.getString("picturesFolder")).listFiles(
				new FileFilter() {
					@SuppressLint("DefaultLocale")
					@Override
					public boolean accept(File pathname) {
						// Lowercased first, so ".JPG" and ".Png" match as well.
						String file = pathname.getName().toLowerCase();
				        return file.endsWith(".jpg") || file.endsWith(".png") || file.endsWith(".bmp");
					}
				});
		
		if (tmp != null)
			pictures.addAll(tmp);
	}

	@Override
	public PicturesScene.PictureWrapper getPicture() {
		Bitmap bitmap = null;
		// Each failed file is removed, so the loop ends once a decode succeeds or the list is
		// empty.
		while (bitmap == null) {
			if (pictures.size == 0) return null;
			
			File file = pictures.next();
			bitmap = decodeFile(file);
			
			if (bitmap == null)
				pictures.removeValue(file, true);
		}
		return new AndroidPictureWrapper(bitmap);
	}
	
	private static Bitmap decodeFile(File f){
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream in = new FileInputStream(f);
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();
	        
	        int scale = 1;
	        
	        float ar = (float)o.outWidth/o.outHeight;
	        
	        // Same target as for app icons: keep the aspect ratio with w * h near 512.
	        int h = (int) Math.sqrt(512f/ar);
	        int w = (int) (h*ar);
	        
	        // Doubles the sample size while half the sampled size still covers the target. For a
	        // 4000x3000 image the target is 25x19, and scale stops at 128, because 4000/128/2 = 15
	        // is under 25.
	        while(o.outWidth/scale/2 >= w && o.outHeight/scale/2 >= h) {
	            scale*=2;
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        FileInputStream in2 = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(in2, null, o2);
	        in2.close();
	        
	        if (b == null) return null;
	        
	        //scale exactly if needed
	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, w, h, false);
	        // createScaledBitmap can hand back the same bitmap when the size already matches; only
	        // a separate intermediate is recycled.
	        if (scaledBitmap != b)
	        	b.recycle();
	        return scaledBitmap;
	    } catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
		} 
	    return null;
	}
	
	protected static class AndroidPictureWrapper implements PicturesScene.PictureWrapper {
		private Bitmap bitmap;
		
		public AndroidPictureWrapper(Bitmap bitmap){
			this.bitmap = bitmap;
		}

		@Override
		public int getPixel(int x, int y) {
			int c = bitmap.getPixel(x, y);
			// Turns Android's ARGB into RGBA: 0x80FF0000 becomes 0xFF000080, with RGB shifted up
			// and alpha moved to the low byte by the unsigned shift.
			int a = c & 0xff000000;
			return (c << 8) | (a>>>24);
		}

		@Override
		public int getWidth() {
			return bitmap.getWidth();
		}

		@Override
		public int getHeight() {
			return bitmap.getHeight();
		}

		@Override
		public void dispose() {
			// The bitmap is recycled, so the wrapper must not be read afterwards.
			bitmap.recycle();
		}
	}
}
