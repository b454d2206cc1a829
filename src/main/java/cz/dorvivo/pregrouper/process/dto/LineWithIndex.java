/*
 * Holds one line of text together with the byte index where it ends. emptyLine reports a
 * zero-length line.
 */
package cz.dorvivo.pregrouper.process.dto;

public class LineWithIndex {
	private final long lineEndByteIndex;
	private final String line;

	public LineWithIndex(long lineEndByteIndex, String line) {
		this.lineEndByteIndex = lineEndByteIndex;
		this.line = line;
	}

	public long getLineEndByteIndex() {
		return lineEndByteIndex;
	}

	public String getLine() {
		return line;
	}

	public boolean emptyLine() {
		return line.isEmpty();
	}
}
