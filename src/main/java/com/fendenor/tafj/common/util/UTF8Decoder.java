package com.fendenor.tafj.common.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * This class converts a byte array to a char array.
 * The characters are UTF-8 encoded and can be combined in any way.
 * The characters can also be incorrectly encoded in which case they default
 * to a different character set like ISO-8859-1.
 */
public class UTF8Decoder {

	private final Charset charset = Charset.forName("UTF-8");
	private final CharsetDecoder decoder = charset.newDecoder();

	/**
	 * Demonstration of class usage. Mixed UTF-8, ISO-8859-1 and one extraneous byte
	 * are decoded into char[] and printed.
	 * @param args
	 */
	public static void main(String[] args) {
		byte[] barry={(byte)'\u00c3',(byte)'\u0083',(byte)'\u00c3',(byte)'\u0083',(byte)'\u00fa',(byte)'\u00fa',(byte)'\u00c3',(byte)'\u0083',(byte)'\u00fa'};
		char[] decoded = new UTF8Decoder().decode(barry);
		System.out.println(new String(decoded));
	}

	/**
	 * Given a byte array containing a valid UTF-8 at any offset, then decode the string
	 *
	 * @param barry The byte array to be decoded
	 * @return the decoded string as chars
	 */
	public char[] decode(byte[] barry) {
		return decode(barry, 0, barry.length);
	}

	/**
	 * Given a byte array containing a valid UTF-8 at any offset, then decode the string
	 *
	 * @param barry The byte array to be decoded
	 * @param startingOffset The position in barry where the decoding is to start
	 * @param count Number of bytes processed
	 * @return the decoded string as chars
	 */
	public char[] decode(byte[] barry, int startingOffset, int count) {
		boolean complete = false;
		// One char per byte is enough, because every path appends at most one char for each byte
		// it consumes.
		CharBuffer chabuf = CharBuffer.allocate(count);
		int offset = startingOffset;
		// spanOffset is the end of the window being decoded; on a decoding error it moves one byte
		// to the left and the decode is tried again.
		int spanOffset = offset + count;
		
		do{
			try {
				//This can fail
				chabuf.append(decoder.decode(ByteBuffer.wrap(barry,offset,spanOffset-offset)));
				offset = spanOffset;
				complete = offset == startingOffset + count;
				if (!complete) {
					// Decode the character easily
					int x = (int) barry[spanOffset]; // Java has stupid byte, no
														// unsigned
					if (x < 0)
						x += 256;
					chabuf.append((char) x);
					offset = spanOffset + 1;
					spanOffset = startingOffset + count;
				}
			} catch (CharacterCodingException cce) { // Fail, so try again with
														// a smaller extent
				--spanOffset;
			}
		} while (!complete);
		
		char[] darry = new char[chabuf.position()];
		chabuf.flip();
		chabuf.get(darry);
		return darry;
	}
}
