/*
 * Drives one engine and its renderer per test, feeding touches through the engine and stepping
 * frames by hand, then reads angles and positions back. Horizontal drags turn the camera one
 * degree per 36 pixels, with the angle rising as the finger moves left.
 */
package com.solnelin.earthlwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Motion, drag and coast, through the engine's touches and the renderer's frames. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	WallpaperService.Engine engine;
	Renderer renderer;

	@Before
	public void start() {
		engine = Robolectric.setupService(Service.class).onCreateEngine();
		renderer = ServiceTest.start(engine);
	}

	void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Touches down at x, moves by dx pixels and renders a frame, the finger still down. */
	void drag(float x, float dx) {
		touch(MotionEvent.ACTION_DOWN, x, 400);
		touch(MotionEvent.ACTION_MOVE, x + dx, 400);
		renderer.onRenderFrame(null);
	}

	void assertCamera(double x, double y, double z) {
		Vector3 position = renderer.getCurrentCamera().getPosition();
		assertTrue(position.toString(), position.equals(new Vector3(x, y, z), 1e-3));
	}

	void assertCameraAt(double degrees) {
		// Zero degrees gives (0, 0, 5), and 90 degrees would give (5, 0, 0).
		assertCamera(5 * Math.sin(Math.toRadians(degrees)), 0, 5 * Math.cos(Math.toRadians(degrees)));
	}

	@Test
	public void animationsTurnTheEarthCloudsAndMoon() {
		// One render call with 70.875 as its second argument drives all three animations at once.
		renderer.onRender(0, 70.875);

		assertTrue(renderer.moonSphere.getPosition().equals(new Vector3(0, -0.1, -2), 1e-2));
		assertTrue(renderer.earthSphere.getOrientation()
				.equals(new Quaternion(Vector3.Y, -101.25), 2e-3));
		assertTrue(renderer.cloudSphere.getOrientation()
				.equals(new Quaternion(Vector3.Y, -360 * 70.875 / 191.6), 2e-3));
	}

	@Test
	public void dragOrbitsTheCamera() {
		drag(500, -90);
		// Moving 90 pixels left gives +2.5 degrees; the move back to 590 is 180 pixels right, so
		// it takes off 5.
		assertCameraAt(2.5);
		touch(MotionEvent.ACTION_MOVE, 590, 400);
		renderer.onRenderFrame(null);
		assertCameraAt(-2.5);

		touch(MotionEvent.ACTION_MOVE, 590, 400 - 36 * 80);
		renderer.onRenderFrame(null);
		assertCameraAt(-2.5);
		// 2880 pixels up would be 80 degrees, yet tilt is expected to stop at 50 while the camera
		// stays in the X-Z plane.
		assertEquals(50, renderer.mYDegrees, 0);

		renderer.setCamera(0, 30);
		// Thirty degrees of tilt puts the camera 5 × sin 30 = 2.5 below the centre.
		assertCamera(0, -2.5, 5 * Math.cos(Math.toRadians(30)));
	}

	@Test
	public void releaseCoastsInShrinkingSteps() {
		drag(500, -90);
		touch(MotionEvent.ACTION_UP, 410, 400);
		for (int frame = 1; frame <= 26; frame++) {
			float before = renderer.mXDegrees;
			renderer.onRenderFrame(null);
			// The last drag step was 2.5, so frame 2 adds 1.25, frame 25 adds 0.1 and frame 26
			// adds nothing.
			assertEquals(frame <= 25 ? 2.5 / frame : 0, renderer.mXDegrees - before, 1e-4);
		}
		assertCameraAt(renderer.mXDegrees);
	}

	@Test
	public void releaseAfterAStepAcrossZeroCoastsByTheWholeStep() {
		drag(500, -90);
		touch(MotionEvent.ACTION_MOVE, 590, 400);
		renderer.onRenderFrame(null);
		touch(MotionEvent.ACTION_UP, 590, 400);
		renderer.onRenderFrame(null);
		// The angle ends at -2.5 plus the whole last step of -5.
		assertCameraAt(-7.5);
	}

	@Test
	public void tapAndTouchDownDoNotCoast() {
		drag(500, -90);
		touch(MotionEvent.ACTION_UP, 410, 400);
		renderer.onRenderFrame(null);
		touch(MotionEvent.ACTION_DOWN, 410, 400);
		renderer.onRenderFrame(null);
		// One coast frame took the angle from 2.5 to 5, and the touch-down then ends coasting.
		assertCameraAt(5);

		touch(MotionEvent.ACTION_UP, 410, 400);
		renderer.onRenderFrame(null);
		renderer.onRenderFrame(null);
		assertCameraAt(5);
	}
}
