/*
 * Checks that a FilterDither instance keeps nothing from an earlier run that would change a later
 * one. One instance runs at LOW and then at HIGH, and its output must equal that of a fresh
 * instance run at HIGH only. run builds the parameters with a pixel size of 1 and returns a copy
 * of the output array.
 */
package cz.briralix.artisticcamera.filters;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterDitherTest {
    private static final int W = 96;
    private static final int H = 48;

    private static int[] run(FilterDither dither, int[] out, EnumIntensity3 intensity) {
        FilterParameters params = new FilterParameters();
        params.mIntensity3 = intensity;
        params.mPixelSize = 1;
        dither.process(params);
        // A copy is returned because the next process call on the same instance overwrites this
        // array.
        return out.clone();
    }

    @Test
    public void intensityChangeUsesOnlyTheNewPalette() {
        // Every hue across the width
        int[] in = new int[W * H];
        for (int i = 0; i < in.length; i++) {
            // The hue runs from 0 to 360 * 95 / 96 degrees across the columns; every row repeats
            // it.
            in[i] = Color.HSVToColor(new float[]{360f * (i % W) / W, 0.8f, 0.9f});
        }

        int[] fresh = new int[W * H];
        int[] expected = run(new FilterDither(in, fresh, W, H), fresh, EnumIntensity3.HIGH);

        int[] out = new int[W * H];
        FilterDither dither = new FilterDither(in, out, W, H);
        run(dither, out, EnumIntensity3.LOW);
        assertArrayEquals(expected, run(dither, out, EnumIntensity3.HIGH));
    }
}
