/*
 * Describes one job for the async service: which ResultProcessor subclass to run, a request code,
 * an argument Bundle and a flag for keeping the last result. It travels as a Parcelable, written
 * by writeToParcel and rebuilt through CREATOR by the Parcel constructor, which must read the
 * fields in the same order. getRequestProcessor turns the stored class into a fresh processor
 * instance. equals and hashCode compare the class, the request code and the Bundle contents,
 * descending into nested Bundles, and ignore storeLastResult.
 */
package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Set;

/**
 *
 * A request to the {@link AsyncService} in order to obtain some result
 *
 */
@SuppressWarnings("JavaDoc")
public final class ResultRequest implements Parcelable {

    public static final String TAG = "ResultRequest";

    /**
     * Defaults to true for requests built in code; only setStoreLastResult or the Parcel
     * constructor changes it.
     */
    boolean storeLastResult = true;

    Class<? extends ResultProcessor> clazz;
    Bundle arguments;
    int requestCode;

    public static final Parcelable.Creator<ResultRequest> CREATOR =
            new Parcelable.Creator<ResultRequest>() {
                public ResultRequest createFromParcel(final Parcel in) {
                    return new ResultRequest(in);
                }

                public ResultRequest[] newArray(final int size) {
                    return new ResultRequest[size];
                }
            };

    /**
     * Reads the fields in the order writeToParcel writes them: class name, request code,
     * arguments, store-last-result flag. An unknown class name leaves clazz null, and
     * getRequestProcessor then returns null.
     */
    ResultRequest(final Parcel in) {
        try {
            clazz = (Class<? extends ResultProcessor>) Class.forName(in.readString());
        } catch (Exception e) {
            e.printStackTrace();
            clazz = null;
        }
        requestCode = in.readInt();
        arguments = in.readBundle(getClass().getClassLoader());
        storeLastResult = in.readInt() != 0;
    }

    /**
     * storeLastResult keeps its default of true here.
     */
    public ResultRequest(Class<? extends ResultProcessor> clazz, int requestCode, Bundle arguments) {
        this.clazz = clazz;
        this.arguments = arguments;
        this.requestCode = requestCode;
    }

    /**
     * Same as the three-argument constructor with request code 0.
     */
    public ResultRequest(Class<? extends ResultProcessor> clazz, Bundle arguments) {
        this(clazz, 0, arguments);
    }

    public void setStoreLastResult(boolean storeLastResult) {
        this.storeLastResult = storeLastResult;
    }

    /**
     * Creates a new processor through the class's no-argument constructor on each call;
     * instantiation errors are thrown to the caller, and a null clazz yields null.
     */
    public ResultProcessor getRequestProcessor() throws InstantiationException,
            IllegalAccessException {
        if (clazz == null) {
            return null;
        }
        return clazz.newInstance();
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
        // The write order (class name, request code, Bundle, flag as 1 or 0) must match the read
        // order in the Parcel constructor.
        dest.writeString(clazz.getName());
        dest.writeInt(requestCode);
        dest.writeBundle(arguments);
        dest.writeInt(storeLastResult ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResultRequest))
            return false;
        ResultRequest other = (ResultRequest) obj;
        // A request whose clazz is null equals no request, not even one that also has a null
        // clazz.
        if (clazz == null || !clazz.equals(other.clazz))
            return false;
        if (requestCode != other.requestCode)
            return false;
        return equalBundles(arguments, other.arguments);
    }

    /**
     * Flattens the class name, the request code and every non-Bundle value from the arguments
     * (nested Bundles included) into one list and hashes it. Example: class Foo, code 3, arguments
     * {a: 1, b: {c: "x"}} hashes a list like [Foo's name, 3, 1, "x"]; key names are not included.
     */
    @Override
    public int hashCode() {
        ArrayList<Object> toHash = new ArrayList<Object>();
        if (clazz != null) {
            toHash.add(clazz.getName());
        }
        toHash.add(requestCode);
        if (arguments == null) {
            return toHash.hashCode();
        }
        addAllFromBundle(toHash, arguments);
        return toHash.hashCode();
    }

    private void addAllFromBundle(ArrayList<Object> toHash, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object objectFromBundle = bundle.get(key);
            if (objectFromBundle instanceof Bundle) {
                addAllFromBundle(toHash, (Bundle) objectFromBundle);
            } else {
                toHash.add(objectFromBundle);
            }
        }

    }

    /**
     * Two null Bundles are equal; a null and a non-null one are not. Nested Bundles are compared
     * recursively, and all other values with equals.
     */
    private static boolean equalBundles(Bundle one, Bundle two) {
        if (one == null && two == null)
            return true;
        if (one == null || two == null)
            return false;
        // With equal sizes, checking every key of one against two is enough to match both key
        // sets.
        if (one.size() != two.size())
            return false;

        Set<String> keySet = one.keySet();

        for (String key : keySet) {

            Object value1 = one.get(key);
            Object value2 = two.get(key);
            if (value1 instanceof Bundle && value2 instanceof Bundle) {
                if (!equalBundles((Bundle) value1, (Bundle) value2))
                    return false;
                continue;
            }

            // A null value matches only if two holds the same key mapped to null. Example: {k:
            // null} against {j: null} has equal size 1, but two lacks k, so the result is false.
            if (value1 == null) {
                if (value2 != null || !two.containsKey(key))
                    return false;
            } else if (!value1.equals(value2))
                return false;
        }

        return true;
    }

}
