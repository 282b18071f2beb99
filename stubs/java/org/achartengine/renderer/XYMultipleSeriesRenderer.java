// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, written from its callers in this app.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of a time chart (sizes in pixels) and its drawing: the plot area is the view less the
 * margins {top, left, bottom, right}; x labels, the x title and the legend go in the bottom margin.
 */
public class XYMultipleSeriesRenderer {
	private static final float TEXT = 10, POINT = 3;
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> mYText = new TreeMap<Double, String>();
	private final RectF mPlot = new RectF();
	private String mTitle = "", mXTitle = "", mYTitle = "";
	private int mXLabels = 5, mYLabels = 5, mAxesColor = Color.LTGRAY, mLabelsColor = Color.LTGRAY;
	private int mBgColor = Color.BLACK, mMarginsColor = Color.TRANSPARENT;
	private int[] mMargins = { 20, 40, 50, 20 };
	private double mXMin, mXMax = 1, mYMin, mYMax = 1;
	private double[] mPanLimits;
	private Paint.Align mYAlign = Paint.Align.RIGHT;
	private float mYPadding = 4, mYVPadding;
	private boolean mApplyBg, mShowLabels = true, mShowLegend = true;

	public void addSeriesRenderer(XYSeriesRenderer r) { mRenderers.add(r); }
	public int getSeriesRendererCount() { return mRenderers.size(); }
	public void setChartTitle(String title) { mTitle = title; }
	public void setXTitle(String title) { mXTitle = title; }
	public void setYTitle(String title) { mYTitle = title; }
	public void setXLabels(int n) { mXLabels = n; }
	public void setYLabels(int n) { mYLabels = n; }
	public void setXAxisMin(double v) { mXMin = v; }
	public void setXAxisMax(double v) { mXMax = v; }
	public void setYAxisMin(double v) { mYMin = v; }
	public void setYAxisMax(double v) { mYMax = v; }
	/** {xMin, xMax, yMin, yMax} the axis ranges may be panned within. */
	public void setPanLimits(double[] limits) { mPanLimits = limits; }
	/** Text labels replace the numeric y labels. */
	public void addYTextLabel(double y, String text) { mYText.put(y, text); }
	public void setMargins(int[] margins) { mMargins = margins; }
	public void setYLabelsAlign(Paint.Align align) { mYAlign = align; }
	/** Gap between the y labels and the y axis. */
	public void setYLabelsPadding(float padding) { mYPadding = padding; }
	/** Raises the y labels by this many pixels (negative lowers them). */
	public void setYLabelsVerticalPadding(float padding) { mYVPadding = padding; }
	public void setApplyBackgroundColor(boolean apply) { mApplyBg = apply; }
	public void setBackgroundColor(int color) { mBgColor = color; }
	public void setMarginsColor(int color) { mMarginsColor = color; }
	public void setAxesColor(int color) { mAxesColor = color; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public void setShowLabels(boolean show) { mShowLabels = show; }
	public void setShowLegend(boolean show) { mShowLegend = show; }

	private float px(double x) { return (float) (mPlot.left + (x - mXMin) * mPlot.width() / (mXMax - mXMin)); }
	private float py(double y) { return (float) (mPlot.bottom - (y - mYMin) * mPlot.height() / (mYMax - mYMin)); }

	/** Draws the dataset into a w x h canvas (called by GraphicalView.onDraw). */
	public void draw(Canvas c, int w, int h, XYMultipleSeriesDataset data, String format) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(TEXT);
		mPlot.set(mMargins[1], mMargins[0], w - mMargins[3], h - mMargins[2]);
		float l = mPlot.left, t = mPlot.top, r = mPlot.right, b = mPlot.bottom;
		if (mApplyBg) c.drawColor(mBgColor);
		p.setColor(mMarginsColor);
		c.drawRect(0, 0, w, t, p);
		c.drawRect(0, b, w, h, p);
		c.drawRect(0, t, l, b, p);
		c.drawRect(r, t, w, b, p);
		p.setColor(mAxesColor);
		c.drawLine(l, t, l, b, p);
		c.drawLine(l, b, r, b, p);
		p.setColor(mLabelsColor);
		p.setTextAlign(Paint.Align.CENTER);
		float below = b + 4;
		if (mShowLabels) {
			SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
			int lines = 0;
			for (int i = 0; i < mXLabels; i++) {
				double x = mXLabels == 1 ? mXMin : mXMin + i * (mXMax - mXMin) / (mXLabels - 1);
				String[] s = f.format(new Date(Math.round(x / 60000) * 60000)).split("\n"); // to the nearest minute: a tick 1 ms before midnight is labelled with the next day
				c.drawLine(px(x), b, px(x), b + 3, p);
				for (int k = 0; k < s.length; k++) c.drawText(s[k], px(x), b + 3 + TEXT * (k + 1), p);
				lines = Math.max(lines, s.length);
			}
			below += TEXT * lines;
			p.setTextAlign(mYAlign);
			Map<Double, String> labels = mYText;
			if (labels.isEmpty() && mYLabels > 0) {
				labels = new TreeMap<Double, String>();
				double raw = (mYMax - mYMin) / mYLabels, mag = Math.pow(10, Math.floor(Math.log10(raw))), f1 = raw / mag;
				double step = mag * (f1 < 1.5 ? 1 : f1 < 3 ? 2 : f1 < 7 ? 5 : 10);
				DecimalFormat n = new DecimalFormat("0.##");
				for (double y = Math.ceil(mYMin / step) * step; y <= mYMax + step / 1e6; y += step) labels.put(y, n.format(y));
			}
			for (Map.Entry<Double, String> e : labels.entrySet())
				if (e.getKey() >= mYMin && e.getKey() <= mYMax)
					c.drawText(e.getValue(), l - mYPadding, py(e.getKey()) + TEXT / 3 - mYVPadding, p);
		}
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(mTitle, (l + r) / 2, t / 2 + TEXT / 3, p);
		c.drawText(mXTitle, (l + r) / 2, below + TEXT, p);
		c.save();
		c.rotate(-90, TEXT, (t + b) / 2);
		c.drawText(mYTitle, TEXT, (t + b) / 2, p);
		c.restore();

		c.save();
		c.clipRect(mPlot);
		p.setStrokeWidth(2);
		for (int i = 0; i < data.getSeriesCount(); i++) {
			XYSeries s = data.getSeriesAt(i);
			XYSeriesRenderer sr = mRenderers.get(i);
			p.setColor(sr.color);
			for (int k = 1; k < s.getItemCount(); k++)
				c.drawLine(px(s.getX(k - 1)), py(s.getY(k - 1)), px(s.getX(k)), py(s.getY(k)), p);
			for (int k = 0; k < s.getItemCount(); k++) mark(c, p, sr.pointStyle, px(s.getX(k)), py(s.getY(k)));
		}
		c.restore();

		p.setStrokeWidth(0);
		if (mShowLegend) {
			p.setTextAlign(Paint.Align.LEFT);
			float x = l, y = h - TEXT / 2;
			for (int i = 0; i < data.getSeriesCount(); i++) {
				XYSeriesRenderer sr = mRenderers.get(i);
				p.setColor(sr.color);
				c.drawLine(x, y - TEXT / 3, x + 16, y - TEXT / 3, p);
				mark(c, p, sr.pointStyle, x + 8, y - TEXT / 3);
				p.setColor(mLabelsColor);
				String title = data.getSeriesAt(i).getTitle();
				c.drawText(title, x + 20, y, p);
				x += 30 + p.measureText(title);
			}
		}
	}

