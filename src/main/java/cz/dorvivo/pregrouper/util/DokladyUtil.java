/*
 * Extracts identifier columns from hospital-case and document rows and cuts them to at most five
 * leading characters, so values from different row types can be compared on a common prefix.
 * Columns are located by the ordinal of the matching schema enum constant.
 */
package cz.dorvivo.pregrouper.util;

import cz.dorvivo.pregrouper.process.dto.HospitalCase;
import cz.dorvivo.pregrouper.process.dto.RowData;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady02Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.Doklady06Schema;
import cz.dorvivo.pregrouper.process.fileSchema.enums.HospitalCaseSchema;

public class DokladyUtil {
    public static String get02TrimmedIdzz(RowData doklad02) {
        return getTrimmedVal(doklad02, Doklady02Schema.IDZZ.ordinal());
    }

    public static String get06TrimmedIdzz(RowData doklad06) {
        return getTrimmedVal(doklad06, Doklady06Schema.IDZZ.ordinal());
    }

    public static String getTrimmedIdzz(HospitalCase hospitalCase) {
        // Using the ordinal as the array index ties the column position to the declaration order
        // of the schema enum.
        String idzz = hospitalCase.getValues()[HospitalCaseSchema.IDZZ.ordinal()];
        // "1234567" becomes "12345"; a value shorter than five characters, such as "123", is
        // returned unchanged.
        return idzz.substring(0, Math.min(5, idzz.length()));
    }

    public static String getTrimmedIcpZad(RowData doklad06) {
        return getTrimmedVal(doklad06, Doklady06Schema.ICP_ZAD.ordinal());
    }

    private static String getTrimmedVal(RowData rowData, int schemaIndex) {
        String idzz = rowData.getValues()[schemaIndex];
        return idzz.substring(0, Math.min(5, idzz.length()));
    }


}
