/*
 * Holds a SOCKS5 username/password request: a version byte and 516 payload bytes, written to 517
 * bytes.
 */
package com.dorlarix.emesms;

class SOCK5AUTH {
	public byte VN;
	public byte[] Auth = new byte[516];
	public SOCK5AUTH() {}
	public byte[] toBytes() {
		byte []r = new byte[517];
		r[0] = VN;
		for (int i = 1; i < 517; i++) r[i] = Auth[i-1];
		return r;
	}
}
