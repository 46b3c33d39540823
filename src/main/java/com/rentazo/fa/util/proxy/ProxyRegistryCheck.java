/*
 * Reports whether a proxy is switched on for the current Windows user and which proxy server is
 * set, by reading the Internet Settings registry key. isProxyEnabled reads the ProxyEnable integer
 * through JNA. getProxyRegistryEntry goes through a lazily created singleton that calls private
 * native methods of the Preferences implementation by reflection. Both return false or null when
 * not on Windows or when reading fails, and log the error.
 */
package com.rentazo.fa.util.proxy;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.util.StringOut;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/** Reads string values from the current user registry with an
    arbitrary path. */
public class ProxyRegistryCheck {
	// These are standard values for registry access.
	private static final int KEY_READ = 0x20019;

	// Preferences nodes and the private native methods of the Java impl, reached via reflection.
	final Preferences userRoot = Preferences.userRoot();
	final Preferences systemRoot = Preferences.systemRoot();
	final Class<?> clz = userRoot.getClass();
	/**
	 * Looked up during field initialisation, before the constructor body runs, so a missing method
	 * surfaces as the constructor's NoSuchMethodException; the constructor only makes it
	 * accessible.
	 */
	final Method openKey = clz.getDeclaredMethod("openKey", new Class[] {
			byte[].class, int.class, int.class });
	final Method closeKey;
	final Method winRegQueryValue;
	final Method winRegEnumValue;
	final Method winRegQueryInfo;

	ProxyRegistryCheck() throws NoSuchMethodException {
		openKey.setAccessible(true);
		closeKey = clz
				.getDeclaredMethod("closeKey", new Class[] { int.class });
		closeKey.setAccessible(true);
		winRegQueryValue = clz.getDeclaredMethod("WindowsRegQueryValueEx",
				new Class[] { int.class, byte[].class });
		winRegQueryValue.setAccessible(true);
		winRegEnumValue = clz.getDeclaredMethod("WindowsRegEnumValue",
				new Class[] { int.class, int.class, int.class });
		winRegEnumValue.setAccessible(true);
		winRegQueryInfo = clz.getDeclaredMethod("WindowsRegQueryInfoKey",
				new Class[] { int.class });
		winRegQueryInfo.setAccessible(true);
	}

	// single shared instance, created lazily on Windows only
	private static ProxyRegistryCheck instance=null;
	/**
	 * Returns null on non-Windows systems; if the reflective lookup fails it returns null now and
	 * tries creation again on each later call.
	 */
	private static synchronized ProxyRegistryCheck getInstance(){
		if (instance == null && OSUtil.isWindows()) {
			try {
				instance = new ProxyRegistryCheck();
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			}
		}
		return instance;
	}
	
	private static final String PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

	/** Read a value from current user registry. */
	private String getUserString(String path, String key) {
		String vals = null;
		try {
			byte[] valb = null;
			Integer handle = -1;
			// The native methods take the path as a zero-terminated byte array and return an
			// integer handle, which is later passed to closeKey.
			handle = (Integer) openKey.invoke(userRoot, new Object[] {
					toCstr(path), KEY_READ, KEY_READ });
			valb = (byte[]) winRegQueryValue.invoke(userRoot, new Object[] {
					handle.intValue(), toCstr(key) });
			// trim() also strips the trailing zero byte of the returned C string.
			vals = (valb != null ? new String(valb).trim() : null);
			closeKey.invoke(Preferences.userRoot(), new Object[] { handle });
		} catch (Exception e) {
			StringOut.printException(e);
		}
		return vals;
	}

	public static boolean isProxyEnabled() {

		if (OSUtil.isWindows()) {
			try {

				int value = Advapi32Util.registryGetIntValue(
						WinReg.HKEY_CURRENT_USER,
						PATH, "ProxyEnable");
				StringOut.println("Is ProxyEnabled Value: " + value);
				// Any non-zero value counts as enabled; a missing value throws and so yields
				// false.
				return (value != 0);

			} catch (Exception e) {
				StringOut.printException("Error reading registry for getting isProxyEnabled: ", e);
			}
		}
		return false;
	}

	public static String getProxyRegistryEntry() {

		String proxy = null;

		ProxyRegistryCheck check = ProxyRegistryCheck.getInstance();
		if (check != null) {
			proxy = check.getUserString(PATH, "ProxyServer");
			if (proxy != null) {
				StringOut.println("Proxy Entry found in registry: " + proxy);
			}
		} else {
			StringOut.println("Proxy Registry Check did not run - probably not running Windows");
		}
		return proxy;
	}

	/** Supporter function. Convert a Java string to a C string. */
	private static byte[] toCstr(String str) {
		// One byte per char plus a terminating zero, so "ab" becomes three bytes; the cast keeps
		// only the low 8 bits of each char.
		byte[] result = new byte[str.length() + 1];
		for (int i = 0; i < str.length(); i++) {
			result[i] = (byte) str.charAt(i);
		}
		result[str.length()] = 0;
		return result;
	}
}
