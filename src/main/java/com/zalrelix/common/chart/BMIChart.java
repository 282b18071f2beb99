/*
 * Plots body mass index over time as a single blue time-chart series. CreateView computes each
 * point from the record's weight and height, builds the dataset and renderer with the inherited
 * helpers, and then sets axes and pan limits. This setChartSettings sets the axis ranges directly
 * instead of going through the shared overload, so no background color, y title or legend option
 * is applied. The public fields x, y, dataset and renderer are replaced on every CreateView call.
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

public class BMIChart extends AbstractDemoChart{

	
	public List<Date[]> x;
	public List<double[]> y;
	
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;

	public BMIChart(){
		
	}
	
	
	/**
	 * The visible range and the pan limits are both 0 to 40, so the chart cannot be panned
	 * vertically beyond what it shows.
	 */
	public static final int BMICHART_YMIN = 0;
	public static final int BMICHART_YMAX = 40;
	public static final int BMICHART_PANLIMITS_YMIN = 0;
	public static final int BMICHART_PANLIMITS_YMAX = 40;
	

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Weight Chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "Weight Chart (line chart)";
	}

	
	
	/**
	 * Create BMI chart View (TimeChart View)
	 * @param context
	 * @param starttime
	 * @param endtime
	 * @param myweight_list
	 * @return the chart view
	 */
	public GraphicalView CreateView(Context context, long starttime, long endtime, MyWeightRecord[] myweight_list) {
	    
	    String[] titles = new String[] { context.getString(R.string.info_txt_bmi) };
	    
	    x = new ArrayList<Date[]>();
	    y = new ArrayList<double[]>();
	 
	    //------generate xx and yy-----
	    Date[][] xx = new Date[titles.length][myweight_list.length];
	    // Builds a single series of timestamps taken from getTs().
	    for(int i=0; i<titles.length;i++){
	    	for(int j=0; j<myweight_list.length; j++){
	    		xx[i][j] = new Date(myweight_list[j].getTs());
	    	}
	    	x.add(xx[i]);
	    }
	    
	    double[][] yy = new double[titles.length][myweight_list.length];
	    for(int j=0; j<myweight_list.length; j++){
	    	// A zero height is plotted as 0 instead of dividing by zero.
	    	if(myweight_list[j].height==0){
	    		yy[0][j] = 0;
	    	}else{
	    		// The factor 10000 converts height from centimetres to metres squared. For
	    		// example, 70 kg and 175 cm give 700000 / 30625 ≈ 22.857.
	    		yy[0][j] = ((myweight_list[j].weight*10000.0)/(myweight_list[j].height*myweight_list[j].height)) ;
	    		// Rounds to one decimal place: 22.857 × 10 = 228.57, which rounds to 229, and 229
	    		// / 10 gives 22.9.
	    		yy[0][j] = Math.round(yy[0][j]*10)/((float)10);
	    	}
	    }
	    
	    
	    for(int i=0; i<titles.length;i++){
			y.add(yy[i]);
		}
	    
	    
	    dataset = buildDateDataset(titles, x, y);
	    
	    
	    int[] colors = new int[] { Color.BLUE };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	     
	    renderer = buildRenderer(colors, styles);
	    setChartSettings(renderer, starttime, endtime,  BMICHART_YMIN, BMICHART_YMAX);
	    
	    
	    String str_time_format;
	    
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
		
	    // Sets 7 x labels and 10 y labels, and sets both axis ranges explicitly.
	    renderer.setXLabels(7);
	    renderer.setYLabels(10);
	    renderer.setXAxisMin(minX);
	    renderer.setXAxisMax(maxX);
	    renderer.setYAxisMin(minY);
	    renderer.setYAxisMax(maxY);
	     
	    // The x pan limits equal the requested window, so horizontal panning stays inside it.
	    renderer.setPanLimits(new double[] { minX, maxX, BMICHART_PANLIMITS_YMIN, BMICHART_PANLIMITS_YMAX });
	}
	
}
