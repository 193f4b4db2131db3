/*
 * Pins the band edges of Gesture's static classifiers. Each takes angles in radians and returns a
 * grade of 0, 1 or 2. Most groups straddle a limit with values 0.01 apart, such as 1.17 against
 * 1.18.
 */
package com.teltator.android.blinker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Float casts of PI/2 and PI; the offsets below are added to these.
	 */
	static final float HALF = (float) (Math.PI / 2), PI = (float) Math.PI;

	@Test
	public void classifiersGradeAtBandEdges() {
		assertEquals(0, Gesture.classifyTilt(-1.5f));
		assertEquals(0, Gesture.classifyTilt(1.18f));
		assertEquals(1, Gesture.classifyTilt(1.17f));
		assertEquals(2, Gesture.classifyTilt(0.78f));

		// Both values within ±0.19 give 0; either one reaching 0.2 in size, of either sign, gives
		// 1, and 0.4 gives 2.
		assertEquals(0, Gesture.classifyLandscape(0.19f, -0.19f));
		assertEquals(1, Gesture.classifyLandscape(-0.2f, 0f));
		assertEquals(1, Gesture.classifyLandscape(0f, 0.2f));
		assertEquals(2, Gesture.classifyLandscape(0.4f, 0f));
		assertEquals(2, Gesture.classifyLandscape(0f, -0.4f));

		assertEquals(0, Gesture.classifyPortrait(0.19f, -HALF));
		assertEquals(1, Gesture.classifyPortrait(0.2f, HALF));
		assertEquals(1, Gesture.classifyPortrait(0f, HALF + 0.2f));
		assertEquals(2, Gesture.classifyPortrait(0f, HALF - 0.4f));

		// The second argument is measured against ±PI: -PI + 0.19 still grades 0, while PI - 0.2
		// grades 1.
		assertEquals(0, Gesture.classifyOrientation(0f, -PI + 0.19f));
		assertEquals(1, Gesture.classifyOrientation(0.3f, PI));
		assertEquals(1, Gesture.classifyOrientation(0f, PI - 0.2f));
		assertEquals(2, Gesture.classifyOrientation(-0.4f, PI));

		// Grade 0 needs the first argument between -0.39 and -0.2 and the second under 0.2 in
		// size; -0.19 falls to 1, and 0.01 reaches 2.
		assertEquals(0, Gesture.classifyTapIn(-0.39f, 0f));
		assertEquals(0, Gesture.classifyTapIn(-0.2f, 0.19f));
		assertEquals(1, Gesture.classifyTapIn(-0.19f, 0f));
		assertEquals(1, Gesture.classifyTapIn(-0.39f, -0.2f));
		assertEquals(2, Gesture.classifyTapIn(0.01f, 0f));

		assertEquals(0, Gesture.classifyTapLeft(-HALF, 1.5f));
		assertEquals(0, Gesture.classifyTapLeft(-1.18f, 0f));
		assertEquals(1, Gesture.classifyTapLeft(-1.17f, 0f));
		assertEquals(1, Gesture.classifyTapLeft(-HALF, -1.6f));
		assertEquals(2, Gesture.classifyTapLeft(HALF, 0f));

		assertEquals(0, Gesture.classifyTapRight(HALF, -1.5f));
		assertEquals(1, Gesture.classifyTapRight(1.17f, 0f));
		assertEquals(1, Gesture.classifyTapRight(HALF, PI));
		assertEquals(2, Gesture.classifyTapRight(0.78f, 0f));
	}
}
