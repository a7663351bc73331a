package com.dev.beautydiary.service;

import java.util.ArrayList;

/**
 * Interface class defining the functions that
 * {@link ReleaseManager} should offer.
 * 
 * This include functions for obtaining {@link ReleaseJob}
 * and changing the status.
 * 
 */

public interface IReleaseManager {
	/**
	 * Get all {@link ReleaseJob} jobs
	 */
	public ArrayList<ReleaseJob> getAllJobs();
	
	/**
	 * Meant for status changes; ReleaseManager implements it with an empty body.
	 */
	public void updateJob();
	
	/**
	 * Remove the {@link ReleaseJob} from the queue
	 */
	public boolean removeJob(ReleaseJob jobItem);
}
