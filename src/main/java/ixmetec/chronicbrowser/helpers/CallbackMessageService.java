/*
 * Single-method callback that delivers a text message to its implementer.
 */
package ixmetec.chronicbrowser.helpers;

public interface CallbackMessageService {
    public void call(String message);
}
