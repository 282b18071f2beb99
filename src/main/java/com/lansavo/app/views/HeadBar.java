/*
 * A title-bar widget that inflates the head_view layout into itself and caches its children: a
 * back button, a title, a text action button, an image action button and a search icon. Its public
 * methods change the visibility, text, images, backgrounds and click listeners of those cached
 * views. Every constructor runs intiSelf before returning, so the setters can rely on the cached
 * fields being set. By default the back button is visible and finishes the hosting screen when
 * tapped; setBackBtnAction replaces that listener. Each setter writes to the same views, so a
 * later call overrides an earlier one.
 */
package com.lansavo.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavo.app.R;

public class HeadBar extends RelativeLayout {

	private Button btnBack;
	private TextView tvTitle;
	private TextView btnOther;
	private ImageView btnOther2;
	private RelativeLayout headBG;
	private Context context;
	private ImageView search;

	public ImageView getBtnOther2() {
		return btnOther2;
	}

	public void setBtnOther2(ImageView btnOther2) {
		this.btnOther2 = btnOther2;
	}

	public HeadBar(Context context) {
		super(context);
		this.context = context;
		intiSelf();
	}

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		intiSelf();
	}

	public HeadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		intiSelf();
	}

	/**
	 * Inflating with this as the parent attaches the layout's children directly to the bar, which
	 * is why the findViewById calls below can find them. Those lookups must run before any setter,
	 * or every field stays null.
	 */
	private void intiSelf() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.head_view, this);

		headBG = (RelativeLayout) findViewById(R.id.headbar_bg);
		btnBack = (Button) findViewById(R.id.tbBackBtn);
		tvTitle = (TextView) findViewById(R.id.tbTitleTv);
		btnOther = (TextView) findViewById(R.id.tbOtherBtn);
		btnOther2 = (ImageView) findViewById(R.id.tbOther2Btn);
		search = (ImageView) findViewById(R.id.search);
		// Sets the back button's default icon, an empty label and the listener that finishes the
		// screen.
		setBackBtnBg(R.drawable.ic_back_zidingyi, "");
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}

	/**
	 * Forwards the int to the inner headbar_bg layout instead of this container, and passes it to
	 * setBackgroundColor as a color value.
	 */
	public void setBackgroundColor(int resid) {
		headBG.setBackgroundColor(resid);
	}

	/**
	 * Takes a drawable resource id and applies it to the inner headbar_bg layout.
	 */
	public void setBackground(int resid) {
		headBG.setBackgroundResource(resid);
	}

	public void setLayoutBackgroundDrawable(Drawable drawable) {
		headBG.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置search显示
	 */
	public void setSearchVisiable() {
		// Showing search also hides the text action button.
		search.setVisibility(View.VISIBLE);
		cleanOtherBtn();

	}

	public void setSearchAction(OnClickListener listener) {
		search.setOnClickListener(listener);
	}

	/**
	 * Each call installs a new finish listener, which replaces any listener set earlier through
	 * setBackBtnAction. A tap requires the constructor's context to be an Activity; otherwise the
	 * cast throws ClassCastException.
	 */
	public void setBackBtnBg(int drawable, String title) {
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(drawable);
		btnBack.setText(title);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
	}

	public void setBackBtnAction(OnClickListener clickListener) {
		btnBack.setOnClickListener(clickListener);
	}

	/*
	 * 标题设置
	 */
	public void setTitleTvBg(int drawable) {
		tvTitle.setBackgroundResource(drawable);
	}

	public void setTitleTvString(String text) {
		tvTitle.setText(text);
	}

	public void setTitleTvString(int text) {
		// Resolves the string resource through the context that was passed to the constructor.
		tvTitle.setText(context.getResources().getString(text));
	}

	/**
	 * 标题颜色设置
	 * 
	 * @param color
	 */
	public void setTitleTvTextColor(int color) {
		tvTitle.setTextColor(color);
	}

	/**
	 * 设置title的大小
	 * 
	 * @param text
	 * @param size
	 */
	public void setTitleTvString(String text, float size) {
		tvTitle.setText(text);
		tvTitle.setTextSize(size);
	}

	/**
	 * Hides the back and text action buttons; the image button and the search icon keep their
	 * state.
	 */
	public void cleanBtn() {
		btnBack.setVisibility(View.GONE);
		btnOther.setVisibility(View.GONE);
	}

	public void cleanLeftBtn() {
		btnBack.setVisibility(View.GONE);
	}

	public void showLeftBtn() {
		btnBack.setVisibility(View.VISIBLE);
	}

	public void cleanOtherBtn() {
		btnOther.setVisibility(View.GONE);
	}

	public void showOtherBtn() {
		btnOther.setVisibility(View.VISIBLE);
	}

	public void setOtherBtnBg(int drawable, String names) {
		// An empty names string skips both the text and the padding reset, so the previous label
		// stays. A null names throws NullPointerException. Visibility and background are applied
		// in every case.
		if (!names.equals("")) {
			btnOther.setPadding(0, 0, 0, 0);
			btnOther.setText(names);
		}
		btnOther.setVisibility(View.VISIBLE);
		btnOther.setBackgroundResource(drawable);
	}

	public void setOtherBtnBg(int otherBtnBg, String names, int resdrawable) {
		btnOther.setVisibility(View.VISIBLE);
		// When otherBtnBg is zero, the background is not changed, so the earlier one remains. The
		// text, the 8-pixel left padding, the right-side icon and white text are always applied.
		if (otherBtnBg != 0) {
			btnOther.setBackgroundResource(otherBtnBg);
		}
		btnOther.setPadding(8, 0, 0, 0);
		btnOther.setText(names);
		Drawable drawable = getResources().getDrawable(resdrawable);
		// setCompoundDrawables draws nothing unless the drawable has bounds. For example, an icon
		// with a minimum size of 24×24 gets the bounds (0, 0, 24, 24).
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btnOther.setCompoundDrawables(null, null, drawable, null);
		btnOther.setTextColor(Color.WHITE);

	}

	/**
	 * 设置btnother颜色
	 * 
	 * @param color
	 */
	public void setOtherBtnTextColor(int color) {
		btnOther.setTextColor(color);
	}

	public void setOtherBtnBg2(int drawable) {
		btnOther2.setVisibility(View.VISIBLE);
		btnOther2.setImageResource(drawable);
	}

	public void setOtherBtnBg2Menu(int drawable, boolean isMenu, boolean isIm) {
		btnOther2.setVisibility(View.VISIBLE);
		if (isMenu) {
			btnOther2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		btnOther2.setImageResource(drawable);
	}

	/**
	 * 设置otherbtn的点击事件
	 * 
	 * @param clickListener
	 */
	public void setOtherBtnAction(OnClickListener clickListener) {
		btnOther.setOnClickListener(clickListener);
	}

	public void setOther2BtnAction(OnClickListener clickListener) {
		btnOther2.setOnClickListener(clickListener);
	}

	public Button getBtnBack() {
		return btnBack;
	}

	public void setBtnBack(Button btnBack) {
		this.btnBack = btnBack;
	}

	/**
	 * 设置othewbtn是否可以点击
	 * 
	 * @param fles
	 */
	public void setOtherBtnClickable(Boolean fles) {
		// The Boolean is unboxed here, so passing null throws NullPointerException; the same holds
		// for setOtherBtnVisible.
		btnOther.setClickable(fles);
	}

	/**
	 * 设置otherbtn显示
	 * 
	 * @param isShow
	 */
	public void setOtherBtnVisible(Boolean isShow) {
		if (isShow) {
			btnOther.setVisibility(View.VISIBLE);
		} else {
			btnOther.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the inner layout that all the background setters write to, not the HeadBar itself.
	 */
	public View getHeadBarBackground() {
		return headBG;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTitleOnClickListener(OnClickListener onClickListener) {

		tvTitle.setOnClickListener(onClickListener);
	}

}
