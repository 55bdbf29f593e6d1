package com.elbeno.batterysaver.utils;

/**
 * The custom mode, saved by Gson as JSON under "adMode_data". For mobile data, Wi-Fi and Bluetooth
 * a true value means the feature is switched off when the mode is applied.
 */
public class ModeData {
	/** Brightness in percent, 0 to 100. */
	private int brightness;
	/** Index into Constant.values and Constant.timevalues. */
	private int standbytime;
	private boolean mute, wifi, bluetooth, synch, vibrate, mobiledata, advancemode;

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getStandbytime() {
		return standbytime;
	}

	public void setStandbytime(int standbytime) {
		this.standbytime = standbytime;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public boolean isBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}

	public boolean isSynch() {
		return synch;
	}

	public void setSynch(boolean synch) {
		this.synch = synch;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isMobiledata() {
		return mobiledata;
	}

	public void setMobiledata(boolean mobiledata) {
		this.mobiledata = mobiledata;
	}

	public void setAdvancemode(boolean advancemode) {
		this.advancemode = advancemode;
	}
}
