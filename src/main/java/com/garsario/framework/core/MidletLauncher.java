package com.garsario.framework.core;

import android.util.Log;

import com.garsario.framework.plugin.gcf.util.HostCallback;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

/**
 * Creates the MIDlet by its class name and moves it through the MIDP life cycle (startApp,
 * pauseApp, destroyApp) for the host; keeps the host's callback. A null MIDlet or callback means
 * that no game is running.
 */
public class MidletLauncher {
	private static final String TAG = "MidletLauncher";
	/**
	 * One per process, so a recreated activity finds the state left by the previous one.
	 */
	private static MidletLauncher instance;

	private HostCallback hostCallback;
	private MIDlet midlet;
	private String midletClassName;
	/**
	 * True between a successful startApp and the next pause or destroy. This stops repeated
	 * startApp or pauseApp calls.
	 */
	private boolean active;

	public static synchronized MidletLauncher getInstance() {
		if (instance == null) {
			instance = new MidletLauncher();
		}
		return instance;
	}

	public HostCallback getHostCallback() {
		return hostCallback;
	}

	public void setHostCallback(HostCallback callback) {
		hostCallback = callback;
	}

	public MIDlet getMidlet() {
		return midlet;
	}

	public String getMidletClassName() {
		return midletClassName;
	}

	/**
	 * Creates the MIDlet of the given class; logs and returns null when it can't be had.
	 */
	public MIDlet createMidlet(String className) {
		midletClassName = className;
		// A new MIDlet starts inactive, even if the previous one was never destroyed.
		active = false;
		try {
			midlet = (MIDlet) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			Log.e(TAG, "cannot create MIDlet " + className, e);
			midlet = null;
		}
		return midlet;
	}

	public void startMidlet() {
		// Stays inactive when startApp throws, so the next call tries again.
		if (midlet != null && !active && call("startApp")) {
			active = true;
		}
	}

	public void pauseMidlet() {
		if (midlet != null && active) {
			// Cleared first, so the MIDlet counts as paused even if pauseApp throws.
			active = false;
			call("pauseApp");
		}
	}

	public void destroyMidlet() {
		if (midlet != null) {
			active = false;
			// The MIDlet is dropped even when destroyApp fails.
			call("destroyApp", true);
			midlet = null;
		}
	}

	private boolean call(String name, Object... args) {
		try {
			// Only two shapes exist: no arguments, or one boolean, as destroyApp takes.
			Method m = args.length == 0 ? MIDlet.class.getDeclaredMethod(name)
					: MIDlet.class.getDeclaredMethod(name, boolean.class);
			// The MIDP life-cycle methods are protected in MIDlet.
			m.setAccessible(true);
			m.invoke(midlet, args);
			return true;
		} catch (Exception e) {
			Log.e(TAG, midletClassName + "." + name + " failed", e);
			return false;
		}
	}
}
