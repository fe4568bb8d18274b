/*
 * Builds the wallpaper service under Robolectric and plays the host's part. start takes the
 * renderer an engine holds and makes the surface-created, size-changed and first-frame calls in
 * that order, and RendererTest reuses it for its own setup.
 */
package com.solnelin.earthlwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the wallpaper as Android would, and renders its first frame. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/** The host's part: the engine from Service, then the GL thread's calls to its renderer. */
	static Renderer start(WallpaperService.Engine engine) {
		Renderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
		// Null GL objects and -1 sizes are passed here; the real size arrives in the next call.
		renderer.onRenderSurfaceCreated(null, null, -1, -1);
		renderer.onRenderSurfaceSizeChanged(null, 480, 800);
		renderer.onRenderFrame(null);
		return renderer;
	}

	@Test
	public void startBuildsTheScene() {
		Service service = Robolectric.setupService(Service.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// Each onCreateEngine call is expected to hold its own renderer.
		assertNotSame(ReflectionHelpers.getField(engine, "mRenderer"),
				ReflectionHelpers.getField(service.onCreateEngine(), "mRenderer"));

		Renderer renderer = start(engine);

		// Seven scene children are expected once the first frame has rendered.
		assertEquals(7, renderer.getCurrentScene().getNumChildren());
		assertTrue(renderer.getCurrentCamera().getPosition().equals(new Vector3(0, 0, 5), 1e-6));
		assertTrue(renderer.sunSphere.getPosition().equals(new Vector3(0.1, 0.1, 6), 1e-6));
	}
}
