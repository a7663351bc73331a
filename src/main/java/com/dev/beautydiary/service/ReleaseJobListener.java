/*
 * Callbacks that ReleaseJob raises at each lifecycle step; all but releaseAllEnded receive the job
 * that changed.
 */
package com.dev.beautydiary.service;

public interface ReleaseJobListener {

	public void updateProgress(ReleaseJob job);

	public void releaseAdd(ReleaseJob job);
	
	public void releaseStarted(ReleaseJob job);

	public void releaseEnded(ReleaseJob job);
	
	public void releaseAllEnded();
	
	public void releaseWait(ReleaseJob job);
	
	public void releaseFailed(ReleaseJob job);

}
