package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class Sort implements java.io.Serializable {
	private OrderEnum order;
	private PropEnum propName;

	public OrderEnum getOrder() {
		return order;
	}

	public void setOrder(OrderEnum order) {
		this.order = order;
	}

	public PropEnum getPropName() {
		return propName;
	}

	public void setPropName(PropEnum propName) {
		this.propName = propName;
	}
}
