package com.gallanix.ppmall.tools.net;

import android.os.AsyncTask;

/**
 * Runs a request off the main thread and hands its result to the listener on the main thread.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, RequestTaskResult> {

	private ITaskFinishListener mListener;

	public void setTaskFinishListener(ITaskFinishListener listener) {
		mListener = listener;
	}

	@Override
	protected abstract RequestTaskResult doInBackground(TaskParams... params);

	@Override
	protected void onPostExecute(RequestTaskResult result) {
		// Without a listener the result is dropped.
		if (mListener == null) {
			return;
		}
		// A null result goes to onTaskFinished, so listeners must handle null. onNetWorkError is
		// called only for a result flagged as a network error.
		if (result != null && result.onNetWorkError) {
			mListener.onNetWorkError();
		} else {
			mListener.onTaskFinished(result);
		}
	}
}
