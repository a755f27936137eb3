/*
 * Builds LinearLayout objects and their layout params in code; createLayout sizes a new layout
 * through createLayoutParams with every margin at zero.
 */
package app.mcare.util;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 안드로이드 레이아웃 처리를 위한 유틸리티 클래스
 */
public class LayoutUtil {
	public static LinearLayout createLayout(final Context context, final int width, final int height){
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(createLayoutParams(width, height, 0, 0, 0, 0));
		return layout;
	}

	public static LinearLayout.LayoutParams createLayoutParams(final int width, final int height, final int left, final int top, final int right, final int bottom){
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Negative margins are clamped to zero, so a left of -8 becomes 0 while 12 stays 12.
		params.setMargins((left < 0)? 0: left, (top < 0)? 0: top, (right < 0)? 0: right, (bottom < 0)? 0: bottom);
		return params;
	}
}
