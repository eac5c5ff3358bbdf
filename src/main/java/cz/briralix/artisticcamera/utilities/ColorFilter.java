/*
 * Recolours packed ARGB pixels for image effects: posterizing channels to steps of a level,
 * weighted grey conversion, blending two colours and inverting. Bulk methods walk the first count
 * entries of a source array and write the same index of a destination array; the w/h overloads
 * pass w*h as count. Results packed with Color.rgb are opaque whatever the input alpha.
 */
package cz.briralix.artisticcamera.utilities;

import android.graphics.Color;

public class ColorFilter {
	
	public ColorFilter() {
		
	}
	
	// Reduces number of colours on image
	public void colorLevelsReduction(int[] pixelsSrc,int[] pixelsDest,int w,int h, int level) {
		// Treats the image as one flat array of w*h pixels, so both arrays must hold at least that
		// many entries.
		colorLevelsReduction(pixelsSrc, pixelsDest, w*h, level);
	}
	
	/**
	 * Rounds each channel down to a multiple of level: with level 64, a red of 200 becomes 192 and
	 * 63 becomes 0. A level of 0 throws ArithmeticException from the integer division.
	 */
	public void colorLevelsReduction(int[] pixelsSrc,int[] pixelsDest,int count, int level) {
        int color1, red1, green1, blue1;


        
        for(int i=0; i<count; i++)
        {
        	color1=pixelsSrc[i];
         
        	red1=(color1&0x00ff0000)>>16;
        	green1=(color1&0x0000ff00)>>8;
        	blue1=(color1&0x000000ff);
        
	        int red = ((red1)/level)*level;
	        int green = ((green1)/level)*level;
	        int blue = ((blue1)/level)*level;
	        if (red > 255) { red = 255; }
	        if (green > 255) { green = 255; }
	        if (blue > 255) { blue = 255; }
	        if (red < 0) { red = 0; }
	        if (green < 0) { green = 0; }
	        if (blue < 0) { blue = 0; }

            pixelsDest[i] =Color.rgb(red, green, blue);
        }

        return;
	}
	
	// Quantizes the dominant channel (red, else blue, else green) and scales the others to keep their ratio
	public void colorLevelsReductionRed(int[] pixels, int[] pixelsDest, int count, int level) {
		int color;
		int red, green, blue;
		
		for(int i=0; i<count; i++)
		{
			color=pixels[i];
		 
			red = (color & 0xff0000) >> 16;
			green = (color&0xff00)>>8;
			blue=(color&0xff);
			
			// Quantizes red and scales green and blue by new red over old red: red 200 and green
			// 100 at level 64 give red 192 and green 96. A red below level drops all three
			// channels to 0.
			if (red > 0) {
				float colorCountPrev = red;
				red = (red/level)*level;
				float colorCount = red;
				
				green = (int)((float)green / colorCountPrev * colorCount);
				blue = (int)((float)blue / colorCountPrev * colorCount);
			} else {
				// With no red, blue is quantized and green keeps its ratio to blue: green 90 and
				// blue 120 at level 64 give a ratio of 0.75, so blue becomes 64 and green 48.
				if (blue > 0) {
					float colorCountPrev = (float)green / blue;
					blue = (blue/level)*level;
					green = (int)((float)blue * colorCountPrev);
				} else {
					green = (green/level)*level;
				}	
			}

			if (red > 255) { red = 255; }
			if (green > 255) { green = 255; }
			if (blue > 255) { blue = 255; }
			if (red < 0) { red = 0; }
			if (green < 0) { green = 0; }
			if (blue < 0) { blue = 0; }
			
			pixelsDest[i] =Color.rgb(red, green, blue);
		}
    }
	
	public static void convertToGrayIntensity(int[] pixelsSrc, int[] pixelsDest, int w, int h, float k1, float k2, float k3) {
		convertToGrayIntensity(pixelsSrc, pixelsDest, w*h, k1, k2, k3);
	}
	
