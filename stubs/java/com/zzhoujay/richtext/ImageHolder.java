/* Stand-in for RichText's ImageHolder: here only its ScaleType, how an image is fitted into the
 * text's width. */
package com.zzhoujay.richtext;

public class ImageHolder {
	public enum ScaleType {
		none, center_crop, fit_center
	}
}
