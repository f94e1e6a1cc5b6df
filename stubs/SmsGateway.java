// Stand-in for the maker's SMS gateway and its web page, which this project cannot have.
// Run: java stubs/SmsGateway.java <port> <user:password>...
// The gateway listens on 127.0.0.1:<port>. Per connection it reads the 56-byte key (bytes 1..55 XORed with
// EmeRC4's seed; hex digits of a 28-byte RC4 key), decrypts with the JDK's ARCFOUR the 181-byte header
// <f0|f1|...|f7> and then f7 bytes of GBK text. It answers "000" and a new 24-character SMS number, or
// "101" and 24 spaces for an unknown user or a wrong password. It logs each accepted message on stdout,
// UTF-8, as one tab-separated line: the SMS number, the eight header fields trimmed, the text.
// The web page, sms/emesms.php on 127.0.0.1:80, takes GET ?def=<%xx bytes>&ip=<host>&port=<port>, answers
// 200 OK, sends def to ip:port as a direct client does and relays the gateway's 27-byte reply as the body.
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SmsGateway {
    static final Charset ISO = Charset.forName("ISO-8859-1"), GBK = Charset.forName("GBK");
    static final byte[] SEED = "KEY_SEED_HERE".getBytes(ISO);
    static final Map<String, String> accounts = new HashMap<>();
    static PrintStream log;
    static long count;

    interface Handler { void handle(Socket s) throws Exception; }

    public static void main(String[] args) throws Exception {
        log = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(":", 2);
            accounts.put(a[0], a[1]);
        }
        InetAddress host = InetAddress.getLoopbackAddress();
        ServerSocket page = new ServerSocket(80, 50, host);
        ServerSocket gateway = new ServerSocket(Integer.parseInt(args[0]), 50, host);
        new Thread(() -> serve(page, SmsGateway::page)).start();
        serve(gateway, SmsGateway::gateway);
    }

    static void serve(ServerSocket server, Handler handler) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> {
                    try (s) {
                        handler.handle(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static void gateway(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] key = new byte[56];
        in.readFully(key);
        for (int i = 1; i < 56; i++) key[i] ^= SEED[i % SEED.length];
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(new String(key, ISO)), "ARCFOUR"));
        byte[] head = new byte[181];
        in.readFully(head);
        rc4.update(head, 0, head.length, head);
        String[] f = new String(head, 1, 179, GBK).split("\\|", -1);
        byte[] text = new byte[Integer.parseInt(f[7])];
        in.readFully(text);
        rc4.update(text, 0, text.length, text);
        OutputStream out = s.getOutputStream();
        if (!f[2].trim().equals(accounts.get(f[3].split("#")[0].trim()))) {
            out.write(String.format("%-27s", "101").getBytes(ISO));
            return;
        }
        StringBuilder line = new StringBuilder();
        synchronized (SmsGateway.class) {
            line.append(String.format("%tY%<tm%<td%<tH%<tM%<tS%010d", new Date(), ++count));
        }
        String no = line.toString();
        for (String field : f) line.append('\t').append(field.trim());
        log.println(line.append('\t').append(new String(text, GBK)));
        out.write(("000" + no).getBytes(ISO));
    }

    static void page(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO));
        String[] request = in.readLine().split(" ");
        while (!in.readLine().isEmpty()) { }
        OutputStream out = s.getOutputStream();
        if (!request[1].startsWith("/sms/emesms.php?")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO));
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String p : request[1].substring(16).split("&")) {
            String[] kv = p.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], ISO));
        }
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 27\r\nConnection: close\r\n\r\n".getBytes(ISO));
        out.flush();
        try (Socket g = new Socket(query.get("ip"), Integer.parseInt(query.get("port")))) {
            g.getOutputStream().write(query.get("def").getBytes(ISO));
            out.write(g.getInputStream().readNBytes(27));
        }
    }
}
