// Stand-in for the WMA (JSR 120) API that no registry serves: only what the game calls.
package javax.wireless.messaging;

/**
 * WMA Message also declares getAddress, setAddress and getTimestamp; this stub declares none.
 */
public interface Message {
}
