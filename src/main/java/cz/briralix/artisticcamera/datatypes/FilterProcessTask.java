/*
 * Pairs a filter choice with a preview flag and the parameter object to run it with; the
 * constructor sets all three, and the setters can replace each one later.
 */
package cz.briralix.artisticcamera.datatypes;

public class FilterProcessTask
{
	private EnumFilters mFilter;
	private boolean mPreview;
	private FilterParameters mParameters;
	
	public FilterProcessTask(EnumFilters aFilter, boolean aPreview, FilterParameters aParameters)
	{
		super();
		mFilter = aFilter;
		mPreview = aPreview;
		mParameters = aParameters;
		// Copies the flag into the parameter object, so aParameters must not be null. Later
		// setPreview or setParameters calls do not repeat this copy, so the two flags can then
		// differ.
		mParameters.mPreview = mPreview;
	}

	public EnumFilters getFilter() {
		return mFilter;
	}

	public void setFilter(EnumFilters aFilter) {
		mFilter = aFilter;
	}

	public boolean isPreview() {
		return mPreview;
	}

	public void setPreview(boolean aPreview) {
		mPreview = aPreview;
	}

	public FilterParameters getParameters() {
		return mParameters;
	}

	public void setParameters(FilterParameters aParameters) {
		mParameters = aParameters;
	}
}
