/*
 * Builds an achartengine time chart of weight records. CreateView maps each record's getTs() and
 * weight to one date series. setChartSettings then fixes the Y axis to 0–150 and the X axis to the
 * requested time window. Panning is limited to that same box, and the axis format always shows
 * both date and time. The dataset, renderer and point lists are public fields replaced on each
 * CreateView call.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyWeightRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WeightChart extends AbstractDemoChart {
	/**
	 * Fixed Y range for the visible axis; a weight above 150 lies outside both the axis and the
	 * pan limits.
	 */
	public static final int WEIGHTCHART_YMIN = 0;
	public static final int WEIGHTCHART_YMAX = 150;
	public static final int WEIGHTCHART_PANLIMITS_YMIN = 0;
	public static final int WEIGHTCHART_PANLIMITS_YMAX = 150;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;
	public List<Date[]> x; 
	public List<double[]> y;
	
	@Override
	public String getName() {
		return "Weight Chart";
	}
	
	@Override
	public String getDesc() {
		return "Weight Chart (line chart)";
	}
	
	// create view
	public GraphicalView CreateView(Context context, long ts_start, long ts_end, MyWeightRecord[] weightrecords) {
		// basic settings for datetime
		String[] SampleName = { context.getString(R.string.info_txt_weight)};
		x = new ArrayList<Date[]>();
		y = new ArrayList<double[]>();
		
		// One row per series name; the points keep the order of the record array.
		Date[][] x_temp = new Date[SampleName.length][weightrecords.length];
		for(int i=0;i<SampleName.length;i++) {
			for(int j=0;j<weightrecords.length;j++) {
				x_temp[i][j] = new Date(weightrecords[j].getTs());
			}
			x.add(x_temp[i]);
		}
		
		// basic settings for weight
		double[][] y_temp1 = new double[SampleName.length][weightrecords.length];
		// Only row 0 is written, matching the single series name.
		for(int j=0;j<weightrecords.length;j++) {
			y_temp1[0][j] = weightrecords[j].weight;
		}
		for(int i=0;i<SampleName.length;i++) {
			y.add(y_temp1[i]);
		}
		dataset = buildDateDataset(SampleName, x, y);
		
		int[] COLORS = new int[] { Color.BLUE};
		PointStyle[] POINT_STYLES = new PointStyle[] { PointStyle.CIRCLE };
		renderer = buildRenderer(COLORS, POINT_STYLES);
		
		setChartSettings(renderer, ts_start, ts_end, WEIGHTCHART_YMIN, WEIGHTCHART_YMAX);

		String str_format = "MM-dd\nHH:mm";
		
		// create chart view
		GraphicalView chartview = ChartFactory.getTimeChartView(context, dataset, renderer, str_format);
		
		return chartview;
	}
	
	@Override
	public Intent execute(Context context) {
		return null;
	}

	public void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax, double yMin, double yMax) {
		renderer.setXLabels(7);
		renderer.setYLabels(8);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		
		// The Y pan limits come from their own constants rather than yMin and yMax. Passing a
		// different Y range therefore changes the view but not how far the user can pan.
		renderer.setPanLimits(new double[] { xMin, xMax, WeightChart.WEIGHTCHART_PANLIMITS_YMIN, WeightChart.WEIGHTCHART_PANLIMITS_YMAX });
	}
}
