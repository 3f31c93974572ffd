/*
 * Formats an int as decimal digits into a reusable 16-char buffer that is read back as a
 * CharSequence, so one instance can be refilled with new values.
 */
package com.belrimex.livepixels.utils;

public class IntegerCharArray implements CharSequence {

	private static final int BUFFER_LEN = 16;
	private static final char[] numToString = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/** Number of chars in the buffer */
	private int count;
	/** Digits are stored least significant first; charAt reads them in reverse */
	private char[] buffer;

	public IntegerCharArray() {
		buffer = new char[BUFFER_LEN];
	}

	@Override
	public int length() {
		return count;
	}

	@Override
	public char charAt(int index) {
		return buffer[count - 1 - index];
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return null;
	}

	public IntegerCharArray set(int number) {
		count = 0;
		if (number > 9) {
			int digit, temp;
			// For 345, i goes 1, 10, 100: 345%10/1=5, 345%100/10=4, 345%1000/100=3. The buffer
			// holds "543", which charAt reads as "345".
			for (int i = 1; i <= number; i *= 10) {
				temp = i * 10;
				digit = number % temp / i;
				buffer[count++] = numToString[digit];
			}
		} else {
			buffer[count++] = numToString[number];
		}
		return this;
	}

	public IntegerCharArray set(int number, int padding) {
		set(number);
		// Zeros go after the stored digits, at the most significant end, so set(7, 3) reads "007".
		// The padding is capped at the buffer length.
		int limit = Math.min(BUFFER_LEN, padding);
		while (count < limit) {
			buffer[count++] = '0';
		}
		return this;
	}

	public IntegerCharArray set(float number) {
		set(Math.round(number));
		return this;
	}

	public IntegerCharArray set(float number, int padding) {
		set(Math.round(number), padding);
		return this;
	}
}
