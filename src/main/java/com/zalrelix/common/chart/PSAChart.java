/*
 * Builds an achartengine time chart of PSA results. CreateView turns each record's timestamp and
 * psa_result_index into one date series. It then labels the Y axis with the psa_results string
 * array, so each integer index shows as its text. CreateView loads the string array and
 * setChartSettings reads it, so CreateView must run first. The x and y lists, dataset and renderer
 * are public fields that are rebuilt on each call.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyPSARecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PSAChart extends AbstractDemoChart {
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;
	public List<Date[]> x; 
	public List<double[]> y;
	/**
	 * Filled from R.array.psa_results in CreateView; its length sets the top of the Y range and
	 * the number of text labels.
	 */
	String[] mPSAResultString;
	
	@Override
	public String getName() {
		return "PSA Chart";
	}
	
	@Override
	public String getDesc() {
		return "PSA chart (line chart)";
	}
	
	// create view
	public GraphicalView CreateView(Context context, long ts_start, long ts_end, MyPSARecord[] psarecords, int background, boolean isShowLabels, boolean isShowLegend) {
		mPSAResultString = context.getResources().getStringArray(R.array.psa_results);

		
		// basic settings for datetime
		String[] SampleName = { context.getString(R.string.info_psa_record)};
		x = new ArrayList<Date[]>();
		y = new ArrayList<double[]>();
		
		// One row per series name. With the single name here, row 0 holds every record's time in
		// the order given, and an empty record array gives an empty series.
		Date[][] x_temp = new Date[SampleName.length][psarecords.length];
		for(int i=0;i<SampleName.length;i++) {
			for(int j=0;j<psarecords.length;j++) {
				x_temp[i][j] = new Date(psarecords[j].ts);
			}
			x.add(x_temp[i]);
		}
		
		// basic settings for PSA result index
		double[][] y_temp1 = new double[SampleName.length][psarecords.length];
		// Only row 0 is filled, which matches the single series name above.
		for(int j=0;j<psarecords.length;j++) {
			y_temp1[0][j] = psarecords[j].psa_result_index;
		}
		for(int i=0;i<SampleName.length;i++) {
			y.add(y_temp1[i]);
		}
		dataset = buildDateDataset(SampleName, x, y);
		
		int[] COLORS = new int[] { Color.BLUE};
		PointStyle[] POINT_STYLES = new PointStyle[] { PointStyle.DIAMOND };
		renderer = buildRenderer(COLORS, POINT_STYLES);
		String str_format;
		// Y runs from -1 to the label count. With four result strings the axis spans -1..4, so
		// indexes 0..3 land on text labels with one blank slot at each end.
		setChartSettings(renderer, "", ts_start, ts_end, -1, mPSAResultString.length, background, isShowLabels, isShowLegend);

		long timespan = ts_end-ts_start;
		// time span of 5 days or more: show the date only
		if (timespan>=432000000) {
			str_format = "MM-dd";
		} else {
			str_format = "MM-dd\nHH:mm";
		}

		// create chart view
		GraphicalView chartview = ChartFactory.getTimeChartView(context, dataset, renderer, str_format);
		
		return chartview;
	}
	
	@Override
	public Intent execute(Context context) {
		// Returns no Intent; the chart is built through CreateView instead.
		return null;
	}

	public void setChartSettings(XYMultipleSeriesRenderer renderer, String str_ytitle, double xMin, double xMax, double yMin, double yMax, int backgroundcolor, boolean isShowLabels, boolean isShowLegend) {
		// label the Y-axis with the PSA result strings
		renderer.setXLabels(8);
		// The blank labels at -1 and at the label count match the yMin and yMax passed from
		// CreateView, so both ends of the axis carry no text.
		renderer.addYTextLabel(-1, "");
		for(int i=0;i<mPSAResultString.length;i++) {
			renderer.addYTextLabel(i, mPSAResultString[i]);
		}
		renderer.addYTextLabel(mPSAResultString.length, "");
		// Asking for zero numeric Y labels leaves only the text labels added above.
		renderer.setYLabels(0);
		
		// call the super class
		setChartSettings(renderer, "", "", str_ytitle, xMin, xMax, yMin, yMax, Color.BLACK, Color.BLACK, backgroundcolor, isShowLabels, isShowLegend);
		
		// limit panning to the chart range
		renderer.setPanLimits(new double[] { xMin, xMax, yMin, yMax });
		
		// The wide second margin leaves room for the right-aligned result strings beside the Y
		// axis.
		renderer.setMargins(new int[] { 20, 150, 20, 10 });
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(5.0f);
		renderer.setYLabelsVerticalPadding(-3.0f);
	}

}
