package com.elbeno.batterysaver.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elbeno.batterysaver.control.BatteryInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Values shared between the screens.
 */
public class Constant {
	/**
	 * Labels of the stand-by times, indexed together with timevalues.
	 */
	public static String[] values = { "15 seconds", "20 seconds", "30 seconds", "40 seconds", "50 seconds",
			"1 minute", "2 minutes", "5 minutes", "10 minutes", "30 minutes" };
	/**
	 * Stand-by times: the first five entries are seconds, the rest minutes.
	 */
	public static int[] timevalues = { 15, 20, 30, 40, 50, 1, 2, 5, 10, 30 };

	/**
	 * True once Dialog_brightness has stored a percentage under "brightness" that the custom mode
	 * has not applied yet.
	 */
	public static boolean advancebrighness = false;

	public static int infocounter;

	public static BatteryInfo btInfo_Data = new BatteryInfo();

	/**
	 * Names of the BatteryManager plugged values, keyed by their string form.
	 */
	public static Hashtable<String, String> bat_plugged_hashTable = new Hashtable<String, String>();

	/**
	 * Whether mobile data is on, read through the hidden getMobileDataEnabled method.
	 */
	public static boolean mobiledata_enable_disable(Context context) throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> cmClass = Class.forName(cm.getClass().getName());
		Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
		method.setAccessible(true);
		return (Boolean) method.invoke(cm);
	}

	/**
	 * Switches mobile data through the hidden setMobileDataEnabled method of the connectivity
	 * service.
	 */
	public static void turnOnDataConnection(boolean enabled, Context context) throws ClassNotFoundException,
			NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField.get(conman);
		final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}
}
