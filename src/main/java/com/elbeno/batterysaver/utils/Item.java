package com.elbeno.batterysaver.utils;

import android.graphics.drawable.Drawable;

/**
 * One app of the optimizer's grid: its icon and its name.
 */
public class Item {

	private Drawable image;
	private String title;

	public Item(Drawable image, String title) {
		this.image = image;
		this.title = title;
	}

	public Drawable getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
