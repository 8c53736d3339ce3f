package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.os.Bundle;

/**
 * This abstract class is similar to the {@link ResultProcessor}, but it is
 * executed directly by the {@link SerialAsyncService}.
 * This method is supposed to access the {@link Context} from the
 * {@link SerialAsyncService}, which was the context the PendingProcessor got
 * initialized with using {@link #getContext()}.
 */

public abstract class PendingProcessor {

	/**
	 * These are the only two codes the documented contract of process defines.
	 */
	public final static int RESULT_CODE_ERROR = -1;
	public final static int RESULT_CODE_SUCCESS = 0;

	/**
	 * This {@link Context} is from the {@link SerialAsyncService}.
	 */
	protected Context mContext;
	/**
	 * Arguments belonging to the {@link PendingRequest}.
	 */
	protected Bundle arguments;

	/**
	 * Early method which is initialized correctly with the current
	 * {@link Context} and the {@link Bundle} given. Calls the
	 * {@link #process(Bundle)} method then
	 * 
	 * @return Returns the value from {@link #process(Bundle)}.
	 */
	final int startProcessing(Context context, Bundle arguments) {
		// Context and arguments are set before process runs, so getContext and the arguments field
		// are usable inside it, and they stay set afterwards.
		this.mContext = context;
		this.arguments = arguments;
		return process(arguments);

	}

	/**
	 * Implement this method in your subclass. This method is supposed to access
	 * the {@link Context} from the {@link SerialAsyncService}, which was the
	 * context the PendingProcessor got initialized with.
	 * 
	 * @return
	 * 		<br>
	 *         <code>RESULT_CODE_SUCCESS</code><br>
	 *         The rescheduled event was successfully executed and the request
	 *         should be removed from the database.<br>
	 *         <br>
	 *         or<br>
	 *         <br>
	 *         <code>RESULT_CODE_ERROR</code><br>
	 *         The rescheduled event was not successful. So the request should
	 *         be readded to the queue.
	 */
	public abstract int process(Bundle arguments);



	/**
	 * Returns the retrieved {@link Context} from the SerialAsyncService.
	 * Please note that this only becomes not null when
	 * {@link #process(Bundle)} is or was called!
	 */
	public Context getContext() {
		// Returns null until startProcessing has run on this instance.
		return mContext;
	}

}
