/*
 * Tests EmeSms end to end against the SMS gateway and proxies that must already be running on
 * 127.0.0.1. Each test sends with sendMsg, Send2, SendRTTTLFile or SendBMPFile and receives a
 * 24-character SMS number. arrived then finds that number in the gateway's log and splits the line
 * into header fields f0..f7 and the text. This lets the assertions check exactly what the client
 * put on the wire. bmp writes small BMP files and returns the expected pixel bytes as hex.
 */
package com.dorlarix.emesms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

// Runs against what stubs/start started on 127.0.0.1, and reads what arrived in the gateway stand-in's log.
public class EmeSmsTest {
    static final String HOST = "127.0.0.1";
    static final int PORT = 9000;

    /**
     * Rereads the whole log on each call, so every message logged so far is visible.
     */
    static List<String> log() throws Exception {
        return Files.readAllLines(Paths.get("stubs/run/gateway.log"), StandardCharsets.UTF_8);
    }

    // the header fields f0..f7 and the text of the message with this SMS number
    static String[] arrived(StringBuffer smsNo) throws Exception {
        // A refused send leaves the buffer empty, which fails here before the log is searched.
        assertEquals(24, smsNo.length());
        for (String line : log()) {
            // Skips the 24-character number and its tab (25 characters); the limit of 9 keeps any
            // tabs inside the text in element 8.
            if (line.startsWith(smsNo + "\t")) return line.substring(25).split("\t", 9);
        }
        throw new AssertionError("not at the gateway: " + smsNo);
    }

    /**
     * Sends to a fixed mobile number, expects result 0 and checks that the text arrived unchanged.
     */
    static StringBuffer sent(EmeSms sms, String text) throws Exception {
        StringBuffer smsNo = new StringBuffer();
        assertEquals(0, sms.sendMsg(1, "13800000000", text, smsNo));
        assertEquals(text, arrived(smsNo)[8]);
        return smsNo;
    }

    @Test
    public void sendsDirectlyWithFeeFieldsMessageAfterMessage() throws Exception {
        EmeSms sms = new EmeSms(HOST, PORT, "smsuser", "smspass");
        sms.SetFeeProperty("NEWS", 25, 3);
        sms.slinkid = "L123";
        sms.sfeemobile = "13900000000";
        sms.ssourcemobile = "13700000000";
        sms.SetWhoProperty(1, 2);
        assertEquals(1, sms.iWhoPayFee);
        assertEquals(2, sms.iWhoComeFrom);
        StringBuffer first = sent(sms, "hello world");
        StringBuffer second = sent(sms, "你好，世界 again");
        // Consecutive sends must get distinct SMS numbers.
        assertNotEquals(first.toString(), second.toString());
        // f7 is the text's length in bytes as 20 digits: in GBK the five Chinese characters take 2
        // bytes each and " again" takes 6, so 10 + 6 = 16.
        assertArrayEquals(new String[] {"L123", "00000000000000000000", "smspass", "smsuser#13700000000,",
                "64#13900000000", "13800000000,NEWS,3,25", "00000000000000000001", "00000000000000000016",
                "你好，世界 again"}, arrived(second));
        // Sending must not clear the link id.
        assertEquals("L123", sms.slinkid);

        sms.setServer(HOST, PORT, "smsuser", "wrong");
        StringBuffer smsNo = new StringBuffer();
        // 101 is the gateway's answer for an unknown user or a wrong password, and no SMS number
        // is returned.
        assertEquals(101, sms.sendMsg(1, "13800000000", "refused", smsNo));
        assertEquals("", smsNo.toString());
    }

    @Test
    public void send2GoesUnderTheOtherUserOnlyOnce() throws Exception {
        EmeSms sms = new EmeSms(HOST, PORT, "smsuser", "smspass");
        StringBuffer smsNo = new StringBuffer();
        assertEquals(0, sms.Send2("otheruser", "13800000000", "as other", smsNo));
        // The next line checks that after Send2 the object sends under its own user again.
        assertEquals("otheruser#,", arrived(smsNo)[3]);
        assertEquals("smsuser#,", arrived(sent(sms, "as self"))[3]);
        // Nothing listens on port 1, so the send must fail with -1.
        assertEquals(-1, new EmeSms(HOST, 1, "smsuser", "smspass").Send2("otheruser", "13800000000", "nowhere", smsNo));
    }

    @Test
    public void sendsThroughSocks4WithAndWithoutUserId() throws Exception {
        EmeSms sms = new EmeSms(1, HOST, 1080, HOST, PORT, "smsuser", "smspass");
        sms.setProxyAuth(true, "someid", "");
        sent(sms, "via socks4");
        sms.setProxyAuth(false, "someid", "");
        sent(sms, "via socks4 without user id");
    }

    @Test
    public void sendsThroughSocks5WithAndWithoutPassword() throws Exception {
        EmeSms sms = new EmeSms(2, HOST, 1080, HOST, PORT, "smsuser", "smspass");
        sent(sms, "via socks5");
        sms.setProxy(true, "proxyuser", "proxypass", 2, HOST, 1081);
        sent(sms, "via socks5 with password");
        sms.setProxyAuth(true, "proxyuser", "wrong");
        // With wrong SOCKS5 credentials the send result must be 200.
        assertEquals(200, sms.sendMsg(1, "13800000000", "refused", new StringBuffer()));
    }

