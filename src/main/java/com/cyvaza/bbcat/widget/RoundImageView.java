/*
 * Clips a Volley NetworkImageView to a rectangle with 12-pixel rounded corners.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class RoundImageView extends NetworkImageView {
	float width, height;
	public RoundImageView(Context context) {
		this(context, null);
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Canvas.clipPath is not supported under hardware acceleration before API 18, so older
		// devices draw this view in software.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached for onDraw; before the first layout both are 0, so drawing skips the clip.
		width = getWidth();
		height = getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Views smaller than 24 px on either side draw unclipped, since the two 12-pixel corners
		// along each side need more room than that.
		if (width<24||height<24){
			super.onDraw(canvas);
			return;
		}
		// The straight edges stop 12 px short of each corner, and each quadTo uses the true corner
		// as its control point; e.g. on a 100 by 60 view the top edge runs from x 12 to 88.
		Path p = new Path();
        p.moveTo(12, 0);
        p.lineTo(width - 12, 0);
        p.quadTo(width, 0, width, 12);
        p.lineTo(width, height-12);
        p.quadTo(width, height, width-12, height);
        p.lineTo(12, height);
        p.quadTo(0, height, 0, height - 12);
        p.lineTo(0, 12);
        p.quadTo(0, 0, 12, 0);
        canvas.clipPath(p);
		super.onDraw(canvas);
	}
	
}
