package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class BaseClassArrayProp implements java.io.Serializable {
	private BaseClass[] value;

	public BaseClass[] getValue() {
		return value;
	}

	public void setValue(BaseClass[] value) {
		this.value = value;
	}
}
