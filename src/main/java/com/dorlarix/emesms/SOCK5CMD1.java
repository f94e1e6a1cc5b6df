/*
 * Holds the SOCKS5 greeting: version, method count and two method bytes, always written to four
 * bytes.
 */
package com.dorlarix.emesms;

class SOCK5CMD1 {
	public byte VN, NMETHODS;
	public byte []METHOD = new byte[2];
	public SOCK5CMD1() {}
	public byte[] toBytes() {
		byte []r = new byte[4];
		r[0] = VN;
		r[1] = NMETHODS;
		r[2] = METHOD[0];
		r[3] = METHOD[1];
		return r;
	}
}
