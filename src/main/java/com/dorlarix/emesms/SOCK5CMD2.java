/*
 * Holds a SOCKS5 request with an IPv4 address, written to ten bytes: version, command, reserved,
 * address type, four address bytes and a two-byte port.
 */
package com.dorlarix.emesms;

class SOCK5CMD2 {
	public byte VN, CD, RSV, ATYP;
	public byte []ADDR = new byte[4];
	public byte []PORT = new byte[2];
	public SOCK5CMD2() {}
	public byte[] toBytes() {
		byte []r = new byte[10];
		r[0] = VN;
		r[1] = CD;
		r[2] = RSV;
		r[3] = ATYP;
		int i;
		for (i = 4; i < 8; i++) r[i] = ADDR[i-4];
		for (i = 8; i < 10; i++) r[i] = PORT[i-8];
		return r;
	}
}
