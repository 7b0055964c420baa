/*
 * Hosts the game's OpenGL ES 2 surface and connects it to NativeEngine. The constructor installs a
 * context factory, a config chooser and a renderer before setRenderer starts the GL thread. The
 * renderer brings the engine up and down as the surface is created, resized and destroyed, and it
 * steps the engine once per frame. Touches are filtered through a small state machine kept in
 * lastAction and forwarded as numeric touch codes. Text input is queued onto the GL thread so that
 * it reaches the engine on the same thread as step.
 */
package com.prirorel.android;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class MainView extends GLSurfaceView
{
	/**
	 * Standard EGL attribute token, paired with the value 2 in createContext to request an ES 2
	 * context.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private static String LogTag = "vinland";

	/**
	 * Set by the constructor, so it points at the most recently built view.
	 */
	public static MainView self;

	/**
	 * Set after a long press is reported with code 3, so the following up can send code 4 before
	 * code 2.
	 */
	boolean longPressedWasSend = false;
	
	int lastX = 0, lastY = 0;
	int startX = 0, startY = 0;

	/**
	 * Built during field initialization, so MainActivity.mSingleton must already be set when this
	 * view is inflated.
	 */
	final GestureDetector gestureDetector = new GestureDetector(MainActivity.mSingleton, new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(Consts.LogTag, "Tap: Long press detected!");
			// Uses the coordinates stored by the last onTouchEvent call, because that method feeds
			// every event it does not filter out into this detector.
			NativeEngine.onTouch(3, lastX, lastY);
			longPressedWasSend = true;
		}
	});

	/**
	 * Starts at ACTION_UP, so a MOVE or UP is ignored until a DOWN has been seen.
	 */
	int lastAction = MotionEvent.ACTION_UP;
	/**
	 * Values chosen outside the MotionEvent action range so they can share lastAction with real
	 * actions.
	 */
	final int ACTION_GESTURE_PINCH = 100;
	final int ACTION_GESTURE_PINCH_END = 101;

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusableInTouchMode(true);
		setEGLContextFactory(new MainView_EGLContextFactory());
		setEGLConfigChooser(new MainView_EGLConfigChooser());
		mRenderer = new MainView_Renderer(Consts.TARGET_FPS, this);
		setRenderer(mRenderer);

		mGestureProcessor = new GestureProcessor();
		self = this;
	}
	/**
	 * Drains the EGL error queue, logging each pending error until eglGetError reports success.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(LogTag, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	private static class MainView_EGLContextFactory implements EGLContextFactory {
		public EGLContext createContext(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLConfig eglConfig) {
			Log.i(LogTag, "MainView_EGLContextFactory::createContext");

			checkEglError("Before eglCreateContext", egl);
			// Requests client version 2, matching the ES2 renderable bit that the chooser
			// requires.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		public void destroyContext(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLContext context) {
			Log.i(LogTag, "MainView_EGLContextFactory::destroyContext");
			// The engine is notified before the context goes away, while the context is still
			// valid.
			NativeEngine.onDeviceLost();

			egl.eglDestroyContext(display, context);
		}
	}

	private static class MainView_EGLConfigChooser implements EGLConfigChooser {
		private static class EGLConfig_attr {
			String m_name;
			int m_gl_code;
			EGLConfig_attr(String name, int gl_code) {
				m_name = name;
				m_gl_code = gl_code;
			}
		}

		/**
		 * Inner (non-static) class, because reading attributes needs the chooser's m_egl and
		 * m_display.
		 */
		private class ConfigParams {
			int configNum;
			int bitsColor, bitsAlpha, msaa, bitsDepthStencil;

			ConfigParams(int num, EGLConfig config) {
				configNum = num;
				bitsColor = findConfigAttrib(config, EGL10.EGL_BUFFER_SIZE, 0);
				bitsAlpha = findConfigAttrib(config, EGL10.EGL_ALPHA_SIZE, 0);
				msaa = findConfigAttrib(config, EGL10.EGL_SAMPLES, 0);
				bitsDepthStencil =
						findConfigAttrib(config, EGL10.EGL_DEPTH_SIZE, 0) +
								findConfigAttrib(config, EGL10.EGL_STENCIL_SIZE, 0);
			}

			/**
			 * Returns true only when strictly preferred, so ties keep the earlier config. Color
			 * depth wins if it is at most 24 and larger than the other's, or above 24 and smaller.
			 * Met as 16 and then 24, the 24 replaces the 16; met as 32 and then 24, the 32 is
			 * kept, while 24 and then 32 keeps the 24. After color, less alpha, fewer samples and
			 * fewer depth plus stencil bits are preferred.
			 */
			boolean isBetterThen(ConfigParams other) {
				if (bitsColor != other.bitsColor)
					return (bitsColor > 24) ? (bitsColor < other.bitsColor) : (bitsColor > other.bitsColor);
				if (bitsAlpha != other.bitsAlpha) return (bitsAlpha < other.bitsAlpha);
				if (msaa != other.msaa) return (msaa < other.msaa);
				if (bitsDepthStencil != other.bitsDepthStencil) return (bitsDepthStencil < other.bitsDepthStencil);
				return false;
			}
		}

		public EGLConfig chooseConfig(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display) {
			// Stored first because findConfigAttrib, called from ConfigParams, reads these fields.
			m_egl = egl;
			m_display = display;

			int[] configSpec = {
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
			};

			// Get the number of available configurations to malloc space for the configuration list
			int[] num_config = new int[1];
			// First call passes a null array just to learn how many configs match; the second call
			// fills an array of that size.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

			// Linear scan keeping the best so far; configNum maps the winner back into configs.
			ConfigParams bestConfig = new ConfigParams(0, configs[0]);
			for (int i = 1; i < numConfigs; ++i) {
				ConfigParams config = new ConfigParams(i, configs[i]);
				if (config.isBetterThen(bestConfig)) {
					bestConfig = config;
				}
			}

			return configs[bestConfig.configNum];
		}

		private EGL10 m_egl;
		private EGLDisplay m_display;

		/**
		 * Falls back to defaultValue when the query fails, so a config with an unreadable
		 * attribute counts as 0 bits.
		 */
		private int findConfigAttrib(EGLConfig config, int attribute, int defaultValue) {
			int[] value = new int[1];
			if (m_egl.eglGetConfigAttrib(m_display, config, attribute, value)) {
				return value[0];
			}
			return defaultValue;
		}

		private void printConfigs(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, javax.microedition.khronos.egl.EGLConfig[] configs) {
			EGLConfig_attr[] code_name = {
				new EGLConfig_attr("EGL_BUFFER_SIZE", EGL10.EGL_BUFFER_SIZE),
				new EGLConfig_attr("EGL_ALPHA_SIZE", EGL10.EGL_ALPHA_SIZE),
				new EGLConfig_attr("EGL_BLUE_SIZE", EGL10.EGL_BLUE_SIZE),
				new EGLConfig_attr("EGL_GREEN_SIZE", EGL10.EGL_GREEN_SIZE),
				new EGLConfig_attr("EGL_RED_SIZE", EGL10.EGL_RED_SIZE),
				new EGLConfig_attr("EGL_DEPTH_SIZE", EGL10.EGL_DEPTH_SIZE),
				new EGLConfig_attr("EGL_STENCIL_SIZE", EGL10.EGL_STENCIL_SIZE),
				new EGLConfig_attr("EGL_CONFIG_CAVEAT", EGL10.EGL_CONFIG_CAVEAT),
				new EGLConfig_attr("EGL_CONFIG_ID", EGL10.EGL_CONFIG_ID),
				new EGLConfig_attr("EGL_LEVEL", EGL10.EGL_LEVEL),
				new EGLConfig_attr("EGL_MAX_PBUFFER_HEIGHT", EGL10.EGL_MAX_PBUFFER_HEIGHT),
				new EGLConfig_attr("EGL_MAX_PBUFFER_PIXELS", EGL10.EGL_MAX_PBUFFER_PIXELS),
				new EGLConfig_attr("EGL_MAX_PBUFFER_WIDTH", EGL10.EGL_MAX_PBUFFER_WIDTH),
				new EGLConfig_attr("EGL_NATIVE_RENDERABLE", EGL10.EGL_NATIVE_RENDERABLE),
				new EGLConfig_attr("EGL_NATIVE_VISUAL_ID", EGL10.EGL_NATIVE_VISUAL_ID),
				new EGLConfig_attr("EGL_NATIVE_VISUAL_TYPE", EGL10.EGL_NATIVE_VISUAL_TYPE),
				new EGLConfig_attr("EGL_PRESERVED_RESOURCES", 12336),
				new EGLConfig_attr("EGL_SAMPLES", EGL10.EGL_SAMPLES),
				new EGLConfig_attr("EGL_SAMPLE_BUFFERS", EGL10.EGL_SAMPLE_BUFFERS),
				new EGLConfig_attr("EGL_SURFACE_TYPE", EGL10.EGL_SURFACE_TYPE),
				new EGLConfig_attr("EGL_TRANSPARENT_TYPE", EGL10.EGL_TRANSPARENT_TYPE),
				new EGLConfig_attr("EGL_TRANSPARENT_RED_VALUE", EGL10.EGL_TRANSPARENT_RED_VALUE),
				new EGLConfig_attr("EGL_TRANSPARENT_GREEN_VALUE", EGL10.EGL_TRANSPARENT_GREEN_VALUE),
				new EGLConfig_attr("EGL_TRANSPARENT_BLUE_VALUE", EGL10.EGL_TRANSPARENT_BLUE_VALUE),
				new EGLConfig_attr("EGL_BIND_TO_TEXTURE_RGB", EGL14.EGL_BIND_TO_TEXTURE_RGB),
				new EGLConfig_attr("EGL_BIND_TO_TEXTURE_RGBA", EGL14.EGL_BIND_TO_TEXTURE_RGBA),
				new EGLConfig_attr("EGL_MIN_SWAP_INTERVAL", EGL14.EGL_MIN_SWAP_INTERVAL),
				new EGLConfig_attr("EGL_MAX_SWAP_INTERVAL", EGL14.EGL_MAX_SWAP_INTERVAL),
				new EGLConfig_attr("EGL_LUMINANCE_SIZE", EGL10.EGL_LUMINANCE_SIZE),
				new EGLConfig_attr("EGL_ALPHA_MASK_SIZE", EGL10.EGL_ALPHA_MASK_SIZE),
				new EGLConfig_attr("EGL_COLOR_BUFFER_TYPE", EGL10.EGL_COLOR_BUFFER_TYPE),
				new EGLConfig_attr("EGL_RENDERABLE_TYPE", EGL10.EGL_RENDERABLE_TYPE),
				new EGLConfig_attr("EGL_CONFORMANT", EGL14.EGL_CONFORMANT),
			};

			int configsCount = configs.length;
			Log.i(LogTag, String.format("%d configurations available.", configsCount));

			// The single value array is reused for every attribute query.
			for (int i = 0, value[] = new int[1]; i < configsCount; ++i) {
				javax.microedition.khronos.egl.EGLConfig config = configs[i];

				// In verbose mode every listed attribute is logged; a failed query drains the
				// error queue so later queries start clean.
				if (verbose_dump) {
					Log.i(LogTag, String.format("Configuration %d:", i + 1));

					for (int ci = 0; ci < code_name.length; ++ci) {
						String name = code_name[ci].m_name;

						if (egl.eglGetConfigAttrib(display, config, code_name[ci].m_gl_code, value)) {
							Log.i(LogTag, String.format("  %s: %d", name, value[0]));
						} else {
							Log.w(LogTag, String.format("  %s: failed", name));
							while (egl.eglGetError() != EGL10.EGL_SUCCESS);
						}
					}
					continue;
				}

				// Summary line, for example "*  1: 32 bit (8,8,8+8) MSAA=no" followed by
				// depth/stencil when either is nonzero.
				String desc = String.format("%d,%d,%d", findConfigAttrib(config, EGL10.EGL_RED_SIZE, 0), findConfigAttrib(config, EGL10.EGL_GREEN_SIZE, 0), findConfigAttrib(config, EGL10.EGL_BLUE_SIZE, 0));
				int alpha = findConfigAttrib(config, EGL10.EGL_ALPHA_SIZE, 0);
				if (alpha > 0)
					desc += "+" + alpha;

				desc = String.format("*%3d: %d bit (%s)", i + 1, findConfigAttrib(config, EGL10.EGL_BUFFER_SIZE, 0), desc);
				if (alpha == 0)
					desc += "  ";

				int depth = findConfigAttrib(config, EGL10.EGL_DEPTH_SIZE, 0);
				int stencil = findConfigAttrib(config, EGL10.EGL_STENCIL_SIZE, 0);

				int samples = findConfigAttrib(config, EGL10.EGL_SAMPLES, 0);
				int buffers = findConfigAttrib(config, EGL10.EGL_SAMPLE_BUFFERS, 0);

				if (samples <= 0 && buffers <= 0)
					desc += " MSAA=no       ";
				else
					desc += String.format(" MSAA=%dx(%d buf)", samples, buffers);

				if (depth > 0 || stencil > 0)
					desc += String.format(" depth/stencil=%2d/%d", depth, stencil);

				Log.i(LogTag, desc);

			}
		}

		public boolean verbose_dump = false;
	}

	private static class MainView_Renderer implements GLSurfaceView.Renderer {
		MainView_Renderer(long frameRate, MainView parent) {
			mMainView = parent;
		}

		MainView mMainView;
		/**
		 * True only after a surface whose width exceeds its height has initialized the engine;
		 * onDrawFrame steps only while it holds.
		 */
		boolean mProperOrientation = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.i(Consts.LogTag, "MainView::onSurfaceCreated (DeviceLost)");

			// A new surface means a new context, so the engine is told its GL resources were lost
			// and must wait for the next onSurfaceChanged.
			NativeEngine.onDeviceLost();
			mProperOrientation = false;
		}

		public void onSurfaceChanged(GL10 gl, final int width, final int height)
		{
			Log.i(Consts.LogTag, String.format("MainView::onSurfaceChanged(%d, %d)", width, height));

			// A 1920x1080 surface initializes the engine; a 1080x1920 surface does not, and
			// drawing stays idle until a wider size arrives.
			mProperOrientation = (width > height);
			if (mProperOrientation) {
				NativeEngine.init(width, height);
			}
			// One-shot: both flags are flipped so the crash notice reaches the engine once per
			// process.
			if(GameApp.mIsCrashDetected && !GameApp.mIsCrashPopupShowed) {
				GameApp.mIsCrashDetected = false;
				GameApp.mIsCrashPopupShowed = true;
				NativeEngine.onCrashlyticsDidDetectCrashDuringPreviousExecution();
			}
		}

		public void onDrawFrame(GL10 gl)
		{
			boolean keepScreenOn = GameApp.getInstance().mKeepScreenOn;

			// Runs on the GL thread, so the view flag is changed through the UI thread. The check
			// repeats each frame until the UI thread applies it, which can queue duplicate
			// runnables.
			if (mMainView.getKeepScreenOn() != keepScreenOn) {
				MainActivity.mSingleton.runOnUiThread(new Runnable() {
					public void run() {
						Log.i(Consts.LogTag, String.format("apply keepScreenOn = %s", keepScreenOn ? "true" : "false"));
						mMainView.setKeepScreenOn(keepScreenOn);
					}
				});
			}

			if (mProperOrientation)
			{
				int code = NativeEngine.step();
				// A step result of 0 leads to Shutdown.
				if (code == 0) {
					NativeEngine.Shutdown();
				}
			}
		}
		
		public void handleInsertText(String text) {
			// Sends each UTF-16 code unit separately; a character outside the BMP arrives as two
			// surrogate codes.
			for (int i = 0, count = text.length(); i < count; ++i) {
				int key = text.charAt(i);
				NativeEngine.onCharKeyReceive(key);
			}
		}
		
		public void handleDeleteBackward() {
			// Delete goes through the same character path as typed text, using the fixed code 8.
			int key = 8;
			NativeEngine.onCharKeyReceive(key);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int pointerIndex = event.getActionIndex();
		final int action = event.getActionMasked();

		// Gestures take priority. While one is active no plain touch is sent, and lastAction marks
		// it so the next MOVE is treated as its end.
		if (mGestureProcessor.ProceedAllGestures(event)) {
			lastAction = ACTION_GESTURE_PINCH;
			return true;
		}

		// Events whose action belongs to a pointer other than index 0 are dropped before they
		// reach the detector.
		if (pointerIndex != 0)	{	
			return true;
		}

		final int x = (int)event.getX(pointerIndex);
		final int y = (int)event.getY(pointerIndex);

		lastX = x;
		lastY = y;

		gestureDetector.onTouchEvent(event);

		switch (action)
		{
		case MotionEvent.ACTION_MOVE:
			// Moves count only inside a press or right after a pinch; stray moves are swallowed.
			if (lastAction != MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_MOVE && lastAction != ACTION_GESTURE_PINCH && lastAction != ACTION_GESTURE_PINCH_END)
			{
				return true;
			}

			// The first move after a pinch sets PINCH_END, and the move after that returns to
			// plain MOVE.
			if (lastAction == ACTION_GESTURE_PINCH) {
				lastAction = ACTION_GESTURE_PINCH_END;
			}
			else {
				lastAction = action;
			}
			NativeEngine.onTouch(1, x, y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// An up arriving directly after a pinch, with no move between, is dropped because
			// lastAction is still the pinch marker.
			if (lastAction != MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_MOVE)
			{
				return true;
			}
			lastAction = action;

			if (longPressedWasSend) {
				NativeEngine.onTouch(4, x, y);
			}
			longPressedWasSend = false;
			NativeEngine.onTouch(2, x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (lastAction != MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_MOVE)
			{
				return true;
			}
			lastAction = action;
			longPressedWasSend = false;
			// Cancel reports where the press started, not the current position.
			NativeEngine.onTouch(5, startX, startY);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:		
		case MotionEvent.ACTION_DOWN:
			NativeEngine.onTouch(0, x, y);
			lastAction = action;
			// Remembered for the cancel case.
			startX = x;
			startY = y;
			break;
		}

		return true;
	}

	public void insertText(final String pText) {
		// Queued so the engine receives input on the GL thread.
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleInsertText(pText);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleDeleteBackward();
			}
		});
	}
	
	// Consumes all window insets
	public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
	{
		// From API level R the CONSUMED constant is returned; older releases consume only the
		// system window insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return WindowInsets.CONSUMED;
		else return insets.consumeSystemWindowInsets();
	}

	/**
	 * Kept so insertText and deleteBackward can reach the renderer's handlers.
	 */
	private MainView_Renderer mRenderer;
	private GestureProcessor mGestureProcessor;
}
