package com.dorlarix.emesms;

class EmeRC4 {
	protected short state[]; // cell for encryption
	protected short x; // cell for encryption
	protected short y; // cell for encryption
	protected static int SEED_LEN;
	protected static char KEY_SEED[];
	{
		state = new short[256];
		KEY_SEED = "KEY_SEED_HERE".toCharArray();
		SEED_LEN = 13;
	}

	public EmeRC4() {
	}

	public byte[] decode(byte[] key, int len) {
		int i;
		for (i = len - 1; i > 0; i--)
			key[i] ^= KEY_SEED[i % SEED_LEN];
		return key;
	}

	public byte[] encode(byte[] key_str, int len) {
		return decode(key_str, len);
	}

	// This function sets up the cells for encryption as determined by the key
	public void prepareKey(byte[] key_str) {
		// each key byte is given as two hex characters
		int n = key_str.length / 2;
		short key_data_ptr[] = new short[n];
		for (int i = 0; i < n; i++) {
			String hexValue = "0X" + (char) key_str[i * 2] + (char) key_str[i * 2 + 1];
			key_data_ptr[i] = (short) (Long.decode(hexValue) & 0xFF);
		}

		short index1 = 0, index2 = 0, counter = 0;
		for (counter = 0; counter < 256; counter++)
			state[counter] = counter;
		x = 0;
		y = 0;

		for (counter = 0; counter < 256; counter++) {
			index2 = (short) ((key_data_ptr[index1] + state[counter] + index2) % 256);
			short t = state[counter];
			state[counter] = state[index2];
			state[index2] = t;
			index1 = (short) ((index1 + 1) % n);
		}
	}

	// This function encodes/decodes the data which is fed into it (said data
	// is dependent upon the cells which have been set up in prepareKey).
	public byte[] rc4Encode(byte[] buffer_ptr, int buffer_len) { // Repeat and read over each character of the buffer
		int counter;
		for (counter = 0; counter < buffer_len; counter++) {
			// Increment 'x' and make sure that it remains within a byte
			x = (short) ((x + 1) % 256);

			// Increment y by state[x] and make sure that it remains within a byte
			y = (short) ((state[x] + y) % 256);

			// Swap the value of state[x] with state[y]
			short t = state[x];
			state[x] = state[y];
			state[y] = t;

			// Lastly we XOR our character with state[z] where z is equal to (state[x] +
			// state[y]), again kept within a byte
			short xorIndex = (short) ((state[x] + state[y]) % 256);
			byte b1 = (byte) (state[xorIndex] & 0xff);
			buffer_ptr[counter] ^= b1;
		}
		return buffer_ptr;
	}

}
