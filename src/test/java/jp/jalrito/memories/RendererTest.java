/*
 * Tests drive GLRenderer with a do-nothing GL10 and MainChooser with a scripted EGL. The frame
 * test sizes the surface and draws once. It waits for the engine log to show mainInit with the
 * surface size and the expansion file path. It then checks that the first frame is held to the
 * engine's rate and that a second draw does not init again. The glyph test reads widths and 32 by
 * 32 alpha bitmaps for three fonts. FakeEgl keeps parallel lists of attribute rows and config
 * objects and answers the chooser's EGL10 queries from them. Each chooser test sets the static GPU
 * name first, since it persists between tests.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.EGL14;
import android.os.Environment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J9: GLRenderer's frames and glyphs, MainChooser's config choice. */
@RunWith(HostRunner.class)
public class RendererTest {

	/**
	 * Every call returns null, so the renderer can issue its GL calls without a real context.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	@Test
	public void firstFrameInitsTheEngineAndFramesArePacedToItsRate() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		GLRenderer renderer = new GLRenderer(main);
		// Gives the renderer its size before the first draw; the init line in the log carries
		// these 640 and 960.
		renderer.onSurfaceChanged(GL, 640, 960);
		long mark = EngineLog.mark();
		long start = System.nanoTime();
		renderer.onDrawFrame(GL);
		long firstFrameMs = (System.nanoTime() - start) / 1000000;
		String obb = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/obb/jp.jalrito.memories/main.1.jp.jalrito.memories.obb";
		// Blocks until the log since the mark holds the init line, whose third argument is the
		// main expansion file path under the external storage's obb folder.
		EngineLog.await(mark, "GLRenderer.mainInit(640, 960, \"" + obb + "\")");
		// mainRend asks for 60 fps: a frame lasts about 90% of 16.7 ms.
		assertTrue("frame took " + firstFrameMs + " ms", firstFrameMs >= 12);
		renderer.onDrawFrame(GL);
		// Splitting with limit -1 keeps empty trailing parts, so the part count minus one counts
		// the occurrences: one init over two frames.
		assertEquals(1, EngineLog.since(mark).split("GLRenderer.mainInit", -1).length - 1);
	}

	@Test
	public void glyphsAreMeasuredAndDrawnIntoA32PixelAlphaBitmap() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		GLRenderer renderer = new GLRenderer(main);
		renderer.onDrawFrame(GL);
		// Index 0 of GetFontInfo's result is the width compared here: font 0's W must be wider
		// than font 1's i, and both must be above zero.
		int wide = renderer.GetFontInfo(0, 24, 'W')[0];
		int narrow = renderer.GetFontInfo(1, 24, 'i')[0];
		assertTrue(wide + " > " + narrow, wide > narrow && narrow > 0);
		// Cloned so the later RendFont call cannot alter the bytes checked; 1024 bytes is one
		// alpha byte per pixel of a 32 by 32 cell.
		byte[] glyph = renderer.RendFont(0, 24, 'W').clone();
		assertEquals(32 * 32, glyph.length);
		assertTrue(inked(glyph) > 20);
		// A space leaves every byte zero.
		assertEquals(0, inked(renderer.RendFont(2, 24, ' ')));
	}

	/**
	 * Counts the non-zero alpha bytes, that is, the pixels with any ink.
	 */
	private static int inked(byte[] alpha) {
		int n = 0;
		for (byte b : alpha) if (b != 0) n++;
		return n;
	}

	/** An EGL with the configs a test lists: {depth, stencil, buffer size, renderable type}. */
	private static final class FakeEgl {
		/**
		 * Row i here describes config i in configs; with adds to both lists together, so indexes
		 * stay aligned.
		 */
		final List<int[]> attributes = new ArrayList<int[]>();
		final List<EGLConfig> configs = new ArrayList<EGLConfig>();

		FakeEgl with(int depth, int stencil, int buffer, int renderable) {
			attributes.add(new int[] { depth, stencil, buffer, renderable });
			// A fresh anonymous config each time; lookups rely on its identity.
			configs.add(new EGLConfig() {
			});
			return this;
		}

		/**
		 * Attributes other than the four stored ones read as 0.
		 */
		private int value(int index, int attribute) {
			int[] a = attributes.get(index);
			switch (attribute) {
			case EGL10.EGL_DEPTH_SIZE: return a[0];
			case EGL10.EGL_STENCIL_SIZE: return a[1];
			case EGL10.EGL_BUFFER_SIZE: return a[2];
			case EGL10.EGL_RENDERABLE_TYPE: return a[3];
			default: return 0;
			}
		}

