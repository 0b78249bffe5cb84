/*
 * Stateless static helpers build GlobalizedNumbers from the fields of the protobuf messages. The
 * list form converts each element in order.
 */
package mobi.normerio.lib.net.transport;

import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.tikl.wire.control.TiklMessages;

/**
 * Converts protobuf wire messages (pb) into the library's Java objects (j).
 */
public class MsgConverter {

	public static GlobalizedNumber pb2jGlobalizedNumber(TiklMessages.GlobalizedNumber gnum) {
		return new GlobalizedNumber(gnum.getCountryCode(), gnum.getPhoneNumber());
	}

	public static GlobalizedNumber[] pb2jGlobalizedNumberList(TiklMessages.GlobalizedNumberList list) {
		// Sized from the count, so an empty list gives an empty array.
		GlobalizedNumber[] gnums = new GlobalizedNumber[list.getGlobalizedNumberCount()];
		for (int i = 0; i < gnums.length; i++) {
			gnums[i] = pb2jGlobalizedNumber(list.getGlobalizedNumber(i));
		}
		return gnums;
	}
}
