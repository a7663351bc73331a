/*
 * Wraps one FailureCardEntity being released, together with the ReleaseTask that runs it and a
 * listener told of each lifecycle step. The on* hooks write a STATE_ constant onto the entity and
 * then pass the job to the listener when one is set. mState is a separate job-level state that
 * only ReleaseManager reads and sets.
 */
package com.dev.beautydiary.service;

import android.util.Log;

import com.dev.beautydiary.entity.FailureCardEntity;

/**
 * Represent a feed release Job
 * 
 */

public class ReleaseJob {

	/** Log tag */
	private static final String TAG = "releaseJob";

	/**
	 * The same constants are used both for the job's own mState and for the entity's state; a new
	 * job starts as STATE_PREPARING.
	 */
	public static final int STATE_PREPARING = 0;
	/**
	 * Indicate that this release is running
	 */
	public static final int STATE_RUNNING = 1;
	/**
	 * Indicate that this release is waiting to run
	 */
	public static final int STATE_WAITING = 2;
	/**
	 * Indicate that the release was finished
	 */
	public static final int STATE_FINISHED = 3;
	/** Indicate that the release was failed **/
	public static final int STATE_FAILED = 4;
	/**
	 * Indicate that we don't know the status of this release
	 */
	public static final int STATE_UNKNOWN = -1;
	/**
	 * None of the hooks below change this field, so it moves only through setState.
	 */
	protected int mState = STATE_PREPARING;
	private FailureCardEntity entity;
	protected ReleaseTask task;
	private ReleaseJobListener releaseJobListener;

	/**
	 * The entity is required because every hook uses it; a null listener is allowed and just
	 * silences the callbacks.
	 */
	public ReleaseJob(FailureCardEntity entity, ReleaseJobListener releaseJobListener) {
		if (entity == null) {
			throw new IllegalArgumentException("entity is null");
		}
		this.entity = entity;
		this.releaseJobListener = releaseJobListener;
	}

	public FailureCardEntity getEntity() {
		return entity;
	}

	public void setEntity(FailureCardEntity entity) {
		this.entity = entity;
	}

	public ReleaseJobListener getReleaseJobListener() {
		return releaseJobListener;
	}

	public void setReleaseJobListener(ReleaseJobListener releaseJobListener) {
		this.releaseJobListener = releaseJobListener;
	}

	/**
	 * @return the task
	 */
	public ReleaseTask getTask() {
		return task;
	}

	/**
	 * @param mTask
	 *            the task to set
	 */
	public void setTask(ReleaseTask mTask) {
		this.task = mTask;
	}

	public void resume() {
	}

	public void pause() {

	}

	public int getState() {
		return mState;
	}

	public void setState(int mState) {
		this.mState = mState;
	}

	/**
	 * The size argument is not used; each call only marks the entity as running again and notifies
	 * the listener.
	 */
	protected void updateProgress(long tempFileSize) {
		entity.setState(STATE_RUNNING);
		if (releaseJobListener != null) {
			releaseJobListener.updateProgress(this);
		}
	}

	protected void onJobStart() {
		entity.setState(STATE_RUNNING);
		if (releaseJobListener != null) {
			releaseJobListener.releaseStarted(this);
		}
	}

	protected void onJobAdd() {
		entity.setState(STATE_WAITING);
		if (releaseJobListener != null) {
			releaseJobListener.releaseAdd(this);
		}
	}
	
	protected void onJobFinshed() {
		entity.setState(STATE_FINISHED);
		if (releaseJobListener != null) {
			releaseJobListener.releaseEnded(this);
		}
	}
	
	/**
	 * Leaves the entity state as it is and only reports that the queue has emptied.
	 */
	protected void onAllJobFinshed() {
		Log.d(TAG, "onAllJobFinshed is called");
		if (releaseJobListener != null) {
			releaseJobListener.releaseAllEnded();
		}
	}
	
	protected void onJobWaiting() {
		Log.d(TAG, ":onJobWaite");
		entity.setState(STATE_WAITING);
		if (releaseJobListener != null) {
			releaseJobListener.releaseWait(this);
		}
	}

	
	protected void onJobFaild() {
		entity.setState(STATE_FAILED);
		if (releaseJobListener != null) {
			releaseJobListener.releaseFailed(this);
		}
	}
	

	/**
	 * True only for the very same instance, so ReleaseManager's contains and getJobInQueue match a
	 * job by identity, and two jobs built for one entity count as different.
	 */
	@Override
	public boolean equals(Object dlJob) {
		if (dlJob == this) {
			return true;
		} else if (dlJob instanceof ReleaseJob) {

		} else {
			// Incompatible object type
			return false;
		}
		return false;
	}

}
