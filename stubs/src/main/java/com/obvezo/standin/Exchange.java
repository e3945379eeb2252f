// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.obvezo.standin.ContentStore.Node;

/**
 * One call to the stand-in server (see README.md): the request, who makes it, and what goes back
 * besides the result.
 */
public class Exchange {
	public final Wire.Request request;
	/** The caller's account: the session's, the anonymous one, or null without access. */
	public Node caller;
	/** The session's passport, echoed in the response header. */
	public String passport;
	/** The output file handed back as an attachment, or null. */
	public byte[] attachment;
	/** What the call acted on and its outcome, for the log line. */
	public String target = "";
	public String outcome = "ok";

	Exchange(Wire.Request request) {
		this.request = request;
	}

	public Object arg(int index) {
		return request.args[index];
	}

	/** A service of the stand-in server. */
	public interface Service {
		Object call(Exchange exchange) throws Exception;
	}
}
