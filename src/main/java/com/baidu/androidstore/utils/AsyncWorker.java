/*
 * AsyncTask subclass whose hooks do nothing by default; the static execute wraps a Runnable in an
 * anonymous Void-typed worker whose doInBackground runs it on the AsyncTask background thread.
 */
package com.baidu.androidstore.utils;

public class AsyncWorker<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Result doInBackground(Params... params) {

		return null;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}

	public static void execute(final Runnable task) {
		AsyncWorker<Void, Void, Void> worker = new AsyncWorker<Void, Void, Void>() {
			final Runnable runnable = task;

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				runnable.run();
				return null;
			}
		};
		// Passes one null argument; the work comes from the captured Runnable field, not from
		// params.
		worker.execute((Void) null);
	}
}
