/*
 * Builds the byte commands sent to the device and checks the text of its replies. buildCommand
 * maps an integer command id to one of the private builders, and some builders embed a serial
 * number or hex codes taken from the data string. isResponseValid takes the same id and compares
 * the reply text after the first byte with the prefix or exact OK string expected for that
 * command. Every builder ends its command with a carriage return (0x0d).
 */
package valdavex.co.jp.whs2.whs2_android.device;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

// Each command starts with the count of the bytes that follow and ends with a carriage return.
public class CommandEncoder {

	/**
	 * The 0x06 counts the six bytes after it: the five characters C1,10 and the carriage return.
	 * The other two C1 builders use the same layout.
	 */
	private static byte[] buildC110Command() {
		return new byte[] { 0x06, 'C', '1', ',', '1', '0', 0x0d };
	}

	private static byte[] buildC120Command() {
		return new byte[] { 0x06, 'C', '1', ',', '2', '0', 0x0d };
	}

	private static byte[] buildC121Command() {
		return new byte[] { 0x06, 'C', '1', ',', '2', '1', 0x0d };
	}

	private static byte[] buildF7Command() {
		return new byte[] { 0x03, 'F', '7', 0x0d };
	}

	/**
	 * The serial must yield at least 10 UTF-8 bytes. Only the first 10 are copied, and fewer throw
	 * ArrayIndexOutOfBoundsException. The count 0x0e is 14: F, 7, the comma, 10 serial bytes and
	 * the carriage return.
	 */
	private static byte[] buildF7WithSerial(String serialNumber) {
		byte[] additionalNumeric = getUtf8Bytes(serialNumber);

		byte[] result = new byte[15];
		result[0] = 0x0e;
		result[1] = 'F';
		result[2] = '7';
		result[3] = ',';
		result[4] = additionalNumeric[0];
		result[5] = additionalNumeric[1];
		result[6] = additionalNumeric[2];
		result[7] = additionalNumeric[3];
		result[8] = additionalNumeric[4];
		result[9] = additionalNumeric[5];
		result[10] = additionalNumeric[6];
		result[11] = additionalNumeric[7];
		result[12] = additionalNumeric[8];
		result[13] = additionalNumeric[9];
		result[14] = 0x0d;

		return result;
	}

	private static byte[] buildF8Command() {
		return new byte[] { 0x03, 'F', '8', 0x0d };
	}

	/**
	 * Same 15-byte layout as buildF7WithSerial, with 8 in place of 7.
	 */
	private static byte[] buildF8WithSerial(String serialNumber) {

		byte[] additionalNumeric = getUtf8Bytes(serialNumber);

		byte[] result = new byte[15];

		result[0] = 0x0e;
		result[1] = 'F';
		result[2] = '8';
		result[3] = ',';
		result[4] = additionalNumeric[0];
		result[5] = additionalNumeric[1];
		result[6] = additionalNumeric[2];
		result[7] = additionalNumeric[3];
		result[8] = additionalNumeric[4];
		result[9] = additionalNumeric[5];
		result[10] = additionalNumeric[6];
		result[11] = additionalNumeric[7];
		result[12] = additionalNumeric[8];
		result[13] = additionalNumeric[9];
		result[14] = 0x0d;

		return result;
	}

