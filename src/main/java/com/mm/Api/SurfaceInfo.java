/*
 * Creates an EGL display, rendering context and window surface for a SurfaceView, and later tears
 * them down again. initSurfaceInfo first asks how many configs match the RGBA 8-bit spec, then
 * fetches them and uses the first to build a context and a window surface. It stores all three
 * handles in the Object-typed fields only when every step succeeds. uinitSurface releases surface,
 * context and display in that order and nulls each field, so calling it twice does nothing the
 * second time.
 */
package com.mm.Api;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SurfaceInfo {
	Object mEglDisplay = null;
	Object mEglSurface = null;
	Object mEglContext = null;
	
	public boolean initSurfaceInfo(SurfaceView sv)
	{
		Log.d("Surface_test", "initSurfaceInfo");
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(dpy, version);
		int[] configSpec = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, 4,
				EGL10.EGL_NONE
				};
		
		EGLConfig[] configs = null;
		int numConfig = 0;
		int configsCount[] = new int[1];
		// With a null array and a size of 0 this call only counts matching configs; the count
		// comes back in configsCount[0].
		egl.eglChooseConfig(dpy, configSpec, configs, 0, configsCount);
		numConfig = configsCount[0];
		// With no matching config the display is terminated and the fields keep whatever they held
		// before.
		if (numConfig <= 0) {
			if (dpy != null) {
				egl.eglTerminate(dpy);
			}
			return false;
		}

		// Read the configs.
		configs = new EGLConfig[numConfig];
		egl.eglChooseConfig(dpy, configSpec, configs, numConfig, configsCount);
		// The first entry is used, in the order eglChooseConfig returned them.
		EGLConfig config = configs[0];
		int attr[] = {
				0x3098, 2, // EGL_CONTEXT_CLIENT_VERSION
				EGL10.EGL_NONE
			};
		EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, attr);
		
		SurfaceHolder holder = sv.getHolder();

		EGLSurface surface = EGL10.EGL_NO_SURFACE;

		// An exception from surface creation is handled the same way as an EGL_NO_SURFACE result.
		try {
			surface = egl.eglCreateWindowSurface(dpy, config, holder, null);
		} catch (Exception ex) {
			surface = EGL10.EGL_NO_SURFACE;
		}
		
		// On failure, nothing is bound, the context is destroyed and the display terminated, so
		// nothing from this attempt outlives the call.
		if (surface == EGL10.EGL_NO_SURFACE) {
			egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroyContext(dpy, context);
			egl.eglTerminate(dpy);
			return false;
		}

		// The fields are written only here, so after a failed call they still hold the earlier
		// values.
		mEglDisplay = dpy;
		mEglSurface = surface;
		mEglContext = context;
		return true;
	}
	
	/**
	 * Each object is unbound with eglMakeCurrent before it is destroyed. The display is terminated
	 * last because the calls above still pass it.
	 */
	public void uinitSurface()
	{
		EGL10 egl = (EGL10)EGLContext.getEGL();
		if (mEglSurface != null) {
			Log.d("Surface_test", "uinitSurface");
			// unbind and destroy the old EGL surface, if
			// there is one.
			egl.eglMakeCurrent((EGLDisplay) mEglDisplay,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface((EGLDisplay) mEglDisplay, (EGLSurface) mEglSurface);
			mEglSurface = null;
		}
		
		if (mEglContext != null) {
			// unbind and destroy the old EGL context, if
			// there is one.
			egl.eglMakeCurrent((EGLDisplay) mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroyContext((EGLDisplay) mEglDisplay, (EGLContext) mEglContext);
			mEglContext = null;
		}
		
		if (mEglDisplay != null)
		{
			egl.eglTerminate((EGLDisplay) mEglDisplay);
			mEglDisplay = null;
		}
	}
}
