/*
 * Started service that turns each start intent carrying a FailureCardEntity into a ReleaseJob and
 * queues it on the shared ReleaseManager. Its listener keeps the entity stored in BeautyDiaryDB
 * while the job is added, waiting, running or failed, and deletes it once the job finishes. After
 * each step it broadcasts the entity to the app's own package.
 */
package com.dev.beautydiary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.FailureCardEntity;

public class ReleaseService extends Service {

	public final static String ACTION_STARTSERVICE_START_JOB = "beautydiary_action_startservice_start_job";

	private static final String TAG = "ReleaseService";

	private ReleaseManager releaseManager;

	private ReleaseBroadcastSender mBroadcastSender;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs before onStart, so the manager exists when the first intent is handled,
		// and this service's context is the one the singleton keeps if it is created here.
		if (mBroadcastSender == null) {
			mBroadcastSender = new ReleaseBroadcastSender(this);
		}

		releaseManager = ReleaseManager.getInstance(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			if (ACTION_STARTSERVICE_START_JOB.equals(intent.getAction())) {
				Log.d(TAG, "STAR SERVICE");
				// The entity must be present under "key_entity"; a missing extra makes the
				// ReleaseJob constructor throw.
				FailureCardEntity releaseData = (FailureCardEntity) intent.getSerializableExtra("key_entity");
				ReleaseJob releaseJob = new ReleaseJob(releaseData, releaseJobListener);
				releaseManager.addJob2ReleaseQueue(releaseJob);
			}
		}
	}

	/**
	 * Every callback sends the same broadcast action, so receivers tell the steps apart by the
	 * entity's state, which ReleaseJob sets before calling here.
	 */
	private ReleaseJobListener releaseJobListener = new ReleaseJobListener() {

		@Override
		public void updateProgress(ReleaseJob job) {
			ReleaseBroadcastSender.sendUploadProgressBroadcast(getApplicationContext(), job);
		}

		@Override
		public void releaseAdd(ReleaseJob job) {
			BeautyDiaryDB.getInstance(ReleaseService.this).addFailureEntity(job.getEntity());
			ReleaseBroadcastSender.sendReleaseWaitedBroadcast(getApplicationContext(), job);
		}
		
		@Override
		public void releaseStarted(ReleaseJob job) {
			BeautyDiaryDB.getInstance(ReleaseService.this).addFailureEntity(job.getEntity());
			ReleaseBroadcastSender.sendUploadStartBroadcast(getApplicationContext(), job);
		}

		@Override
		public void releaseEnded(ReleaseJob job) {
			// A finished release deletes its stored entity by id, so only unfinished releases
			// remain in the database.
			BeautyDiaryDB.getInstance(ReleaseService.this).deleteFailureEntityById(job.getEntity().getId());
			ReleaseBroadcastSender.sendUploadFinishBroadcast(getApplicationContext(), job);
		}
		
		@Override
		public void releaseAllEnded() {
		}

		@Override
		public void releaseWait(ReleaseJob job) {
			BeautyDiaryDB.getInstance(ReleaseService.this).addFailureEntity(job.getEntity());
			ReleaseBroadcastSender.sendReleaseWaitedBroadcast(getApplicationContext(), job);
		}

		@Override
		public void releaseFailed(ReleaseJob job) {
			BeautyDiaryDB.getInstance(ReleaseService.this).addFailureEntity(job.getEntity());
			ReleaseBroadcastSender.sendUploadFailureBroadcast(getApplicationContext(), job);
		}

	};

	@Override
	public void onDestroy() {
		Log.d(TAG, "ondestroy");
		super.onDestroy();
	}

	private void stopReleaseService(int startId) {
		stopSelf();
	}

}
