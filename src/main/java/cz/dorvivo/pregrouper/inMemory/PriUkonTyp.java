/*
 * Parses "1" and "2" into the two constants; any other value throws IllegalArgumentException.
 */
package cz.dorvivo.pregrouper.inMemory;

public enum PriUkonTyp {
	PRIJETI, UKONCENI;

	public static PriUkonTyp from(String value) {
		switch (value) {
		case "1":
			return PRIJETI;
		case "2":
			return UKONCENI;
		default:
			throw new IllegalArgumentException("Invalid 'typ' in the list '" + value + "'.");
		}
	}
}
