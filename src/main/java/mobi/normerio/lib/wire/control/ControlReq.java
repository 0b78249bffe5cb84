/*
 * Plain request holder whose constructor sets only type; count and sessionId stay 0 and null until
 * the caller assigns them.
 */
package mobi.normerio.lib.wire.control;

/**
 * Client request on the control connection. STORAGE asks for count upload slots (answered by
 * StorageRespS), UNREGISTER and SESSION_STATE are answered by ControlRespS of the same type,
 * FILE_DOWNLOADED is only an event.
 */
public class ControlReq extends TiklMessage {
	/**
	 * Type codes 1 to 4; SESSION_STATE is 3 here, as in ControlRespS.
	 */
	public static final int STORAGE = 1;
	public static final int UNREGISTER = 2;
	public static final int SESSION_STATE = 3;
	public static final int FILE_DOWNLOADED = 4;

	private static final long serialVersionUID = 1L;
	public int type;
	public int count;
	public String sessionId;

	public ControlReq(int type) {
		this.type = type;
	}
}
