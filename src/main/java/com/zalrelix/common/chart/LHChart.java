/*
 * Plots LH values over time as a single blue time-chart series. CreateView stores the given
 * context, builds one timestamp array and one value array, and passes them to the inherited
 * dataset and renderer builders. setChartSettings then sets the label counts, the axis ranges (0
 * to 80 on y) and the pan limits directly. The public fields are replaced on every CreateView
 * call.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyLHRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LHChart extends AbstractDemoChart{

	
	public List<Date[]> x;
	public List<double[]> y;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;
	
	public Context context;

	public LHChart(){
		
	}
	
	
	/**
	 * The visible range and the pan limits are both 0 to 80, so vertical panning cannot go beyond
	 * the view.
	 */
	public static final int LHCHART_YMIN = 0;
	public static final int LHCHART_YMAX = 80;
	public static final int LHCHART_PANLIMITS_YMIN = 0;
	public static final int LHCHART_PANLIMITS_YMAX = 80;
	

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "LH Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "LH Chart (line chart)";
	}

	
	
	/**
	 * Create LH chart View (TimeChart View)
	 * @param context
	 * @param starttime
	 * @param endtime
	 * @param mylh_list
	 * @return the chart view
	 */
	public GraphicalView CreateView(Context context, long starttime, long endtime, MyLHRecord[] mylh_list) {
		// Stores the context passed to the latest call, replacing the one from any earlier call.
		this.context = context;
		
	    String[] titles = new String[] { context.getString(R.string.info_txt_lhrecord) };
	    
	    x = new ArrayList<Date[]>();
	    y = new ArrayList<double[]>();
	 
	    //------generate xx and yy-----
	    Date[][] xx = new Date[titles.length][mylh_list.length];
	    for(int i=0; i<titles.length;i++){
	    	for(int j=0; j<mylh_list.length; j++){
	    		xx[i][j] = new Date(mylh_list[j].ts);
	    	}
	    	x.add(xx[i]);
	    }
	    
	    double[][] yy = new double[titles.length][mylh_list.length];
	    for(int j=0; j<mylh_list.length; j++){
	    	// Each record contributes its lhvalue at its own timestamp. An empty record list gives
	    	// an empty series.
	    	yy[0][j] = mylh_list[j].lhvalue;
	    }
	    
	    
	    for(int i=0; i<titles.length;i++){
			y.add(yy[i]);
		}
	    
	    
	    dataset = buildDateDataset(titles, x, y);
	    
	    
	    int[] colors = new int[] { Color.BLUE };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	    
	    String str_ytitle = context.getString(R.string.info_txt_lhunit);
	    
	    renderer = buildRenderer(colors, styles);
	    setChartSettings(renderer, starttime, endtime,  LHCHART_YMIN, LHCHART_YMAX);
	    
	    
	    String str_time_format;
	    
	    // Labels always show the date and time on two lines, whatever the length of the window.
	    str_time_format="MM-dd\nHH:mm";
	    
	    GraphicalView mView = ChartFactory.getTimeChartView(context, dataset, renderer, str_time_format);
	    
	    return mView;
	}
	
	
	@Override
	public Intent execute(Context context) {
		return null;
		
	}

	public void setChartSettings(
			XYMultipleSeriesRenderer renderer,
			double minX, 
			double maxX, 
			double minY,
			double maxY
			) {
		
	    // Sets 7 x labels and 8 y labels, and sets the axis ranges explicitly.
	    renderer.setXLabels(7);
	    renderer.setYLabels(8);
	    renderer.setXAxisMin(minX);
	    renderer.setXAxisMax(maxX);
	    renderer.setYAxisMin(minY);
	    renderer.setYAxisMax(maxY);
	     
	    // The x pan limits equal the requested window, so horizontal panning stays inside it.
	    renderer.setPanLimits(new double[] { minX, maxX, LHCHART_PANLIMITS_YMIN, LHCHART_PANLIMITS_YMAX });
	}
	
}
