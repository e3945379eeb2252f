package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class XmlEncodedXML extends com.obvezo.standin.SimpleValue {
	public XmlEncodedXML() {
		super(null);
	}

	public XmlEncodedXML(String value) {
		super(value);
	}
}
