/*
 * Renders each day cell of a Caldroid month grid from per-day flag records. getView inflates or
 * reuses a cell and resets its text color, background and four indicator views. It then layers on
 * the base adapter's adjacent-month, disabled and selected states. Next it applies the background
 * and indicators of the record whose day matches the cell; the records come from extraData under
 * the key "mArrayList". Padding is saved before any background change and restored afterwards, and
 * the base adapter's setCustomResources runs last, so anything it sets wins.
 */
package com.belneza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidGridAdapter;
import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyMenstruationRecordFlags;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The grid state it reads (month, datetimeList, minDateTime, maxDateTime, disableDates,
 * selectedDates, extraData) is inherited from CaldroidGridAdapter; this class adds only its own
 * context.
 */
public class CaldroidMenstruationAdapter extends CaldroidGridAdapter{
	 private static String TAG_CaldroidCustom2Adapter = "CaldroidMenstruationAdapter";
	 private Context context;

	public CaldroidMenstruationAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
		// Kept because getView needs it for the layout inflater and for color resources.
		this.context = context;
	}
	
	 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    	
		        // For reuse
		        View cellView = convertView;
		        ViewHolder holder = null;
		        // A null convertView means a new cell. The layout is inflated once and its five
		        // TextViews are cached in a ViewHolder stored as the view's tag, so reused cells
		        // skip findViewById.
		        if (convertView == null) {
		        	holder = new ViewHolder();  
		            LayoutInflater inflater = (LayoutInflater) context
		                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		            // Inflate custom layout
		            cellView  = inflater.inflate(R.layout.caldroid_custom_cell2, null);
		            holder.tv_date = (TextView) cellView.findViewById(R.id.tv_date);
		            holder.tv_1 = (TextView)cellView.findViewById(R.id.tv_1); 
		            holder.tv_2 = (TextView)cellView.findViewById(R.id.tv_2); 
		            holder.tv_3 = (TextView)cellView.findViewById(R.id.tv_3); 
		            holder.tv_4 = (TextView)cellView.findViewById(R.id.tv_4); 
		            cellView.setTag(holder);
		        }
		        else{
		        	// Every reused cell was created by the branch above, so its tag is always this
		        	// adapter's ViewHolder.
		        	holder = (ViewHolder) cellView.getTag();
		        }
		        
		        // Padding is read before any background is set, so these are the values the cell
		        // had on entry and can be restored at the end.
		        int topPadding = cellView.getPaddingTop();
		        int leftPadding = cellView.getPaddingLeft();
		        int bottomPadding = cellView.getPaddingBottom();
		        int rightPadding = cellView.getPaddingRight();
		        // Everything is reset here because a recycled cell still shows the previous date's
		        // colors, background and indicators. tv_2 is GONE rather than INVISIBLE, so it
		        // takes no layout space when hidden.
		        holder.tv_date.setTextColor(Color.BLACK);
		        cellView.setBackgroundResource(R.drawable.caldroid_cell_bg);
		        holder.tv_1.setVisibility(View.INVISIBLE);
		        holder.tv_2.setVisibility(View.GONE);
		        holder.tv_3.setVisibility(View.INVISIBLE);
		        holder.tv_4.setVisibility(View.INVISIBLE);
		        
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

			            // Today replaces the disabled drawable with a bordered gray background
			            // even when it is disabled.
			            if (dateTime.equals(getToday()))
			            	 cellView.setBackgroundResource(R.drawable.caldroid_red_border_gray_bg);
			        }

			        // Customize for selected dates
			        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {

			            // This check runs after the disabled one, so a date that is both selected
			            // and disabled ends with the selected background and text color. A -1 id
			            // falls back to a plain sky-blue color.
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
			        	// The list is read on every bind. When the key is absent it is null, and
			        	// the cell keeps the states set above.
			        	ArrayList<MyMenstruationRecordFlags> mArrayList = (ArrayList<MyMenstruationRecordFlags>) extraData.get("mArrayList");
			        	
			        	if(mArrayList != null ){
			        			for(int i=0;i<mArrayList.size();i++){
			        				// The record's DateTime is cut to the start of its day before
			        				// comparing, so a record with a time of day still matches a
			        				// cell holding that day's start. The loop does not stop at a
			        				// match, so the last matching record decides.
			        				if(dateTime.equals(mArrayList.get(i).getDateTime().getStartOfDay())){
			        					// The type overrides any disabled or selected background
			        					// but not their text color. 0 restores the plain cell, 2
			        					// and 5 share one drawable, and any other value leaves the
			        					// background as it was.
			        					switch(mArrayList.get(i).mMenstrucationType){
			        	    			case 0://无
			        	    				cellView.setBackgroundResource(R.drawable.caldroid_cell_bg);
			        	    				break;
			        	    			case 1://平常
			        	    				cellView.setBackgroundResource(R.drawable.caldroid_lhcell_bg1);
			      									break;
			        	    			case 2://预测例假日
			        	    			case 5://预测例假日
			        	    				cellView.setBackgroundResource(R.drawable.caldroid_lhcell_bg2);
			        	    				break;
			        	    			case 3://安全期
			        	    				cellView.setBackgroundResource(R.drawable.caldroid_lhcell_bg3);
					    					break;
			        	    			case 4://排卵期
			        	    				cellView.setBackgroundResource(R.drawable.caldroid_lhcell_bg4);
					    					break;
			          					}
			        					// Each indicator is set both ways from the matching
			        					// record, so its flags alone decide the four views for
			        					// that day.
			        					if (mArrayList.get(i).isIs_today())
			        						holder.tv_1.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_1.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isIs_selected())
			        						holder.tv_2.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_2.setVisibility(View.GONE);
			        					
			        					if (mArrayList.get(i).isIs_lhovulation())
			        						holder.tv_3.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_3.setVisibility(View.INVISIBLE);
			        					
			        					if (mArrayList.get(i).isbLHrecord()) 
			        						holder.tv_4.setVisibility(View.VISIBLE);
			        					else 
			        						holder.tv_4.setVisibility(View.INVISIBLE);
			        				}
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
	  * Caches the cell's TextViews. As a non-static inner class, each instance also holds a
	  * reference to the adapter.
	  */
	 public final class ViewHolder{     
		  public TextView tv_date;     
		  public TextView tv_1;     
		  public TextView tv_2;     
		  public TextView tv_3;     
		  public TextView tv_4;     
		  } 




}
