package cz.dorvivo.pregrouper.process.fileSchema.enums;

/**
 * Values for some fields are required, but in a special way (a bit like a conditional requirement).
 */
public enum Required {
    MANDATORY,
    OPTIONAL,
    /**
     * Used here for VEKLET, VEKDEN, HMOTNOST, GEST_VEK, UPV and RUN_ID.
     */
    SPECIAL_CASE
}
