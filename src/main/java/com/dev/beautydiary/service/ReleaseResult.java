/*
 * Outcome of one ReleaseTask passed to ReleaseManager; stateCode -1 means failure, and task leads
 * back to the job.
 */
package com.dev.beautydiary.service;

/**
 * Result of an release
 * 
 */
public class ReleaseResult {
	public int stateCode = 0;  // default is 0
	public Object retObj = null;
	public ReleaseTask task;

	public ReleaseResult() {
	}

	public ReleaseResult(int mStateCode, ReleaseTask mTask, Object obj) {
		this.stateCode = mStateCode;
		task = mTask;
		this.retObj = obj;
	}
	
}
