/*
 * A TextView that keeps a timestamped log string and, when scrolling is enabled, wraps that text
 * into lines itself in onMeasure and animates them upward one line per frame in onDraw. setText
 * starts logging, append adds lines only after that, and updateUI clears the finish flag so
 * drawing begins. write2LogFile saves the accumulated text and stops logging. When scrolling is
 * disabled the view draws like a plain TextView.
 */
package com.zalrelix.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextView extends TextView {
	
	private Context context;

	private static final String TAG_VerticalScrollTextView = "VerticalScrollTextView";

	/**
	 * Number of lines the text has been shifted up so far; each new text resets it to 0.
	 */
	private float lasttime_delta = 0f;
	private float width;
	private float height = 0f;
	
	/* 所有的文本都放到数组里，一行放一个元素 */
	private final List<String> textList = new ArrayList<String>();
	private Paint mPaint;
		
	private boolean scrollEnable = true;
	
	private String mtext = null;

	/**
	 * While true, onDraw draws nothing in scroll mode; updateUI clears it and the scroll animation
	 * sets it again at its end.
	 */
	private boolean finish = true;
	
	private boolean isLogStarted = false;

	public VerticalScrollTextView(Context context) {
		super(context);
		this.context = context;
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setFontSize(float size) {
		this.setTextSize(size);
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}
	
	/**
	 * Joins the strings with no separator and adds no timestamps; it does not start logging, so
	 * append stays ignored.
	 */
	public void setList(List<String> list) {
		mtext = "";
		for(String txt : list) {
			mtext += txt;
		}
		lasttime_delta = 0f;
		super.setText(mtext);
	}
	
	
	public void setText(String text) {
		isLogStarted = true;
		mtext = MyTimeUtility.getCurrentTime()+"  "+text+"\n";
		lasttime_delta = 0f;
		super.setText(mtext);
	}

	public void append(String text) {
		// Lines appended before setText, or after write2LogFile, are dropped.
		if(isLogStarted) {
			if(mtext == null) {
				mtext = MyTimeUtility.getCurrentTime("HH:mm:ss")+"  "+text+"\n";
				lasttime_delta = 0f;
			} else {
				mtext += MyTimeUtility.getCurrentTime("HH:mm:ss")+"  "+text+"\n";
			}
			super.setText(mtext);
		}
	}

	public void updateUI() {
		finish = false;
		invalidate();
	}
	
	public Boolean getFinish() {
		return finish;
	}
	
	public void setFinish(Boolean finish) {
		this.finish = finish;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(scrollEnable) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
				throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
			}
			
			// With empty text, textList keeps the lines from the previous measure.
			if(mtext == null || mtext.length() == 0) {
				return;
			}

			float i_width = 0;
			textList.clear();
			mPaint = getPaint();
			StringBuilder buffer = new StringBuilder();
			for (int index = 0; index < mtext.length(); index++) {
				// The length check lets a line take at least one character, even if that character
				// alone is wider than the view.
				if (i_width < width || buffer.length() <= 1) {
					buffer.append(mtext.charAt(index));
					if(mtext.charAt(index) == '\n') {
						// A newline ends the current line and is stripped from it.
						textList.add(buffer.toString().substring(0, buffer.toString().length()-1));
						buffer.delete(0, buffer.length());
						i_width = 0;
					} else {
						i_width += mPaint.measureText(mtext.substring(index, index + 1));
						// Text that does not end in a newline would otherwise leave its last
						// partial line unlisted.
						if (index == mtext.length() - 1) {
							textList.add(buffer.toString());
						}
					}
				} else {
					// line is full: emit it and handle the current character again on a new line
					textList.add(buffer.toString().substring(0, buffer.toString().length()-1));
					buffer.delete(0, buffer.length() - 1);
					i_width = mPaint.measureText(mtext.substring(index, index + 1));
					index--;
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(scrollEnable) {
			if(finish || textList.size() == 0) {
				return;
			}
			mPaint = getPaint();
			mPaint.setColor(Color.rgb(144, 238, 144));
			// When every line fits at text-size spacing, the lines are drawn once with no
			// animation.
			if(getHeight() >= textList.size()*mPaint.getTextSize()) {
				for (int i = 0; i < textList.size(); i++) {
					String text = textList.get(i);
					float height = (i+1)*mPaint.getTextSize();
					canvas.drawText(text, 0, height, mPaint);
				}
			} else {
				// Lines that do not fit: for example, 10 lines, a height of 60 and a text size of
				// 20 give 10 - 3 = 7.
				int tlines = textList.size()-(int)Math.floor(getHeight()/mPaint.getTextSize());
				for (int i = 0; i < textList.size(); i++) {
					String text = textList.get(i);
					height = (i+1-lasttime_delta)*mPaint.getTextSize();
					canvas.drawText(text, 0, height, mPaint);
				}
				// In that example, frames draw with shifts 0 to 7, so the last line ends at the
				// bottom edge; at 8 the animation stops.
				lasttime_delta+=1;
				if(lasttime_delta > tlines) {
					finish = true;
					Log.i(TAG_VerticalScrollTextView, "finish=true");
				} else {
					// Schedules the next frame, which moves the text up one more line.
					invalidate();
				}
			}
		} else {
			super.onDraw(canvas);
		}
	}
	
	
	public void write2LogFile(String logfilename) {
		if(isLogStarted) {
			isLogStarted = false;
			// Every branch writes mtext unless it is empty, in which case a placeholder message is
			// written instead.
			if (textList == null || textList.size() == 0) {
				if(mtext == null || mtext.length() == 0) {
	            	MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, logfilename, "something wrong?");
	            } else {
	            	MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, logfilename, mtext);
	            }
			} else {
				MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, logfilename, mtext);
			}
		}
	}
	
	
	public void refresh() {
		// Hands scrolling back to the standard movement method, for use with the normal TextView
		// drawing.
		this.setMovementMethod(ScrollingMovementMethod.getInstance());  
		this.setScrollbarFadingEnabled(false);
		super.setText(mtext);
	}
}
