/*
 * Holds a SOCKS4 CONNECT request and writes it to 136 bytes: version, command, big-endian port,
 * IPv4 address, then 128 user id characters, each cast to a byte.
 */
package com.dorlarix.emesms;

class SOCK4CMD {
	public byte VN, CD;
	public byte []DSTPORT, DSTIP;
	public char []USERID = new char[128];
	public SOCK4CMD() {
		DSTIP = new byte[4];
		DSTPORT = new byte[2];
	}
	public byte[] toBytes() {
		byte []r = new byte[136];
		r[0] = VN;
		r[1] = CD;
		int i;
		for (i = 2; i < 4; i++) r[i] = DSTPORT[i-2];
		for (i = 4; i < 8; i++) r[i] = DSTIP[i-4];
		for (i = 8; i < 136; i++) r[i] = (byte)USERID[i-8];
		return r;
	}
}
