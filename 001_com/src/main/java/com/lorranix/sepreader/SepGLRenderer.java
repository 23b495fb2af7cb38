package com.lorranix.sepreader;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SepGLRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onDrawFrame(GL10 gl) {
		// The depth buffer is cleared too because onSurfaceCreated turns on depth testing.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Resets the modelview every frame, so glVisit's push and pop start from identity.
		gl.glLoadIdentity();
		RenderManager.getInstance().glVisit(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		// setup projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity(); // reset the matrix to its default state

		// Bottom and top are swapped so y grows downward in pixel units, matching the bitmap
		// coordinates of the texture quad.
		GLU.gluOrtho2D(gl, 0, width, height, 0); // apply the projection
		// matrix

		// restore matrix to model view mode
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int perspective = GL10.GL_PERSPECTIVE_CORRECTION_HINT;
		int fastest = GL10.GL_FASTEST;
		int smooth = GL10.GL_SMOOTH;
		int less = GL10.GL_LEQUAL;

		gl.glHint(perspective, fastest); // set fast perspective calc

		gl.glClearColor(0, 0, 0, 1);

		gl.glShadeModel(smooth);
		gl.glClearDepthf(1);

		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glDepthFunc(less);

	}

}
