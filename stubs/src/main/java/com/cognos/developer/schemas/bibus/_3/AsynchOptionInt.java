package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class AsynchOptionInt extends Option {
	private AsynchOptionEnum name;
	private int value;

	public AsynchOptionEnum getName() {
		return name;
	}

	public void setName(AsynchOptionEnum name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
