// Stand-in for AChartEngine's org.achartengine.model.XYSeries, written from its callers in this app.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled series of (x, y) points, kept in ascending x order (equal x keep their adding order). */
public class XYSeries {
	private final String mTitle;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public void add(double x, double y) {
		int i = mPoints.size();
		while (i > 0 && mPoints.get(i - 1)[0] > x) i--;
		mPoints.add(i, new double[] { x, y });
	}

	public String getTitle() { return mTitle; }
	public int getItemCount() { return mPoints.size(); }
	public double getX(int i) { return mPoints.get(i)[0]; }
	public double getY(int i) { return mPoints.get(i)[1]; }
}
