/*
 * Renders each day cell of a Caldroid month grid with up to seven indicator views driven by
 * per-day flag records. getView inflates or reuses a cell and restores the background captured
 * from the inflated layout. It then applies the base adapter's adjacent-month, disabled and
 * selected styling, and sets the indicators from any record in extraData's "mArrayList" whose day
 * matches the cell. Padding is saved first and restored afterwards, and setCustomResources from
 * the base adapter runs last, so its changes take precedence.
 */
package com.belneza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidGridAdapter;
import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyDailyRecordFlags;
import com.zalrelix.common.util.LocalUserDataService;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The grid state it reads (month, datetimeList, minDateTime, maxDateTime, disableDates,
 * selectedDates, extraData) is inherited from CaldroidGridAdapter.
 */
public class CaldroidWeCareAdapter extends CaldroidGridAdapter{
	 private static String TAG_CaldroidWeCareAdapter = "CaldroidWeCareAdapter";
	 private Context context;
	 protected LocalUserDataService mLocalUserDataService;

	public CaldroidWeCareAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
		// Held for the layout inflater and for resources used when rebuilding the default
		// background.
		this.context = context;
		mLocalUserDataService=new LocalUserDataService(context);
	}
	
	 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    	
		        // For reuse
		        View cellView = convertView;
		        ViewHolder holder = null;
		        // A null convertView means a new cell. The layout is inflated once and its eight
		        // TextViews and default background are cached in a ViewHolder set as the view's
		        // tag.
		        if (convertView == null) {
		        	holder = new ViewHolder();  
		            LayoutInflater inflater = (LayoutInflater) context
		                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		            // Inflate custom layout
		            cellView  = inflater.inflate(R.layout.caldroid_custom_cell1, null);
		            holder.tv_date = (TextView) cellView.findViewById(R.id.tv_date);
		            holder.tv_1 = (TextView)cellView.findViewById(R.id.tv_1); 
		            holder.tv_2 = (TextView)cellView.findViewById(R.id.tv_2); 
		            holder.tv_3 = (TextView)cellView.findViewById(R.id.tv_3); 
		            holder.tv_4 = (TextView)cellView.findViewById(R.id.tv_4); 
		            holder.tv_5 = (TextView)cellView.findViewById(R.id.tv_5);
		            holder.tv_6 = (TextView)cellView.findViewById(R.id.tv_6); 
		            holder.tv_7 = (TextView)cellView.findViewById(R.id.tv_7);   
		            // The background of the freshly inflated layout is saved as a ConstantState so
		            // later binds can rebuild it. It is null when the layout defines no
		            // background.
		            Drawable background = cellView.getBackground();
		            holder.defaultBackground = background == null ? null : background.getConstantState();
		            cellView.setTag(holder);
		        }
		        else{
		        	// Every reused cell came from the branch above, so its tag is always this
		        	// adapter's ViewHolder.
		        	holder = (ViewHolder) cellView.getTag();
		        }
		        
		        // The cast is unchecked, so an element of another type would only fail when it is
		        // read in the loop below.
		        ArrayList<MyDailyRecordFlags> mArrayList = (ArrayList<MyDailyRecordFlags>) extraData
                        .get("mArrayList");
		        // Read before any background is set, so these are the padding values the cell had
		        // on entry.
		        int topPadding = cellView.getPaddingTop();
		        int leftPadding = cellView.getPaddingLeft();
		        int bottomPadding = cellView.getPaddingBottom();
		        int rightPadding = cellView.getPaddingRight();
		        holder.tv_date.setTextColor(Color.BLACK);
		        // newDrawable gives each bind its own drawable built from the saved state. A
		        // recycled cell therefore returns to its inflated look instead of a previous
		        // date's disabled or selected background. With no saved state, the background is
		        // cleared.
		        cellView.setBackgroundDrawable(holder.defaultBackground == null ? null
		                : holder.defaultBackground.newDrawable(context.getResources()));
		        
		    	// Get day per cell's datetime
				DateTime dateTime = this.datetimeList.get(position);
				Resources resources = context.getResources();

		        // Set color of the dates in previous / next month
		        if (dateTime.getMonth() != month) {
		            // Example: a March grid that begins on February 26 gives getMonth() 2 against
		            // month 3, so that date is drawn gray.
		            holder.tv_date.setTextColor(resources
		                    .getColor(R.color.caldroid_darker_gray));
		        }

			        // Customize for disabled dates and date outside min/max dates
			        if ((minDateTime != null && dateTime.lt(minDateTime))
			                || (maxDateTime != null && dateTime.gt(maxDateTime))
			                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

			            // A drawable id of -1 means no custom disabled background was configured,
			            // so the bundled disabled cell is used.
			            holder.tv_date.setTextColor(CaldroidFragment.disabledTextColor);
			            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
			                cellView.setBackgroundResource(R.drawable.caldroid_disable_cell);
			            } else {
			                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
			            }

			            // Today gets a bordered gray background in place of the disabled drawable.
			            if (dateTime.equals(getToday()))
			            	 cellView.setBackgroundResource(R.drawable.caldroid_green_border_gray_bg);
			        }

			        // Customize for selected dates
			        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {

			            // Runs after the disabled check, so a date that is both selected and
			            // disabled ends with the selected styling. A -1 id falls back to a
			            // sky-blue color.
			            if (CaldroidFragment.selectedBackgroundDrawable != -1) {
			                cellView.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
			            } else {
			                cellView.setBackgroundColor(resources
			                        .getColor(R.color.caldroid_sky_blue));
			            }

			            holder.tv_date.setTextColor(CaldroidFragment.selectedTextColor);
			        }

			        //设置Date
			        	holder.tv_date.setText("" + dateTime.getDay());
			        	// All seven indicators are hidden before the records are scanned, so a day
			        	// without a record shows none of a recycled cell's old indicators. tv_2
			        	// uses GONE, so it frees its layout space.
			        	holder.tv_1.setVisibility(View.INVISIBLE);
			        	holder.tv_2.setVisibility(View.GONE);
			        	holder.tv_3.setVisibility(View.INVISIBLE);
			        	holder.tv_4.setVisibility(View.INVISIBLE);
			        	holder.tv_5.setVisibility(View.INVISIBLE);
			        	holder.tv_6.setVisibility(View.INVISIBLE);
			        	holder.tv_7.setVisibility(View.INVISIBLE);
			        	for(int i=0;i<mArrayList.size();i++){
			        			// The record's DateTime is cut to the start of its day, so a
			        			// record with a time of day still matches a cell holding that
			        			// day's start. The loop keeps going after a match, so the last
			        			// matching record wins.
			        			if(dateTime.equals(mArrayList.get(i).getDateTime().getStartOfDay())){
			        					// Each flag sets its view both ways, so the matching
			        					// record's flags alone decide all seven indicators.
			        					if (mArrayList.get(i).isIs_today())
			        						holder.tv_1.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_1.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isIs_selected())
			        						holder.tv_2.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_2.setVisibility(View.GONE);
			        					
			        					if (mArrayList.get(i).isb_tv_3())
			        						holder.tv_3.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_3.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isb_tv_4()) 
			        						holder.tv_4.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_4.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isb_tv_5())
			        						holder.tv_5.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_5.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isb_tv_6()) 
			        						holder.tv_6.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_6.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isb_tv_7()) 
			        						holder.tv_7.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_7.setVisibility(View.INVISIBLE);
			        			}
			        	}
			        	
			         
			        // Somehow after clearing the background drawable
			        // The padding is also gone
			        // Re-apply padding here
			        	cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

		     
		        //设置行事历背景色
		       setCustomResources(dateTime, cellView, holder.tv_date);

		        return cellView;
		 }
	 
	 /**
	  * Caches the cell's views and default background per cell. As a non-static inner class, each
	  * instance also references the adapter.
	  */
	 public final class ViewHolder{     
		  public TextView tv_date;     
		  public TextView tv_1;     
		  public TextView tv_2;     
		  public TextView tv_3;     
		  public TextView tv_4;     
		   public TextView tv_5;     
		   public TextView tv_6;     
		  public TextView tv_7;     
		  /**
		   * Shared source from which each bind builds a new Drawable, so one Drawable instance is
		   * never reused across binds.
		   */
		  public Drawable.ConstantState defaultBackground;
		  } 




}
