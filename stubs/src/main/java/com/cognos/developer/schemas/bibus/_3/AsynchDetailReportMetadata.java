package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class AsynchDetailReportMetadata extends AsynchDetail {
	private XmlEncodedXML metadata;

	public XmlEncodedXML getMetadata() {
		return metadata;
	}

	public void setMetadata(XmlEncodedXML metadata) {
		this.metadata = metadata;
	}
}
