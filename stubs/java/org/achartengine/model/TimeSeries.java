// Stand-in for AChartEngine's org.achartengine.model.TimeSeries, written from its callers in this app.
package org.achartengine.model;

import java.util.Date;

/** An XYSeries whose x values are dates (epoch milliseconds). */
public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
