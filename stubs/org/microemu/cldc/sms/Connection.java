/*
 * Stand-in for the phone network behind the emulator's "sms:" protocol (MicroEmulator's Connector
 * finds it by this name). A message to the score service 1066170046 is checked by a small
 * replacement of that service: it recomputes the check code from the score, prints the accepted
 * score and accepts, and refuses a wrong code. Every other number is premium billing, which answers
 * unpaid; only a test's own call sets paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.security.MessageDigest;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	public static final String SCORE_SERVICE = "1066170046";

	/** Whether billing answers paid; nothing but a test sets it. */
	public static boolean paid = false;

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.substring(name.indexOf("//") + 2);
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String data) {
				text = data;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	public void send(Message msg) throws IOException {
		String text = ((TextMessage) msg).getPayloadText();
		if (SCORE_SERVICE.equals(number)) {
			acceptScore(text);
		} else if (!paid) {
			throw new IOException("billing " + number + ": unpaid");
		}
	}

	/**
	 * The score service: "66 27 2 <number> <points> <check>#Z600", where the check is the first
	 * two and last two characters of the points' MD5 in hex, upper-case.
	 */
	static void acceptScore(String text) throws IOException {
		String[] parts = text.split(" ");
		if (parts.length != 6 || !parts[5].endsWith("#Z600")) {
			throw new IOException("score service: malformed " + text);
		}
		String hex;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(parts[4].getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			hex = sb.toString();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		String check = (hex.substring(0, 2) + hex.substring(hex.length() - 2)).toUpperCase();
		if (!parts[5].equals(check + "#Z600")) {
			throw new IOException("score service: wrong check code in " + text);
		}
		System.out.println("score service: accepted " + parts[4] + " points for " + parts[3]);
	}

	public void close() {
	}
}
