package com.pelmelix.apprecs.listener;

/** Hears the recommendations and app-details fetches start and finish; {@code which} is the tab or the job's id. */
public interface AsyncJobListener {
	void onRecommendationsTaskStarted(int which);

	void onRecommendationsTaskFinished(int which);

	void onAppDetailsTaskStarted(int which);

	void onAppDetailsTaskFinished(int which);
}
