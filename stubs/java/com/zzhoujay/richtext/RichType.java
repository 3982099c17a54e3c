/* Stand-in for RichText's RichType: the kind of source text. */
package com.zzhoujay.richtext;

public enum RichType {
	html, markdown
}
