/*
 * Groups the validation results for doklady 02, doklady 06 and polozky rows so they can be
 * returned together. Each result holds that input's valid and invalid rows, and the fields are set
 * only in the constructor.
 */
package cz.dorvivo.pregrouper.process.dto;

public class PgpValidaceK0Result {
	private ValidationResult doklady2Result;
	private ValidationResult doklady6Result;
	private ValidationResult polozkyResult;

	public PgpValidaceK0Result(ValidationResult doklady2Result, ValidationResult doklady6Result, ValidationResult polozkyResult) {
		this.doklady2Result = doklady2Result;
		this.doklady6Result = doklady6Result;
		this.polozkyResult = polozkyResult;
	}

	public ValidationResult getDoklady2Result() {
		return doklady2Result;
	}

	public ValidationResult getDoklady6Result() {
		return doklady6Result;
	}

	public ValidationResult getPolozkyResult() {
		return polozkyResult;
	}
}
