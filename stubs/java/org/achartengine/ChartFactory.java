// Stand-in for AChartEngine's org.achartengine.ChartFactory, written from its callers in this app.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** A view drawing each series as a line over a date x axis labelled with the SimpleDateFormat pattern format. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount())
			throw new IllegalArgumentException("Dataset and renderer should be not null and have the same number of series");
		return new GraphicalView(context, dataset, renderer, format);
	}
}
