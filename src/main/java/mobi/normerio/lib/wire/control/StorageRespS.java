/*
 * Server answer carrying an array of UrlPair slots, each with a put URL for uploading and a get
 * URL for fetching the same file.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

/**
 * Server's answer to a storage request: one upload slot per pair asked for.
 */
public class StorageRespS extends TiklMessage {
	private static final long serialVersionUID = 1L;
	public UrlPair[] pairs;

	/**
	 * Serializable on its own, because it is an element of the serialized pairs array.
	 */
	public static class UrlPair implements Serializable {
		private static final long serialVersionUID = 1L;
		public String putUrl;  // upload target (HTTP PUT), valid for this slot only
		public String getUrl;  // where the uploaded file can be fetched (HTTP GET)

		public UrlPair(String putUrl, String getUrl) {
			this.putUrl = putUrl;
			this.getUrl = getUrl;
		}
	}
}
