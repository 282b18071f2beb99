/*
 * Plots heart rate over time as a single red time-chart series, reading the heartrate field of
 * blood-pressure records. CreateView builds one timestamp array and one value array, passes them
 * to the inherited dataset and renderer builders, and then applies axes, background and legend
 * options through setChartSettings. The label format switches to date-only for windows of five
 * days or more. The public fields x, y, dataset and renderer are replaced on every CreateView
 * call.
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

public class HBChart extends AbstractDemoChart{

	
	public List<Date[]> x;
	public List<double[]> y;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;

	public HBChart(){
		
	}
	
	
	/**
	 * The visible range and the pan limits are both 0 to 160, so no vertical panning beyond the
	 * view is possible.
	 */
	public static final int HBCHART_YMIN = 0;
	public static final int HBCHART_YMAX = 160;
	public static final int HBCHART_PANLIMITS_YMIN = 0;
	public static final int HBCHART_PANLIMITS_YMAX = 160;
	

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "HB Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "HB chart (line chart)";
	}

	
	
	/**
	 * Create HB chart View (TimeChart View)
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
	    
	    String[] titles = new String[] { context.getString(R.string.bp_txt_hbvalue)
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
	    	// Each record contributes its heartrate value at its own timestamp.
	    	yy[0][j] = mybp_list[j].heartrate;
	    }
	    
	    for(int i=0; i<titles.length;i++){
			y.add(yy[i]);
		}
	    
	    
	    dataset = buildDateDataset(titles, x, y);
	    
	    
	    int[] colors = new int[] { Color.RED };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	    
	    
	    // The y-axis title is the heart-rate unit string.
	    String str_ytitle =context.getResources().getString(R.string.bp_txt_hbvalue_unit);
	    renderer = buildRenderer(colors, styles);
	    setChartSettings(renderer, str_ytitle, starttime, endtime,  HBCHART_YMIN, HBCHART_YMAX, mBgColor, isShowXYLabel, isShowLegend);
	    
	    String str_time_format;
	    // The threshold is 432,000,000 ms, which is 5 days. Shorter windows add HH:mm on a second
	    // label line.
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
		
	    renderer.setXLabels(8);
	    renderer.setYLabels(12);
	    // Delegates to the inherited overload with empty chart and x titles and black axes and
	    // labels.
	    setChartSettings(renderer, "", "", str_ytitle, minX, maxX, minY, maxY, Color.BLACK, Color.BLACK, mBgColor, isShowXYLabel, isShowLegend);
	     
	    // The x pan limits equal the requested window, and vertical panning is limited to 0 to
	    // 160.
	    renderer.setPanLimits(new double[] { minX, maxX, HBCHART_PANLIMITS_YMIN, HBCHART_PANLIMITS_YMAX });
	}
	
}
