package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class SimpleParmValueItem extends ParmValueItem {
	private String use;

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}
}
