/*
 * Shows a transparent GL surface only to read the GPU vendor and renderer strings on the GL thread
 * and store them in GpuUtils. It then messages the main-thread handler, which finishes the
 * activity with no transition animation.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.dravavan.android.imsmediaplayer.common.utils.GpuUtils;

public class RendererLoaderActivity extends Activity {
    /**
     * Created on the main thread, so close runs there even though onSurfaceCreated runs on the GL
     * thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                close();
            }
        }
    };

    private GLSurfaceView.Renderer mRenderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Clear colour components are clamped to 0..1, so this clears to white with zero
            // alpha.
            gl.glClearColor(8, 8, 8, 0);
            GpuUtils.getInstance(RendererLoaderActivity.this).setVendor(gl.glGetString(GL10.GL_VENDOR));
            GpuUtils.getInstance(RendererLoaderActivity.this).setRenderer(gl.glGetString(GL10.GL_RENDERER));
            Message.obtain(mHandler, 0).sendToTarget();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    };

    @Override
    public void onCreate(Bundle params) {
        super.onCreate(params);
        GLSurfaceView surface = new GLSurfaceView(this);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. The alpha
        // channel is what lets the transparent format show through.
        surface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surface.setRenderer(mRenderer);
        setContentView(surface);
    }

    public void close() {
        // Passing 0 for both resources removes the exit animation.
        overridePendingTransition(0, 0);
        finish();
    }
}
