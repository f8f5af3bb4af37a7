/*
 * Scales design sizes laid out for a 576 by 960 reference screen to the current display, and
 * builds rounded-corner copies of bitmaps. The scaling methods read width and height as reported
 * for the current orientation, with no landscape swap, so their results change when the device
 * rotates. toRoundedBitmap resizes its input to a target height and uses scaleDimension to size
 * the corner radius. It then draws through a mask onto a new bitmap held in the static roundBitmap
 * and roundCanvas fields, which each call overwrites.
 */
package com.igaworks.adbrix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.TextView;

public class ScreenScale576 {
	public static final float referenceWidth = 576f;
	public static final float referenceHeight = 960f;
	
	private static Canvas roundCanvas;
	
	private static Bitmap roundBitmap;
		
	public static int scaleDimension(Context context, int dimen, boolean widthBased) {
		// On a 1080-wide screen the width factor is 1080 / 576 = 1.875; when the two factors
		// differ, the height factor is replaced by it, so widthBased does not change the result.
		float scaleValueForWidth =  context.getResources().getDisplayMetrics().widthPixels / referenceWidth;
		float scaleValueForHeight = context.getResources().getDisplayMetrics().heightPixels / referenceHeight;		

		if (scaleValueForWidth != scaleValueForHeight)
			scaleValueForHeight = scaleValueForWidth;
		
		float scale = 0;
		if (widthBased) {
			scale = dimen * scaleValueForWidth;
		} else {
			scale = dimen * scaleValueForHeight;
		}
		
		// Results below 1.5 are raised to it, and the cast turns that into 1 pixel; dimen 14 at
		// factor 1.875 gives 26.25, returned as 26.
		float minimum = 1.5f;
		if (scale < minimum)
			scale = minimum;
		
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, scale, context.getResources().getDisplayMetrics());
	}

	public static void setScaledTextSize(Context context, TextView textView, int textSizeInDP) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalePixels(context, textSizeInDP, false));
	}
	
    public static int scalePixels(Context context, int dots, boolean widthBased) {

		float scaleValueForWidth =  context.getResources().getDisplayMetrics().widthPixels / referenceWidth;
		float scaleValueForHeight = context.getResources().getDisplayMetrics().heightPixels / referenceHeight;		
		
		if(scaleValueForWidth > scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else if(scaleValueForWidth == scaleValueForHeight)
			scaleValueForWidth = scaleValueForHeight;
		else
			scaleValueForHeight = scaleValueForWidth;
	
		int result = 0;
		
		// Scales by the chosen axis alone; 20 dots height-based on a 1920-high screen gives 20 *
		// 1920 / 960 = 40.
		if(widthBased) {
			result = (int)(dots * context.getResources().getDisplayMetrics().widthPixels / referenceWidth);
		} else {
			result = (int)(dots * context.getResources().getDisplayMetrics().heightPixels / referenceHeight);
		}

		return result;
	}
    
    public static Bitmap toRoundedBitmap(Context ctx, Bitmap bitmap, int pixelSize, int lang)
    {
    	if (bitmap == null) return null;
           
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
        
        // Target height is pixelSize plus 10 percent, truncated, so pixelSize 100 gives 110.
        int bitmapPixelSize = (int)(pixelSize * 1.1);

        // Rescale until the height reaches the target size
        if(height > bitmapPixelSize){
	        while (true){
	        	if(height <= bitmapPixelSize){
	        		break;
	        	}
	        	
	        	// Width keeps the aspect ratio through integer division, so a 200x300 image
	        	// becomes 73x110; createScaledBitmap returns the requested height, so the loop
	        	// condition then stops.
	        	bitmap = Bitmap.createScaledBitmap(bitmap, width*bitmapPixelSize/height, bitmapPixelSize, true);
	        	width = bitmap.getWidth();	        	
	        	height = bitmap.getHeight();
	        }
        }else{
            while (true){
	        	if(height >= bitmapPixelSize){
	        		break;
	        	}
	        				        	
	        	bitmap = Bitmap.createScaledBitmap(bitmap, width*bitmapPixelSize/height, bitmapPixelSize, true);
	        	width = bitmap.getWidth();        	        	
	        	height = bitmap.getHeight();
        	}
        }
        
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        
        float roundPx = scaleDimension(ctx, 14, true);

        // A new ARGB_8888 bitmap is made on each call, so the input is never drawn over, and the
        // alpha channel lets the corners be transparent.
        roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        roundCanvas = new Canvas(roundBitmap);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so that the corners stay empty.
        roundCanvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draws the opaque rounded mask; its grey colour does not matter, because the next step
        // uses only its alpha.
        roundCanvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        
        // SRC_IN keeps the image's pixels only where the mask is opaque, which cuts the corners to
        // the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundCanvas.drawBitmap(bitmap, rect, rect, paint);        
        
        return roundBitmap;
    }
}
