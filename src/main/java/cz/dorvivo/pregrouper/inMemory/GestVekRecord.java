package cz.dorvivo.pregrouper.inMemory;

/**
 * One row of the gestacni_vek.csv list: the code, the accepted gestational age range and the value used
 * when the case's own value falls outside it.
 */
public class GestVekRecord {
	private String kod;
	private int min;
	private int max;
	private int gestacniStari;

	public GestVekRecord(String kod, int min, int max, int gestacniStari) {
		this.kod = kod;
		this.min = min;
		this.max = max;
		this.gestacniStari = gestacniStari;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getDefaultVal() {
		return gestacniStari;
	}
}
