/*
 * Builds, in code, a vertical layout: a row of equal-width toggle tabs above a single frame that
 * shows at most one panel. Tapping a tab moves its panel into the frame and checks only that tab.
 * Tapping the open tab, or calling onPressBack, empties and hides the frame. openIndex is the
 * state that the click handlers, open and close share. setValue must run before any tab is tapped,
 * and its panel list needs an entry for each title index.
 */
package com.lansavo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tabs, each opening its own panel below the row (one at a time); tapping the open tab
 * closes it again.
 */
public class ExpandTabView extends LinearLayout {

	private final LinearLayout tabRow;
	private final FrameLayout panelFrame;
	private final ArrayList<ToggleButton> tabs = new ArrayList<ToggleButton>();
	private ArrayList<View> panels = new ArrayList<View>();
	/**
	 * -1 means no panel is open; otherwise this is the index of both the checked tab and the shown
	 * panel.
	 */
	private int openIndex = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panelFrame = new FrameLayout(context);
		panelFrame.setVisibility(GONE);
		addView(panelFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** One tab per title, opening the panel of the same index. */
	public void setValue(ArrayList<String> titles, ArrayList<View> panelViews) {
		panels = panelViews;
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			ToggleButton tab = new ToggleButton(getContext());
			setText(tab, titles.get(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (openIndex == index) {
						close();
					} else {
						open(index);
					}
				}
			});
			tabs.add(tab);
			// A width of 0 with weight 1 splits the row evenly, so three tabs get a third each.
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setTitle(String title, int index) {
		if (index >= 0 && index < tabs.size()) {
			setText(tabs.get(index), title);
		}
	}

	public String getTitle(int index) {
		if (index >= 0 && index < tabs.size()) {
			return tabs.get(index).getText().toString();
		}
		return "";
	}

	/** Closes the open panel; true if one was open. */
	public boolean onPressBack() {
		if (openIndex < 0) {
			return false;
		}
		close();
		return true;
	}

	private void open(int index) {
		// Empties the frame and unchecks the previous tab first, so at most one panel is ever
		// shown.
		close();
		View panel = panels.get(index);
		// A view can have only one parent; adding it while it is still attached elsewhere would
		// throw.
		if (panel.getParent() != null) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		panelFrame.addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panelFrame.setVisibility(VISIBLE);
		tabs.get(index).setChecked(true);
		openIndex = index;
	}

	private void close() {
		if (openIndex >= 0) {
			tabs.get(openIndex).setChecked(false);
		}
		panelFrame.removeAllViews();
		panelFrame.setVisibility(GONE);
		openIndex = -1;
	}

	/**
	 * The on and off texts are set to the same value, so the title does not change when the toggle
	 * flips.
	 */
	private static void setText(ToggleButton tab, String text) {
		tab.setTextOn(text);
		tab.setTextOff(text);
		tab.setText(text);
	}
}
