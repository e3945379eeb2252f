package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class SearchPathSingleObject implements java.io.Serializable {
	private String _value;

	public SearchPathSingleObject() {
	}

	public SearchPathSingleObject(String value) {
		this._value = value;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public String toString() {
		return _value;
	}
}
