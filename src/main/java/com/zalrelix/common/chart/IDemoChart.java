/*
 * The contract the chart classes implement: a display name, a description, and an Intent for
 * showing the chart.
 */
package com.zalrelix.common.chart;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {
	  String NAME = "name";
	  String DESC = "desc";
	  
	  String getName();

	  String getDesc();
	  
	  Intent execute(Context context);
	
}
