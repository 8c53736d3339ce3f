package com.draritia.bildwoerterbuch;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * The host's ResultReceiver: Robolectric's own shadow calls onReceiveResult on the sending
 * thread; with this empty shadow Android's real send runs, which posts to the receiver's handler.
 */
@Implements(ResultReceiver.class)
public class MainThreadResultReceiver {
}
