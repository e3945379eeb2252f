/*
 * Wraps one content-store object returned by a content manager query, so callers can read its
 * name, search path and specification without casting to the concrete type; every getter reads the
 * single wrapped object.
 */
package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.Analysis;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.Query;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportView;
import com.obvezo.cognos.Copyright;

@Copyright(
"\r\n\r\n" +
"Licensed Materials - Property of Example Corp.\r\n\r\n" +
"Example Products: Modeler Common\r\n\r\n" +
"© Copyright Example Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with Example Corp.\r\n\r\n")
public class BaseClassWrapper {
	/**
	 * May be null; toString and getSearchPath then return null, while getSpecification falls
	 * through to the empty string.
	 */
	private BaseClass baseClass = null;
	
	public BaseClassWrapper(BaseClass baseObj) {
		this.baseClass = baseObj;
	}
	
	public String toString() {
		return baseClass != null ? baseClass.getDefaultName().getValue() : null;
	}
	
	public String getSearchPath() {
		return baseClass != null ? baseClass.getSearchPath().getValue() : null;
	}
	
	/**
	 * Chooses by runtime type: reports, queries and analyses give their own specification, and a
	 * report view gives its base report's search path, or null when it has no base. Any other
	 * type, null included, gives the empty string.
	 */
	public String getSpecification() {
		if(baseClass instanceof Report) {
			return ((Report)baseClass).getSpecification().getValue();
		}
		else if(baseClass instanceof ReportView) {
			// A report view returns the search path of its base report
			if (((ReportView)baseClass).getBase() != null)
				return ((Report)((ReportView)baseClass).getBase().getValue()[0]).getSearchPath().getValue();
			else
				return null;
		}
		else if(baseClass instanceof Query) {
			return ((Query)baseClass).getSpecification().getValue();
		}
		else if(baseClass instanceof Analysis) {
			return ((Analysis)baseClass).getSpecification().getValue();
		}
		return "";
	}	

	public String getDefaultName() {
		return baseClass.getDefaultName().getValue();
	}

	public BaseClass getBaseClass() {
		return baseClass;
	}
	
}