	private static void mark(Canvas c, Paint p, PointStyle style, float x, float y) {
		if (style == PointStyle.CIRCLE) {
			c.drawCircle(x, y, POINT, p);
		} else if (style == PointStyle.DIAMOND) {
			Path d = new Path();
			d.moveTo(x, y - POINT - 1);
			d.lineTo(x + POINT + 1, y);
			d.lineTo(x, y + POINT + 1);
			d.lineTo(x - POINT - 1, y);
			d.close();
			c.drawPath(d, p);
		} else {
			c.drawPoint(x, y, p);
		}
	}

	/** Moves the axis ranges by a drag of (dx, dy) pixels, held within the pan limits; true if they moved. */
	public boolean pan(float dx, float dy) {
		if (mPlot.isEmpty()) return false;
		double sx = -dx * (mXMax - mXMin) / mPlot.width(), sy = dy * (mYMax - mYMin) / mPlot.height();
		if (mPanLimits != null) {
			sx = Math.max(mPanLimits[0] - mXMin, Math.min(mPanLimits[1] - mXMax, sx));
			sy = Math.max(mPanLimits[2] - mYMin, Math.min(mPanLimits[3] - mYMax, sy));
		}
		mXMin += sx;
		mXMax += sx;
		mYMin += sy;
		mYMax += sy;
		return sx != 0 || sy != 0;
	}
}
