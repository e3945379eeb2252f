package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class BaseParameter implements java.io.Serializable {
	private String name;
	private ParameterDataTypeEnum type;
	private ParmValueItem[] defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParameterDataTypeEnum getType() {
		return type;
	}

	public void setType(ParameterDataTypeEnum type) {
		this.type = type;
	}

	public ParmValueItem[] getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(ParmValueItem[] defaultValue) {
		this.defaultValue = defaultValue;
	}
}
