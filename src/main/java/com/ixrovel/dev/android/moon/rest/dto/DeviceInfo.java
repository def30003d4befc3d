/*
 * Captures the device, model, brand, hardware name and SDK level from android.os.Build once, into
 * one shared instance that is read through getters.
 */
package com.ixrovel.dev.android.moon.rest.dto;

import android.os.Build;

public class DeviceInfo
{	
	/**
	 * Built when the class loads, and the private constructor allows no other instance, so every
	 * caller sees the same values.
	 */
	public static DeviceInfo INSTANCE = new DeviceInfo();
	
	private final String device;
	private final String model;
	private final String brand;
	private final String hardware;
	private final int sdk;
	
	private DeviceInfo()
	{
		super();
		
		device = Build.DEVICE;
		model = Build.MODEL;
		brand = Build.BRAND;
		hardware = Build.HARDWARE;
		sdk = Build.VERSION.SDK_INT;		
	}

	public String getDevice() {
		return device;
	}

	public String getModel() {
		return model;
	}

	public String getBrand() {
		return brand;
	}

	public String getHardware() {
		return hardware;
	}

	public int getSdk() {
		return sdk;
	}		
}
