/*
 * Serializable base of wire messages that stamps each instance with protocol version 0 and its
 * creation time in milliseconds.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

public class TiklMessage implements Serializable {
	public final static int PROTOCOL_VERSION = 0;
	public final static String DEVICE_TYPE="";
	
	static final long serialVersionUID = 1L;
	public final int version;
	public String deviceType=DEVICE_TYPE;
	public long timeStamp = 0;
	
	public TiklMessage() {
		this.version = PROTOCOL_VERSION;
		this.timeStamp = System.currentTimeMillis();
	}
	
	/**
	 * Two messages are equal when their deviceType and timeStamp match; a null deviceType on this
	 * side throws a NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof TiklMessage) {
			TiklMessage tiklMsg = (TiklMessage)obj;
			result = 
			   deviceType.equals(tiklMsg.deviceType) && 
			   timeStamp == tiklMsg.timeStamp;
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "deviceType:"+deviceType+",timeStamp:"+timeStamp;
	}
}
