/*
 * Runs a filter over a frame in horizontal bands, one thread per band: pre-process on the caller's
 * thread, start the bands, poll their done flags every 250 ms, then post-process and return true.
 * Bands are frameHeight / threadCount rows with the last taking the remainder, e.g. 1000 rows in 3
 * threads give 0–333, 333–666 and 666–1000.
 */
package cz.briralix.artisticcamera.filters;

import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;

public class FilterThreadProcess {
	public volatile boolean[] mThreadDone;
	
	public boolean processInThreadsSimple(final int threadCount, final FilterThreadProcessSimpleInterface filterProcess, final int frameHeight) {
		int spanHeight;
		int y1, y2;
		boolean res;
		
		// Allocate completion flags
		mThreadDone = new boolean[threadCount];
		
		// Pre-process
		filterProcess.processFilterInThreadsPreProcess();
		
		for (int i = 0; i < threadCount; i++) {
			mThreadDone[i] = true;
		}
		
		y1 = 0;
		for(int i = 0; i < threadCount; i++) {
			
			if (i < (threadCount-1)) {
				spanHeight = frameHeight / threadCount;
				y2 = y1 + spanHeight;
			} else {
				y2 = frameHeight;
			}
			
			// Cleared before its thread starts so the worker's later true cannot be overwritten;
			// with threadCount 0 no thread starts and the wait ends at once.
			mThreadDone[i] = false;
			processInThreadsSimpleRun(filterProcess, i, y1, y2);
			
			y1 = y2;
		}
		
		res = false;
		
		// Synch threads
		while (res == false) {
			res = true;
			
			for (int i2 = 0; i2 < threadCount; i2++) {
				if (isThreadDone(i2) == false) {
					res = false;
					
					break;
				}
			}
			
			// Let the CPU sleep a bit ;)
			if (res == false) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Post-process
		filterProcess.processFilterInThreadsPostProcess();
		
		return true;
	}
	
	/**
	 * Reads a flag under the same lock the workers write it with, so the polling loop sees their
	 * updates.
	 */
	private synchronized boolean isThreadDone(final int threadID) {
		return mThreadDone[threadID];
	}
	
	private void processInThreadsSimpleRun(final FilterThreadProcessSimpleInterface filterProcess, final int threadID, final int startHeight, final int endHeight) {
		// Allocate thread
		Thread threadBase = new Thread(new Runnable() {
			public void run() {
				filterProcess.processFilterInThreads(startHeight, endHeight);
				
				synchronized (FilterThreadProcess.this) {
					mThreadDone[threadID] = true;
				}
			}
		});
		
		// Start thread
		threadBase.start();
	}
}
