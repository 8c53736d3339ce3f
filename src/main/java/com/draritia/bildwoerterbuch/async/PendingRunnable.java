package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.content.Intent;

/**
 * A Runnable, that immediately starts the associated processor of the {@link PendingRequest} and adds the request to
 * the {@link PendingRequestSQLHelper} queue if processing returned -1.
 *
 */
public class PendingRunnable implements Runnable {

    Intent intent;
    Context mContext;

    public PendingRunnable(final Context context, final Intent intent) {
        this.mContext = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A return of -1 from the processor means the request could not run now, so it is stored
        // for later. Any exception is only printed, and the request is then not stored.
        final PendingRequest request = intent.getParcelableExtra(AsyncManager.INTENT_EXTRA_REQUEST);
        try {
            final int resultCode = request.getPendingProcessor().startProcessing(mContext, request.getArguments());
            if (resultCode == PendingProcessor.RESULT_CODE_ERROR) {
                PendingRequestSQLHelper.getInstance(mContext).add(request);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
