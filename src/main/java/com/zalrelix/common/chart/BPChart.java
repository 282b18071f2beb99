/*
 * Plots systolic and diastolic blood pressure as two time-chart series. CreateView builds parallel
 * timestamp and value arrays from the records and passes them to the inherited dataset and
 * renderer builders. setChartSettings then applies labels, axes, background and legend options. It
 * chooses a date-only or a date-and-time label format from the length of the window.
 * setChartBackground can recolour the renderer that the last CreateView call stored in the public
 * renderer field.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyBPRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BPChart extends AbstractDemoChart{

	
	public List<Date[]> x;
	public List<double[]> y;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;

	public BPChart(){
		
	}
	
	
	/**
	 * The visible range and the pan limits are both 0 to 250.
	 */
	public static final int BPCHART_YMIN = 0;
	public static final int BPCHART_YMAX = 250;
	public static final int BPCHART_PANLIMITS_YMIN = 0;
	public static final int BPCHART_PANLIMITS_YMAX = 250;
	

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "BP Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "BP chart (line chart)";
	}

	
	/**
	 * Create BP chart View (TimeChart View)
	 * @param context
	 * @param starttime
	 * @param endtime
	 * @param mybp_list
	 * @return the chart view
	 */
	public GraphicalView CreateView(Context context, 
			long starttime, 
			long endtime, 
			MyBPRecord[] mybp_list,
			int mBgColor, boolean isShowXYLabel, boolean isShowLegend) {
	    
	    // Title order matches colors and styles: index 0 is systolic in green and 1 is diastolic
	    // in blue.
	    String[] titles = new String[] { context.getString(R.string.bp_txt_highvalue), 
	    		context.getString(R.string.bp_txt_lowvalue)
	    		};
	    
	    x = new ArrayList<Date[]>();
	    y = new ArrayList<double[]>();
	 
	    //------generate xx and yy-----
	    Date[][] xx = new Date[titles.length][mybp_list.length];
	    for(int i=0; i<titles.length;i++){
	    	for(int j=0; j<mybp_list.length; j++){
	    		xx[i][j] = new Date(mybp_list[j].ts);
	    	}
	    	x.add(xx[i]);
	    }
	    
	    double[][] yy = new double[titles.length][mybp_list.length];
	    for(int j=0; j<mybp_list.length; j++){
	    	// Row 0 of yy holds systolic values and row 1 holds diastolic values, one entry per
	    	// record in array order.
	    	yy[0][j] = mybp_list[j].systolicpressure;
	    	yy[1][j] = mybp_list[j].diastolicpressure;
	    }
	    
	    for(int i=0; i<titles.length;i++){
			y.add(yy[i]);
		}
	    
	    
	    dataset = buildDateDataset(titles, x, y);
	    
	    
	    int[] colors = new int[] { Color.GREEN, Color.BLUE };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
	    
	    
	    // The y-axis title is the pressure unit taken from resources.
	    String str_ytitle =context.getResources().getString(R.string.bp_unit);
	    renderer = buildRenderer(colors, styles);
	    setChartSettings(renderer, str_ytitle, starttime, endtime,  BPCHART_YMIN, BPCHART_YMAX, mBgColor, isShowXYLabel, isShowLegend);
	    
	    String str_time_format;
	    // The threshold is 432,000,000 ms (5 days), which fits in an int. A 7-day window shows
	    // only "MM-dd" labels, while a 1-day window adds the time on a second line.
	    if(endtime - starttime >= 24*3600*1000*5){
	    	str_time_format="MM-dd";
	    }else{
	    	str_time_format="MM-dd\nHH:mm";
	    }
	    
	    GraphicalView mView = ChartFactory.getTimeChartView(context, dataset, renderer, str_time_format);
	    
	    return mView;
	}
	
	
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
	     
	    // The x pan limits equal the requested window.
	    renderer.setPanLimits(new double[] { minX, maxX, BPCHART_PANLIMITS_YMIN, BPCHART_PANLIMITS_YMAX });
	}

	
	/**
	 * Does nothing until CreateView has built a renderer.
	 */
	public void setChartBackground(int color){
		if(renderer!=null){
			renderer.setApplyBackgroundColor(true);
			renderer.setBackgroundColor(color);
			
			// The margins get the same color so that the whole chart area matches the background.
			renderer.setMarginsColor(color);
		}
		
	}
	
}
