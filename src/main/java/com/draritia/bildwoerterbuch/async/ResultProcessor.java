package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * A class that is able to process an async request of the {@link AsyncService} and publish the result to a {@link ResultReceiver}
 *
 */
public abstract class ResultProcessor {
    protected Context mContext;

    protected Bundle arguments;

    /**
     * Set by onDestroy. process implementations can poll isDestroyed to stop early.
     */
    transient boolean isDestroyed = false;

    /**
     * Progress uses -2, so it never collides with the finish or error codes.
     */
    public static final int RESULT_CODE_FINISHED = 0;
    public static final int RESULT_CODE_ERROR = -1;
    public static final int RESULT_CODE_PROGRESS = -2;

    private ResultReceiver receiver;

    final void setResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Order: register with the service, run process, publish the result, then unregister. If
     * process throws, RESULT_CODE_ERROR is published with no bundle, the processor is unregistered
     * and the exception goes on to the caller.
     */
    final void startProcessing(AsyncService context, Bundle bundle) {
        this.mContext = context;
        context.registerResultProcessor(this);
        this.arguments = bundle;

        int resultCode = RESULT_CODE_ERROR;
        Bundle result = null;
        try {
            result = process(bundle);
            resultCode = RESULT_CODE_FINISHED;
        } finally {
            publishFinish(resultCode, result);

            context.unregisterResultProcessor(this);
        }
    }


    public Context getContext() {
        return mContext;
    }

    public abstract Bundle process(Bundle bundle);

    /**
     * setResultReceiver must have been called first; receiver is used without a null check.
     */
    public void publishProgress(Bundle bundle) {
        receiver.send(RESULT_CODE_PROGRESS, bundle);
    }

    final void publishFinish(final int resultCode, final Bundle bundle) {
        receiver.send(resultCode, bundle);
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    public void onDestroy() {
        isDestroyed = true;
    }
}
