/*
 * Shows an activity's layout and builds a GLSurfaceView whose renderer draws nothing, set to
 * redraw continuously.
 */
package com;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravorio.fruitslice.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestClass extends Activity{

    protected GLSurfaceView _glSurfaceView = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        // Each setContentView call replaces the previous content, so the game layout is the one
        // left on screen.
        setContentView(R.layout.game);

        // 创建一个GLSurfaceView
        _glSurfaceView = new GLSurfaceView(this);
        // 创建好后设置渲染模式,在游戏中 需要连续渲染
        _glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        // Render mode is set after setRenderer because GLSurfaceView needs its renderer before the
        // mode can be changed.
        _glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
}
