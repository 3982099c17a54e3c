/* Stand-in for jsc.kit's WheelItem: one entry of a wheel column, shown by its text. */
package jsc.kit.wheel.base;

public class WheelItem {
	private final String showText;

	public WheelItem(String showText) {
		this.showText = showText;
	}

	public String getShowText() {
		return showText;
	}
}
