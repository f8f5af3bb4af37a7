/*
 * Draws the dots itself in onDraw from the adapter's page count, and learns the position by
 * registering as a page change listener on the pager. Each callback updates currentPage and
 * pageOffset as needed and redraws. It then forwards to the optional listener from
 * setOnPageChangeListener, so the host still hears page changes.
 */
package com.igaworks.adbrix.cpe.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A row of dots, one per page of the pager, the current page's filled. With snap the filled dot
 * moves only when a page is selected; without it, it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private boolean snap;
	private int currentPage;
	/**
	 * The fraction, from 0 to 1, scrolled from currentPage toward the next page; onPageSelected
	 * resets it to 0.
	 */
	private float pageOffset;
	private final float radius;

	public CirclePageIndicator(Context context) {
		super(context);
		// The radius is 3 dp in pixels: at density 2 it is 6 px, so dots are 12 px across with 18
		// px between centres.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		pagePaint.setColor(Color.parseColor("#80ffffff"));
		currentPaint.setColor(Color.WHITE);
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// addOnPageChangeListener adds to the pager's listeners rather than replacing them.
		pager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one dot diameter plus vertical padding; the width is whatever the parent
		// offers.
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager, no adapter or no pages, nothing is drawn.
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (count == 0) return;
		float gap = 3 * radius;
		// Centres the row: at width 300 with gap 18 and 5 dots, (300 − 72) / 2 = 114 for the first
		// centre and 186 for the last.
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, y, radius, pagePaint);
		}
		// The filled dot is drawn last, over an unfilled one. Without snap, page 1 at offset 0.5
		// puts it halfway between dots 1 and 2.
		float current = snap ? currentPage : currentPage + pageOffset;
		canvas.drawCircle(left + current * gap, y, radius, currentPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With snap the scroll only passes through to the listener, and the dot waits for
		// onPageSelected.
		if (!snap) {
			currentPage = position;
			pageOffset = positionOffset;
			invalidate();
		}
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
