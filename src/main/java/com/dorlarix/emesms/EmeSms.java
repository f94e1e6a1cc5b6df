/*
 * Sends a text message to a gateway over TCP, either directly or through a SOCKS4, SOCKS5 or HTTP
 * proxy, and returns the gateway's numeric result code. Constructors and setters store the
 * connection, account and fee settings in fields. Each sendMsg call opens a new socket into sock,
 * in and out, does the proxy handshake (authSOCK5 for SOCKS5 username/password, httpSend for
 * HTTP), then builds a fixed-width header plus the GBK message, encodes it with EmeRC4 under a
 * random 56-character hex key and writes both. The ringtone and bitmap helpers turn a file into
 * special message text and send it through sendMsg; ReadBMP must run before EncodeOTA because it
 * sets bmpWidth and bmpHeight.
 */
package com.dorlarix.emesms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Random;

public final class EmeSms {

/**
 * Socket
 */
    protected Socket sock;

/**
 * 代理服务器地址
 */
    protected String sProxy;
/**
 * 服务器地址
 */
    protected String sServer;

/**
 * 0 直连
 * 1 SOCK4
 * 2 SOCK5
 * 3 HTTP
 */
    protected int iProxyType;

/**
 * 是否需要认证
 */
    public boolean bProxyAuth;

/**
 * 代理端口
 */
    protected int iProxyPort;

/**
 * 服务器端口
 */
    protected int iSvrPort;

/**
 * 服务器用户名
 */
    protected String sUser;

/**
 * 服务器密码
 */
    protected String sPass;

/**
 * 认证名
 */
    protected String sProxyUser;

/**
 * 认证密码
 */
    protected String sProxyPass;


    /**
     * Streams of the current sock, assigned by sendMsg right after connecting; authSOCK5 and
     * httpSend read and write through them, so both only work once sendMsg has opened the socket.
     */
    protected InputStream in;
    protected OutputStream out;

    /**
     * Sixteen ASCII hex digits; key generation picks one per key byte, so every key byte is one of
     * 0-9 or A-F.
     */
    protected byte[] MY_HEX;

    /**
     * sserviceType, ifeeType and ifee are appended to the mobile number as
     * "mobile,service,feeType,fee"; with the defaults and mobile "123" that field reads
     * "123,FS,2,10" before padding.
     */
    public String sserviceType; //业务名称
    /**
     * Left-padded with spaces to 20 characters in sendMsg; null is sent as 20 spaces.
     */
    public String slinkid; //流水号
    /**
     * Sent by sendMsg as "64#" followed by this value, left-padded to 20 characters.
     */
    public String sfeemobile; //计费号码
    /**
     * Appended after the account user name and a "#" in sendMsg's user field.
     */
    public String ssourcemobile;//上级用户号码
    public int ifeeType;//计费类型
    public int ifee;//信息费
    public int iWhoPayFee;//谁付费
    public int iWhoComeFrom;//用户来源



