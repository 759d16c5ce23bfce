/*
 * Loads item names from native code in init(mode) and copies them into content for getContent;
 * jniFlashValAndUnit reads one item's current value.
 */
package com.quabetia.vpad;

public class StreamSpec {
	private String[] content;

	public void init(long mode) {
		String[] names = jniGetStreamContent(mode);
		int length = names.length;
		content = new String[length];
		for (int i = 0; i < length; i++) {
			content[i] = names[i];

		}

	}

	public String[] getContent() {
		return content;
	}

	public static native String jniFlashValAndUnit(int actId);

	public native String[] jniGetStreamContent(long mode);
}
