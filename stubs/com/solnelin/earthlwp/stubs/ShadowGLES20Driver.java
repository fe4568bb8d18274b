/*
 * Stand-in for the device's OpenGL ES 2.0 driver, which no machine here has: under Robolectric the
 * native GLES20 calls answer nothing. This shadow answers a GL ES 2.0 version string and plausible
 * limits; drawing stays a no-op and Robolectric's own ShadowGLES20 keeps its names and statuses.
 */
package com.solnelin.earthlwp.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Driver extends ShadowGLES20 {

	@Implementation
	protected static String glGetString(int name) {
		// Names other than GL_VERSION, such as GL_EXTENSIONS, give an empty string here, where a
		// real driver reports its own text.
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 stub" : "";
	}

	@Implementation
	protected static void glGetIntegerv(int name, int[] params, int offset) {
		switch (name) {
		case GLES20.GL_MAX_TEXTURE_SIZE:
		case GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE:
		case GLES20.GL_MAX_RENDERBUFFER_SIZE:
			params[offset] = 4096;
			break;
		case GLES20.GL_MAX_VIEWPORT_DIMS:
			params[offset] = params[offset + 1] = 4096;
			break;
		case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS:
		case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
			params[offset] = 256;
			break;
		default: // texture units, vertex attributes, varying vectors and any other limit
			params[offset] = 16;
		}
	}
}