    public EmeSms() {
        // Direct connection with an empty account password.
        this("203.0.113.82",9000,"smsuser", "");
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 *
 * @param aiProxyType int
 * @param asProxy String
 * @param aiProxyPort int
 * @param asServer String
 * @param aiSvrPort int
 * @param asUser String
 * @param asPass String
 */
    public EmeSms(int aiProxyType,String asProxy,int aiProxyPort,
        String asServer,int aiSvrPort, String asUser, String asPass) {
        // Delegates with proxy authentication off and empty proxy credentials.
        this(false, "", "", aiProxyType, asProxy, aiProxyPort, asServer, aiSvrPort, asUser, asPass);
    }

/**
 *
 * @param asServer String
 * @param aiSvrPort int
 * @param asUser String
 * @param asPass String
 */
    public EmeSms(String asServer, int aiSvrPort, String asUser, String asPass) {
        // Proxy type 0, so sendMsg connects straight to the server and the proxy host and port are
        // not used.
        this(0, "", 0, asServer, aiSvrPort, asUser, asPass);
    }

/**
 *
 * @param abProxyAuth boolean
 * @param asProxyUser String
 * @param asProxyPass String
 * @param aiProxyType int
 * @param asProxy String
 * @param aiProxyPort int
 * @param asServer String
 * @param aiSvrPort int
 * @param asUser String
 * @param asPass String
 */
    public EmeSms(boolean abProxyAuth, String asProxyUser, String asProxyPass,
        int aiProxyType,String asProxy,int aiProxyPort,
        String asServer,int aiSvrPort, String asUser, String asPass) {
        bProxyAuth = abProxyAuth;
        sProxyUser = asProxyUser;
        sProxyPass = asProxyPass;
        iProxyType = aiProxyType;
        sProxy = asProxy;
        iProxyPort = aiProxyPort;
        sServer = asServer;
        iSvrPort = aiSvrPort;
        sUser = asUser;
        sPass = asPass;
        // Defaults for the suffix appended to the mobile number, giving ",FS,2,10".
        sserviceType ="FS"; //业务名称
        ifeeType = 2; //计费类型
        ifee = 10;   //信息费
        sfeemobile = "";
        ssourcemobile = "";
        // Hex digits used when building each random key.
        MY_HEX = "0123456789ABCDEF".getBytes();
    }

    /**
     * Runs the SOCKS5 username/password sub-negotiation after the proxy has chosen method 2.
     * Returns 0 when the reply status byte is 0; otherwise it closes the socket and returns 200.
     */
    protected int authSOCK5() throws IOException {
        SOCK5AUTH auth = new SOCK5AUTH();
        byte[] bcmd = new byte[517];
        auth.VN = 1;
        int nIndex = 0;
        // Each credential is written as a one-byte length followed by that many characters, each
        // character cast to a single byte.
        auth.Auth[nIndex++] = (byte) sProxyUser.length();
        int l = auth.Auth[nIndex - 1];
        for (int i = 0; i < l; ++i) auth.Auth[nIndex++] = (byte) sProxyUser.charAt(i);
        auth.Auth[nIndex++] = (byte) sProxyPass.length();
        l = auth.Auth[nIndex - 1];
        for (int i = 0; i < l; ++i) auth.Auth[nIndex++] = (byte) sProxyPass.charAt(i);
        auth.Auth[nIndex++] = 0;
        // Bytes sent are version, user length, user, password length and password: l = passLen + 1
        // + userLen + 2. For user "ab" and password "xyz", l = 3 + 1 + 2 + 2 = 8, so the trailing
        // zero byte is not sent.
        l += 1 + auth.Auth[0] + 2;
        out.write(auth.toBytes(), 0, l);
        out.flush();
        // 取得认证响应
        in.read(bcmd, 0, 2);
        if (bcmd[1] != 0) {
            sock.close();
            return 200;
        }

        else {
            return 0;
        }
    }

    /**
     * Builds the same kind of encoded package as sendMsg, but with zero-filled number fields in
     * place of slinkid and sfeemobile. It hex-escapes the encoded key and package into a GET query
     * sent through the HTTP proxy, then reads the gateway's result code from the response body.
     */
    protected int httpSend(int aiType, String asMobile, String asMessage,
                           StringBuffer asSmsNo)
        throws IOException {
        EmeRC4 rc4 = new EmeRC4();
        String sBuf2 = new String();
        byte[] key = new byte[56];
        byte[] smsno = new byte[256];
        Random rand = new SecureRandom();
        int i = 0;
        // Taking the absolute value and then the remainder by 16 gives an index from 0 to 15 into
        // MY_HEX.
        for (; i < 56; i++) {
            int j = rand.nextInt();
            if (j < 0) {
                j = -j;
            }
            j = j % 16;
            key[i] = MY_HEX[j];
        }
        rc4.prepareKey(key);
        // i holds the message length in GBK bytes; it becomes header field 7 and later the encoded
        // length.
        i = asMessage.getBytes("GBK").length;
        // 在局部变量中填充，保留调用者设置的值
        String sPass = this.sPass, sUser = this.sUser;
        while (sPass.length() < 12) {
            sPass = new StringBuffer(" ").append(sPass).toString();
        }
        while (sUser.length() < 30) {
            sUser = new StringBuffer(" ").append(sUser).toString();
        }
        asMobile = new StringBuffer(String.valueOf(asMobile)).append(",").
            append(this.sserviceType).append(",").
            append(Integer.toString(this.ifeeType)).append(",").
            append(Integer.toString(this.ifee)).
            toString();
        while (asMobile.length() < 30) {
            asMobile = new StringBuffer(" ").append(asMobile).toString();

        }
        // The 20-zero number pattern pads numeric fields, so 64 becomes "00000000000000000064".
        MessageFormat msg =
            new MessageFormat(
                "<{0,number,00000000000000000000}|{1,number,00000000000000000000}|{2}|{3}|{4,number,00000000000000000000}|{5}|{6,number,00000000000000000000}|{7,number,00000000000000000000}>{8}");
        Object[] args = new Object[] {
            new Integer(0), new Integer(0),
            sPass, sUser,
            new Integer(64), asMobile,
            new Integer(aiType), new Integer(i),
            asMessage};
        String sBuf = msg.format(args);
        // The header is 181 characters: 2 brackets, 7 bars and fields of 20+20+12+30+20+30+20+20 =
        // 172. This total holds only while every padded field stays at its minimum width and is
        // single-byte in GBK.
        i += 181;
        byte[] msgPackage = rc4.rc4Encode(sBuf.getBytes("GBK"), i);
        key = rc4.encode(key, 56);
        // Each byte is made unsigned, written as two hex digits and prefixed with %: byte -1
        // becomes "%ff" and byte 10 becomes "%0a".
        for (int j = 0; j < 56; j++) {
            int k = key[j];
            if (k < 0) {
                k += 256;
            }
            String sTmp = Integer.toString(k, 16);
            if (sTmp.length() != 2) {
                sTmp = new StringBuffer("0").append(sTmp).toString();
            }
            sBuf2 = new StringBuffer(sBuf2).append("%").append(sTmp).toString();
        }
        // The package is escaped the same way, and its bytes follow the 56 key bytes in the def
        // parameter.
        for (int j = 0; j < i; j++) {
            int k = msgPackage[j];
            if (k < 0) {
                k += 256;
            }
            String sTmp = Integer.toString(k, 16);
            if (sTmp.length() != 2) {
                sTmp = new StringBuffer("0").append(sTmp).toString();
            }
            sBuf2 = new StringBuffer(sBuf2).append("%").append(sTmp).toString();
        }

        // The port is printed with at least four digits: 9000 stays "9000" and 80 becomes "0080".
        msg = new MessageFormat("def={0}&ip={1}&port={2,number,0000}");
        // The stored server name is trimmed in place, so the field stays trimmed after this call.
        sServer = sServer.trim();
        args = new Object[] {sBuf2, sServer, new Integer(iSvrPort)};
        String sParam = msg.format(args);
        // 组织命令
        msg =
            new MessageFormat(
                "GET http://{0}/sms/emesms.php?{1} HTTP/1.1\r\nHOST: {0}\r\n");
        // The request line uses an absolute URL, as a proxy expects, with a matching Host header;
        // the blank line ending the headers is added in both branches below.
        args = new Object[] {sServer, sParam};
        sBuf = msg.format(args);
        // Basic proxy authentication sends the Base64 of "user:password" from EmeMime, and the
        // terminating blank line comes after that header.
        if (bProxyAuth) {
            // 需要认证
            msg = new MessageFormat("{0}:{1}");
            args = new Object[] {sProxyUser, sProxyPass};
            String sTmp = msg.format(args);
            EmeMime mime = new EmeMime();
            sBuf2 = mime.encodeBase64(sTmp);
            msg = new MessageFormat("Proxy-Authorization: Basic {0}\r\n\r\n");
            args = new Object[] {sBuf2};
            sBuf = new StringBuffer(sBuf).append(msg.format(args)).toString();
        }

        else {
            sBuf = new StringBuffer(sBuf).append("\r\n").toString();
        }

        // 发送
        i = sBuf.length();
        out.write(sBuf.getBytes(), 0, i);
        out.flush();
        // 取得返回值
        key = new byte[2048];
        // 只读到报头结束的空行，返回值留在流中
        for (i = 0; i < 1024 && in.read(key, i, 1) == 1; i++) {
            // key[i] == '\n' with key[i - 2] == '\n' matches "\n\r\n", the end of the headers. The
            // loop also stops after 1024 bytes or when a read does not return exactly one byte.
            if (i >= 3 && key[i] == '\n' && key[i - 2] == '\n') {
                break;
            }
        }
        // The header text is only searched for "200 OK"; any other status closes the socket and
        // returns 210.
        if (new String(key).indexOf("200 OK") == -1) {
            sock.close();
            return 210;
        }

        else {
            // The first three body bytes carry the result code; when it is 0, the next 24 bytes
            // are the message id, which is trimmed and appended to asSmsNo.
            key = new byte[3];
            in.read(key, 0, 3);
            sBuf = new String(key).trim();

            if (Integer.decode(sBuf).intValue() == 0) {
                in.read(smsno, 0, 24);
                asSmsNo.append(new String(smsno).trim());
            }
            sock.close();
            return Integer.decode(sBuf).intValue();
        }
    }

    /**
     * Opens a socket for this call, does the handshake the proxy type requires, then writes the
     * encoded key followed by the encoded package and returns the gateway's code. The socket is
     * closed on every return path shown except an exception.
     */
    public int sendMsg(int aiType, String asMobile, String asMessage, StringBuffer asSmsNo) throws IOException{
        byte[] bcmd = new byte[20];
        byte[] smsno = new byte[256];
        // 如果没有代理服务器
        if (iProxyType == 0) {
            // Type 0 connects to the gateway itself, and every other type connects to the proxy.
            sock = new Socket(sServer, iSvrPort);
        }

        else {
            sock = new Socket(sProxy, iProxyPort);
        }
        in = sock.getInputStream();
        out = sock.getOutputStream();
        switch (iProxyType) {
        case 1:
            { // SOCK4
                // SOCKS4 CONNECT: version 4, command 1 and the IPv4 address of the gateway
                // resolved locally.
                SOCK4CMD cmd = new SOCK4CMD();
                cmd.VN = 4;
                cmd.CD = 1;
                cmd.DSTIP = InetAddress.getByName(sServer).
                    getAddress();
                // The port goes in big-endian order, so 9000 (0x2328) becomes 0x23, 0x28.
                cmd.DSTPORT[0] = (byte) ( (iSvrPort >>> 8) & 0xff);
                cmd.DSTPORT[1] = (byte) ( (iSvrPort >>> 0) & 0xff);
                if (bProxyAuth == false) {
                    for (int l = 0; l < 128; l++) {
                        cmd.USERID[l] = 0;
                    }
                }
                else {
                    sProxyUser.getChars(0, sProxyUser.length(), cmd.USERID, 0);
                    cmd.USERID[sProxyUser.length()] = 0;
                }
                // 8 fixed bytes plus the zero terminator give 9, plus the user id length when
                // authentication is on.
                int l = 9 + (bProxyAuth ? sProxyUser.length() : 0);
                out.write(cmd.toBytes(), 0, l);
                in.read(bcmd, 0, 8);
                // The SOCKS4 reply must start with 0 followed by status 90; otherwise the method
                // returns cmd.CD, which is 1.
                if ( (bcmd[1] != 90) || (bcmd[0] != 0)) {
                    sock.close();
                    return cmd.CD;
                }
            }
            break;
        case 2:
            { // SOCK5
                SOCK5CMD1 cmd1 = new SOCK5CMD1();
                SOCK5CMD2 cmd2 = new SOCK5CMD2();
                // 发送认证请求
                int l;
                cmd1.VN = 5;
                // The greeting offers "no authentication" (0) and also username/password (2) when
                // credentials are set, so 3 or 4 bytes are sent.
                if (bProxyAuth) {
                    cmd1.NMETHODS = 2;
                    cmd1.METHOD[0] = 0;
                    cmd1.METHOD[1] = 2;
                    l = 4;
                }
                else {
                    cmd1.NMETHODS = 1;
                    cmd1.METHOD[0] = 0;
                    l = 3;
                }
                out.write(cmd1.toBytes(), 0, l);
                out.flush();

                // 取得认证响应
                in.read(bcmd, 0, 2);
                // A reply that does not start with version 5 returns 300.
                if (bcmd[0] != 5) {
                    sock.close();
                    return 300;
                }

                // 是否不需要认证
                switch (bcmd[1]) {
	case 0:
		break;

	case 1:
		// GSSAPI
		sock.close();
		// A GSSAPI choice or any unknown method returns 300 + NMETHODS, which is 301 or 302.
		return 300 + cmd1.NMETHODS;

	case 2:
	{
		// 用户名密码认证
		int r;
		// A failed sub-negotiation returns 200 with the socket already closed.
		if ((r = authSOCK5()) != 0)
			return r;
		break;
	}

	default:
		sock.close();
		return 300 + cmd1.NMETHODS;
	}
                // 发送连接请求
                cmd2.VN = 5;
                // CONNECT request with address type 1 (IPv4), giving a fixed 10-byte request.
                cmd2.CD = 1;
                cmd2.RSV = 0;
                cmd2.ATYP = 1;
                cmd2.ADDR =
                    InetAddress.getByName(sServer).getAddress();
                cmd2.PORT[0] = (byte) ( (iSvrPort >>> 8) & 0xff);
                cmd2.PORT[1] = (byte) ( (iSvrPort >>> 0) & 0xff);
                out.write(cmd2.toBytes(), 0, 10);
                out.flush();
                // 取得连接响应
                in.read(bcmd, 0, 10);
                // A reply status other than 0 returns 200 + status, so status 5 gives 205.
                if ( (bcmd[0] != 5) || (bcmd[1] != 0)) {
                    sock.close();
                    return 200 + bcmd[1];
                }
                if (cmd2.ATYP == 4) {
                    in.read(bcmd, 0, 12);
                }
            }
            break;
        case 3:
            // Type 3 hands over to httpSend over the socket already opened to the proxy.
            return httpSend(aiType, asMobile, asMessage, asSmsNo);
        default:
            break;
        }

		int i;

		EmeRC4 rc4 = new EmeRC4();
        byte[] key = new byte[56];
        Random rand = new SecureRandom();
        for (i=0; i<56; i++) {
          int j = rand.nextInt();
          if(j < 0) j = -j;
          j = j % 16;
          key[i] = MY_HEX[j];
        }
        rc4.prepareKey(key);

        MessageFormat msg;
        Object[] args;
        String sBuf;
        // 组织帐户信息
        i = asMessage.getBytes("GBK").length;

		// 在局部变量中填充，保留调用者设置的值
		String slinkid = this.slinkid, sfeemobile = this.sfeemobile, sPass = this.sPass, sUser = this.sUser;
		// slinkid fills the first header field as 20 characters instead of the zero number that
		// httpSend uses.
		if (slinkid != null) {
			while (slinkid.length() < 20) {
				slinkid = " " + slinkid;
			}
		} else {
			slinkid = " ";
			while (slinkid.length() < 20) {
				slinkid = " " + slinkid;
			}
		}
		// The fee-number field becomes "64#" plus sfeemobile, padded to 20 characters.
		sfeemobile = new StringBuffer("64#").append(sfeemobile).toString();
		while (sfeemobile.length() < 20) {
			sfeemobile = new StringBuffer(" ").append(sfeemobile).toString();
		}
		while (sPass.length() < 12) {
			sPass = new StringBuffer(" ").append(sPass).toString();
		}

		// The user field is "user#source," padded to 30 characters; with an empty ssourcemobile
		// and user "smsuser" it is "smsuser#,".
		sUser = new StringBuffer(String.valueOf(sUser)).append("#").append(ssourcemobile).append(",").toString();
		while (sUser.length() < 30) {
			sUser = new StringBuffer(" ").append(sUser).toString();
		}
		asMobile = new StringBuffer(String.valueOf(asMobile)).append(",").
			 append(this.sserviceType).append(",").
			 append(Integer.toString(this.ifeeType)).append(",").
			 append(Integer.toString(this.ifee)).
			 toString();
		while (asMobile.length() < 30) {
			asMobile = new StringBuffer(" ").append(asMobile).toString();
		}
		msg =
			 new MessageFormat(
					 "<{0}|{1,number,00000000000000000000}|{2}|{3}|{4}|{5}|{6,number,00000000000000000000}|{7,number,00000000000000000000}>{8}");
	  args = new Object[] {
					 slinkid, new Integer(0),
					 sPass, sUser,
					 sfeemobile, asMobile,
					 new Integer(aiType), new Integer(i),
					 asMessage};
		sBuf = msg.format(args);
        // Same 181-character header total as in httpSend, with slinkid and sfeemobile as
        // 20-character fields.
        i += 181;
        byte[] msgPackage = rc4.rc4Encode(sBuf.getBytes("GBK"), i);
        key = rc4.encode(key, 56);

        // Without a proxy, and after a SOCKS handshake, the 56 encoded key bytes and the package
        // go out raw, with no hex escaping.
        out.write(key, 0, key.length);

        out.write(msgPackage, 0, msgPackage.length);
        out.flush();
        // 取得发送结果
        key = new byte[3];
        // Integer.decode reads the trimmed three characters and throws NumberFormatException if
        // they are not numeric.
        in.read(key, 0, 3);
        sBuf = new String(key).trim();
        // Code 0 means success, and the next 24 bytes hold the message id.
        if (Integer.decode(sBuf).intValue() == 0) {
            in.read(smsno, 0, 24);
            asSmsNo.append(new String(smsno).trim());
        }
        sock.close();

        return Integer.decode(sBuf).intValue();
    }

  /**
   * Sends a type 1 message under another account name by swapping sUser for this call and
   * restoring it afterwards; an IOException becomes -1.
   */
  public int Send2(String asUser, String asMobile, String asMessage, StringBuffer asSmsNo) {
	String sOldUser = sUser;
	sUser = asUser;
	int iResult = 0;
    try {
      iResult = this.
          sendMsg(1, asMobile, asMessage, asSmsNo);
    }
    catch (IOException e) {
      iResult = -1;
    }
	sUser = sOldUser;
	return iResult;
  }


  //功能: 铃声
  //输入: alMobileType 是手机型号
  //输入: asMobile     是手机号
  //输入: asFileName   是文件名
  //返回: int返回码
  public int SendRTTTLFile(long alMobileType,String asMobile,String asFileName,StringBuffer asSmsNo)
  {
    File pFile = new File(asFileName);
    if (! pFile.canRead())
    {
        return -1;
    }

    FileReader pFileReader = null;
    try
    {
       pFileReader = new FileReader(pFile);
    }
    catch (Exception e)
    {
    }

    char[] RingBuf = new char[2048];
    int iReturnCode = 0;
    try
    {
       iReturnCode = pFileReader.read(RingBuf,0,2048);
    }
    catch (IOException IO)
    {
    }


    // A read of 2048 characters is rejected, so at most 2047 characters fit in one read.
    if(iReturnCode == -1 || iReturnCode == 2048)
    {
        try
        {
            pFileReader.close();
        }
        catch (IOException IO)
        {
        }

        return -1;
    }

    try
    {
        pFileReader.close();
    }
    catch (IOException IO)
    {
    }

    String RingMessage = new StringBuffer("&FFFF& ").append(Long.toString(alMobileType)).append(" ").append(RingBuf, 0, iReturnCode).toString();
    try
    {
        iReturnCode = this.sendMsg(1,asMobile,RingMessage,asSmsNo);
    }
    catch (IOException e)
    {
        iReturnCode = -1;
    }
    return iReturnCode;
  }

  /**
   * Reads a one-bit-per-pixel BMP of at most 72x28 pixels and appends its pixel rows, top to
   * bottom, as hex to acBitMapBuf. On success it also sets bmpWidth and bmpHeight, which EncodeOTA
   * uses.
   */
  private int ReadBMP(String asFileName,StringBuffer acBitMapBuf) throws IOException
  {
    File pFile = new File(asFileName);
    if( ! pFile.canRead())
    {
        return -1;
    }
    InputStreamReader pFileReader = null;
    try
    {
       // ISO-8859-1 maps every byte to one char from 0 to 255, so the chars can be used as byte
       // values.
       pFileReader = new InputStreamReader(new FileInputStream(asFileName), "ISO-8859-1");  //每个字符一个字节
    }
    catch (FileNotFoundException ex)
    {
    }

    char[] BmpBuf = new char[2048];
     int iReturnCode = 0;
    try
    {
       iReturnCode = pFileReader.read(BmpBuf,0,2048);
    }
    catch (IOException IO)
    {
    }

    if (iReturnCode == -1 || iReturnCode == 2048)
    {
         try
         {
             pFileReader.close();
         }
         catch (IOException IO)
         {
         }

         return -1;
    }


    try
    {
        pFileReader.close();
    }
    catch (IOException IO)
    {
    }

    if (BmpBuf[0] != 'B' || BmpBuf[1] != 'M')  //文件类型不对
    {
        return -1;
    }

    // The pixel data offset is a little-endian 32-bit value: bytes 62, 0, 0, 0 give 62.
    int iOffSet = (int)(BmpBuf[10] + BmpBuf[11] * 256L + BmpBuf[12] * 256L * 256L + BmpBuf[13] * 256L * 256L * 256L); //数据偏移量


    // 'H' is char 72; the width must fit in the low byte and the three higher bytes must be zero.
    if (BmpBuf[18] > 'H' || BmpBuf[19] != 0 || BmpBuf[20] != 0 || BmpBuf[21] != 0)  //图象位宽必须不大于72
    {
        return -1;
    }
    bmpWidth = BmpBuf[18];


    if (BmpBuf[22] > 28 || BmpBuf[23] != 0 || BmpBuf[24] != 0 || BmpBuf[25] != 0) //图象高度必须小于等于28
    {
        return -1;
    }
    bmpHeight = BmpBuf[22];



    // The bits-per-pixel field (bytes 28-29) must equal 1.
    if (BmpBuf[28] != 1 || BmpBuf[29] != 0)
    {
         return -1;//图象不是单色
    }

    // Rows are padded to multiples of 4 bytes, so width 72 gives iNum 9 and iCount 12.
    int iNum = bmpWidth / 8;  //每个象素行的字节数
    int iCount = (iNum + 3) / 4 * 4;	//每个象素行实际占用的字节个数

      // BMP stores rows bottom-up, so reading from the last stored row back to iOffSet yields the
      // top row first.
      for (int iLoop = iOffSet + iCount * (bmpHeight - 1); iLoop >= iOffSet; iLoop -= iCount) //得到行数据  高度
      {
          for (int i = 0; i < iNum; i++) //得到每行的实际数据 宽度
          {
              // Each byte is appended as two lowercase hex digits, such as 0x0f to "0f".
              int itempValue = BmpBuf[iLoop + i];
              String stempValue = Integer.toHexString(itempValue);
              if (stempValue.length() == 1) //补0
              {
                  acBitMapBuf.append("0").append(stempValue);
              }
              else
              {
                  acBitMapBuf.append(stempValue);
              }
          }
      }

      return 0;
  }

 /**
  * Set by ReadBMP and read by EncodeOTA; they hold the last bitmap read.
  */
 private int bmpWidth ;
 private int bmpHeight ;

  /**
   * Splits the hex bitmap into parts: the first part has the full header and up to 240 hex
   * characters (120 bytes), and each later part has its own header followed by up to 256 hex
   * characters (128 bytes).
   */
  private void EncodeOTA(StringBuffer acBitMapBuf,StringBuffer asBMPMessage)
  {
        // For 72x28, iLength = 252 and iLength2 = 132, so iCount = 1 + 1 + 1 = 3, and the header
        // gets "03", "00FC", "48" and "1C".
        int iLength = bmpHeight * bmpWidth / 8;
        int iLength2 = iLength - 120;
        int iCount = 1 + iLength2 / 128 + 1;
        MessageFormat msg = new MessageFormat("&FFFE& 0B0504158A0000000301{0}013002{1}00{2}{3}01");
        Object[] args = new Object[] {
                            String.format("%02X", iCount), String.format("%04X", iLength), String.format("%02X", bmpWidth), String.format("%02X", bmpHeight)
                            };
        asBMPMessage.append(msg.format(args));
        int iEnd = Math.min(240, acBitMapBuf.length());
        asBMPMessage.append(acBitMapBuf.substring(0, iEnd));

       //消息体
        for (int i = 1; i < iCount; i++)
        {
            // Each later part repeats the prefix, then gives the part count and its own number, 2
            // upward.
            asBMPMessage.append("0B0504158A0000000301").append(String.format("%02X", iCount)).append(String.format("%02X", i + 1));  //消息开始
            int iStart = iEnd;
            iEnd = Math.min(iStart + 256, acBitMapBuf.length());
            asBMPMessage.append(acBitMapBuf.substring(iStart, iEnd));
        }

 }

   //功能: 图片
   //输入: alMobileType 是手机型号
   //输入: asMobile     是手机号
   //输入: asFileName 是文件名，文件必须是单色BMP文件
   //返回: int返回码
   public int SendBMPFile(long alMobileType,String asMobile,String asFileName,StringBuffer asSmsNo) throws IOException
   {
          // Unlike the other senders, this one lets IOException from sendMsg reach the caller; a
          // file ReadBMP rejects returns -1.
          StringBuffer cBitMapBuf = new StringBuffer("");
          StringBuffer cBMPMessage = new StringBuffer("");

          if (ReadBMP(asFileName,cBitMapBuf) == -1)
          {
              return -1;
          }
          EncodeOTA(cBitMapBuf,cBMPMessage);
          String sTempStr = new String(cBMPMessage);

          int iResult = this.
              sendMsg(1, asMobile, sTempStr, asSmsNo);
          return iResult;
      }

/**
 *
 * @param aiProxyType int
 * @param asProxy String
 * @param aiProxyPort int
 */
    public void setProxy(int aiProxyType,String asProxy,int aiProxyPort) {
        // This overload turns off proxy authentication and clears the proxy credentials.
        this.setProxy(false, "", "", aiProxyType, asProxy, aiProxyPort);
    }

/**
 *
 * @param abProxyAuth boolean
 * @param asProxyUser String
 * @param asProxyPass String
 * @param aiProxyType int
 * @param asProxy String
 * @param aiProxyPort int
 */
    public void setProxy(boolean abProxyAuth,String asProxyUser,String asProxyPass,
        int aiProxyType,String asProxy,int aiProxyPort) {
        // The settings take effect on the next send, because every sendMsg opens a new connection.
        bProxyAuth = abProxyAuth;
        sProxyUser = asProxyUser;
        sProxyPass = asProxyPass;
        iProxyType = aiProxyType;
        sProxy = asProxy;
        iProxyPort = aiProxyPort;
    }


/**
 *
 * @param abProxyAuth boolean
 * @param asProxyUser String
 * @param asProxyPass String
 */
    public void setProxyAuth(boolean abProxyAuth, String asProxyUser, String asProxyPass) {
        bProxyAuth = abProxyAuth;
        sProxyUser = asProxyUser;
        sProxyPass = asProxyPass;

    }

 /**
  *
  * @param asServiceType String
  * @param aiFee int
  * @param aiFeeType int
  */
    public void SetFeeProperty(String asServiceType,int aiFee,int aiFeeType) {
      // These values form the ",service,feeType,fee" suffix of the mobile field.
      sserviceType = asServiceType ; //业务名称
      ifee = aiFee;
      ifeeType = aiFeeType;

    }


    public void SetWhoProperty(int aiWhoPayFee,int aiWhoComeFrom) {
      iWhoPayFee = aiWhoPayFee ; //谁付费
      iWhoComeFrom = aiWhoComeFrom;
    }



/**
 *
 * @param asServer String
 * @param aiSvrPort int
 * @param asUser String
 * @param asPass String
 */
    public void setServer(String asServer,int aiSvrPort,String asUser,String asPass) {
      // The stored password is padded to 12 characters and the user name to 30 (sendMsg adds
      // "#source," first) when they are sent.
      sServer = asServer;
      iSvrPort = aiSvrPort;
      sUser = asUser;
      sPass = asPass;
    }


    private void jbInit() throws Exception {
    }
}
