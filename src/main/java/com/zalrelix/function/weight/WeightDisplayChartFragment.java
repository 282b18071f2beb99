/*
 * Draws weight and BMI charts for a time window into two containers of the host activity's layout.
 * The caller fills the public fields mMyDailyRecordsDB, r_ts_start and r_ts_end. onStart then
 * looks up the containers and calls displayChart with those fields, and displayChart can be called
 * again later to redraw. Each stored record is turned into a MyWeightRecord, and both charts are
 * built from that same array.
 */
package com.zalrelix.function.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrelix.R;
import com.zalrelix.common.chart.BMIChart;
import com.zalrelix.common.chart.WeightChart;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;

import org.achartengine.GraphicalView;

public class WeightDisplayChartFragment extends Fragment{
	private static String TAG_WeightDisplay_ChartFragment = "WeightDisplay_ChartFragment";
	private Context context;
	
	/**
	 * Time window for the charts; a zero at either end means no window, and displayChart draws
	 * nothing.
	 */
	public long r_ts_start 					= 0;
    public long r_ts_end 					= 0;	
    public MyDailyRecordsDB[] mMyDailyRecordsDB	= null;	

    private GraphicalView gv_weight_chart;
    private GraphicalView gv_bmi_chart;
    private LinearLayout ll_weight_chart;
   	private LinearLayout ll_bmi_chart;
    
    public static final WeightDisplayChartFragment newInstance(Bundle bundle)
    {
		Log.d(TAG_WeightDisplay_ChartFragment,"----newInstance");
		WeightDisplayChartFragment f = new WeightDisplayChartFragment();		
		f.setArguments(bundle);	
		return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.weight_displaychart_frame, null);
		Log.d(TAG_WeightDisplay_ChartFragment,"----onCreateView");
		
		return view;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_WeightDisplay_ChartFragment,"----onActivityCreated");
	}
    
    @Override
	public void onStart()
	{
		super.onStart();
		context=getActivity();
		// The containers must be looked up before displayChart runs, because it writes into them.
		setContents();
		displayChart(mMyDailyRecordsDB, r_ts_start, r_ts_end);		
		Log.d(TAG_WeightDisplay_ChartFragment,"----onStart");
	}
    
    public void setContents()
	{
    	Log.d(TAG_WeightDisplay_ChartFragment,"----setContents");	
    	ll_weight_chart = (LinearLayout)getActivity().findViewById(R.id.ll_weight_chart);
    	ll_bmi_chart 	= (LinearLayout)getActivity().findViewById(R.id.ll_bmi_chart);
	}
    
    public void displayChart(MyDailyRecordsDB[] r_dailyrecords, long ts_from, long ts_to)
    {
		Log.d(TAG_WeightDisplay_ChartFragment,"----displayChart");
		
		if((r_dailyrecords!=null)&&(r_dailyrecords.length!=0))
		{
			// The window is stored before the zero check, so a call with a zero end still
			// overwrites the stored window.
			r_ts_start = ts_from;
			r_ts_end = ts_to;
			
			if((r_ts_start!=0)&&(r_ts_end!=0))
			{
				// Each row is converted from its timestamp and raw data string, and the output
				// array keeps the input's length and order.
				MyWeightRecord r_records[] = new MyWeightRecord[r_dailyrecords.length];
				
				for(int i=0;i<r_dailyrecords.length;i++)
				{
					r_records[i] = new MyWeightRecord();
					String r_data = r_dailyrecords[i].getData();
					r_records[i].setMyRecord(r_dailyrecords[i].getTs(), r_data);
				}
						
				gv_weight_chart = new WeightChart().CreateView(context, r_ts_start, r_ts_end, r_records);
				gv_bmi_chart = new BMIChart().CreateView(context, r_ts_start, r_ts_end, r_records);
				
				// Clearing first keeps repeated calls from stacking old charts beside the new
				// ones.
				ll_weight_chart.removeAllViews();
				ll_bmi_chart.removeAllViews();
				ll_weight_chart.addView(gv_weight_chart);
				ll_weight_chart.invalidate();
				ll_bmi_chart.addView(gv_bmi_chart);
				ll_bmi_chart.invalidate();
			}
		}
	}
}