    @Test
    public void sendsThroughHttpProxyWithAndWithoutBasicAuth() throws Exception {
        EmeSms sms = new EmeSms(3, HOST, 3128, HOST, PORT, "smsuser", "smspass");
        sms.SetFeeProperty("FS", 10, 2);
        String[] f = arrived(sent(sms, "你好via http"));
        // With no link id or who-properties set, f3 holds just the user name, with no "#" part.
        assertEquals("smsuser", f[3]);
        assertEquals("13800000000,FS,2,10", f[5]);
        sms.setProxy(true, "proxyuser", "proxypass", 3, HOST, 3129);
        sent(sms, "via http with auth");
        sms.setProxyAuth(true, "proxyuser", "wrong");
        // With wrong proxy credentials the send result must be 210.
        assertEquals(210, sms.sendMsg(1, "13800000000", "refused", new StringBuffer()));
        assertEquals("\u00e9t\u00e9", new EmeMime().decodeBase64("6XTp"));
    }

    @Test
    public void sendsRingtoneFile() throws Exception {
        File file = File.createTempFile("beep", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "Beep:d=4,o=5,b=100:8c6,8e6,8g6,2c7".getBytes(StandardCharsets.US_ASCII));
        EmeSms sms = new EmeSms(HOST, PORT, "smsuser", "smspass");
        StringBuffer smsNo = new StringBuffer();
        assertEquals(0, sms.SendRTTTLFile(7, "13800000000", file.getPath(), smsNo));
        // The expected text is the file's contents after the "&FFFF&" marker and the number given
        // to SendRTTTLFile.
        assertEquals("&FFFF& 7 Beep:d=4,o=5,b=100:8c6,8e6,8g6,2c7", arrived(smsNo)[8]);
        assertEquals(-1, sms.SendRTTTLFile(7, "13800000000", file.getPath() + ".missing", smsNo));
    }

    // a BMP whose byte n of the pixel rows, counted from the top, is n * 7; returns those rows' bytes as hex
    static String bmp(File file, int width, int height, int bits) throws Exception {
        // Each row is padded to a multiple of 4 bytes: width 72 at 1 bit gives (72+31)/32*4 = 12,
        // width 64 gives 8. 1-bit files add a two-entry palette of 8 bytes after the 54-byte
        // headers.
        int stride = (width * bits + 31) / 32 * 4, offset = bits == 1 ? 62 : 54;
        ByteBuffer b = ByteBuffer.allocate(offset + stride * height).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(offset);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) bits);
        StringBuilder hex = new StringBuilder();
        for (int row = 0; row < height; row++) {
            for (int i = 0; i < width * bits / 8; i++) {
                // Masking keeps n a byte, so byte 37 gives 259 & 0xff = 3.
                int n = (row * width * bits / 8 + i) * 7 & 0xff;
                // BMP rows are stored bottom-up, so top row 0 goes into the last stored row.
                b.put(offset + (height - 1 - row) * stride + i, (byte) n);
                hex.append(String.format("%02x", n));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return hex.toString();
    }

    @Test
    public void sendsPictureFileAsOtaParts() throws Exception {
        File file = File.createTempFile("picture", ".bmp");
        file.deleteOnExit();
        EmeSms sms = new EmeSms(HOST, PORT, "smsuser", "smspass");
        StringBuffer smsNo = new StringBuffer();

        String rows = bmp(file, 72, 28, 1);
        assertEquals(0, sms.SendBMPFile(5, "13800000000", file.getPath(), smsNo));
        // 28 rows of 9 bytes give 504 hex characters. They are split into parts of 240, 256 and 8
        // characters, each part after its own header.
        assertEquals("&FFFE& 0B0504158A00000003010301300200FC00481C01" + rows.substring(0, 240)
                + "0B0504158A00000003010302" + rows.substring(240, 496)
                + "0B0504158A00000003010303" + rows.substring(496), arrived(smsNo)[8]);

        // rows of 8 bytes take 8 bytes in the file, not 12
        rows = bmp(file, 64, 28, 1);
        smsNo.setLength(0);
        assertEquals(0, sms.SendBMPFile(5, "13800000000", file.getPath(), smsNo));
        // 28 rows of 8 bytes give 448 hex characters, so only two parts, of 240 and 208.
        assertEquals("&FFFE& 0B0504158A00000003010201300200E000401C01" + rows.substring(0, 240)
                + "0B0504158A00000003010202" + rows.substring(240), arrived(smsNo)[8]);

        bmp(file, 8, 8, 24);
        // Counting log lines shows that the rejected 24-bit file reaches the gateway not at all.
        int before = log().size();
        assertEquals(-1, sms.SendBMPFile(5, "13800000000", file.getPath(), smsNo));
        assertEquals(before, log().size());
    }
}
