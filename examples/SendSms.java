import com.dorlarix.emesms.EmeSms;

// Sends a text with EmeSms, directly or through a proxy (type 1 SOCKS4, 2 SOCKS5, 3 HTTP):
// java -cp target/classes examples/SendSms.java <server> <port> <user> <password> <mobile> <text>
//     [<proxyType> <proxyHost> <proxyPort> [<proxyUser> <proxyPassword>]]
public class SendSms {
    public static void main(String[] args) throws Exception {
        EmeSms sms = new EmeSms(args[0], Integer.parseInt(args[1]), args[2], args[3]);
        if (args.length > 6) {
            boolean auth = args.length > 9;
            sms.setProxy(auth, auth ? args[9] : "", auth ? args[10] : "",
                Integer.parseInt(args[6]), args[7], Integer.parseInt(args[8]));
        }
        StringBuffer smsNo = new StringBuffer();
        int result = sms.sendMsg(1, args[4], args[5], smsNo);
        System.out.println(result + " " + smsNo);
    }
}
