/* Stand-in for RichText's Callback: told when the text and its images are in place. */
package com.zzhoujay.richtext.callback;

public interface Callback {
	void done(boolean imageLoadDone);
}
