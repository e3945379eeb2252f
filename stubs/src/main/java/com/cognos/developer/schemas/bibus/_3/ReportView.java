package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class ReportView extends BaseClass {
	private BaseClassArrayProp base;
	private BooleanProp hidden;

	public BaseClassArrayProp getBase() {
		return base;
	}

	public void setBase(BaseClassArrayProp base) {
		this.base = base;
	}

	public BooleanProp getHidden() {
		return hidden;
	}

	public void setHidden(BooleanProp hidden) {
		this.hidden = hidden;
	}
}
