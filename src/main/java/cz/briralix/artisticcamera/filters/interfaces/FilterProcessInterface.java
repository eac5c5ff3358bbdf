/*
 * Declares one callback that applies a filter using the given FilterParameters.
 */
package cz.briralix.artisticcamera.filters.interfaces;

import cz.briralix.artisticcamera.datatypes.FilterParameters;

public interface FilterProcessInterface {
	public void process(FilterParameters parameters);
}
