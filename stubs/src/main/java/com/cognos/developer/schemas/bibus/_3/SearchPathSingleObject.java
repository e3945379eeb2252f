package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class SearchPathSingleObject extends com.obvezo.standin.SimpleValue {
	public SearchPathSingleObject() {
		super(null);
	}

	public SearchPathSingleObject(String value) {
		super(value);
	}
}
