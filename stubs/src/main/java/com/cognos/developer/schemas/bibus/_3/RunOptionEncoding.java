package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class RunOptionEncoding extends RunOption {
	private EncodingEnum value;

	public EncodingEnum getValue() {
		return value;
	}

	public void setValue(EncodingEnum value) {
		this.value = value;
	}
}