	// Three 4-digit hex groups, each decoded into two bytes.
	private static byte[] buildF9WithCodes(String codes) {
		// codes needs at least 12 characters, or substring throws StringIndexOutOfBoundsException,
		// and anything past 12 is ignored. For example, "00112233AABB" gives the bytes 0x00 0x11
		// 0x22 0x33 0xAA 0xBB.
		String partA = codes.substring(0, 4);
		String partB = codes.substring(4, 8);
		String partC = codes.substring(8, 12);

        byte[] additionalHexCodeA = new byte[2];
        byte[] additionalHexCodeB = new byte[2];
        byte[] additionalHexCodeC = new byte[2];
        // If a group is not valid hex, the trace is printed and that group, along with every group
        // after it, keeps its zero-filled two-byte default, so the command is still built.
        try {
            additionalHexCodeA = Hex.decodeHex(partA.toCharArray());
            additionalHexCodeB = Hex.decodeHex(partB.toCharArray());
            additionalHexCodeC = Hex.decodeHex(partC.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }

		byte[] result = new byte[11];

		result[0] = 0x0A;
		result[1] = 'F';
		result[2] = '9';
		result[3] = ',';
		result[4] = additionalHexCodeA[0];
		result[5] = additionalHexCodeA[1];
		result[6] = additionalHexCodeB[0];
		result[7] = additionalHexCodeB[1];
		result[8] = additionalHexCodeC[0];
		result[9] = additionalHexCodeC[1];
		result[10] = 0x0d;

		return result;
	}

	private static byte[] buildF9Command() {
		return new byte[] { 0x03, 'F', '9', 0x0d };
	}

	private static byte[] buildSsCommand() {
		return new byte[] { 0x03, 'S', 'S', 0x0d };
	}

	private static byte[] buildAaCommand() {
		return new byte[] { 0x03, 'A', 'A', 0x0d };
	}

	private static byte[] buildZzCommand() {
		return new byte[] { 0x03, 'Z', 'Z', 0x0d };
	}

	private static byte[] buildT5Command() {
		return new byte[] { 0x03, 'T', '5', 0x0d };
	}

	private static byte[] buildC2Command() {
		return new byte[] { 0x03, 'C', '2', 0x0d };
	}

	/**
	 * Reads two hex digits per byte, high nibble first, so "0A1f" gives {0x0A, 0x1F}. An odd
	 * length throws StringIndexOutOfBoundsException on the last pair.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];

		for (int i = 0; i < hex.length(); i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}

		return bytes;
	}

	private static byte[] parseHexPayload(String hex) {
		return hexToBytes(hex);
	}

	/**
	 * Ids 9, 10 and 22 give the three C1 variants, and 14, 15 and 20 give plain F7, F8 and F9. Ids
	 * 17, 18 and 21 embed data, and 19 sends data decoded as raw hex. Only those four ids read
	 * data. Any id not listed throws IllegalArgumentException.
	 */
	public static byte[] buildCommand(int command, String data) {
		switch (command) {
		case 9:
			return buildC110Command();
		case 10:
			return buildC121Command();
		case 14:
			return buildF7Command();

		case 15:
			return buildF8Command();
		case 20:
			return buildF9Command();
		case 2:
			return buildSsCommand();
		case 0:
			return buildAaCommand();
		case 1:
			return buildZzCommand();
		case 16:
			return buildT5Command();
		case 3:
			return buildC2Command();
		case 22:
			return buildC120Command();

		case 17:
			return buildF7WithSerial(data);
		case 18:
			return buildF8WithSerial(data);
		case 21:
			return buildF9WithCodes(data);
		case 19:
		{
			return parseHexPayload(data);
		}
		default:
			throw new IllegalArgumentException();
			
		}
	}

	/**
	 * response must hold at least 6 bytes, because bytes 1 to 5 are read as UTF-8 text such as
	 * "SS,OK". Ids 19, 20 and 21, and any id outside the switch, throw IllegalArgumentException.
	 */
	public static boolean isResponseValid(int command, byte[] response) {
		// A leading 2 marks a rejected command.
		if (response[0] == 2) {
			return false;
		}

		byte[] data = new byte[5];
		System.arraycopy(response, 1, data, 0, 5);

		String text = new String(data, Charset.forName("UTF-8"));

		// Ids 14, 15, 16 and 3 check only the three-character prefix. The others need all five
		// characters to match, and 9, 10 and 22 all accept "C1,OK".
		switch (command) {
		case 14:
			return text.startsWith("F7,");
		case 17:
			return text.equals("F7,OK");
		case 15:
			return text.startsWith("F8,");
		case 18:
			return text.equals("F8,OK");
		case 2:
			return text.equals("SS,OK");
		case 0:
			return text.equals("AA,OK");
		case 1:
			return text.equals("ZZ,OK");
		case 16:
			return text.startsWith("T5,");
		case 3:
			return text.startsWith("C2,");
		case 22:
			return text.equals("C1,OK");
		case 9:
			return text.equals("C1,OK");
		case 10:
			return text.equals("C1,OK");
		case 19:
		default:
			throw new IllegalArgumentException();
		}
	}

	private static byte[] getUtf8Bytes(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
