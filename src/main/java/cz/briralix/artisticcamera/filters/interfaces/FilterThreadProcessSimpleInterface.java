/*
 * Three callbacks for threaded filtering: a main step taking poluvysek and polvyska, plus separate
 * pre- and post-process steps.
 */
package cz.briralix.artisticcamera.filters.interfaces;

public interface FilterThreadProcessSimpleInterface {
	public void processFilterInThreads(int poluvysek, int polvyska);
	public void processFilterInThreadsPreProcess();
	public void processFilterInThreadsPostProcess();
}