		/**
		 * The spec is an EGL key-value list ended by EGL_NONE. Renderable type must contain every
		 * requested bit, and any other attribute is a minimum, so a depth 16 config fails a spec
		 * asking for 24.
		 */
		private boolean matches(int index, int[] spec) {
			for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
				int have = value(index, spec[i]);
				if (spec[i] == EGL10.EGL_RENDERABLE_TYPE ? (have & spec[i + 1]) != spec[i + 1] : have < spec[i + 1]) return false;
			}
			return true;
		}

		/**
		 * Runs the real chooser on this fake, passing a null display.
		 */
		EGLConfig choose() {
			return new MainChooser().chooseConfig(new Egl(), null);
		}

		/** A plain class: a proxy would load EGL10's constants, which need the native EGL. */
		private final class Egl implements EGL10 {
			/**
			 * With a null out array it only counts matches. Otherwise it fills up to size and
			 * reports how many it filled, so a count-then-fetch caller gets consistent answers.
			 */
			public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] out, int size, int[] num) {
				int n = 0;
				for (int i = 0; i < configs.size(); i++) {
					if (!matches(i, spec)) continue;
					if (out != null && n < size) out[n] = configs.get(i);
					n++;
				}
				num[0] = out == null ? n : Math.min(n, size);
				return true;
			}

			/**
			 * Copies every config; out must have room for all of them.
			 */
			public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] out, int size, int[] num) {
				for (int i = 0; i < configs.size(); i++) out[i] = configs.get(i);
				num[0] = configs.size();
				return true;
			}

			public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
				// indexOf finds the config by identity, as the anonymous configs keep Object's
				// equals.
				value[0] = value(configs.indexOf(config), attribute);
				return true;
			}

			/**
			 * The remaining EGL10 methods return false, null or 0.
			 */
			public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
			public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
			public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
			public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
			public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
			public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
			public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
			public EGLContext eglGetCurrentContext() { return null; }
			public EGLDisplay eglGetCurrentDisplay() { return null; }
			public EGLSurface eglGetCurrentSurface(int r) { return null; }
			public EGLDisplay eglGetDisplay(Object d) { return null; }
			public int eglGetError() { return 0; }
			public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
			public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
			public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
			public String eglQueryString(EGLDisplay d, int n) { return null; }
			public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
			public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
			public boolean eglTerminate(EGLDisplay d) { return false; }
			public boolean eglWaitGL() { return false; }
			public boolean eglWaitNative(int e, Object b) { return false; }
			public boolean eglReleaseThread() { return false; }
		}
	}

	@Test
	public void chooserStepsTheDepthDownThenScansForAStencil() {
		MainActivity.mGpuName = "Adreno";
		FakeEgl full = new FakeEgl().with(16, 0, 16, 4).with(24, 8, 32, 4);
		// The second config has the full 24 depth and 8 stencil, so the first, without a stencil,
		// loses.
		assertSame(full.configs.get(1), full.choose());
		FakeEgl depth16 = new FakeEgl().with(16, 8, 16, 4).with(8, 8, 16, 4);
		// No config has depth 24 with stencil 8, so the step down to 16 picks the first config.
		assertSame(depth16.configs.get(0), depth16.choose());
		FakeEgl depth8 = new FakeEgl().with(0, 8, 16, 4).with(8, 8, 16, 4);
		// Only the second reaches depth 8 with stencil 8; the first has no depth at all.
		assertSame(depth8.configs.get(1), depth8.choose());

		// No 8-bit stencil: the first config with a stencil and a depth under 24 wins,
		FakeEgl scan = new FakeEgl().with(24, 4, 32, 4).with(16, 1, 16, 4).with(16, 2, 16, 4);
		// The first has depth 24, which is not under 24, so the second, with depth 16 and stencil
		// 1, wins over the later third.
		assertSame(scan.configs.get(1), scan.choose());
		// else the last with any stencil, else the first config.
		FakeEgl deep = new FakeEgl().with(24, 1, 32, 4).with(0, 0, 16, 4).with(32, 2, 32, 4).with(16, 0, 16, 4);
		// Configs 0 and 2 have a stencil but depths of 24 and 32, so neither passes the scan;
		// config 2 is the last of them.
		assertSame(deep.configs.get(2), deep.choose());
		FakeEgl none = new FakeEgl().with(16, 0, 16, 4).with(24, 0, 32, 4);
		// Neither config has a stencil, so config 0 comes back.
		assertSame(none.configs.get(0), none.choose());
	}

	@Test
	public void powerVrAsksForAnOpenGlEs2Config() {
		MainActivity.mGpuName = "PowerVR SGX 540";
		FakeEgl egl = new FakeEgl().with(24, 8, 16, 1).with(24, 8, 16, EGL14.EGL_OPENGL_ES2_BIT);
		// The first config's renderable type 1 lacks EGL14.EGL_OPENGL_ES2_BIT, so only the second
		// matches the spec this GPU name gets.
		assertSame(egl.configs.get(1), egl.choose());
	}
}
