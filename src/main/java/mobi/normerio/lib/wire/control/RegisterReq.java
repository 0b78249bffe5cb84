/*
 * Plain data holder of registration fields, all public and unset until the caller fills them; only
 * the default constructor exists.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Registration sent first on every control connection; the server answers with a
 * ControlRespS of type REGISTERED.
 */
public class RegisterReq extends TiklMessage {
	private static final long serialVersionUID = 1L;
	public GlobalizedNumber gnum;
	public String authToken;
	public byte[] signedData;
	public String signedSignature;
	public String gcmRegisterId;
}
