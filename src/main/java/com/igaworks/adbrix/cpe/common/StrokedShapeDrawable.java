/*
 * A ShapeDrawable that paints its shape twice: first filled with one color, then outlined with
 * another. The outline is drawn through a matrix that shrinks the shape by half the stroke width
 * on each side. An optional grayscale flag desaturates only the outline.
 */
package com.igaworks.adbrix.cpe.common;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class StrokedShapeDrawable extends ShapeDrawable {
	private final Paint fillPaint, strokePaint;
	private final int strokeWidth;

	public StrokedShapeDrawable(Shape s, int fill_color, int stroke_color,
			int stroke_width) {
		this(s, fill_color, stroke_color, stroke_width, false);
	}

	public StrokedShapeDrawable(Shape s, int fill_color, int stroke_color,
			int stroke_width, boolean grayscale) {
		super(s);
		strokeWidth = stroke_width;

		// Both paints copy the base drawable's paint, so they inherit its flags before style and
		// color are set.
		fillPaint = new Paint(this.getPaint());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fill_color);

		strokePaint = new Paint(this.getPaint());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(stroke_width);
		strokePaint.setColor(stroke_color);
		// Saturation 0 turns the stroke color to gray; the fill keeps its color.
		if (grayscale) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			strokePaint.setColorFilter(filter);
		}
	}

	@Override
	protected void onDraw(final Shape s, final Canvas c, final Paint p) {
		// The paint passed in is ignored; the fill uses fillPaint and the border strokePaint.
		s.draw(c, fillPaint);

		// For strokeWidth 4 and clip bounds 100x50, the target rectangle is (2,2)-(98,48). Integer
		// division makes an odd width such as 3 inset by only 1.
		Matrix matrix = new Matrix();
		// The border is drawn inset by half its width, so all of it falls inside the bounds.
		matrix.setRectToRect(new RectF(0, 0, c.getClipBounds().right,
				c.getClipBounds().bottom), new RectF(strokeWidth / 2,
				strokeWidth / 2, c.getClipBounds().right - strokeWidth / 2,
				c.getClipBounds().bottom - strokeWidth / 2),
				Matrix.ScaleToFit.FILL);
		c.concat(matrix);
		s.draw(c, strokePaint);
	}
}
