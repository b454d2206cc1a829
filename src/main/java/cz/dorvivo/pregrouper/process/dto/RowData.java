/*
 * One parsed input row: its index, its field values as a string array, and a set of error codes.
 * Each getValue overload indexes the array by the ordinal of a schema enum, so the caller must
 * pick the schema that matches the row's file layout; the wrong one reads another column or
 * throws.
 */
package cz.dorvivo.pregrouper.process.dto;

import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady02TempSchema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.temp.Doklady06TempSchema;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RowData {
	private final int rowIndex;
	private final String[] values;
	private final Set<Short> errorCodes;

	public RowData(int rowIndex, String[] values) {
		// Starts with an empty, mutable error-code set that callers can fill through
		// getErrorCodes.
		this(rowIndex, values, new HashSet<>());
	}

	public RowData(int rowIndex, String[] values, Set<Short> errorCodes) {
		this.rowIndex = rowIndex;
		this.values = values;
		this.errorCodes = errorCodes;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public String[] getValues() {
		return values;
	}

	/**
	 * Returns the highest error code, or 0 when the set is empty.
	 */
	public Short getMaxErrorCode() {
		return errorCodes.stream().max(Short::compareTo).orElse((short) 0);
	}

	public Set<Short> getErrorCodes() {
		return errorCodes;
	}

	/**
	 * The values array is copied, so edits to the copy leave this row unchanged. Error codes are
	 * not carried over, and the copy starts with an empty set.
	 */
	public RowData createCopy() {
		return new RowData(rowIndex, Arrays.copyOf(values, values.length));
	}

	public String getValue(Doklady02Schema schema) {
		return getValues()[schema.ordinal()];
	}

	public String getValue(Doklady02TempSchema schema) {
		return getValues()[schema.ordinal()];
	}

	public String getValue(Doklady06Schema schema) {
		return getValues()[schema.ordinal()];
	}

	public String getValue(PolozkySchema schema) {
		return getValues()[schema.ordinal()];
	}

	public String getValue(Doklady06TempSchema schema) {
		return getValues()[schema.ordinal()];
	}

	@Override
	public String toString() {
		return String.join(",", Arrays.asList(values));
	}
}
