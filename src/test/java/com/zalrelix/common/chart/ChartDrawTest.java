/*
 * Renders a BPChart off screen into a bitmap and checks pixel colours. Each reading's first value
 * must appear in green and its second in blue, at the points the axes map them to. An empty record
 * set must leave the plot area with neither colour and the background white.
 */
package com.zalrelix.common.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalrelix.common.dataclass.MyBPRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawTest {
	/**
	 * The x range spans four days, and the readings fall on days one, two and three, so they sit
	 * at 1/4, 2/4 and 3/4 of the plot width.
	 */
	static final long DAY = 86400000L, START = 1700000000000L, END = START + 4 * DAY;
	static final int W = 400, H = 300, TOP = 20, LEFT = 40, BOTTOM = 50, RIGHT = 20;

	/** Draws a BP chart of the records as the BP screen builds it, on the given plot margins. */
	static Bitmap drawBP(MyBPRecord[] records) {
		BPChart chart = new BPChart();
		View view = chart.CreateView(RuntimeEnvironment.getApplication(), START, END, records, Color.WHITE, true, true);
		// The margins (top, left, bottom, right) are set before measure and layout, so the drawing
		// uses them and the test can compute plot coordinates from the constants.
		chart.renderer.setMargins(new int[] { TOP, LEFT, BOTTOM, RIGHT });
		view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, W, H);
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The bounds are inclusive and only exact colour matches count, so an anti-aliased edge pixel
	 * is not counted.
	 */
	static int countNear(Bitmap b, int color, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if (b.getPixel(x, y) == color) n++;
		return n;
	}

	@Test
	public void bpChartDrawsEachReadingWhereTheAxesPutItAndNothingWithoutReadings() {
		int[][] readings = { { 120, 80 }, { 150, 95 }, { 110, 70 } };
		MyBPRecord[] records = new MyBPRecord[readings.length];
		for (int i = 0; i < readings.length; i++) {
			records[i] = new MyBPRecord();
			records[i].setMyRecord(START + (i + 1) * DAY, MyBPRecord.getJsonString(readings[i][0], readings[i][1], 70));
		}
		Bitmap chart = drawBP(records);
		for (int i = 0; i < readings.length; i++) {
			// Integer arithmetic; for example, i = 0 gives x = 40 + 1 * 340 / 4 = 125.
			int x = LEFT + (i + 1) * (W - LEFT - RIGHT) / 4;
			for (int s = 0; s < 2; s++) {
				// The plot is H - TOP - BOTTOM = 230 pixels high, so a value of 0 maps to y = 250
				// and BPCHART_YMAX maps to y = TOP = 20.
				int y = Math.round(H - BOTTOM - readings[i][s] * (H - TOP - BOTTOM) / (float) BPChart.BPCHART_YMAX);
				int color = s == 0 ? Color.GREEN : Color.BLUE;
				// A 3x3 window around the point allows for an off-by-one pixel from rounding.
				assertTrue("reading " + i + "/" + s, countNear(chart, color, x - 1, y - 1, x + 1, y + 1) > 0);
			}
		}

		Bitmap empty = drawBP(new MyBPRecord[0]);
		assertEquals(0, countNear(empty, Color.GREEN, LEFT, TOP, W - RIGHT, H - BOTTOM) + countNear(empty, Color.BLUE, LEFT, TOP, W - RIGHT, H - BOTTOM));
		// The centre pixel is the white background passed to CreateView.
		assertEquals(Color.WHITE, empty.getPixel(W / 2, H / 2));
	}
}
