/*
 * Drives the screen backlight through reflection on the platform's hardware service. The
 * constructor resolves a service proxy and its setScreenBacklight(int) method once, and
 * setBrightness calls that method on the proxy each time it is used. Any failure is printed and
 * swallowed, not thrown.
 */
package com.galsanix.doug.nightclock;

import android.os.IBinder;

import java.lang.reflect.Method;

public class BrightnessController {
	private Object hardware = null;
	private Method setScreenBacklight = null;

	public BrightnessController() {
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.ServiceManager");
			@SuppressWarnings("rawtypes")
			Class cStub = Class.forName("android.os.IHardwareService$Stub");
			@SuppressWarnings("rawtypes")
			Class cHardware = Class.forName("android.os.IHardwareService");

			@SuppressWarnings("unchecked")
			Method getService = c.getMethod("getService", new Class[] { String.class });
			IBinder oRemoteService = (IBinder) getService.invoke(null, "hardware");

			@SuppressWarnings("unchecked")
			Method asInterface = cStub.getMethod("asInterface", new Class[] { IBinder.class });
			// Stub.asInterface turns the raw binder from the "hardware" service into a callable
			// proxy. The method is stored last, so a failure in any earlier step leaves
			// setScreenBacklight null.
			this.hardware = asInterface.invoke(null, oRemoteService);

			@SuppressWarnings("unchecked")
			Method setBacklight = cHardware.getMethod("setScreenBacklight", new Class[] { Integer.TYPE });
			this.setScreenBacklight = setBacklight;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setBrightness(int brightness) {
		try {
			// If construction failed, the method field is null, and the resulting exception is
			// caught and printed below like any other invocation error.
			this.setScreenBacklight.invoke(this.hardware, Integer.valueOf(brightness));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
