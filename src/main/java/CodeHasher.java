import java.security.MessageDigest;

public final class CodeHasher {

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes, e.g. "1200" gives 32 characters.
	 */
	public final String hash(String text) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			for (int i = 0; i < digest.length; i++) {
				sb.append(Integer.toHexString((digest[i] >> 4) & 0xF));
				sb.append(Integer.toHexString(digest[i] & 0xF));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
