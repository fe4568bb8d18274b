/*
 * Stand-in for the device's ETC1 support, which under Robolectric answers nothing: reads the
 * 16-byte PKM header (magic "PKM 10", format 0 = ETC1 RGB, then big-endian padded width and
 * height at bytes 8 and 10, width and height at 12 and 14) and sizes the 8-byte 4x4 blocks.
 */
package com.solnelin.earthlwp.stubs;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ETC1.class)
public class ShadowETC1Driver {

	@Implementation
	protected static boolean isValid(Buffer header) {
		ByteBuffer b = (ByteBuffer) header;
		String magic = "PKM 10";
		for (int i = 0; i < magic.length(); i++) {
			if (b.get(i) != magic.charAt(i)) return false;
		}
		int width = getWidth(header), height = getHeight(header);
		// Here the padded sizes must equal width and height rounded up to four; Android accepts
		// any padded size no smaller and less than four larger.
		return field(b, 6) == 0 && field(b, 8) == ((width + 3) & ~3) && field(b, 10) == ((height + 3) & ~3);
	}

	@Implementation
	protected static int getWidth(Buffer header) {
		return field((ByteBuffer) header, 12);
	}

	@Implementation
	protected static int getHeight(Buffer header) {
		return field((ByteBuffer) header, 14);
	}

	@Implementation
	protected static int getEncodedDataSize(int width, int height) {
		return ((width + 3) / 4) * ((height + 3) / 4) * 8;
	}

	private static int field(ByteBuffer b, int offset) {
		return ((b.get(offset) & 0xff) << 8) | (b.get(offset + 1) & 0xff);
	}
}
