package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class StringDecoder {

	public static String decode(String encoded) {
		return new StringDecoder().decodeWithKey(encoded, "UTF-8");
	}

	private static byte[] xor(byte[] data, String key) {
		int dataLength = data.length;
		int keyLength = key.length();
		int dataIndex = 0;
		int keyIndex = 0;
		while (dataIndex < dataLength) {
			if (keyIndex >= keyLength)
				keyIndex = 0;
			data[dataIndex] = ((byte) (data[dataIndex]
					^ key.charAt(keyIndex)));
			dataIndex++;
			keyIndex++;
		}
		return data;
	}

	public String decodeWithKey(String str, String key) {
		try {
			return new String(xor(
					Base64.decode(str, Base64.NO_WRAP), key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(xor(Base64.decode(str, Base64.NO_WRAP), key));
		}
	}
}
