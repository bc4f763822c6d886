// Stand-in for the SMS network, which MicroEmulator has not: Connector.open("sms://...") loads
// this class. It answers unpaid: send fails unless a test's own call sets deliver; a delivered
// message's address and text are kept for that test.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	public static boolean deliver = false;
	public static String lastAddress;
	public static String lastText;
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	/**
	 * The type is ignored and any value gives a text message, where WMA throws
	 * IllegalArgumentException for an unknown type.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (!deliver) {
			throw new IOException("SMS not sent: no network");
		}
		lastAddress = address;
		// A message not made by newMessage here fails this cast with ClassCastException.
		lastText = ((Text) msg).text;
	}

	public void close() {
	}

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