	/**
	 * Writes the clamped weighted sum itself, a 0..255 intensity rather than a packed colour.
	 * Weights 0.3, 0.59 and 0.11 on (100, 200, 50) give 30 + 118 + 5.5 = 153.5, truncated to 153.
	 */
	public static void convertToGrayIntensity(int[] pixelsSrc, int[] pixelsDest, int count, float k1, float k2, float k3) {
		for(int i=0; i<count; i++) {
			int color1=pixelsSrc[i];
			pixelsDest[i] = Math.max(Math.min((int)(getRedComponent(color1)*k1 + getGreenComponent(color1)*k2 + getBlueComponent(color1)*k3), 255), 0);
		}
	}
	
	public static int convertToGrayIntensity(int color, float k1, float k2, float k3) {
		return Math.max(Math.min((int)(getRedComponent(color)*k1 + getGreenComponent(color)*k2 + getBlueComponent(color)*k3), 255), 0);
	}
	
	public static int convertToGrayIntensity(float r, float g, float b, float k1, float k2, float k3) {
		return Math.max(Math.min((int)(r*k1 + g*k2 + b*k3), 255), 0);
	}
	
	/**
	 * Uses the same weighted sum as convertToGrayIntensity, but repeats the value into all three
	 * channels of an opaque colour.
	 */
	public static void convertToGrayColor(int[] pixelsSrc, int[] pixelsDest, int count, float k1, float k2, float k3) {
		for(int i=0; i<count; i++) {
			int color1=pixelsSrc[i];
			int value = Math.max(Math.min((int)(getRedComponent(color1)*k1 + getGreenComponent(color1)*k2 + getBlueComponent(color1)*k3), 255), 0);
			pixelsDest[i] = Color.rgb(value, value, value);
		}
	}
	
	public static int convertToGrayColor(int color, float k1, float k2, float k3) {
		int value = Math.max(Math.min((int)(getRedComponent(color)*k1 + getGreenComponent(color)*k2 + getBlueComponent(color)*k3), 255), 0);
		return Color.rgb(value, value, value);
	}
	
	public static int mix2Colors(int color1, int color2, float k) {
		// k is forced into 0..1, so k = 0 returns color1 and k = 1 returns color2. With k = 0.25,
		// reds of 0 and 200 blend to 50.
		k = Math.max(Math.min(k, 1), 0);
		float k1 = 1 - k;
		int r = (int)(getRedComponent(color1)*k1 + getRedComponent(color2)*k);
		int g = (int)(getGreenComponent(color1)*k1 + getGreenComponent(color2)*k);
		int b = (int)(getBlueComponent(color1)*k1 + getBlueComponent(color2)*k);
		
		return Color.rgb(r, g, b);
	}
	
	public static int mix2Colors(float r1, float g1, float b1, float r2, float g2, float b2, float k) {
		k = Math.max(Math.min(k, 1), 0);
		float k1 = 1 - k;
		int r = (int)(r1*k1 + r2*k);
		int g = (int)(g1*k1 + g2*k);
		int b = (int)(b1*k1 + b2*k);

		return Color.rgb(r, g, b);
	}
	
	public static int inverseColor(int color, boolean dithering) {
		int r = getRedComponent(color);
		int g = getGreenComponent(color);
		int b = getBlueComponent(color);

		if (dithering) {
			// Dithering stretches each inverted channel and shifts it down, pushing it toward the
			// ends of the range. Red 0 inverts to 255*1.8 - 90 = 369, which is clamped to 255; red
			// 200 gives 55*1.8 - 90 = 9.
			r = (int)(((255-r) * 1.8f)) - 90;
			g = (int)(((255-g) * 2.0f)) - 180;
			b = (int)(((255-b) * 2.1f)) - 230;
		} else {
			r = 255-r;
			g = 255-g;
			b = 255-b;
		}
		
		if (r > 255) { r = 255; }
		if (g > 255) { g = 255; }
		if (b > 255) { b = 255; }
		if (r < 0) { r = 0; }
		if (g < 0) { g = 0; }
		if (b < 0) { b = 0; }
		
		return Color.rgb(r, g, b);
	}
	
	/**
	 * Masks out one 8-bit channel of a packed colour; the top byte is ignored.
	 */
	public static int getRedComponent(int color) {
		return (color & 0x00ff0000) >> 16;
	}
	
	public static int getGreenComponent(int color) {
		return (color & 0x0000ff00) >> 8;
	}
	
	public static int getBlueComponent(int color) {
		return color & 0x000000ff;
	}
}
