/*
 * Holds one parsed record: element names in three slots by nesting depth, with index 0 outermost,
 * plus a text value; the setters trim both.
 */
package com.fenterix.dholovka.utils;

public class XmlElement {
	public static final byte ELEMENTS = 3;
	private String[] elm = new String[ELEMENTS];
	private String value = "";

	public XmlElement() {
	}

	/**
	 * Copies the names only, so the value starts empty.
	 */
	public XmlElement(final XmlElement oldElm) {
		for (int i = 0; i < ELEMENTS; i++)
			elm[i] = oldElm.getElm(i);
	}

	/**
	 * poz must be 0 to 2 and elm must be non-null.
	 */
	public void setElm(final String elm, final int poz) {
		this.elm[poz] = elm.trim();
	}

	public String getElm(final int poz) {
		return elm[poz];
	}

	public void setValue(final String val) {
		value = val.trim();
	}

	public String getValue() {
		return value;
	}

	public byte size() {
		return ELEMENTS;
	}

	@Override
	public String toString() {
		String navrat = "";
		for (int i = 0; i < elm.length; i++)
			navrat += elm[i] + ": ";
		navrat += value;
		return navrat;
	}
}
