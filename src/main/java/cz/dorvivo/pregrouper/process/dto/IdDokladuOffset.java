/*
 * Immutable pair of a document ID and the byte offset stored with it.
 */
package cz.dorvivo.pregrouper.process.dto;

public class IdDokladuOffset {
	public final String idDokladu;
	public final long byteOffset;

	public IdDokladuOffset(String idDokladu, long byteOffset) {
		this.idDokladu = idDokladu;
		this.byteOffset = byteOffset;
	}
}
