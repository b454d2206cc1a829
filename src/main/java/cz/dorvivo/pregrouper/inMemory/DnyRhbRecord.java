/*
 * Immutable holder pairing a code with its short "cas" value from the CSV.
 */
package cz.dorvivo.pregrouper.inMemory;

public class DnyRhbRecord {
	private String kod;
	private short cas;

	public DnyRhbRecord(String kod, short cas) {
		this.kod = kod;
		this.cas = cas;
	}

	public String getKod() {
		return kod;
	}

	public short getCas() {
		return cas;
	}
}
