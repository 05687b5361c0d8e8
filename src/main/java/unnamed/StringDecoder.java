package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class StringDecoder {

	public static String decode(String encoded) {
		return new StringDecoder().decodeWithKey(encoded, "UTF-8");
	}

	private static byte[] xor(byte[] data, String key) {
		int i = data.length;
		int j = key.length();
		int k = 0;
		int m = 0;
		while (k < i) {
			if (m >= j)
				m = 0;
			data[k] = ((byte) (data[k]
					^ key.charAt(m)));
			k++;
			m++;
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
