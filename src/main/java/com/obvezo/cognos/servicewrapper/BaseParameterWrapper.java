package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.BaseParameter;

/**
 * Wraps one parameter (prompt) of a report.
 */
public class BaseParameterWrapper {
	private BaseParameter baseParameter;

	public BaseParameterWrapper(BaseParameter baseParameter) {
		this.baseParameter = baseParameter;
	}

	public String getName() {
		return baseParameter.getName();
	}

	/** The SDK's type name, e.g. xsdString. */
	public String getType() {
		return baseParameter.getType().getValue();
	}

	public BaseParameter getBaseParameter() {
		return baseParameter;
	}
}
