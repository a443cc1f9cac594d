/*
 * STAND-IN (not part of the app): the host's part for SurfaceView. Robolectric's holder has no
 * surface, so a screen that checks getSurface().isValid() before drawing cannot draw. This holder
 * gives a valid surface and a canvas on a bitmap of the view's size. As on a device, a frame is
 * shown whole once posted: unlockCanvasAndPost copies it to the picture a run reads or saves
 * (drawn()), so a screen that draws on its own thread is never seen half drawn.
 */
package com.renvenix.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final DrawingHolder holder = new DrawingHolder();
	private Bitmap bitmap, posted;
	private final Paint copy = new Paint();
	{
		copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The picture the view last posted, or null before its first frame. */
	public Bitmap drawn() {
		return posted;
	}

	private class DrawingHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		// An ImageReader's surface is valid in both graphics modes; a SurfaceTexture's is not in NATIVE.
		private ImageReader reader;

		@Override
		public Surface getSurface() {
			if (reader == null) {
				reader = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1);
			}
			return reader.getSurface();
		}

		@Override
		public Canvas lockCanvas() {
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// As on a device, drawing is clipped to the dirty rectangle.
			Canvas canvas = lockCanvas();
			canvas.clipRect(dirty);
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (posted == null || posted.getWidth() != bitmap.getWidth() || posted.getHeight() != bitmap.getHeight()) {
				posted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				new Canvas(posted).drawBitmap(bitmap, 0, 0, copy);
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
