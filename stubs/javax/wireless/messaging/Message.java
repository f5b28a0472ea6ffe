/*
 * Stand-in for the Wireless Messaging API (javax.wireless.messaging), which no package registry
 * serves: only the members that the game calls. Built into target/lib/game-stubs.jar, on the
 * emulator's class path, never into the MIDlet suite.
 */
package javax.wireless.messaging;

public interface Message {
}
