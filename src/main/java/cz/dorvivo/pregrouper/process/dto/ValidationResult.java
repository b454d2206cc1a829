/*
 * Holds rows split into valid and invalid lists. Both lists are stored as given and returned
 * directly, so changes made by callers show in the result.
 */
package cz.dorvivo.pregrouper.process.dto;

import java.util.List;

public class ValidationResult {
	private final List<RowData> validData;
	private final List<RowData> invalidData;

	public ValidationResult(List<RowData> validData, List<RowData> invalidData) {
		this.validData = validData;
		this.invalidData = invalidData;
	}

	public List<RowData> getValidData() {
		return validData;
	}

	public List<RowData> getInvalidData() {
		return invalidData;
	}
}
