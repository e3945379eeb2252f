package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class BaseClass implements java.io.Serializable {
	private TokenProp defaultName;
	private StringProp searchPath;

	public TokenProp getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(TokenProp defaultName) {
		this.defaultName = defaultName;
	}

	public StringProp getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(StringProp searchPath) {
		this.searchPath = searchPath;
	}
}
