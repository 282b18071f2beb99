// Stand-in for AChartEngine's org.achartengine.GraphicalView, written from its callers in this app.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** The chart view: the renderer draws the dataset; dragging pans within the renderer's pan limits. */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final String mFormat;
	private float mLastX, mLastY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mFormat = format;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRenderer.draw(canvas, getWidth(), getHeight(), mDataset, mFormat);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && mRenderer.pan(event.getX() - mLastX, event.getY() - mLastY))
			invalidate();
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
