/*
 * Draws the drawable itself instead of calling super.onDraw, so padding and scaleType have no
 * effect: the image is scaled to cover the view, clipped to a circle on the shorter side and
 * ringed by the border.
 */
package com.seltatro.pufa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltatro.pufa.R;

/**
 * An ImageView that draws its picture centre-cropped into a circle, with a ring of
 * border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
	private final int borderWidth;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Pixels; 0 when the attribute is absent, in which case the whole radius holds the image
		// and no ring is drawn.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		// The shorter side decides: a 200x100 view gives a radius of 50 centred at (100, 50).
		float radius = Math.min(w, h) / 2f;

		// centre-crop the bitmap over the whole view; the circle cuts it out
		float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		// A 100x100 bitmap in that 200x100 view scales by max(2, 1) = 2 to 200x200 and shifts by
		// (0, -50), so its centre meets the view's.
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);

		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke straddles its path, so radius - borderWidth/2 fills exactly the band from
			// radius - borderWidth, where the image circle stops, out to radius.
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		// Zero size before layout also returns null, which keeps createBitmap from getting a zero
		// dimension.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, which report -1 or 0, are rendered at the view's
		// size.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bitmap;
	}
}
