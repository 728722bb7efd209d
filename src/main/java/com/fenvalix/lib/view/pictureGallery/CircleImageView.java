/*
 * Adds nothing of its own: each of its three constructors forwards its arguments to the parent
 * class, so all drawing and behaviour come from that parent.
 */
package com.fenvalix.lib.view.pictureGallery;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 com.fenvalix.lib.view.CircleImageView 相同
 */
public class CircleImageView extends com.fenvalix.lib.view.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
