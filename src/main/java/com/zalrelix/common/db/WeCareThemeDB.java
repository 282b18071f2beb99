/*
 * Bundles the look of a theme as Android resource ids: colours from R.color, drawables from
 * R.drawable set in the constructor, and two menu text sizes. getBackgroundStyle sorts theme ids
 * into two background styles.
 */
package com.zalrelix.common.db;

import com.zalrelix.R;

public class WeCareThemeDB {
	
	public int _id = -1;			
	public int themeid = 4;									//theme _id 
	
	/**
	 * These fields hold resource ids, not colour values; they must be resolved through Resources
	 * before use.
	 */
	public int mBackground =R.color.lightgrey;		
	public int mBackgroundHighlight =R.color.dimgrey;	
	
	public int mActionbarBackground = R.color.lightgrey;

	public int mMenuFrameBackground = R.color.lightgrey;

	public int mChartBackground = R.color.white;

	public int mMenuItemTextSizeNormal = 16;
	
	public int mMenuItemTextSizeHighlighted = 16;

	public int mMenuItemBackgroundNormal = R.color.lightgrey;

	public int mTextColorNormal = R.color.black;

	public int mTextColorDisabled = R.color.grey;

	public int mTextColorHighlight = R.color.black;

	public int mHighlight;

	public int mSelector;

	public int mSelectorBorder;

	public int mSelectorRound;

	public int mDataAreaBackground = R.color.white;

	public int mDataAreaTextColorNormal = R.color.black;

	public int mDataAreaSelector;

	public int mDataAreaTextSelectorRound;

	public int mDataAreaSelectorBorder;
	
	/**
	 * The data-area selector fields reuse the same drawables as the main selector, round-selector
	 * and border-selector fields.
	 */
	public WeCareThemeDB()
	{
		mHighlight = R.drawable.item_highlighted_gainsboro;
		mSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
		mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;
		mSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
			
		mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
		mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
		mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;
	}
	
	public int getBackgroundStyle() {
		// Theme ids 0 to 3 give style 1; any other id, including the default 4, gives 0.
		switch(themeid) {  
        case 0:			
        case 1:		
        case 2:	
        case 3:				
        	return 1;
        }
		
		return 0;
	}	
		
}
