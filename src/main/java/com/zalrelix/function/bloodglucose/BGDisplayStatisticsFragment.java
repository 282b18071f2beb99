/*
 * Shows a user's blood glucose statistics in four list views: all time, today, last 7 days and
 * last 30 days. Each onStart creates the local user data service, builds a StatisticsMyBG for the
 * current user id, refreshes it, and then finds the four ListViews in the host activity. Each
 * period then gets four rows (count, average, maximum, minimum) as maps whose keys match the row's
 * TextView ids, and a fresh inner adapter is set on its list. The adapter inflates one row layout
 * per item, caches its five TextViews in a ViewHolder stored as the view tag, and shades alternate
 * rows. setContents must run before the display methods, because those call setAdapter on the
 * ListView fields it assigns.
 */
package com.zalrelix.function.bloodglucose;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.StatisticsMyBG;
import com.zalrelix.common.util.LocalUserDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BGDisplayStatisticsFragment extends Fragment {

	/**
	 * Log tag used by the lifecycle trace messages below.
	 */
	private static String  TAG_BGDisplayStatisticsFragment = "BGDisplayStatisticsFragment";
	
	/**
	 * Host activity captured in onStart; the adapters are built with it, and getView inflates rows
	 * with its application context.
	 */
	private Context context;
	/**
	 * Each period keeps a triple of row list, adapter and ListView; all of them are replaced on
	 * every onStart rather than updated in place.
	 */
	private List<HashMap<String, Object>> mTotalRecords;
	private MyStatisticsAdaptor mTotalAdaptor;	
	private ListView lv_statistics;
	private List<HashMap<String, Object>> mTodayRecords;
	private MyStatisticsAdaptor mTodayAdaptor;	
	private ListView lv_today;
	private List<HashMap<String, Object>> m7daysRecords;
	private MyStatisticsAdaptor m7daysAdaptor;	
	private ListView lv_7days;
	private List<HashMap<String, Object>> m30daysRecords;
	private MyStatisticsAdaptor m30daysAdaptor;	
	private ListView lv_30days;
	/**
	 * Recreated on each onStart; its mCurrentUser supplies the user id for the statistics, so a
	 * current user must be loaded before this fragment starts.
	 */
	private LocalUserDataService mLocalUserDataService;
	/**
	 * Holds the s_total, s_today, s_7days and s_30days aggregates that the getData methods read;
	 * it is only valid after refreshAll has run.
	 */
	private StatisticsMyBG mMyBGStatistics;

	/**
	 * Factory that attaches the bundle through setArguments, so the framework can hand it back if
	 * it recreates the fragment.
	 */
	public static final BGDisplayStatisticsFragment newInstance(Bundle args)
	{
		Log.d(TAG_BGDisplayStatisticsFragment, "----newInstance");
		BGDisplayStatisticsFragment f = new BGDisplayStatisticsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the frame is inflated here; the ListViews inside it are located later, in
		// setContents, once the view is attached to the activity.
		View view = inflater.inflate(R.layout.bg_summary_frame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_BGDisplayStatisticsFragment, "----onActivityCreated");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.d(TAG_BGDisplayStatisticsFragment, "----onStart");
		// Work is done in onStart rather than onCreateView, so the statistics are recomputed each
		// time the fragment becomes visible, including records added while it was stopped.
		context = getActivity();
		mLocalUserDataService = new LocalUserDataService(context);
		// The same user id is passed to the constructor and to refreshAll; both need the current
		// user, and a null mCurrentUser would throw here.
		mMyBGStatistics = new StatisticsMyBG(context, mLocalUserDataService.mCurrentUser.getUserid());
		mMyBGStatistics.refreshAll(mLocalUserDataService.mCurrentUser.getUserid());
		
		// Order matters: the ListView fields must be set before the display calls use them, or
		// setAdapter would throw a NullPointerException.
		setContents();
		setListeners();
		displayTotal();
		displayToday();
		display7days();
		display30days();
	}

	/*================================================
	 * User Interfaces
	 */
	
	/**
	 * Set content of UI
	 */
	public void setContents() {
		// Lookups go through the activity's whole view hierarchy, which works because this
		// fragment's layout is attached by onStart; if another view in the activity used the same
		// id, findViewById would return whichever it found first.
		lv_statistics = (ListView) getActivity().findViewById(R.id.lv_statistics);
		lv_today = (ListView) getActivity().findViewById(R.id.lv_today);
		lv_7days = (ListView) getActivity().findViewById(R.id.lv_7days);
		lv_30days = (ListView) getActivity().findViewById(R.id.lv_30days);
	}

	/**
	 * Set all listeners of UI here
	 */
	public void setListeners() {
	}
	
	/**
	 * Builds the all-time rows and installs a new adapter, replacing any adapter from a previous
	 * onStart instead of calling notifyDataSetChanged.
	 */
	public void displayTotal() {
		mTotalRecords = getDataTotal();
		mTotalAdaptor = new MyStatisticsAdaptor(context, mTotalRecords);
		lv_statistics.setAdapter(mTotalAdaptor);
	}
	
	public void displayToday() {
		mTodayRecords = getDataToday();
		mTodayAdaptor = new MyStatisticsAdaptor(context, mTodayRecords);
		lv_today.setAdapter(mTodayAdaptor);
	}
	
	public void display7days() {
		m7daysRecords = getData7days();
		m7daysAdaptor = new MyStatisticsAdaptor(context, m7daysRecords);
		lv_7days.setAdapter(m7daysAdaptor);
	}
	
	public void display30days() {
		m30daysRecords = getData30days();
		m30daysAdaptor = new MyStatisticsAdaptor(context, m30daysRecords);
		lv_30days.setAdapter(m30daysAdaptor);
	}
	
    /**
     * Rows come out in a fixed order: count, average, maximum, minimum. In each map, str1 holds
     * the row label and str2 to str5 hold the overall, before-meal, after-meal and before-sleep
     * values. The values are turned into text with String.valueOf, so they appear in the default
     * string form of each field's type. Because of this order and getView's even/odd shading, rows
     * 0 (count) and 2 (max) are white, and rows 1 (average) and 3 (min) are light grey.
     */
    private List<HashMap<String, Object> > getDataTotal()
    {
    	List<HashMap<String, Object> > list = new ArrayList<HashMap<String, Object>>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_count));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_total._s_counts));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_total._s_before_meal_count));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_total._s_after_meal_count));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_total._s_before_sleep_count));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_avg));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_total._s_avg));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_total._s_before_meal_avg));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_total._s_after_meal_avg));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_total._s_before_sleep_avg));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_max));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_total._s_max));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_total._s_before_meal_max));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_total._s_after_meal_max));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_total._s_before_sleep_max));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_min));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_total._s_min));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_total._s_before_meal_min));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_total._s_after_meal_min));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_total._s_before_sleep_min));
    	list.add(map);
    	
    	return list;
    }
    
    /**
     * Same four-row layout as getDataTotal but drawn from s_today; keys and row order must stay in
     * step with the other getData methods and with getView.
     */
    private List<HashMap<String, Object> > getDataToday()
    {
    	List<HashMap<String, Object> > list = new ArrayList<HashMap<String, Object>>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_count));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_today._s_counts));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_today._s_before_meal_count));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_today._s_after_meal_count));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_today._s_before_sleep_count));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_avg));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_today._s_avg));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_today._s_before_meal_avg));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_today._s_after_meal_avg));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_today._s_before_sleep_avg));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_max));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_today._s_max));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_today._s_before_meal_max));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_today._s_after_meal_max));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_today._s_before_sleep_max));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_min));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_today._s_min));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_today._s_before_meal_min));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_today._s_after_meal_min));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_today._s_before_sleep_min));
    	list.add(map);
    	
    	return list;
    }
    
    /**
     * Same layout again, drawn from the s_7days aggregate.
     */
    private List<HashMap<String, Object> > getData7days()
    {
    	List<HashMap<String, Object> > list = new ArrayList<HashMap<String, Object>>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_count));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_7days._s_counts));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_7days._s_before_meal_count));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_7days._s_after_meal_count));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_7days._s_before_sleep_count));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_avg));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_7days._s_avg));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_7days._s_before_meal_avg));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_7days._s_after_meal_avg));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_7days._s_before_sleep_avg));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_max));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_7days._s_max));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_7days._s_before_meal_max));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_7days._s_after_meal_max));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_7days._s_before_sleep_max));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_min));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_7days._s_min));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_7days._s_before_meal_min));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_7days._s_after_meal_min));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_7days._s_before_sleep_min));
    	list.add(map);
    	
    	return list;
    }
    
    /**
     * Same layout again, drawn from the s_30days aggregate.
     */
    private List<HashMap<String, Object> > getData30days()
    {
    	List<HashMap<String, Object> > list = new ArrayList<HashMap<String, Object>>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_count));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_30days._s_counts));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_30days._s_before_meal_count));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_30days._s_after_meal_count));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_30days._s_before_sleep_count));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_avg));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_30days._s_avg));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_30days._s_before_meal_avg));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_30days._s_after_meal_avg));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_30days._s_before_sleep_avg));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_max));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_30days._s_max));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_30days._s_before_meal_max));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_30days._s_after_meal_max));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_30days._s_before_sleep_max));
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("tv_statistics_str1", getString(R.string.statistics_min));
    	map.put("tv_statistics_str2", String.valueOf(mMyBGStatistics.s_30days._s_min));
    	map.put("tv_statistics_str3", String.valueOf(mMyBGStatistics.s_30days._s_before_meal_min));
    	map.put("tv_statistics_str4", String.valueOf(mMyBGStatistics.s_30days._s_after_meal_min));
    	map.put("tv_statistics_str5", String.valueOf(mMyBGStatistics.s_30days._s_before_sleep_min));
    	list.add(map);
    	
    	return list;
    }
	
	/**
	 * Read-only adapter over a list of row maps; it keeps a reference to the list it is given, so
	 * changing that list later changes what is drawn on the next layout pass.
	 */
	private class MyStatisticsAdaptor extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<HashMap<String, Object> > mRecords;
		private Context mContext;
		private int selectedItem = -1;  
		private MyStatisticsAdaptor(Context context, List<HashMap<String, Object> > records) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mRecords = records;
		}
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;  
		}
		public int getSelectedItem() {
			return selectedItem;
		}
		
		/**
		 * With the getData methods this is always four, one per statistic row.
		 */
		public int getCount() {
			return mRecords.size();
		}

		public Object getItem(int position) {
			return mRecords.get(position);
		}

		/**
		 * The id is just the position, so ids are only meaningful while the row list keeps its
		 * order.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each view returned has all five TextViews filled from the row map at this position,
		 * whether it is newly inflated or recycled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			{
				// On first use the row is inflated and its five TextViews are looked up once, then
				// stored in a ViewHolder tag so recycled rows skip findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					view = View
							.inflate(context.getApplicationContext(), R.layout.bg_summary_row, null);
					holder.tv_statistics_str1 = (TextView) view
							.findViewById(R.id.tv_statistics_str1);
					holder.tv_statistics_str2 = (TextView) view
							.findViewById(R.id.tv_statistics_str2);
					holder.tv_statistics_str3 = (TextView) view
							.findViewById(R.id.tv_statistics_str3);
					holder.tv_statistics_str4 = (TextView) view
							.findViewById(R.id.tv_statistics_str4);
					holder.tv_statistics_str5 = (TextView) view
							.findViewById(R.id.tv_statistics_str5);
					view.setTag(holder);
				} else {
					// A recycled view already carries the holder set when it was first inflated,
					// so the tag cast is valid only for views this adapter created.
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				// alternate row background colours
				int color = 0;
				// Background colour is set on every call, even for recycled views, because a
				// recycled view still has the colour of the position it last showed; for example,
				// a view moved from position 1 to position 2 turns from light grey to white.
				// getResources here is the fragment's, so the fragment must be attached.
				if (position % 2 == 0) {
					color = getResources().getColor(R.color.white);
				} else {
					color = getResources().getColor(R.color.lightgrey);
				}
				holder.tv_statistics_str1.setBackgroundColor(color);
				holder.tv_statistics_str2.setBackgroundColor(color);
				holder.tv_statistics_str3.setBackgroundColor(color);
				holder.tv_statistics_str4.setBackgroundColor(color);
				holder.tv_statistics_str5.setBackgroundColor(color);
				// The cast holds because every value the getData methods store is a String;
				// storing any other type under these keys would throw ClassCastException here.
				holder.tv_statistics_str1.setText((String) mRecords.get(position).get("tv_statistics_str1"));
				holder.tv_statistics_str2.setText((String) mRecords.get(position).get("tv_statistics_str2"));
				holder.tv_statistics_str3.setText((String) mRecords.get(position).get("tv_statistics_str3"));
				holder.tv_statistics_str4.setText((String) mRecords.get(position).get("tv_statistics_str4"));
				holder.tv_statistics_str5.setText((String) mRecords.get(position).get("tv_statistics_str5"));
			}
			return view;
		}
	}

	/**
	 * Holds the five TextView references of one inflated row; one instance is attached to each row
	 * view as its tag and reused whenever that view is recycled.
	 */
	public final class ViewHolder {
		public TextView tv_statistics_str1;
		public TextView tv_statistics_str2;
		public TextView tv_statistics_str3;
		public TextView tv_statistics_str4;
		public TextView tv_statistics_str5;
	}

}
