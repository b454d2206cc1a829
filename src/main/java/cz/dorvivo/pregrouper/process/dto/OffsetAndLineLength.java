/*
 * Immutable pair of a byte offset and a line length that can be written as bytes.
 */
package cz.dorvivo.pregrouper.process.dto;

import cz.dorvivo.pregrouper.util.ByteUtil;

public class OffsetAndLineLength {
	public final long byteOffset;
	public final short lineLength;

	public OffsetAndLineLength(long byteOffset, short lineLength) {
		this.byteOffset = byteOffset;
		this.lineLength = lineLength;
	}

	/**
	 * The offset bytes come first, then the length bytes, so any reader must take them in that
	 * order.
	 */
	public byte[] getBytes() {
		return ByteUtil.concat(
				ByteUtil.getBytes(byteOffset),
				ByteUtil.getBytes(lineLength)
		);
	}
}
