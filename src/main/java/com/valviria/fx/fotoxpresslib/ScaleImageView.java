package com.valviria.fx.fotoxpresslib;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap can be zoomed and panned.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context theContext) {
		super(theContext);
	}
}
