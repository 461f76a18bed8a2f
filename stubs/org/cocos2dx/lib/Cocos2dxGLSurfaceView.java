/*
 * Stand-in for the cocos2d-x engine's Java library (org.cocos2dx.lib): the surface the engine
 * renders the game on. The renderer itself is not rebuilt.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
