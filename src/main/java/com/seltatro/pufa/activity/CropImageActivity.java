/*
 * Lets the user cut a square from a picture file. onCreate decodes the file named by the "PATH"
 * extra at reduced size, places a CropView that draws the picture and a draggable frame, and wires
 * two buttons. The confirm button asks the view for the framed pixels at decoded resolution, saves
 * them under a timestamp name and returns the saved path in "PATH" with RESULT_OK; cancel returns
 * RESULT_CANCELED. The view keeps the frame in its own screen coordinates and converts to bitmap
 * pixels only when the crop is taken.
 */
package com.seltatro.pufa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.BitmapsUtils;
import com.seltatro.pufa.utils.DisplayUtils;
import com.seltatro.pufa.utils.T;

/**
 * 图片裁剪：显示 "PATH" 指定的图片和一个正方形裁剪框，拖动框内移动，拖动右下角缩放；
 * 确定后保存裁剪结果，并把保存的文件路径放在 "PATH" 里返回。
 */
public class CropImageActivity extends Activity {

	/** 解码后图片的最大边长，避免大照片占用过多内存 */
	private static final int MAX_SIZE = 1024;

	private CropView cropView;
	private Button okBtn;
	private Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);
		// A null result covers both a missing file and an undecodable one; the screen then closes
		// without setting a result.
		Bitmap bitmap = decode(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			T.showShort(this, "图片读取失败");
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);
		((ViewGroup) findViewById(R.id.crop_image)).addView(cropView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		okBtn = (Button) findViewById(R.id.okBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The file name is the current time in milliseconds. Any exception from
					// cropping or saving leaves the screen open with a toast, so the user can try
					// again.
					String path = BitmapsUtils.saveImg(cropView.getCropBitmap(),
							String.valueOf(System.currentTimeMillis()));
					Intent intent = new Intent();
					intent.putExtra("PATH", path);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CropImageActivity.this, "保存图片失败");
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 按 MAX_SIZE 取样解码图片文件；文件不存在或无法解码时返回 null
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until both sides fit MAX_SIZE, which keeps it a power of two.
		// Example: a 3000 x 2000 photo gives 3000 at 1, 1500 at 2, then 750 and 500 at 4, so it
		// decodes at 750 x 500.
		while (options.outWidth / sample > MAX_SIZE
				|| options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 显示图片并在上面画出可移动、可缩放的正方形裁剪框
	 */
	private static class CropView extends View {

		/**
		 * The gesture in progress, fixed on ACTION_DOWN and kept until the finger lifts.
		 */
		private static final int NONE = 0;
		private static final int MOVE = 1;
		private static final int RESIZE = 2;

		private Bitmap bitmap;
		/** 图片在本视图中的显示区域 */
		private RectF imageRect = new RectF();
		/** 裁剪框 */
		private RectF frame = new RectF();
		private Paint framePaint = new Paint();
		private Paint shadePaint = new Paint();
		/** 右下角拖动手柄的触摸范围，也是裁剪框的最小边长的一半 */
		private float touchSize;
		private int mode = NONE;
		/**
		 * The previous touch point, updated on every event so each move applies only the step
		 * since the last one.
		 */
		private float lastX;
		private float lastY;

		public CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			touchSize = DisplayUtils.dip2px(24, context);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(DisplayUtils.dip2px(2, context));
			shadePaint.setColor(0x99000000);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// 图片按比例缩放到视图内居中显示
			float scale = Math.min((float) w / bitmap.getWidth(),
					(float) h / bitmap.getHeight());
			// Example: a 1024 x 768 picture in a 1080 x 1500 view gives scale min(1.055, 1.953) =
			// 1.055. The picture shows as 1080 x 810 with its top at 345, and the first frame is
			// 648 pixels square.
			float dw = bitmap.getWidth() * scale;
			float dh = bitmap.getHeight() * scale;
			imageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
			// 初始裁剪框：图片较短边的 80%，居中
			float side = Math.min(dw, dh) * 0.8f;
			frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
					imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Passing null as the source draws the whole bitmap stretched into imageRect.
			canvas.drawBitmap(bitmap, null, imageRect, null);
			// 裁剪框外的部分加暗
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
			canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
			canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
			// The circle marks the resize handle at the bottom-right corner.
			canvas.drawCircle(frame.right, frame.bottom, touchSize / 3, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The handle is tested first, so a touch near the corner resizes even though it
				// also lies inside the frame. A touch outside both does nothing until the next
				// ACTION_DOWN.
				if (Math.abs(x - frame.right) < touchSize
						&& Math.abs(y - frame.bottom) < touchSize) {
					mode = RESIZE;
				} else if (frame.contains(x, y)) {
					mode = MOVE;
				} else {
					mode = NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MOVE) {
					// 移动时裁剪框不超出图片
					float dx = Math.max(imageRect.left - frame.left,
							Math.min(x - lastX, imageRect.right - frame.right));
					float dy = Math.max(imageRect.top - frame.top,
							Math.min(y - lastY, imageRect.bottom - frame.bottom));
					frame.offset(dx, dy);
					invalidate();
				} else if (mode == RESIZE) {
					// 左上角不动，保持正方形，边长在最小值和图片边界之间
					float side = Math.max(x - frame.left, y - frame.top);
					side = Math.min(side, Math.min(imageRect.right - frame.left,
							imageRect.bottom - frame.top));
					side = Math.max(side, touchSize * 2);
					frame.right = frame.left + side;
					frame.bottom = frame.top + side;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
			}
			lastX = x;
			lastY = y;
			// Returning true keeps this view receiving the moves and the lift of every gesture
			// whose down it took.
			return true;
		}

		/**
		 * 按原图分辨率取出裁剪框内的图片（新建的位图，保存后可回收）
		 */
		public Bitmap getCropBitmap() {
			// One factor serves both axes because the picture was scaled uniformly. Example: a
			// 1024-wide bitmap shown 1080 wide gives 0.948, so a frame edge 100 pixels inside the
			// image maps to pixel 94.
			float scale = bitmap.getWidth() / imageRect.width();
			Rect src = new Rect((int) ((frame.left - imageRect.left) * scale),
					(int) ((frame.top - imageRect.top) * scale),
					(int) ((frame.right - imageRect.left) * scale),
					(int) ((frame.bottom - imageRect.top) * scale));
			// The output size equals the source rectangle, so the copy is 1:1 with no scaling.
			Bitmap out = Bitmap.createBitmap(src.width(), src.height(),
					Bitmap.Config.ARGB_8888);
			new Canvas(out).drawBitmap(bitmap, src,
					new Rect(0, 0, src.width(), src.height()), null);
			return out;
		}
	}
}
