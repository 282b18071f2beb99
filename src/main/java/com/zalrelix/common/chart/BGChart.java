/*
 * Builds a time-axis line chart of blood glucose readings together with two constant reference
 * lines at 6.1 and 3.9 mmol/L. CreateView turns the records into three parallel series that share
 * the same timestamps. It passes them to the inherited buildDateDataset and buildRenderer, then
 * setChartSettings fixes the labels, axes and pan limits before ChartFactory creates the view. The
 * public fields x, y, dataset and renderer are replaced on every CreateView call.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyBGRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BGChart extends AbstractDemoChart{

	
	public List<Date[]> x;
	public List<double[]> y;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;

	public BGChart(){
		
	}
	
	
	/**
	 * The chart shows y from 1 to 9 at first, while vertical panning may reach from 0 to 12.
	 */
	public static final int BGCHART_YMIN = 1;
	public static final int BGCHART_YMAX = 9;
	public static final int BGCHART_PANLIMITS_YMIN = 0;
	public static final int BGCHART_PANLIMITS_YMAX = 12;
	

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "BG Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "BG chart (line chart)";
	}

	
	
	/**
	 * Create BG chart View (TimeChart View)
	 * @param context
	 * @param starttime
	 * @param endtime
	 * @param mybg_list
	 * @return the chart view
	 */
	public GraphicalView CreateView(Context context, 
			long starttime, 
			long endtime, 
			MyBGRecord[] mybg_list,
			int mBgColor, boolean isShowXYLabel, boolean isShowLegend) {
	    
	    // The order of titles must match colors, styles and the rows of yy: index 0 is the
	    // readings, 1 is the 6.1 line and 2 is the 3.9 line.
	    String[] titles = new String[] { context.getString(R.string.bg_bgvalue),
	    		context.getString(R.string.bg_bgvalue_max),
	    		context.getString(R.string.bg_bgvalue_min)
	    		};
	    
	    x = new ArrayList<Date[]>();
	    y = new ArrayList<double[]>();
	 
	    //------generate xx and yy-----
	    Date[][] xx = new Date[titles.length][mybg_list.length];
	    for(int i=0; i<titles.length;i++){
	    	for(int j=0; j<mybg_list.length; j++){
	    		xx[i][j] = new Date(mybg_list[j].ts);
	    	}
	    	x.add(xx[i]);
	    }
	    
	    double[][] yy = new double[titles.length][mybg_list.length];
	    for(int j=0; j<mybg_list.length; j++){
	    	yy[0][j] = mybg_list[j].bloodglucose;
	    	// Each point of a reference line has the same value, so series 1 and 2 draw flat lines
	    	// across the readings' timestamps. An empty record list yields three empty series.
	    	yy[1][j] = 6.1;
	    	yy[2][j] = 3.9;
	    }
	    
	    for(int i=0; i<titles.length;i++){
			y.add(yy[i]);
		}
	    
	    
	    dataset = buildDateDataset(titles, x, y);
	    
	    
	    int[] colors = new int[] { Color.BLUE, Color.RED, Color.rgb(255, 69, 0) };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.POINT, PointStyle.POINT };
	    String str_ytitle ="mmol/L";
	    renderer = buildRenderer(colors, styles);
	    // starttime and endtime become minX and maxX, so the x axis spans the requested window
	    // rather than the data's own range.
	    setChartSettings(renderer, str_ytitle, starttime, endtime, BGCHART_YMIN, BGCHART_YMAX, mBgColor, isShowXYLabel, isShowLegend);
	    
	    String str_time_format;
	    // Dates go on the first label line and times on the second.
	    str_time_format="MM-dd\nHH:mm";
	    
	    GraphicalView mView = ChartFactory.getTimeChartView(context, dataset, renderer, str_time_format);
	    
	    return mView;
	}
	
	
	/**
	 * Returns null, so this chart is shown only through the view that CreateView returns.
	 */
	@Override
	public Intent execute(Context context) {
		return null;
		
	}

	public void setChartSettings(
			XYMultipleSeriesRenderer renderer,
			String str_ytitle,
			double minX, 
			double maxX, 
			double minY,
			double maxY,
			int mBgColor, boolean isShowXYLabel, boolean isShowLegend) {
		
	    // Sets 8 x labels and 12 y labels, then delegates to the inherited overload with empty
	    // chart and x titles and black axes and labels.
	    renderer.setXLabels(8);
	    renderer.setYLabels(12);
	    setChartSettings(renderer, "", "", str_ytitle, minX, maxX, minY, maxY, Color.BLACK, Color.BLACK, mBgColor, isShowXYLabel, isShowLegend);
	     
	    // The x pan limits equal the visible window, which keeps horizontal panning inside it.
	    renderer.setPanLimits(new double[] { minX, maxX, BGCHART_PANLIMITS_YMIN, BGCHART_PANLIMITS_YMAX });
	}
	
}
