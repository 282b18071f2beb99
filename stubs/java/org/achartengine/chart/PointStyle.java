// Stand-in for AChartEngine's org.achartengine.chart.PointStyle, written from its callers in this app.
package org.achartengine.chart;

/** Marker drawn at each point of a series: a filled circle, a plain pixel, or a filled diamond. */
public enum PointStyle {
	CIRCLE, POINT, DIAMOND
}
