/*
 * Stand-in for the Wireless Messaging API (javax.wireless.messaging), which no package registry
 * serves: only the members that the game calls, and the one that the network stand-in reads.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);

	String getPayloadText();
}
