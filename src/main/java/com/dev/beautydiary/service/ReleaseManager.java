/*
 * Keeps one shared queue of release jobs and runs at most RUNNING_MAX of them at once, each
 * through its own ReleaseTask. addJob2ReleaseQueue puts a new job at the front and either starts
 * it or marks it waiting. The task's finish listener later decrements the running count, removes
 * the job and calls notifyJobFinished. That call feeds the oldest waiting job back through
 * addJob2ReleaseQueue, so the list and the count are shared by both paths.
 */
package com.dev.beautydiary.service;

import android.content.Context;
import android.util.Log;

import com.dev.beautydiary.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class manages release jobs.
 * 
 * 
 */
public class ReleaseManager implements IReleaseManager {

	private static final String TAG = "ReleaseManager";

	/** Max number of jobs running currently */
	public static final int RUNNING_MAX = 1;

	/**
	 * Created on the first getInstance call; later calls ignore their context, so the first
	 * context given is the one kept.
	 */
	private static ReleaseManager mInstance = null;

	private ArrayList<ReleaseJob> releaseJobs = new ArrayList<ReleaseJob>();

	/**
	 * Rises in startDownTask and falls once per success or failure callback.
	 */
	private int mRunningCount = 0;

	private Context mContext;

	private ReleaseManager(Context context) {
		mContext = context;
	}

	public static synchronized ReleaseManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ReleaseManager(context);
		}
		return mInstance;
	}

	@Override
	public ArrayList<ReleaseJob> getAllJobs() {
		// Returns a copy, so callers can iterate or change it without touching the queue.
		ArrayList<ReleaseJob> tmp = new ArrayList<ReleaseJob>();
		tmp.addAll(releaseJobs);
		return tmp;
	}

	@Override
	public void updateJob() {

	}

	@Override
	public boolean removeJob(ReleaseJob jobItem) {
		// Matched by identity; the job's task reference is cleared after removal, and false means
		// the job was never queued.
		ReleaseJob dlJob = getJobInQueue(jobItem);
		if (dlJob != null) {
			synchronized (releaseJobs) {
				releaseJobs.remove(dlJob);
				dlJob.getTask();
				dlJob.setTask(null);
			}
			return true;
		}
		return false;
	}

	/**
	 * With RUNNING_MAX 1, a finish drops the count from 1 to 0. The oldest waiting job, if any, is
	 * then handed to addJob2ReleaseQueue, which finds it already queued and not running, and
	 * starts it.
	 */
	private synchronized void notifyJobFinished() {
		/* At least one job not running, continue */
		if (mRunningCount < RUNNING_MAX) {
			ReleaseJob nextDlJob = getFirstWaitingJob();
			if (nextDlJob != null) {
				Log.d(TAG, "dm:notifyJobFinished");
				addJob2ReleaseQueue(nextDlJob);
			}
		}
	}

	/**
	 * First waiting job
	 * 
	 */
	private synchronized ReleaseJob getFirstWaitingJob() {
		if (releaseJobs == null || releaseJobs.size() == 0) {
			return null;
		}
		synchronized (releaseJobs) {
			// Jobs are inserted at index 0, so scanning from the end finds the oldest one. The
			// match is on mState, which only the waiting branch of addJob2ReleaseQueue sets.
			int size = releaseJobs.size() - 1;
			for (int i = size; i >= 0; i--) {
				ReleaseJob job = releaseJobs.get(i);
				if (job.getState() == ReleaseJob.STATE_WAITING) {
					return job;
				}
			}
		}
		return null;
	}

	/**
	 * Add a job to the release queue and start it, or mark it waiting
	 * when the running limit is reached
	 */
	public synchronized void addJob2ReleaseQueue(ReleaseJob job) {

		// A new job goes to the front, and onJobAdd stores and announces it before it is started
		// or parked.
		if (!releaseJobs.contains(job)) {
			Log.d(TAG, "dm: don't contains job");
			releaseJobs.add(0, job);
			job.onJobAdd();
		} else {
			// For a job already queued, the stored instance is used, and a running one is left
			// alone so it is not started twice.
			job = getJobInQueue(job);
			if (job != null && job.mState == ReleaseJob.STATE_RUNNING) {
				// We're done, the job is already running
				Log.d(TAG, "dm: job is running");
				return;
			}
		}

		// Example: while one task runs, a second job gets mState STATE_WAITING and waits for
		// notifyJobFinished.
		if (mRunningCount < RUNNING_MAX) {
			startDownTask(job);
		} else {
			job.setState(ReleaseJob.STATE_WAITING);
			job.onJobWaiting();
		}
	}

	/**
	 * The slot is counted before the job is announced as started; the task is attached to the job
	 * after execute.
	 */
	private void startDownTask(ReleaseJob dlJob) {
		LogUtil.d(TAG, "runningCount=" + mRunningCount + ",Max=" + RUNNING_MAX);
		mRunningCount++;
		dlJob.onJobStart();
		ReleaseTask dlTask = new ReleaseTask(dlJob, mContext);
		dlTask.setUploadFinishListener(mUploadFinishListener);
		dlTask.execute();
		dlJob.setTask(dlTask);
	}

	private ReleaseJob getJobInQueue(ReleaseJob job) {
		Iterator<ReleaseJob> it = releaseJobs.iterator();
		while (it.hasNext()) {
			ReleaseJob data = it.next();
			if (data.equals(job)) {
				return data;
			}
		}
		return null;
	}

	private static final int MAX_REFRESH_TIME = 1500;
	private long mLastUpdateTime;

	private ReleaseTask.IReleaseFinishListener mUploadFinishListener = new ReleaseTask.IReleaseFinishListener() {

		@Override
		public void onTaskCanceled(ReleaseJob release) {
		}

		@Override
		public void onTaskFailure(ReleaseResult uploadResult) {
			// The count drops on every failure callback, even with a null result, so
			// notifyJobFinished can start the next job.
			mRunningCount--;
			if (uploadResult != null) {
				if (uploadResult.task instanceof ReleaseTask) {
					ReleaseTask task = uploadResult.task;

					ReleaseJob job = task.getJob();

					// A state code of -1 marks a failed release
					if (uploadResult.stateCode == -1) {
						// Only stateCode -1 marks the job failed and removes it; if that empties
						// the queue, the listener also gets releaseAllEnded.
						job.setState(ReleaseJob.STATE_FAILED);
						releaseJobs.remove(job);
						job.onJobFaild();
						if (releaseJobs.size() == 0) {
							job.onAllJobFinshed();
					        removeAllReleasedJob();
						}
					}
				}
			}
			Log.d(TAG, "upload failuer");
			notifyJobFinished();
		}

		@Override
		public void onTaskSuccess(ReleaseResult uploadResult) {
			mRunningCount--;
			if (uploadResult != null) {
				if (uploadResult.task instanceof ReleaseTask) {
					ReleaseTask task = uploadResult.task;
					ReleaseJob job = task.getJob();
					// Any state code other than -1 counts as finished
					if (uploadResult.stateCode != -1) {
						// A success result carrying -1 leaves the job queued with its state
						// unchanged.
						job.setState(ReleaseJob.STATE_FINISHED);
						releaseJobs.remove(job);
						job.onJobFinshed();
						if (releaseJobs.size() == 0) {
							job.onAllJobFinshed();
					        removeAllReleasedJob();
						}
					}
				}
			}
			Log.d(TAG, "upload finish");
			notifyJobFinished();

		}

	};
	
	
	public synchronized void removeAllReleasedJob() {
	}


}
