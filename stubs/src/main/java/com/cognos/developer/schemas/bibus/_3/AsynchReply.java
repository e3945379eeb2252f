package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class AsynchReply implements java.io.Serializable {
	private AsynchReplyStatusEnum status;
	private AsynchRequest primaryRequest;
	private AsynchSecondaryRequest[] secondaryRequests;
	private AsynchDetail[] details;

	public AsynchReplyStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AsynchReplyStatusEnum status) {
		this.status = status;
	}

	public AsynchRequest getPrimaryRequest() {
		return primaryRequest;
	}

	public void setPrimaryRequest(AsynchRequest primaryRequest) {
		this.primaryRequest = primaryRequest;
	}

	public AsynchSecondaryRequest[] getSecondaryRequests() {
		return secondaryRequests;
	}

	public void setSecondaryRequests(AsynchSecondaryRequest[] secondaryRequests) {
		this.secondaryRequests = secondaryRequests;
	}

	public AsynchDetail[] getDetails() {
		return details;
	}

	public void setDetails(AsynchDetail[] details) {
		this.details = details;
	}
}
