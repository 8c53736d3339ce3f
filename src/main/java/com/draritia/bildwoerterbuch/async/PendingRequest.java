/*
 * Describes a deferred job: which PendingProcessor class to instantiate, a request code, an
 * arguments Bundle and a set of integer connectivity criteria. It passes through Parcels by
 * writing the class name, code, bundle and criteria in a fixed order that the Parcel constructor
 * reads back. equals and hashCode work on contents, including nested Bundles, so two separately
 * built requests with the same data match.
 */
package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class PendingRequest implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	int requestCode = 0;
	/**
	 * Left out of Java serialization; only the Parcel path writes and reads it.
	 */
	transient Bundle arguments;
	Class<? extends PendingProcessor> clazz;

	String serializedBundle;

	/**
	 * Starts empty, so a request without criteria writes an empty int array.
	 */
	Set<Integer> connectivity_criteria = new HashSet<>();

	public final static String TAG = "PendingRequest";

	public final static Parcelable.Creator<PendingRequest> CREATOR = new Parcelable.Creator<PendingRequest>() {
		@Override
		public PendingRequest createFromParcel(final Parcel in) {
			return new PendingRequest(in);
		}

		@Override
		public PendingRequest[] newArray(final int size) {
			return new PendingRequest[size];
		}
	};

	PendingRequest(Parcel in) {
		try {
			// The class is looked up by the name writeToParcel stored. If lookup fails, clazz
			// stays null, getPendingProcessor returns null and equals never matches this request.
			clazz = (Class<? extends PendingProcessor>) Class.forName(in.readString());
		} catch (Exception e) {
			e.printStackTrace();
			clazz = null;
		}

		// Reads must follow writeToParcel's order exactly: name, code, bundle, criteria.
		requestCode = in.readInt();
		arguments = in.readBundle(getClass().getClassLoader());

		for (int i : in.createIntArray()) {
			connectivity_criteria.add(i);
		}

	}

	public PendingRequest(Class<? extends PendingProcessor> processor, int requestCode, Bundle arguments) {
		this.clazz = processor;
		this.arguments = arguments;
		this.requestCode = requestCode;
	}

	/**
	 * The request code defaults to 0.
	 */
	public PendingRequest(Class<? extends PendingProcessor> processor, Bundle arguments) {
		this(processor, 0, arguments);
	}

	/**
	 * Add additional criteria to the pending request
	 * 
	 * @param connectivity_type
	 *            Connectivity type required to run this request.
	 */
	public void addRunCriteria(int connectivity_type) {
		connectivity_criteria.add(connectivity_type);
	}

	/**
	 * Get the currently stored criteria for this {@link PendingRequest}.
	 * 
	 * @return Currently stored criteria for this PendingRequest.
	 */
	public Set<Integer> getRunCriteria() {
		// The live set is returned, so a caller's changes alter this request's equality and hash.
		return connectivity_criteria;
	}

	/**
	 * Creates a new instance from the stored {@link PendingProcessor} class.
	 * Make sure you have a default constructor!
	 * 
	 * @return {@link PendingProcessor} created from the {@link PendingProcessor
	 *         Class} that was set in the {@link #PendingRequest(Class, Bundle)}
	 *         .
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public PendingProcessor getPendingProcessor() throws InstantiationException, IllegalAccessException {
		if (clazz == null) {
			return null;
		} else {
			// Needs an accessible no-argument constructor, otherwise the declared exceptions are
			// thrown.
			return clazz.newInstance();
		}
	}

	public Bundle getArguments() {
		return arguments;
	}

	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clazz.getName());
		dest.writeInt(requestCode);
		dest.writeBundle(arguments);
		// HashSet iteration order is not fixed, but the reader collects the array back into a set,
		// so order is irrelevant.
		int[] connectivity_criteria_array = new int[connectivity_criteria.size()];

		int i = 0;
		for (Integer criteria : connectivity_criteria) {
			connectivity_criteria_array[i] = criteria.intValue();
			i++;
		}

		dest.writeIntArray(connectivity_criteria_array);
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof PendingRequest)) {
			return false;
		}

		PendingRequest r = (PendingRequest) o;

		// A null class never matches, not even another request whose class is null.
		if (clazz != null && clazz.equals(r.clazz)) {
			if (requestCode != r.requestCode) {
				return false;
			}
			if (!connectivity_criteria.equals(r.connectivity_criteria)) {
				return false;
			}
			return equalBundles(arguments, r.arguments);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Collects class name, code, criteria and every leaf bundle value into one list and hashes
		// that list. With null arguments, only name and code contribute and the criteria are
		// skipped.
		ArrayList<Object> tmpList = new ArrayList<Object>();
		if (clazz != null) {
			tmpList.add(clazz.getName());
		}
		tmpList.add(requestCode);
		if (arguments == null) {
			return tmpList.hashCode();
		}
		tmpList.addAll(connectivity_criteria);
		addAllFromBundle(tmpList, arguments);

		return tmpList.hashCode();

	}

	private void addAllFromBundle(ArrayList<Object> list, Bundle b) {
		for (String key : b.keySet()) {
			Object o = b.get(key);

			// Nested Bundles are flattened, so their leaf values enter the list instead of the
			// Bundle object itself.
			if (o instanceof Bundle) {
				addAllFromBundle(list, (Bundle) o);
			} else {
				list.add(o);
			}
		}
	}

	/**
	 * Compares the given {@link Bundle}s on equivalence.
	 * 
	 */
	private static boolean equalBundles(Bundle b0, Bundle b1) {
		if (b0 == null && b1 == null) {
			return true;
		}
		if (b0 == null || b1 == null) {
			return false;
		}
		// Once the sizes match, checking every key of b0 against b1 is enough.
		if (b0.size() != b1.size()) {
			return false;
		}

		for (String key : b0.keySet()) {
			Object val0 = b0.get(key);
			Object val1 = b1.get(key);
			// Recursion happens only when both values are Bundles; a Bundle on just one side falls
			// through to equals below.
			if (val0 instanceof Bundle && val1 instanceof Bundle) {
				if (!equalBundles((Bundle) val0, (Bundle) val1)) {
					return false;
				}
				continue;
			}

			if (val0 == null) {
				// b1.get also returns null for a missing key, so containsKey tells a stored null
				// apart from an absent key.
				if ((val1 != null) || !b1.containsKey(key)) {
					return false;
				}
			} else if (!val0.equals(val1)) {
				return false;
			}
		}
		return true;
	}

}
