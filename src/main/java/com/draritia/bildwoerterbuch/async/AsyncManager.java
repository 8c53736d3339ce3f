package com.draritia.bildwoerterbuch.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * To use the {@link AsyncManager}, add a constructor for
 * it in your {@link android.app.Application} implementation. Then use
 * {@link #execute(ResultRequest, AsyncResultListener)} to execute a new request
 * or use {@link #addRequestListener(ResultRequest, AsyncResultListener)} to add
 * a running request.
 */
public class AsyncManager {

	private static final String TAG = "AsyncManager";

	public static final String INTENT_EXTRA_REQUEST = "asyncservice.extra.request";
	public static final String INTENT_EXTRA_RECEIVER = "asyncservice.extra.receiver";

	/**
	 * An entry exists from execute until the first result whose code is not -2. Its presence is
	 * what "in progress" means throughout this class, and lookups depend on ResultRequest
	 * equality.
	 */
	private final HashMap<ResultRequest, RequestReceiver> mRequestReceiverMap = new HashMap<ResultRequest, RequestReceiver>();

	/**
	 * Holds the latest progress bundle while a request runs. It is dropped when the final result
	 * arrives.
	 */
	private final HashMap<ResultRequest, Bundle> mLastUpdate = new HashMap<ResultRequest, Bundle>();
	/**
	 * Filled only for requests whose storeLastResult flag is set. It survives stopAllRequests and
	 * is emptied only by clearLastResults.
	 */
	private final HashMap<ResultRequest, Bundle> mLastResult = new HashMap<ResultRequest, Bundle>();

	private final Context mContext;
	private final Class<? extends AsyncService> mRequestService;
	private final Class<? extends AsyncService> mPendingService;

	/**
	 * You can use the {@link AsyncManager} from every context, including, but
	 * not limited to subclasses of {@link android.app.Activity},
	 * {@link android.app.Service} or {@link android.app.Application}.
	 * 
	 * @param context
	 *            Any {@link Context}.
	 */
	public AsyncManager(Context context) {
		// Keeping the application context means the manager never holds on to a shorter-lived
		// Activity or Service.
		mContext = context.getApplicationContext();
		mRequestService = ParallelAsyncService.class;
		mPendingService = SerialAsyncService.class;
	}

	/**
	 * You can use this constructor to customize which classes will handle the
	 * requests.
	 * 
	 * @param context
	 *            Any {@link Context}.
	 * @param service_execute
	 *            {@link AsyncService} used for running requests.
	 * @param service_pending
	 *            {@link AsyncService} used for running pending requests.
	 */
	public AsyncManager(Context context, Class<? extends AsyncService> service_execute, Class<? extends AsyncService> service_pending) {
		mContext = context.getApplicationContext();
		mRequestService = service_execute;
		mPendingService = service_pending;
	}

	/**
	 * Enables or disables debug logging.
	 * 
	 * @param enableLogging
	 *            Enable or disable logging.
	 */
	public void enableDebug(boolean enableLogging) {
		AsyncLog.setEnableLog(enableLogging);
	}

	/**
	 * Adds a new {@link AsyncResultListener} directly to all running Requests.
	 * 
	 * @param listener
	 *            New {@link AsyncResultListener}.
	 */
	public final void addRequestListener(AsyncResultListener listener) {
		// One holder is shared by all receivers. Each receiver keeps holders in a set, so adding
		// the same listener twice to one request leaves a single entry.
		ListenerHolder lh = new ListenerHolder(listener);
		for (RequestReceiver receiver : mRequestReceiverMap.values()) {
			receiver.addListenerHolder(lh);
		}
	}

	/**
	 * Adds a new {@link AsyncResultListener} to running Requests with a certain
	 * Request-Code.
	 * 
	 * @param listener
	 *            New {@link AsyncResultListener}.
	 */
	public final void addRequestListener(AsyncResultListener listener, int REQUEST_CODE) {
		ListenerHolder lh = new ListenerHolder(listener);
		for (RequestReceiver receiver : mRequestReceiverMap.values()) {
			if (receiver.mRequest.getRequestCode() == REQUEST_CODE) {
				receiver.addListenerHolder(lh);
			}
		}
	}

	/**
	 * Stop all current and pending requests.
	 */
	public void stopAllRequests() {
		Intent service;

		// first stop any requests and thereafter restart both services and
		// remove all receivers

		service = new Intent(mContext, mRequestService);
		// Stopping and then starting each service ends its running work and leaves a fresh
		// instance ready for later intents.
		mContext.stopService(service);
		mContext.startService(service);

		service = new Intent(mContext, mPendingService);
		mContext.stopService(service);
		mContext.startService(service);

		// With the receivers gone, results still sent by the stopped work reach no listener, and
		// isRequestInProgress returns false at once.
		mRequestReceiverMap.clear();
		mLastUpdate.clear();
	}

	/**
	 * Clear all stored results.
	 */
	public void clearLastResults() {
		mLastUpdate.clear();
		mLastResult.clear();
	}

	/**
	 * Clear the stored results from all ResultRequests with the given
	 * request-code.
	 */
	public void clearLastResults(int request_code) {
		// Keys are collected first because removing from a HashMap while iterating its keySet
		// throws ConcurrentModificationException. A request listed twice is simply removed twice.
		List<ResultRequest> tmpList = new LinkedList<ResultRequest>();
		for (ResultRequest r : mLastResult.keySet()) {
			if (r.getRequestCode() == request_code) {
				tmpList.add(r);
			}
		}
		for (ResultRequest r : mLastUpdate.keySet()) {
			if (r.getRequestCode() == request_code) {
				tmpList.add(r);
			}
		}

		for (ResultRequest r : tmpList) {
			mLastResult.remove(r);
			mLastUpdate.remove(r);
		}

	}

	/**
	 * Clear the stored result from the given ResultRequest.
	 */
	public void clearLastResults(ResultRequest r) {
		mLastUpdate.remove(r);
		mLastResult.remove(r);
	}

	/**
	 * Adds a new {@link AsyncResultListener} to a currently running Request.
	 * 
	 * @param request
	 *            Request to add the Listener to.
	 * @throws IllegalArgumentException
	 *             Request is <i>null</i>.
	 */
	@SuppressWarnings("unused")
	public final void addRequestListener(ResultRequest request, AsyncResultListener listener) {
		// A null listener is ignored because the ListenerHolder constructor calls hashCode on it.
		if (listener == null)
			return;
		if (request == null)
			throw new IllegalArgumentException("Request cannot be null.");

		RequestReceiver receiver = mRequestReceiverMap.get(request);
		// With no running request, the listener is not stored and will never be called. Use
		// execute to start the request.
		if (receiver == null)
			return;

		ListenerHolder holder = new ListenerHolder(listener);

		receiver.addListenerHolder(holder);
	}

	/**
	 * Removes a {@link AsyncResultListener} from running Requests.
	 * 
	 * @param listener
	 *            Listener to be removed.
	 */
	public final void removeRequestListener(AsyncResultListener listener) {
		this.removeRequestListener(null, listener);
	}

	/**
	 * Removes a {@link AsyncResultListener} from running Requests with request
	 * code.
	 * 
	 * @param listener
	 *            Listener to be removed.
	 */

	public final void removeRequestListener(AsyncResultListener listener, int REQUEST_CODE) {
		// A fresh holder matches the stored one because holder equality compares only the hash
		// derived from the listener.
		ListenerHolder holder = new ListenerHolder(listener);

		for (RequestReceiver receiver : mRequestReceiverMap.values()) {
			if (receiver.mRequest.getRequestCode() == REQUEST_CODE) {
				receiver.removeListenerHolder(holder);
			}
		}

	}

	/**
	 * Removes a {@link AsyncResultListener} from a specific current Request or
	 * from current Requests.
	 * 
	 * @param request
	 *            Reference to the Request in the Receiver. <i>null</i> is valid
	 *            and means the {@link AsyncResultListener} will be removed from
	 *            all currently running Requests.
	 * @param listener
	 *            Listener to be removed.
	 */
	@SuppressWarnings("unused")
	public final void removeRequestListener(ResultRequest request, AsyncResultListener listener) {
		// Returning early here also keeps a null listener out of the ListenerHolder constructor.
		if (listener == null)
			return;

		ListenerHolder holder = new ListenerHolder(listener);

		if (request != null) {
			RequestReceiver receiver = mRequestReceiverMap.get(request);
			if (receiver != null) {
				receiver.removeListenerHolder(holder);
			}
		} else {
			for (RequestReceiver receiver : mRequestReceiverMap.values()) {
				receiver.removeListenerHolder(holder);
			}

		}
	}

	/**
	 * Checks if there is a running request with the given request-code
	 * 
	 * @return Yes or no.
	 */

	public final boolean isRequestInProgress(int request_code) {
		for (ResultRequest r : mRequestReceiverMap.keySet()) {
			if (r.getRequestCode() == request_code) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Checks if there is a running request with the given {@link ResultRequest}
	 * 
	 * @return Yes or no.
	 */
	@SuppressWarnings("unused")
	public final boolean isRequestInProgress(ResultRequest request) {
		return mRequestReceiverMap.containsKey(request);
	}

	@SuppressWarnings("unused")
	public final boolean hasLastResult(ResultRequest request) {
		return mLastResult.containsKey(request);
	}

	/**
	 * @return The last stored result or <i>null</i>.
	 */
	@SuppressWarnings("unused")
	public final Bundle getLastResult(ResultRequest request) {
		synchronized (mLastResult) {
			return mLastResult.get(request);
		}
	}

	@SuppressWarnings("unused")
	public final boolean hasLastProgress(ResultRequest request) {
		return mLastUpdate.containsKey(request);
	}

	/**
	 * @return The latest stored progress or <i>null</i>.
	 */
	@SuppressWarnings("unused")
	public final Bundle getLastProgress(ResultRequest request) {
		synchronized (mLastUpdate) {
			return mLastUpdate.get(request);
		}
	}

	/**
	 * @return The latest stored progress or <i>null</i>.
	 */
	public final Bundle getLastProgress(int request_code) {
		synchronized (mLastUpdate) {
			// Returns the progress of the first matching running request. HashMap order is
			// unspecified, so when several requests share the code, which one answers is
			// arbitrary.
			for (ResultRequest request : mRequestReceiverMap.keySet()) {
				if (request.getRequestCode() == request_code) {
					return getLastProgress(request);
				}
			}
			return null;
		}
	}

	/**
	 * Checks if the given ResultRequest has running requests and if not, then
	 * checks if there are results from previous requests.
	 * 
	 * If there are running requests, then the listener will be added.
	 * 
	 * If there are no running requests, then it will check for results from
	 * previous requests and the given listener will be called with the result.
	 * 
	 * If there are no results from previous requests, then a new request will
	 * be started which will call the listener when it finishes.
	 * 
	 * If clearLastResults has been previously called and a result was generated
	 * from a request, then new request will be started.
	 * 
	 */
	public final void getOrExecute(ResultRequest request, AsyncResultListener listener) {
		// The order is: join a running request, then reuse a stored result, then start anew. A
		// stored result reaches the listener synchronously on the caller's thread.
		if (this.isRequestInProgress(request)) {
			AsyncLog.d(TAG, "add listener to running request");
			this.addRequestListener(request, listener);
		} else if (this.hasLastResult(request)) {
			AsyncLog.d(TAG, "call listener with existing result");

			Bundle result = getLastResult(request);

			if (listener != null) {
				listener.onRequestFinished(request, result);
			}

		} else {
			// Replays the last progress bundle before restarting, so a progress listener has a
			// value immediately.
			if (this.hasLastProgress(request) && listener != null && (listener instanceof AsyncProgressListener)) {
				((AsyncProgressListener) listener).onRequestProgress(request, getLastProgress(request));
			}
			AsyncLog.d(TAG, "execute new request");
			this.execute(request, listener);
		}
	}

	/**
	 * Execute a new {@link ResultRequest} or add the listener to the current
	 * {@link ResultRequest}.
	 * 
	 * @param request
	 *            The Request to execute.
	 * @param listener
	 *            {@link AsyncResultListener} to join to the {@link ResultRequest}
	 *            .
	 * @throws IllegalArgumentException
	 *             Request is <i>null</i>.
	 */
	public final void execute(ResultRequest request, AsyncResultListener listener) {
		if (request == null)
			throw new IllegalArgumentException("Request cannot be null.");

		if (this.isRequestInProgress(request)) {
			AsyncLog.d(TAG, "This request is already in progress. Adding the new listener to it.");
			this.addRequestListener(request, listener);
		} else {
			AsyncLog.d(TAG, "Creating a new request and adding the listener to it.");
			RequestReceiver receiver = new RequestReceiver(request);

			// The receiver is registered before the service starts. That way a second execute for
			// an equal request joins this one instead of starting another.
			mRequestReceiverMap.put(request, receiver);
			this.addRequestListener(request, listener);

			Intent service = new Intent(mContext, mRequestService);
			// The receiver travels in the intent as a Parcelable. Calls to its send method from
			// the service arrive in onReceiveResult below.
			service.putExtra(INTENT_EXTRA_RECEIVER, receiver);
			service.putExtra(INTENT_EXTRA_REQUEST, request);

			mContext.startService(service);
		}
	}

	/**
	 * Execute a new {@link PendingRequest}.
	 * 
	 * @param request
	 *            The {@link PendingRequest} to execute.
	 */
	public final void executePending(PendingRequest request) {
		Intent service = new Intent(mContext, mPendingService);
		// The cast picks the Parcelable overload of putExtra, since PendingRequest is also
		// Serializable. No receiver is attached, so no listener hears about the outcome.
		service.putExtra(INTENT_EXTRA_REQUEST, (Parcelable) request);

		mContext.startService(service);
	}

	/**
	 * Check if the given {@link PendingRequest} is stored in the database
	 */
	public final boolean isRequestPending(PendingRequest request) {
		// Loads the whole stored list and matches with PendingRequest.equals: class, code,
		// criteria and a deep comparison of the arguments.
		Iterator<PendingRequest> requestIterator = PendingRequestSQLHelper.getInstance(mContext).getPendingRequestList().iterator();
		PendingRequest r;

		while (requestIterator.hasNext()) {
			r = requestIterator.next();
			if (request.equals(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the timestamp when this {@link PendingRequest} was added to the
	 * queue.
	 */
	public final long getTimeStampWhenAddedToQueue(PendingRequest request) {
		return PendingRequestSQLHelper.getInstance(mContext).getTimeStampWhenAddedToQueue(request);
	}

	/**
	 * Holds the listener weakly, so registering an Activity does not keep it alive. Once the
	 * listener is collected, its callbacks are skipped silently, so callers must keep their own
	 * strong reference.
	 */
	private final class ListenerHolder {

		private final WeakReference<AsyncResultListener> mListenerRef;
		private final int mHashCode;

		ListenerHolder(AsyncResultListener listener) {
			mListenerRef = new WeakReference<AsyncResultListener>(listener);
			// The hash is fixed at construction because the weak reference may be cleared later.
			mHashCode = 31 + listener.hashCode();
		}

		void onReceiveResult(ResultRequest request, int resultCode, Bundle result) {
			AsyncResultListener listener = mListenerRef.get();

			if (listener != null) {
				// -2 marks a progress update
				if (resultCode != ResultProcessor.RESULT_CODE_PROGRESS) {
					listener.onRequestFinished(request, result);
				} else if (listener instanceof AsyncProgressListener) {
					((AsyncProgressListener) listener).onRequestProgress(request, result);
				}
			}
		}

		@Override
		public boolean equals(Object other) {
			if (other instanceof ListenerHolder) {
				ListenerHolder otherHolder = (ListenerHolder) other;

				// Equality compares only the stored hashes, never the referents. A holder whose
				// listener was collected still equals a new holder built on the same listener.
				return mListenerRef != null && otherHolder.mListenerRef != null && mHashCode == otherHolder.mHashCode;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mHashCode;
		}

	}

	private final class RequestReceiver extends ResultReceiver {
		private final ResultRequest mRequest;

		private final Set<ListenerHolder> mListenerHolderSet;

		/**
		 * Creates a receiver for the given request whose
		 * {@link #onReceiveResult(int, Bundle)} is called on the main thread.
		 * 
		 * @param request
		 */
		RequestReceiver(ResultRequest request) {
			// The main-looper handler runs onReceiveResult, the map updates and every listener
			// callback on the main thread, whatever thread sends the result.
			super(new Handler(Looper.getMainLooper()));
			mRequest = request;
			// The set is also locked explicitly around iteration below, as
			// Collections.synchronizedSet requires.
			mListenerHolderSet = Collections.synchronizedSet(new HashSet<ListenerHolder>());
		}

		void addListenerHolder(ListenerHolder listenerHolder) {
			synchronized (mListenerHolderSet) {
				mListenerHolderSet.add(listenerHolder);
			}
		}

		void removeListenerHolder(ListenerHolder listenerHolder) {
			synchronized (mListenerHolderSet) {
				mListenerHolderSet.remove(listenerHolder);
			}
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle result) {
			// a receiver dropped by stopAllRequests neither stores nor reports anything
			if (mRequestReceiverMap.get(mRequest) != this)
				return;

			// -2 marks a progress update
			if (resultCode != ResultProcessor.RESULT_CODE_PROGRESS) {
				// Any code other than -2 is final: the request leaves the running map, so the next
				// execute starts it again. The result is stored before the listeners run, so a
				// listener calling getLastResult already sees it.
				mRequestReceiverMap.remove(mRequest);
				if(mRequest.storeLastResult){
					mLastResult.put(mRequest, result);
				}
				mLastUpdate.remove(mRequest);
			} else {
				mLastUpdate.put(mRequest, result);
			}

			// A listener must not add or remove holders on this receiver from inside its callback.
			// The lock is reentrant on the same thread, so the change would modify the set
			// mid-iteration.
			synchronized (mListenerHolderSet) {
				for (ListenerHolder holder : mListenerHolderSet) {
					holder.onReceiveResult(mRequest, resultCode, result);
				}
			}
		}
	}

}
