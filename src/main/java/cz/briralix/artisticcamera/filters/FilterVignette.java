/*
 * Fades a frame to black with distance from its center. Pixels within a full-brightness radius are
 * copied, except that about one in ten in its outer 5% ring is dimmed to 95%; pixels between that
 * radius and a maximum distance are scaled down by their normalized distance with random jitter,
 * and pixels beyond it become opaque black. process() runs three threads over thirds of the rows
 * and spins on their flags, while an outside runner can call processFilterInThreads per band,
 * which writes rows only when the object was built with FilterParameters.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;

import java.util.Random;

public class FilterVignette implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	private int mWidth;
	private int mHeight;
	
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;
	
	/**
	 * True only for the parameter constructor; it makes process ignore the argument's intensity
	 * and enables the band-runner methods.
	 */
	private boolean mCommonProcess;
	/**
	 * Set only by the parameter constructor; null otherwise.
	 */
	private EnumIntensity3 mIntensity;
	
	public FilterVignette(final int[] workingInputPixels, final int[] workingOutputPixels, final int width, final int height) {
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;
		
		mCommonProcess = false;
	}
	
	public FilterVignette(final int[] workingInputPixels, final int[] workingOutputPixels, final int width, final int height, final FilterParameters mFilterParameters) {
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;
		
		mIntensity = mFilterParameters.mIntensity3;
		
		mCommonProcess = true;
	}

	@Override
	public void process(FilterParameters mFilterParameters) {
		if (mCommonProcess == false) {
			process(mFilterParameters.mIntensity3);
		} else {
			process(mIntensity);
		}
	}
	
	public void process(final EnumIntensity3 intensity) {
		final EnumIntensity3 inLine = intensity;

		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				vignette(inLine, 0, (mHeight/3));
				
				mThreadDone_1 = true;
			}
		});
		
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				vignette(inLine, (mHeight/3), ((mHeight/3)*2));
				
				mThreadDone_2 = true;
			}
		});
		
		Thread t3 = new Thread(new Runnable() {
			public void run() {
				vignette(inLine, ((mHeight/3)*2), mHeight);
				
				mThreadDone_3 = true;
			}
		});
		
		// Start
		t1.start();
		t2.start();
		t3.start();
		
		while ((mThreadDone_1 == false) || (mThreadDone_2 == false) || (mThreadDone_3 == false)) { }
	}

	@Override
	public void processFilterInThreadsPreProcess() {
		if (mCommonProcess == false) {
			Log.e("FilterVignette", "Common process not enabled!");
		}
	}

	@Override
	public void processFilterInThreads(int startRow, int endHeight) {
		// Without the parameter constructor there is no stored intensity, so the band is left
		// unwritten.
		if (mCommonProcess == false) {
			Log.e("FilterVignette", "Common process not enabled!");
			
			return;
		}

		vignette(mIntensity, startRow, endHeight);
	}

	@Override
	public void processFilterInThreadsPostProcess() {
		if (mCommonProcess == false) {
			Log.e("FilterVignette", "Common process not enabled!");
		}
	}
	
	private void vignette(final EnumIntensity3 intensity, final int startRow, final int endHeight) {
		int x, y, x1, y1, x2, y2;
		int origin;
		float dist;
		int r, g, b, col;
		int rr, gg, bb;
		
		float difWidth, difHeight;
		
		int distanceMax, fullVignette;
		
		// A new generator per call, so each band has its own random sequence for the dithering
		// below.
		final Random rnd = new Random();
		
		int centerWidth, centerHeight;
		
		centerWidth = mWidth / 2;
		centerHeight = mHeight / 2;
		
		// Pick the reference half-size by orientation
		if (Image.getInstance().getOrientation() == EnumOrientation.LANDSCAPE) {
			fullVignette = centerWidth;
		} else {
			fullVignette = centerHeight;
		}
		
		// EnumIntensity Presets
		switch (intensity) {
			// Each preset shrinks the full-brightness radius and sets the black cutoff from the
			// half-diagonal, e.g. 1920x1080 landscape: MEDIUM gives 835 and 1266, so even the
			// corners, 1101 from center, are not black, while HIGH gives 710 and 1046, so the
			// corners are black.
			case LOW:
				fullVignette = (int) (fullVignette * 0.96f);
				distanceMax = (int) ((float) Math.sqrt(centerWidth*centerWidth + centerHeight*centerHeight) * 1.3f);
				break;
				
			case MEDIUM:
				fullVignette = (int) (fullVignette * 0.87f);
				distanceMax = (int) ((float) Math.sqrt(centerWidth*centerWidth + centerHeight*centerHeight) * 1.15f);
				break;
				
			case HIGH:
				fullVignette = (int) (fullVignette * 0.74f);
				distanceMax = (int) ((float) Math.sqrt(centerWidth*centerWidth + centerHeight*centerHeight) * 0.95f);
				break;

			// Any other value uses the MEDIUM numbers; a null intensity makes the switch throw
			// NullPointerException.
			default:
				fullVignette = (int) (fullVignette * 0.87f);
				distanceMax = (int) ((float) Math.sqrt(centerWidth*centerWidth + centerHeight*centerHeight) * 1.15f);
				break;
		}
		
		for (y = startRow; y < endHeight; y++) {
			for (x = 0; x < mWidth; x++) {
				// Center of frame
				x1 = centerWidth;
				y1 = centerHeight;
				
				// Current pixel position
				x2 = x;
				y2 = y;
				
				// Find distance from center
				difWidth = Math.abs(x1-x2);
				difHeight = Math.abs(y1-y2);
				dist = (float) Math.sqrt(difWidth*difWidth + difHeight*difHeight);
				
				origin = mWorkingInputPixels[(y * mWidth) + x];
				
				if (dist <= fullVignette) {
					// Outer 5% of the full radius, e.g. about 793 to 835 for MEDIUM at 1920x1080.
					if (dist > (fullVignette * 0.95)) {
						// nextInt(10) returns 0–9, so one pixel in ten is dimmed.
						if (rnd.nextInt(10) == 1) {
							r = ColorFilter.getRedComponent(origin);
							g = ColorFilter.getGreenComponent(origin);
							b = ColorFilter.getBlueComponent(origin);
							
							rr = (int) (r * 0.95);
							gg = (int) (g * 0.95);
							bb = (int) (b * 0.95);
							
							col = Color.rgb(rr, gg, bb);
						} else {
							col = origin;
						}
						
						mWorkingOutputPixels[(y * mWidth) + x] = col;
					} else {
						// Inside
						mWorkingOutputPixels[(y * mWidth) + x] = origin;
					}
				} else {
					// At or beyond distanceMax the pixel is opaque black whatever the input.
					if (dist >= distanceMax) {
						// Outside
						mWorkingOutputPixels[(y * mWidth) + x] = 0xFF000000;
					} else {
						// In between
						col = origin;
						
						// Normalizes to 0 at the radius and 1 at distanceMax, e.g. dist 1050 with
						// MEDIUM gives 215 / 431 = 0.50; up to 0.1 is then subtracted at random
						// and the result clamped, so channels keep about 50–60% of their value.
						dist -= fullVignette;
						dist /= distanceMax-fullVignette;
						
						dist -= rnd.nextFloat() / 10f;

						dist = Math.max(dist, 0f);
						dist = Math.min(dist, 1f);
						
						r = ColorFilter.getRedComponent(col);
						g = ColorFilter.getGreenComponent(col);
						b = ColorFilter.getBlueComponent(col);
						
						r = (int) (r * (1f - dist));
						r = Math.min(r, 255);
						
						g = (int) (g * (1f - dist));
						g = Math.min(g, 255);
						
						b = (int) (b * (1f - dist));
						b = Math.min(b, 255);
						
						r = Math.max(r, 0);
						g = Math.max(g, 0);
						b = Math.max(b, 0);
						
						mWorkingOutputPixels[(y * mWidth) + x] = Color.rgb(r, g, b);
					}
				}
				
			}
		}
	}
	
}
