/*
 * Names the known widget kinds, each paired with its JSON identifier string, and maps identifiers
 * back to constants.
 */
package net.dravavan.android.imsmediaplayer.common.model;

public enum WidgetType {
	ANALOG("analogue"), DIGITAL("digital"), RSS("rss"), GRAPHICS("graphics"), BOTTOM_LINE("bottomline"), TIDAL("tidal"), UNKNOWN("");

	private String mWidgetType;

	private WidgetType(String widgetType) {
		mWidgetType = widgetType;
	}

	public String getWidgetType() {
		return mWidgetType;
	}

	/**
	 * Linear, case-sensitive scan over all constants. For example, "digital" gives DIGITAL, while
	 * "Digital" or null matches none and gives UNKNOWN.
	 */
	public static WidgetType getWidgetTypeById(String id) {
		WidgetType[] values = values();
		for (WidgetType widgetType : values) {
			if (widgetType.getWidgetType().equals(id))
				return widgetType;
		}
		return UNKNOWN;
	}

}
