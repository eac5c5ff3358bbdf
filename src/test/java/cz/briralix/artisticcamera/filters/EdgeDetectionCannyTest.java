/*
 * Checks that EdgeDetection_Canny paints edges in the EdgeSettings colour into its output array
 * and leaves every other pixel as it was in the input. The tests use a 64x48 picture split into
 * two greys at column 32, or a flat grey picture, and fix the low and high thresholds at 1 and 6.
 * One test runs twice on a single shared array, the way the cartoon filter does, and checks that
 * edges painted by the first pass are not detected as new edges by the second.
 */
package cz.briralix.artisticcamera.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionCannyTest {
    private static final int W = 64;
    private static final int H = 48;
    /**
     * Opaque red, unlike both greys, so a painted pixel cannot be mistaken for an unchanged one.
     */
    private static final int EDGE = 0xffff0000;

    /** Grey 40 left of column 32, grey 200 from there on */
    private static int[] stepPicture() {
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            // i % W is the column, so columns 0 to 31 are dark and 32 to 63 light in every row.
            pixels[i] = (i % W < 32) ? 0xff282828 : 0xffc8c8c8;
        }
        return pixels;
    }

    private static int[] detect(int[] in, int[] out, int color) {
        EdgeDetection_Canny canny = new EdgeDetection_Canny(in, out, null, null, W, H, 20);
        canny.setLowThreshold(1.0f);
        canny.setHighThreshold(6.0f);
        canny.process(new EdgeSettings(color), 4111);
        return out;
    }

    @Test
    public void paintsTheStepEdgeAndNothingElse() {
        int[] in = stepPicture();
        // The output starts as a copy of the input, so every pixel that is not painted must still
        // equal the input.
        int[] out = detect(in, in.clone(), EDGE);

        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int i = y * W + x;
                if (out[i] == EDGE) {
                    // The step lies between columns 31 and 32, and |x - 32| <= 1 allows edge
                    // pixels in columns 31 to 33 only.
                    assertTrue("edge painted away from the step at " + x, Math.abs(x - 32) <= 1);
                } else {
                    assertEquals(in[i], out[i]);
                }
            }
        }
        // Every inner row has its edge pixel
        for (int y = 2; y < H - 2; y++) {
            // The loop skips two rows at the top and bottom, so only rows 2 to 45 must carry an
            // edge pixel at the step.
            assertTrue("no edge in row " + y, out[y * W + 31] == EDGE || out[y * W + 32] == EDGE);
        }
    }

    @Test
    public void flatPictureHasNoEdges() {
        int[] in = new int[W * H];
        Arrays.fill(in, 0xff808080);
        // A single fill colour has no gradient anywhere, so the output must match the input
        // exactly.
        assertTrue(Arrays.equals(in, detect(in, in.clone(), EDGE)));
    }

    @Test
    public void laterPassesInPlaceFindTheSameEdges() {
        // As FilterCartoon does: input and output are one array, and the edges painted by the
        // first pass must not show up as new edges in the second.
        int[] pixels = stepPicture();
        EdgeDetection_Canny canny = new EdgeDetection_Canny(pixels, pixels, null, null, W, H, 20);
        canny.setLowThreshold(1.0f);
        canny.setHighThreshold(6.0f);
        EdgeSettings thick = new EdgeSettings(0xff0000ff);
        // A radius of 2.5 makes the first pass paint a wider blue band around the step.
        thick.mEdgeRadius = 2.5f;
        canny.process(thick, 4111);
        int[] afterFirst = pixels.clone();
        canny.process(new EdgeSettings(EDGE), 4111);

        int painted = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == EDGE) {
                painted++;
                // Every red pixel from the second pass must have been blue after the first, so the
                // second pass paints only inside the first pass's band and finds no edges along
                // its borders.
                assertEquals(0xff0000ff, afterFirst[i]);
            } else {
                assertEquals(afterFirst[i], pixels[i]);
            }
        }
        // At least H - 4 = 44 red pixels are required, one for each inner row.
        assertTrue(painted >= H - 4);
    }
}
