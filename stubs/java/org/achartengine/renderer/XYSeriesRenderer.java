// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, written from its callers in this app.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** Colour and point marker of one series. */
public class XYSeriesRenderer {
	int color = Color.BLUE;
	PointStyle pointStyle = PointStyle.POINT;

	public void setColor(int color) { this.color = color; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
}
