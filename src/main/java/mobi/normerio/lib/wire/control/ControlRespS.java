/*
 * Plain response holder: the constructor fixes type and result, and sessionId stays null unless it
 * is assigned afterwards.
 */
package mobi.normerio.lib.wire.control;

/**
 * Server answer on the control connection: REGISTERED, UNREGISTERED (success in result) or
 * SESSION_STATE (whether sessionId is active in result).
 */
public class ControlRespS extends TiklMessage {
	public static final int REGISTERED = 1;
	public static final int UNREGISTERED = 2;
	public static final int SESSION_STATE = 3;

	private static final long serialVersionUID = 1L;
	public int type;
	public boolean result;
	public String sessionId;

	public ControlRespS(int type, boolean result) {
		this.type = type;
		this.result = result;
	}
}
