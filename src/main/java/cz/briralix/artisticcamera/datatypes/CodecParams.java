/*
 * Public-field holder for one video job: activity, source Uri and path, rotation, length, a Toast,
 * and two filters whose blends default to NONE and 1.0.
 */
package cz.briralix.artisticcamera.datatypes;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

public class CodecParams {

    public Activity     mActivity;
    public Uri          mURI;
    public String       mAbsolutePath;
    public int          mVideoRotation;
    public long         mVideoLength;
    public Toast        mToast;

    public EnumFilters  mFilter1    = EnumFilters.NONE;
    public EnumFilters  mFilter2    = EnumFilters.NONE;
    public float        mBlend1     = 1.0f;
    public float        mBlend2     = 1.0f;
}
