/*
 * Holds one process-wide RenderManager that connects the reader activity to a single Texture2D and
 * drives it from the GL thread. The activity registers itself and calls initTexture. Size and
 * bitmap updates reach the texture only after it exists. glVisit draws the texture each frame, and
 * while the activity's m_initViewered flag is false it asks the activity to finish viewer setup,
 * which sets that flag.
 */
package com.lorranix.sepreader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class RenderManager {
	private static RenderManager instance_;
	static {
		instance_ = new RenderManager();
	}

	public static RenderManager getInstance() {
		return instance_;
	}

	private Sepreader mainActivity = null;
	private Texture2D mTexture;

	public void setMainActivity(Sepreader act) {
		mainActivity = act;
	}

	public Sepreader getMainActivity() {
		return mainActivity;
	}

	/**
	 * Any exception while opening or decoding the asset leaves the result null.
	 */
	Bitmap getBitmapFromAssets(String file) {
		Bitmap image = null;
		try {
			AssetManager am = mainActivity.getAssets();
			InputStream is = am.open(file);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
		}

		return image;
	}

	public void initTexture() {
		mTexture = new Texture2D();
	}

	public void clientSizeChanged(int w, int h) {
		if (mTexture != null) {
			mTexture.clientSizeChanged(w, h);
		}
	}

	public void bmpDataChanged(Bitmap bmp) {
		if (mTexture != null) {
			mTexture.bmpDataChanged(bmp);
		}
	}

	public void glVisit(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(0, 0, 0);

		if (mTexture != null) {
			mTexture.draw(gl, 0, 0);
		}
		gl.glPopMatrix();

		// activityPostInitViewer sets m_initViewered, so this call happens on the first frame
		// only.
		if (mainActivity != null && !mainActivity.m_initViewered) {
			mainActivity.activityPostInitViewer();
		}
	}

}
