package cz.dorvivo.pregrouper.inMemory;

/**
 * One row of the hmotnost.csv list: the code, the accepted weight range and the value used
 * when the case's own value falls outside it.
 */
public class HmotnostRecord {
	private String kod;
	private int min;
	private int max;
	private int hmotnost;

	public HmotnostRecord(String kod, int min, int max, int hmotnost) {
		this.kod = kod;
		this.min = min;
		this.max = max;
		this.hmotnost = hmotnost;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getDefaultVal() {
		return hmotnost;
	}
}
