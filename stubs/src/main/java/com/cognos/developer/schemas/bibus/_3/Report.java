package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class Report extends BaseClass {
	private AnyTypeProp specification;
	private BooleanProp hidden;

	public AnyTypeProp getSpecification() {
		return specification;
	}

	public void setSpecification(AnyTypeProp specification) {
		this.specification = specification;
	}

	public BooleanProp getHidden() {
		return hidden;
	}

	public void setHidden(BooleanProp hidden) {
		this.hidden = hidden;
	}
}
