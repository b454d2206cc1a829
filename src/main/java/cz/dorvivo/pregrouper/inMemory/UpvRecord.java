package cz.dorvivo.pregrouper.inMemory;

/**
 * One row of the upv.csv list: the code, the accepted ventilation hours range and the value used
 * when the case's own value falls outside it.
 */
public class UpvRecord {
	private String kod;
	private int min;
	private int max;
	private int hodnotaUpv;

	public UpvRecord(String kod, int min, int max, int hodnotaUpv) {
		this.kod = kod;
		this.min = min;
		this.max = max;
		this.hodnotaUpv = hodnotaUpv;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getDefaultVal() {
		return hodnotaUpv;
	}
}
