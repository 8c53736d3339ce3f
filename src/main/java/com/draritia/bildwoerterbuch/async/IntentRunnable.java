/*
 * Runs one request inside a service. It reads the request and its receiver back out of the
 * intent's extras, attaches the receiver to the processor the request supplies, and starts that
 * processor with the service as its context.
 */
package com.draritia.bildwoerterbuch.async;

import android.content.Intent;
import android.os.ResultReceiver;

/**
 * 
 * {@link #run()} the {@link ResultProcessor} and
 * stores the {@link ResultReceiver} and the {@link ResultRequest} belonging to
 * it.
 */

public class IntentRunnable implements Runnable {

	Intent intent;
	AsyncService mContext;

	public IntentRunnable(AsyncService asyncservice, Intent intent) {
		this.intent = intent;
		this.mContext = asyncservice;

	}

	@Override
	public void run() {
		ResultRequest request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
		ResultReceiver receiver = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_RECEIVER);

		// Any exception is only printed and never reported to the receiver. This includes the null
		// pointer raised when the request extra is missing.
		try {
			ResultProcessor requestProcessor = request.getRequestProcessor();
			requestProcessor.setResultReceiver(receiver);
			requestProcessor.startProcessing(mContext, request.getArguments());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
