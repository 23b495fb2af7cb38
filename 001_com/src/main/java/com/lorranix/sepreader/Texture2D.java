/*
 * Keeps one square, power-of-two bitmap as the backing store of a GL texture and draws the
 * client-sized part of it as a quad. clientSizeChanged sizes the bitmap and the texture-coordinate
 * limits. bmpDataChanged copies new content into the bitmap and marks it dirty. draw runs on the
 * GL thread: it binds the texture, creating it on the first bind and uploading the bitmap when it
 * is dirty, then draws a four-vertex triangle strip.
 */
package com.lorranix.sepreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
	/**
	 * Static, so every instance shares these buffers, and each draw replaces them.
	 */
	public static FloatBuffer mFloatVerticleBuffer;
	public static FloatBuffer mFloatCoordBuffer;
	/**
	 * The fraction of the square texture that the client area covers, used as the far texture
	 * coordinates.
	 */
	private float maxU = 1;
	private float maxV = 1;

	private Bitmap mBitmap = null;

	private int textureId = 0;

	/**
	 * Set when new pixels are copied in and cleared once bind uploads them.
	 */
	private boolean mBmpDataChanged = false;

	private int mWidth = 0;
	private int mHeight = 0;

	public void delete(GL10 gl) {
		if (textureId != 0) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	/**
	 * Rounds up to a power of two. For 600, log2 is about 9.23, so small is 9, and 512 < 600 gives
	 * 1024; 512 stays 512.
	 */
	public static int pow2(int size) {
		int small = (int) (Math.log(size) / Math.log(2));
		return 1 << small >= size ? 1 << small : 1 << (small + 1);
	}

	void bmpDataChanged(Bitmap bmp) {
		// Copies the new bitmap into the top-left corner. Nothing happens until clientSizeChanged
		// has created the backing bitmap.
		if (mBitmap != null) {
			new Canvas(mBitmap).drawBitmap(bmp, 0, 0, null);

			mBmpDataChanged = true;
		}
	}

	void clientSizeChanged(int clientWidth, int clientHeight) {
		// isx is true when the new larger side exceeds the previous larger side. The bitmap is
		// reallocated when it grows or when its square size no longer matches.
		boolean isx = Math.max(clientWidth, clientHeight) > Math.max(mWidth,
				mHeight);

		mWidth = clientWidth;
		mHeight = clientHeight;
		// For 720×1280, the powers of two are 1024 and 2048, so max is 2048, maxU is about 0.352
		// and maxV is 0.625.
		int max = Math.max(pow2(mHeight), pow2(mWidth));

		maxU = mWidth / (max * 1f);
		maxV = mHeight / (max * 1f);

		if (isx || (mBitmap != null && mBitmap.getWidth() != max)) {
			if (mBitmap != null) {
				mBitmap = null;
			}
			// The new bitmap starts blank, so content must arrive again through bmpDataChanged
			// before anything useful is drawn.
			Bitmap bmp = Bitmap.createBitmap(max, max, Bitmap.Config.RGB_565);
			mBitmap = bmp;
		}

	}

	public FloatBuffer getVerticleOrderFloatBuffer(float[] b) {
		// GL pointer calls need a direct buffer in native byte order, with 4 bytes per float and
		// the position rewound to 0.
		ByteBuffer mByteBuffer = ByteBuffer.allocateDirect(b.length * 4);
		mByteBuffer.order(ByteOrder.nativeOrder());
		mFloatVerticleBuffer = mByteBuffer.asFloatBuffer();
		mFloatVerticleBuffer.put(b);
		((Buffer) mFloatVerticleBuffer).position(0);
		return mFloatVerticleBuffer;
	}

	public FloatBuffer getCoordOrderFloatBuffer(float[] b) {
		ByteBuffer mByteBuffer = ByteBuffer.allocateDirect(b.length * 4);
		mByteBuffer.order(ByteOrder.nativeOrder());
		mFloatCoordBuffer = mByteBuffer.asFloatBuffer();
		mFloatCoordBuffer.put(b);
		((Buffer) mFloatCoordBuffer).position(0);
		return mFloatCoordBuffer;
	}

	public void bind(GL10 gl) {
		// The texture name is generated on the first bind only, and linear filtering is set only
		// then.
		if (textureId == 0) {
			int[] temp = new int[1];
			gl.glGenTextures(1, temp, 0);
			textureId = temp[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
		}

		if (mBmpDataChanged && mBitmap != null) {
			// Uploads the whole max×max bitmap to mip level 0 of the bound texture.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);

			mBmpDataChanged = false;
		}
	}

	public void draw(GL10 gl, float x, float y) {

		if (mBitmap != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			bind(gl);

			// Vertex order is top-left, top-right, bottom-left, bottom-right, which the triangle
			// strip needs. It matches the texture coordinate order under the y-down orthographic
			// projection.
			FloatBuffer verticleBuffer = getVerticleOrderFloatBuffer(new float[] {
					x, y, mWidth + x, y, x, mHeight + y, mWidth + x,
					mHeight + y });

			FloatBuffer coordBuffer = getCoordOrderFloatBuffer(new float[] { 0,
					0, maxU, 0, 0, maxV, maxU, maxV });

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, verticleBuffer);

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}
}
