package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class ParameterValue implements java.io.Serializable {
	private String name;
	private ParmValueItem[] value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParmValueItem[] getValue() {
		return value;
	}

	public void setValue(ParmValueItem[] value) {
		this.value = value;
	}
}
