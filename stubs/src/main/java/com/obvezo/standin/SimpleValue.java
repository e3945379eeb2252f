// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

/**
 * Stand-in (see README.md): base of the SDK's simple types that hold one string value, such as
 * XmlEncodedXML and Specification; toString gives the value.
 */
public abstract class SimpleValue implements java.io.Serializable {
	private String _value;

	protected SimpleValue(String value) {
		this._value = value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public String toString() {
		return _value;
	}
}
