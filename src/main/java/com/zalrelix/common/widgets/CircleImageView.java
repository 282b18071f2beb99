/*
 * Shows a profile picture clipped to a circle. displayProfile tries the string as a URI when it
 * contains "://", then as a drawable name in the app package, and finally falls back to
 * ic_default_profile. onDraw clips the canvas before ImageView draws.
 */
package com.zalrelix.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round profile picture. displayProfile takes a drawable name (e.g. "ic_default_profile"), a
 * content:// (or file://) URI, or an empty string, which shows ic_default_profile.
 */
public class CircleImageView extends ImageView {
	private final Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayProfile(String profile) {
		if (profile != null && profile.contains("://")) {
			setImageURI(Uri.parse(profile));
			// Only when the URI yields no drawable does the name lookup run; a URI string then
			// finds no resource and selects the default.
			if (getDrawable() != null) return;
		}
		int id = (profile == null || profile.isEmpty()) ? 0
				: getResources().getIdentifier(profile, "drawable", getContext().getPackageName());
		// getIdentifier returns 0 for an unknown name, which selects the default picture.
		setImageResource(id != 0 ? id
				: getResources().getIdentifier("ic_default_profile", "drawable", getContext().getPackageName()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		// The radius is half the shorter side, so a 200×120 view gets radius 60 centred at (100,
		// 60).
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
