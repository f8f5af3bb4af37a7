/*
 * A ShapeDrawable that fills its shape with a bitmap tiled in both directions, or with a flat
 * color when no bitmap is given. Each draw installs an anti-aliasing draw filter on the canvas,
 * sets the shader on the fill paint and resizes the shape to the canvas clip bounds. It then fills
 * the shape and concatenates a matrix that insets the canvas by half the stroke width.
 */
package com.igaworks.adbrix.cpe.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class TiledShapeDrawable extends ShapeDrawable {
	private final Paint fillPaint, strokePaint;
	private final int strokeWidth;
	PaintFlagsDrawFilter pfd;
	BitmapShader bitmapShader;
	Bitmap bitmap = null;
	Paint mPaint = null;

	public TiledShapeDrawable(Shape s, int fill_color, int stroke_color,
			int stroke_width){
		this(s, fill_color, stroke_color, stroke_width, null);
	}
	public TiledShapeDrawable(Shape s, int fill_color, int stroke_color,
			int stroke_width, Bitmap b) {
		super(s);
		strokeWidth = stroke_width;
		// clears bitmap filtering and dither, sets anti-alias and bitmap filtering
		pfd = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmap = b;
		// Repeats on both axes, so a shape larger than the bitmap is tiled rather than stretched.
		// Without a bitmap there is no shader and the shape is filled with fill_color.
		bitmapShader = b == null ? null : new BitmapShader(this.bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint.setDither(false);
		mPaint.setColor(fill_color);
		
		// fillPaint is the same object as mPaint, so the shader set on mPaint in onDraw is what
		// fills the shape.
		fillPaint = mPaint;

		// Copied before any shader is set, because the shader is only assigned in onDraw.
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(stroke_width);
		strokePaint.setColor(stroke_color);

	}

	@Override
	protected void onDraw(final Shape s, final Canvas c, final Paint p) {
		
		
		c.setDrawFilter(pfd);
		// The shader is set again on every draw. With no bitmap it is null, and the fill uses
		// fill_color.
		mPaint.setShader(bitmapShader);
		
		// The shape is resized to the clip bounds' right and bottom edges on every draw, so its
		// geometry follows the canvas rather than the drawable's own bounds.
		s.resize(c.getClipBounds().right, c.getClipBounds().bottom);
		
		s.draw(c, fillPaint);

		Matrix matrix = new Matrix();
		
		// Maps the full clip area onto a rectangle inset by strokeWidth/2. For width 6 on a
		// 200x100 clip, the target is (3,3)-(197,97).
		matrix.setRectToRect(new RectF(0, 0, c.getClipBounds().right,
				c.getClipBounds().bottom), new RectF(strokeWidth / 2,
				strokeWidth / 2, c.getClipBounds().right - strokeWidth / 2,
				c.getClipBounds().bottom - strokeWidth / 2),
				Matrix.ScaleToFit.FILL);
		
		
		c.concat(matrix);
	}
}
