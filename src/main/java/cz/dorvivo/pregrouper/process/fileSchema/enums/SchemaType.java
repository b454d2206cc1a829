/*
 * Three constants naming schema kinds; they carry no data or behaviour.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

public enum SchemaType {
    PGP_DOKLADY_02,
    PGP_DOKLADY_06,
    PGP_POLOZKY,
}
