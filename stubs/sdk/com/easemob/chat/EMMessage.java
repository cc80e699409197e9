// Stand-in (stubs/sdk) for the Easemob chat service's EMMessage: a text message with its direction
// and peer.
package com.easemob.chat;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private String to, text;

	private EMMessage() {
	}

	/** A text message from this user to another. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage m = new EMMessage();
		m.direct = Direct.SEND;
		m.to = to;
		m.text = text;
		return m;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
