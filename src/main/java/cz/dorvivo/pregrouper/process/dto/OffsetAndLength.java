/*
 * Immutable pair of a starting byte offset and a number of bytes.
 */
package cz.dorvivo.pregrouper.process.dto;

public class OffsetAndLength {
	public final long byteOffset;
	public final long byteAmount;

	public OffsetAndLength(long byteOffset, long byteAmount) {
		this.byteOffset = byteOffset;
		this.byteAmount = byteAmount;
	}
}
