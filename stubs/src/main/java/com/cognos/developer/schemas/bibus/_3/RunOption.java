package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public abstract class RunOption extends Option {
	private RunOptionEnum name;

	public RunOptionEnum getName() {
		return name;
	}

	public void setName(RunOptionEnum name) {
		this.name = name;
	}
}
