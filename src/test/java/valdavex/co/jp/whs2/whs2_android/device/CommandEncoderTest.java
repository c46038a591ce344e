/*
 * Checks CommandEncoder in both directions. Each listed command code must encode to its framed
 * ASCII text. isResponseValid must accept each command's own reply, and must turn down another
 * command's reply, a C1,NG reply and a refused count byte.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The command bytes the app writes and the reply checks it reads back. */
public class CommandEncoderTest {

    /** `[count of what follows][text][CR]`. */
    private static byte[] framed(String text) {
        // The count byte includes the CR but not itself: "AA" becomes 3, 'A', 'A', 0x0d, four
        // bytes in all.
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[ascii.length + 2];
        out[0] = (byte) (ascii.length + 1);
        System.arraycopy(ascii, 0, out, 1, ascii.length);
        out[out.length - 1] = 0x0d;
        return out;
    }

    @Test
    public void eachCodeTheAppSendsIsFramedText() {
        // Codes and texts pair up by index. Codes 9, 10 and 22 all send C1 with different
        // arguments, and buildCommand gets null as its second argument for every code.
        int[] codes = { 0, 1, 2, 3, 9, 10, 14, 16, 22 };
        String[] texts = { "AA", "ZZ", "SS", "C2", "C1,10", "C1,21", "F7", "T5", "C1,20" };
        for (int i = 0; i < codes.length; i++) {
            assertArrayEquals("code " + codes[i], framed(texts[i]), CommandEncoder.buildCommand(codes[i], null));
        }
    }

    @Test
    public void repliesAreCheckedByTheirText() {
        assertTrue(CommandEncoder.isResponseValid(0, framed("AA,OK")));
        assertTrue(CommandEncoder.isResponseValid(1, framed("ZZ,OK")));
        assertTrue(CommandEncoder.isResponseValid(2, framed("SS,OK")));
        // The three C1 commands share one reply text, so each accepts C1,OK and turns down C1,NG.
        for (int code : new int[] { 9, 10, 22 }) {
            assertTrue(CommandEncoder.isResponseValid(code, framed("C1,OK")));
            assertFalse(CommandEncoder.isResponseValid(code, framed("C1,NG")));
        }
        assertTrue(CommandEncoder.isResponseValid(14, framed("F7,5100000001")));
        assertTrue(CommandEncoder.isResponseValid(3, framed("C2,21")));

        // Another command's reply is not this one's.
        assertFalse(CommandEncoder.isResponseValid(0, framed("ZZ,OK")));
        assertFalse(CommandEncoder.isResponseValid(14, framed("F8,5100000001")));
        assertFalse(CommandEncoder.isResponseValid(3, framed("C1,OK")));
        // A leading 2 means refused, whatever the text.
        byte[] refused = framed("AA,OK");
        refused[0] = 2;
        assertFalse(CommandEncoder.isResponseValid(0, refused));
    }
}
