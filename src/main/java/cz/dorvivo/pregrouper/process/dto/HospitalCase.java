/*
 * Holds one hospital case as a string array indexed by HospitalCaseSchema ordinals, together with
 * the first and last document IDs and a set of error codes.
 */
package cz.dorvivo.pregrouper.process.dto;

import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;

import java.util.HashSet;
import java.util.Set;

public class HospitalCase {
	private final String[] values;
	private String firstDocId;
	/**
	 * Null until setLastDocId is called; the constructors set only the first ID.
	 */
	private String lastDocId;
	private final Set<Short> errorCodes;

	public HospitalCase(String[] values, String firstDoklad02Id) {
		// Starts with an empty, mutable error-code set that callers can fill through
		// getErrorCodes.
		this(values, firstDoklad02Id, new HashSet<>());
	}

	public HospitalCase(String[] values, String firstDoklad02Id, Set<Short> errorCodes) {
		this.values = values;
		this.firstDocId = firstDoklad02Id;
		this.errorCodes = errorCodes;
	}

	public String[] getValues() {
		return values;
	}

	public String getFirstDocId() {
		return firstDocId;
	}

	public String getLastDocId() {
		return lastDocId;
	}

	public void setLastDocId(String lastDocId) {
		this.lastDocId = lastDocId;
	}

	public String getValue(HospitalCaseSchema schema) {
		return values[schema.ordinal()];
	}

	/**
	 * Returns the highest error code, or 0 when none is recorded; codes {3, 7} give 7.
	 */
	public Short getMaxErrorCode() {
		return errorCodes.stream().max(Short::compareTo).orElse((short) 0);
	}

	public Set<Short> getErrorCodes() {
		return errorCodes;
	}

	@Override
	public String toString() {
		return String.join(",", values);
	}
}
