/*
 * Callback that receives the session store, a recharge response and two strings.
 */
package unnamed;

public interface ActionHandler {
    void handle(SessionStore session, RechargeResponse response, String a, String b);
}
