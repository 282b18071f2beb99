// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset, written from its callers in this app.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in the order of their renderers. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) { mSeries.add(series); }
	public int getSeriesCount() { return mSeries.size(); }
	public XYSeries getSeriesAt(int i) { return mSeries.get(i); }
}
