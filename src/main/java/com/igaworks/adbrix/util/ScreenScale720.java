/*
 * Scales design sizes laid out for a 720 by 1280 reference screen to the display, and builds
 * rounded-corner copies of bitmaps. Both scaling methods swap width and height in landscape so
 * that the portrait dimensions set the factor, which keeps results stable across rotation.
 * scaleDimension uses the width factor for both axes with a 1.5 pixel floor, while scalePixels
 * scales by the chosen axis and backs setScaledTextSize. toRoundedBitmap resizes an image to a
 * target height and masks it with a rounded rectangle whose radius comes from scaleDimension. It
 * draws the result into a fresh bitmap held in the static roundBitmap and roundCanvas fields,
 * which each call replaces.
 */
package com.igaworks.adbrix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.TextView;

public class ScreenScale720 {
	public static final float referenceWidth = 720f;
	public static final float referenceHeight = 1280f;
	
	private static Canvas roundCanvas;
	
	private static Bitmap roundBitmap;
		
	public static int scaleDimension(Context context, int dimen, boolean widthBased) {

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		// Without this swap, a landscape 1920x1080 screen would give a width factor of about 2.67
		// instead of the portrait 1.5.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = context.getResources().getDisplayMetrics().heightPixels;
			height = context.getResources().getDisplayMetrics().widthPixels;
		}
		
		float scaleValueForWidth =  width / referenceWidth;
		float scaleValueForHeight = height / referenceHeight;	
		
		// Both axes share the width factor, so on 1080x1920 a dimen of 14 gives 14 * 1.5 = 21
		// either way.
		if (scaleValueForWidth != scaleValueForHeight)
			scaleValueForHeight = scaleValueForWidth;
		
		float scale = 0.0f;
		if (widthBased) {
			scale = dimen * scaleValueForWidth;
		} else {
			scale = dimen * scaleValueForHeight;
		}
		
		// Results under 1.5 are raised to it, which gives 1 pixel after the truncating cast.
		float minimum = 1.5f;
		if (scale < minimum)
			scale = minimum;
		
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, scale, context.getResources().getDisplayMetrics());
	}

	public static void setScaledTextSize(Context context, TextView textView, int textSizeInDP) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePixels(context, textSizeInDP, false));
	}
	
    public static int scalePixels(Context context, int dots, boolean widthBased){

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = context.getResources().getDisplayMetrics().heightPixels;
			height = context.getResources().getDisplayMetrics().widthPixels;
		}
		
		float scaleValueForWidth =  width / referenceWidth;
		float scaleValueForHeight = height / referenceHeight;		
		
		if(scaleValueForWidth > scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else if(scaleValueForWidth == scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else
			scaleValueForHeight = scaleValueForWidth;
	
		int result = 0;
		
		// Uses only the chosen axis's ratio; 20 dots height-based on a 1920-high portrait screen
		// gives 20 * 1920 / 1280 = 30.
		if(widthBased){
			result = (int)(dots * width / referenceWidth);
		}else{
			result = (int)(dots * height / referenceHeight);	
		}
		
		return result;
	}
    
    public static Bitmap toRoundedBitmap(Context ctx, Bitmap bitmap, int pixelSize, int lang)
    {
    	if (bitmap == null) return null;
           
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
        
        // Target height is pixelSize plus 10 percent, truncated, so 200 gives 220.
        int bitmapPixelSize = (int)(pixelSize * 1.1);

        // Rescale until the height reaches the target size
        if(height > bitmapPixelSize){
	        while (true){
	        	if(height <= bitmapPixelSize){
	        		break;
	        	}
	        	bitmap = Bitmap.createScaledBitmap(bitmap, width*bitmapPixelSize/height, bitmapPixelSize, true);
	        	width = bitmap.getWidth();
	        	height = bitmap.getHeight();
	        }
        }else{
            while (true){
	        	if(height >= bitmapPixelSize){
	        		break;
	        	}
	        	// Scales a short image up to the target height, with the width kept in proportion
	        	// through integer division: 100x50 at target 220 becomes 440x220.
	        	bitmap = Bitmap.createScaledBitmap(bitmap, width*bitmapPixelSize/height, bitmapPixelSize, true);
	        	width = bitmap.getWidth();   
	        	height = bitmap.getHeight();
        	}
        }
        
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        
        // The corner radius is 14 scaled by the width factor, for example 21 on a 1080-wide
        // portrait screen.
        float roundPx = scaleDimension(ctx, 14, true);

        roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        roundCanvas = new Canvas(roundBitmap);

        paint.setAntiAlias(true);
        roundCanvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius is enlarged by 1.3 and truncated, so 21 becomes 27; the grey fill matters
        // only for its alpha.
        roundCanvas.drawRoundRect(rectF, (int)(roundPx * 1.3f), (int)(roundPx * 1.3f), paint);
        
        // SRC_IN keeps image pixels only inside the opaque rounded shape, which leaves the cleared
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundCanvas.drawBitmap(bitmap, rect, rect, paint);
        
        return roundBitmap;
    }
}
