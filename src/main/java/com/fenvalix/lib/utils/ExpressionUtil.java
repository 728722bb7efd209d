/*
 * Turns face codes in text into inline images. getExpressionString finds each regex match and asks
 * getFace for a drawable, which draws one emoji character onto a square bitmap. Codes at or above
 * FACE_COUNT get no span and stay as plain text.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情码 fNNN（f000 起）显示为图片，第 N 个表情画的是 Unicode 表情 U+1F600+N
 */
public class ExpressionUtil {

	public static final int FACE_COUNT = 80;

	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannableString = new SpannableString(str);
		// Matching ignores case, so letters in the regex match either case.
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(str);
		while (matcher.find()) {
			Drawable face = getFace(context, matcher.group());
			if (face != null) {
				spannableString.setSpan(new ImageSpan(face), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 表情码对应的图片，没有这个表情返回 null
	 */
	public static Drawable getFace(Context context, String code) {
		// Drops the first character and parses the rest, so "f012" gives index 12. A non-numeric
		// rest throws NumberFormatException.
		int index = Integer.parseInt(code.substring(1));
		if (index >= FACE_COUNT) {
			return null;
		}
		// This is 24 dp in pixels. On a density-2 screen, size is 48, the text is 38.4 px and its
		// baseline sits at y 38.4.
		int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bitmap).drawText(new String(Character.toChars(0x1F600 + index)), size / 2f, size * 0.8f, paint);
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
