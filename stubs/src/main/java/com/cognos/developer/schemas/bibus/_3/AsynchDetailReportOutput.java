package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class AsynchDetailReportOutput extends AsynchDetail {
	private String[] outputPages;

	public String[] getOutputPages() {
		return outputPages;
	}

	public void setOutputPages(String[] outputPages) {
		this.outputPages = outputPages;
	}
}
