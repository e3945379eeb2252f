package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class RunOptionData extends RunOption {
	private DataEnum value;

	public DataEnum getValue() {
		return value;
	}

	public void setValue(DataEnum value) {
		this.value = value;
	}
}
