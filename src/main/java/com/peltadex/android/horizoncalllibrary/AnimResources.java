/*
 * Holds the R.anim identifiers of the slide, calling and key-press animations as static int
 * fields, each with the same name as its resource.
 */
package com.peltadex.android.horizoncalllibrary;

public final class AnimResources {
	public static final int slide_in_left = R.anim.slide_in_left;
	public static final int slide_in_right = R.anim.slide_in_right;
	public static final int slide_out_left = R.anim.slide_out_left;
	public static final int slide_out_right = R.anim.slide_out_right;
	public static final int calling_image = R.anim.calling_image;
	public static final int calling_overlay = R.anim.calling_overlay;
	public static final int key_press = R.anim.key_press;
}
