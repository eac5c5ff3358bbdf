/*
 * Public, mutable edge-drawing options defaulting to white edges on black, radius 1, transparency
 * 255 and delta 0; the int constructor changes only the edge color.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;

public class EdgeSettings {

    public int mEdgeColor           = Color.WHITE;
    public float mEdgeRadius        = 1.0f;
    public int mBackgroundColor     = Color.BLACK;
    public int mTransparency        = 255;
    public int mIntensityDelta      = 0;

    public EdgeSettings() {
    }

    public EdgeSettings(int color) {
        mEdgeColor = color;
    }
}
