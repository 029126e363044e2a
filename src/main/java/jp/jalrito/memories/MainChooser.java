/*
 * Picks the EGL surface configuration for a GLSurfaceView. chooseConfig first asks EGL for configs
 * with 24-bit depth, 8-bit stencil and at least 16 color buffer bits. If none match, it lowers the
 * depth to 16 and then to 8. When MainActivity.mGpuName starts with "PowerVR", it retries with an
 * OpenGL ES 2 renderable requirement and returns that match if there is one. If the requested
 * specs still match nothing, it walks the device's raw config list looking for one with a stencil
 * buffer. OutputConfigData only logs attributes, and only when DebugLog.isDebug is set.
 */
package jp.jalrito.memories;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainChooser  implements GLSurfaceView.EGLConfigChooser {
	/**
	 * Writes each listed attribute of one config to the verbose log under the tag "OpenGL",
	 * reusing one buffer and printing buf[0] after each query.
	 */
	protected void OutputConfigData( EGL10 egl, EGLDisplay display, EGLConfig config ) {
		if( DebugLog.isDebug ) {
			int[] buf = new int[32];
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_ALPHA_FORMAT, buf ); DebugLog.v( "OpenGL", "EGL_ALPHA_FORMAT:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_ALPHA_MASK_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_ALPHA_MASK_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_ALPHA_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_ALPHA_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_BLUE_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_BLUE_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_RED_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_RED_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_GREEN_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_GREEN_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_DEPTH_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_DEPTH_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_BUFFER_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_BUFFER_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_STENCIL_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_STENCIL_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_LUMINANCE_SIZE, buf ); DebugLog.v( "OpenGL", "EGL_LUMINANCE_SIZE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_COLOR_BUFFER_TYPE, buf ); DebugLog.v( "OpenGL", "EGL_COLOR_BUFFER_TYPE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_CONFIG_CAVEAT, buf ); DebugLog.v( "OpenGL", "EGL_CONFIG_CAVEAT:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_CONFIG_ID, buf ); DebugLog.v( "OpenGL", "EGL_CONFIG_ID:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_LEVEL, buf ); DebugLog.v( "OpenGL", "EGL_LEVEL:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, buf ); DebugLog.v( "OpenGL", "EGL_MAX_PBUFFER_WIDTH:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, buf ); DebugLog.v( "OpenGL", "EGL_MAX_PBUFFER_HEIGHT:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, buf ); DebugLog.v( "OpenGL", "EGL_MAX_PBUFFER_PIXELS:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_NATIVE_RENDERABLE, buf ); DebugLog.v( "OpenGL", "EGL_NATIVE_RENDERABLE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_NATIVE_VISUAL_ID, buf ); DebugLog.v( "OpenGL", "EGL_NATIVE_VISUAL_ID:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_NATIVE_VISUAL_TYPE, buf ); DebugLog.v( "OpenGL", "EGL_NATIVE_VISUAL_TYPE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_RENDERABLE_TYPE, buf ); DebugLog.v( "OpenGL", "EGL_RENDERABLE_TYPE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_SAMPLE_BUFFERS, buf ); DebugLog.v( "OpenGL", "EGL_SAMPLE_BUFFERS:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_SAMPLES, buf ); DebugLog.v( "OpenGL", "EGL_SAMPLES:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_SURFACE_TYPE, buf ); DebugLog.v( "OpenGL", "EGL_SURFACE_TYPE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_TRANSPARENT_TYPE, buf ); DebugLog.v( "OpenGL", "EGL_TRANSPARENT_TYPE:" + buf[0] );

			egl.eglGetConfigAttrib( display, config, EGL10.EGL_TRANSPARENT_RED_VALUE, buf ); DebugLog.v( "OpenGL", "EGL_TRANSPARENT_RED_VALUE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_TRANSPARENT_GREEN_VALUE, buf ); DebugLog.v( "OpenGL", "EGL_TRANSPARENT_GREEN_VALUE:" + buf[0] );
			egl.eglGetConfigAttrib( display, config, EGL10.EGL_TRANSPARENT_BLUE_VALUE, buf ); DebugLog.v( "OpenGL", "EGL_TRANSPARENT_BLUE_VALUE:" + buf[0] );
		}
	}

	/**
	 * Returns configs[0] whenever eglChooseConfig finds matches, which is the first entry in EGL's
	 * own sorted order for that spec.
	 */
	@Override
	public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ) {
		EGLConfig config = null;

		int[] count = new int[1];
		// The attribute list is key/value pairs ended by EGL_NONE. spec[1] holds the depth value
		// and spec[3] the stencil value, and later steps overwrite both in place.
		int[] spec = { EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_BUFFER_SIZE, 16, EGL10.EGL_NONE };
		// With a null config array this call only counts matches into count[0], so the real array
		// can be sized before a second call.
		egl.eglChooseConfig( display, spec, null, 0, count );

		// Lower the depth requirement step by step until some config matches
		if (count[0] < 1)
		{
			// Example: a device with no 24-bit depth config but a 16-bit one gets count[0] >= 1
			// here and reaches the else branch below with spec still at depth 16.
			spec[1] = 16;
			egl.eglChooseConfig( display, spec, null, 0, count );

			if (count[0] < 1)
			{
				spec[1] = 8;
				egl.eglChooseConfig( display, spec, null, 0, count );
			}
		}

		String gpuName = MainActivity.mGpuName;
		if( gpuName != null && gpuName.startsWith( "PowerVR" ) ) {
			DebugLog.w( "OpenGL", "GPU PowerVR" );
			// Same as the first spec plus the ES 2 renderable bit, with the depth back at 24
			// rather than any lowered value.
			int[] powerVrSpec = { EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_BUFFER_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			egl.eglChooseConfig( display, powerVrSpec, null, 0, count );

			EGLConfig[] configs = new EGLConfig[ count[0] ];
			egl.eglChooseConfig( display, powerVrSpec, configs, configs.length, count );
			if( count[0] >= 1 ) {
				OutputConfigData( egl, display, configs[0] );
				return configs[0];
			}
		}

		// count[0] reflects the last query made, which is the PowerVR one if that branch ran.
		if (count[0] < 1)
		{
			// Nothing matched: scan all configs for one that has a stencil buffer
			config = null;

			int enableNum = -1;

			EGLConfig[] configs = new EGLConfig[100];
			int[] num = new int[100];
			// Fetches up to 100 configs. Unused slots stay null, and the loop treats the first
			// null as the end of the list.
			egl.eglGetConfigs( display, configs, 100, num );
			for (int i=0; i<configs.length; i++)
			{
				int[] data = new int[1];

				if( configs[i] == null ) break;

				egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_DEPTH_SIZE, data );
				// spec serves as scratch storage here. These values are only read back by the
				// checks below and not passed to EGL.
				spec[1] = data[0];

				egl.eglGetConfigAttrib( display, configs[i], EGL10.EGL_STENCIL_SIZE, data );
				spec[3] = data[0];

				// enableNum ends as the last config with any stencil, kept as a fallback when none
				// fits the preferred range.
				if (spec[3] > 0) enableNum = i;

				DebugLog.w( "OpenGL", "Config[" + i + "]:DEPTH=" + spec[1] + ":STENCIL=" + spec[3] );

				// Preferred case: nonzero depth below 24 plus a stencil, so depth 16 with stencil
				// 8 returns at once.
				if (spec[1] > 0 && spec[1] < 24 && spec[3] > 0)
				{
					return configs[i];
				}
			}

			if (config == null && enableNum >= 0)
			{
				OutputConfigData( egl, display, configs[enableNum] );
				return configs[enableNum];
			}

			if (config == null)
			{
				DebugLog.w( "OpenGL", "STENCIL Can not Use" );
				// With no stencil-capable config, the first reported config is used as is.
				return configs[0];
			}
		}
		else
		{
			EGLConfig[] configs = new EGLConfig[ count[0] ];
			egl.eglChooseConfig( display, spec, configs, configs.length, count );
			OutputConfigData( egl, display, configs[0] );
			return configs[0];
		}

		return config;
	}
}
