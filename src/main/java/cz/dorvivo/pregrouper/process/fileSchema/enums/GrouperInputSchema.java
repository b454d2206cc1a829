package cz.dorvivo.pregrouper.process.fileSchema.enums;

import cz.dorvivo.pregrouper.process.fileSchema.Schema;

/**
 * Enumerace všech požadovaných parametrů vstupního souboru, včetně identifikace pacienta a případu, diagnóz, výkonů, zubů a datumů.
 * Jednotlivé hodnoty krom samotného názvu parametru definují datový typ, maximální délku hodnoty, případně také délku za desetinnou
 * tečkou, je-li parametr povinný a povinná množina přijatelných hodnot parametru. Je-li povinná množina přijatelných hodnot parametru
 * prázdná, pak má parametr povoleny jakékoliv hodnoty.
 */
public enum GrouperInputSchema implements Schema {
    /**
     * Each constant passes its header text as an explicit string that currently matches the
     * constant name. header() returns that string, not name(), so renaming a constant alone leaves
     * the column header unchanged. values() and ordinal() follow declaration order, so moving an
     * entry changes anything that walks the schema through them.
     */
    ID_POJ("ID_POJ", DataType.CHAR, 20, Required.OPTIONAL), //Identifikátor pojištěnce
    ID_PRIPADU("ID_PRIPADU", DataType.CHAR, 15, Required.OPTIONAL), //Identifikátor případu
    ID_ZP("ID_ZP", DataType.NUMBER, 3, Required.OPTIONAL), //Identifikátor pojišťovny
    IDZZ("IDZZ", DataType.CHAR, 8, Required.OPTIONAL), //Identifikační číslo zdravotnického zařízení poskytovatele
    ODB_PRI("ODB_PRI", DataType.CHAR, 3, Required.MANDATORY), //Kód odbornosti při přijetí
    ODB_PRO("ODB_PRO", DataType.CHAR, 3, Required.OPTIONAL), //Kód odbornosti při propuštění
    DATUM_PRI("DATUM_PRI", DataType.DATE, 8, Required.MANDATORY), //Datum přijetí
    DATUM_PRO("DATUM_PRO", DataType.DATE, 8, Required.MANDATORY), //Datum propuštění
    /**
     * The length and the range are set to agree. A 4-character number tops out at 9999, which is
     * exactly the range's upper bound. Widening one without the other leaves them out of step.
     */
    LOS("LOS", DataType.NUMBER, 4, Required.MANDATORY, new ValueRange(1, 9999)), //Počet ošetřovacích dnů
    VEKLET("VEKLET", DataType.NUMBER, 3, Required.MANDATORY, new ValueRange(0, 120)), //Věk v letech
    /**
     * VEKDEN, HMOTNOST and GEST_VEK are the only entries marked Required.SPECIAL_CASE. This enum
     * only records that flag, and required() is how it is read. The range of 0 to 365 fits within
     * the 3 characters allowed.
     */
    VEKDEN("VEKDEN", DataType.NUMBER, 3, Required.SPECIAL_CASE, new ValueRange(0, 365)), //Věk pacienta ve dnech
    POHLAVI("POHLAVI", DataType.NUMBER, 1, Required.MANDATORY, new ValueRange(0, 2)), //Kód pohlaví
    HMOTNOST("HMOTNOST", DataType.NUMBER, 4, Required.SPECIAL_CASE, new ValueRange(100, 9999)), //Váha dítěte v době přijetí
    GEST_VEK("GEST_VEK", DataType.NUMBER, 2, Required.SPECIAL_CASE, new ValueRange(10, 45)), //Týden těhotenství (Gestační týden)
    /**
     * PRIJETI and UKONCENI are CHAR rather than NUMBER. Their ValueRange takes an extra string
     * argument after the numeric bounds. The DG_VEDLEJSI_TYP columns below use the same
     * three-argument form with "9".
     */
    PRIJETI("PRIJETI", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 9, "P")), //Kodifikace typu přijetí
    DRU_PRI("DRU_PRI", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(1, 4)), //Druh přijetí
    DUV_PRI("DUV_PRI", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(1, 9)), //Důvod přijetí
    UKONCENI("UKONCENI", DataType.CHAR, 1, Required.MANDATORY, new ValueRange(0, 9, "P")), //Důvod ukončení
    /**
     * Secondary diagnoses come as 30 pairs, each DG_VEDLEJSIn followed by DG_VEDLEJSI_TYPn. The
     * code allows 5 characters and its type 1 character. Adding a pair means adding both
     * constants, keeping the numbering and the interleaved order.
     */
    DG_HLAVNI("DG_HLAVNI", DataType.CHAR, 5, Required.MANDATORY), //Hlavní diagnóza
    DG_VEDLEJSI1("DG_VEDLEJSI1", DataType.CHAR, 5, Required.OPTIONAL), //Vedlejší diagnóza, stejný formát jako DG_HLAVNI
    DG_VEDLEJSI_TYP1("DG_VEDLEJSI_TYP1", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //Kodifikace druhu diagnózy
    DG_VEDLEJSI2("DG_VEDLEJSI2", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP2("DG_VEDLEJSI_TYP2", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI3("DG_VEDLEJSI3", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP3("DG_VEDLEJSI_TYP3", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI4("DG_VEDLEJSI4", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP4("DG_VEDLEJSI_TYP4", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI5("DG_VEDLEJSI5", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP5("DG_VEDLEJSI_TYP5", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI6("DG_VEDLEJSI6", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP6("DG_VEDLEJSI_TYP6", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI7("DG_VEDLEJSI7", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP7("DG_VEDLEJSI_TYP7", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI8("DG_VEDLEJSI8", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP8("DG_VEDLEJSI_TYP8", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI9("DG_VEDLEJSI9", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP9("DG_VEDLEJSI_TYP9", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI10("DG_VEDLEJSI10", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP10("DG_VEDLEJSI_TYP10", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI11("DG_VEDLEJSI11", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP11("DG_VEDLEJSI_TYP11", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI12("DG_VEDLEJSI12", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP12("DG_VEDLEJSI_TYP12", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI13("DG_VEDLEJSI13", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP13("DG_VEDLEJSI_TYP13", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI14("DG_VEDLEJSI14", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP14("DG_VEDLEJSI_TYP14", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI15("DG_VEDLEJSI15", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP15("DG_VEDLEJSI_TYP15", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI16("DG_VEDLEJSI16", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP16("DG_VEDLEJSI_TYP16", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI17("DG_VEDLEJSI17", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP17("DG_VEDLEJSI_TYP17", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI18("DG_VEDLEJSI18", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP18("DG_VEDLEJSI_TYP18", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI19("DG_VEDLEJSI19", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP19("DG_VEDLEJSI_TYP19", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI20("DG_VEDLEJSI20", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP20("DG_VEDLEJSI_TYP20", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI21("DG_VEDLEJSI21", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP21("DG_VEDLEJSI_TYP21", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI22("DG_VEDLEJSI22", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP22("DG_VEDLEJSI_TYP22", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI23("DG_VEDLEJSI23", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP23("DG_VEDLEJSI_TYP23", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI24("DG_VEDLEJSI24", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP24("DG_VEDLEJSI_TYP24", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI25("DG_VEDLEJSI25", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP25("DG_VEDLEJSI_TYP25", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI26("DG_VEDLEJSI26", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP26("DG_VEDLEJSI_TYP26", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI27("DG_VEDLEJSI27", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP27("DG_VEDLEJSI_TYP27", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI28("DG_VEDLEJSI28", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP28("DG_VEDLEJSI_TYP28", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI29("DG_VEDLEJSI29", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP29("DG_VEDLEJSI_TYP29", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    DG_VEDLEJSI30("DG_VEDLEJSI30", DataType.CHAR, 5, Required.OPTIONAL), //dtto DG_VEDLEJSI1
    DG_VEDLEJSI_TYP30("DG_VEDLEJSI_TYP30", DataType.CHAR, 1, Required.OPTIONAL, new ValueRange(0, 7, "9")), //dtto DG_VEDLEJSI_TYP1
    /**
     * Procedures follow the same pairing: 25 pairs of a 5-character code KRIT_VYKn and a count
     * KRIT_VYK_POCn. The count's range of 0 to 999 is exactly what its 3 digits can hold.
     */
    KRIT_VYK1("KRIT_VYK1", DataType.CHAR, 5, Required.OPTIONAL), //Kód výkonu
    KRIT_VYK_POC1("KRIT_VYK_POC1", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //Počet provedených výkonů KRIT_VYK1
    KRIT_VYK2("KRIT_VYK2", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC2("KRIT_VYK_POC2", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK3("KRIT_VYK3", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC3("KRIT_VYK_POC3", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK4("KRIT_VYK4", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC4("KRIT_VYK_POC4", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK5("KRIT_VYK5", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC5("KRIT_VYK_POC5", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK6("KRIT_VYK6", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC6("KRIT_VYK_POC6", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK7("KRIT_VYK7", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC7("KRIT_VYK_POC7", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK8("KRIT_VYK8", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC8("KRIT_VYK_POC8", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK9("KRIT_VYK9", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC9("KRIT_VYK_POC9", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK10("KRIT_VYK10", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC10("KRIT_VYK_POC10", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK11("KRIT_VYK11", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC11("KRIT_VYK_POC11", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK12("KRIT_VYK12", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC12("KRIT_VYK_POC12", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK13("KRIT_VYK13", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC13("KRIT_VYK_POC13", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK14("KRIT_VYK14", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC14("KRIT_VYK_POC14", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK15("KRIT_VYK15", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC15("KRIT_VYK_POC15", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK16("KRIT_VYK16", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC16("KRIT_VYK_POC16", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK17("KRIT_VYK17", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC17("KRIT_VYK_POC17", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK18("KRIT_VYK18", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC18("KRIT_VYK_POC18", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK19("KRIT_VYK19", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC19("KRIT_VYK_POC19", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK20("KRIT_VYK20", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC20("KRIT_VYK_POC20", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK21("KRIT_VYK21", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC21("KRIT_VYK_POC21", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK22("KRIT_VYK22", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC22("KRIT_VYK_POC22", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK23("KRIT_VYK23", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC23("KRIT_VYK_POC23", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK24("KRIT_VYK24", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC24("KRIT_VYK_POC24", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    KRIT_VYK25("KRIT_VYK25", DataType.CHAR, 5, Required.OPTIONAL), //dtto KRIT_VYK1
    KRIT_VYK_POC25("KRIT_VYK_POC25", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 999)), //dtto KRIT_VYK_POC1
    UPV("UPV", DataType.NUMBER, 4, Required.OPTIONAL, new ValueRange(0, 99)),
    /**
     * These are 15 pairs of an 8-character item code ZUPn and a quantity ZUP_MNOn. The quantities
     * use the six-argument constructor. That makes them the only NUMBER entries with a non-zero
     * decimal length: 2 places within a maximum length of 5.
     */
    ZUP1("ZUP1", DataType.CHAR, 8, Required.OPTIONAL), //Kód položky
    ZUP_MNO1("ZUP_MNO1", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //Množství položky ZUP1
    ZUP2("ZUP2", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO2("ZUP_MNO2", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP3("ZUP3", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO3("ZUP_MNO3", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP4("ZUP4", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO4("ZUP_MNO4", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP5("ZUP5", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO5("ZUP_MNO5", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP6("ZUP6", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO6("ZUP_MNO6", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP7("ZUP7", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO7("ZUP_MNO7", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP8("ZUP8", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO8("ZUP_MNO8", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP9("ZUP9", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO9("ZUP_MNO9", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP10("ZUP10", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO10("ZUP_MNO10", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP11("ZUP11", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO11("ZUP_MNO11", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP12("ZUP12", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO12("ZUP_MNO12", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP13("ZUP13", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO13("ZUP_MNO13", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP14("ZUP14", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO14("ZUP_MNO14", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    ZUP15("ZUP15", DataType.CHAR, 8, Required.OPTIONAL), //dtto ZUP1
    ZUP_MNO15("ZUP_MNO15", DataType.NUMBER, 5, 2, Required.OPTIONAL, new ValueRange(0, 999)), //dtto ZUP_MNO1
    /**
     * Each day count allows two digits, and its range of 0 to 99 covers all of them.
     */
    OZ_DNY("OZ_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    RHB_DNY("RHB_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    PS_DNY("PS_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    KRN_DNY("KRN_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    POP_DNY("POP_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    DIA_DNY("DIA_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní dialýzy
    HRU_DNY("HRU_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    BRI_DNY("BRI_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    ZLU_DNY("ZLU_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    HRD_DNY("HRD_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    OKO_DNY("OKO_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní očních intenzivních lůžek
    SRD_DNY("SRD_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní srdečních intenzivních lůžek
    CEV_DNY("CEV_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní cévní jednotky
    HDL_DNY("HDL_DNY", DataType.NUMBER, 2, Required.OPTIONAL, new ValueRange(0, 99)), //Počet dní
    REZERVA("REZERVA", DataType.CHAR, 10, Required.OPTIONAL), //Rezerva
    VERZE_P("VERZE_P", DataType.CHAR, 10, Required.MANDATORY), //Verze pregrouperu
    CHYBA_P("CHYBA_P", DataType.NUMBER, 2, Required.OPTIONAL), //Kód chyby
    /**
     * Only KP1 and KP2 carry a range. KP3 to KP10 are declared without one, so allowedValues()
     * returns null for them.
     */
    KP1("KP1", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 99)),
    KP2("KP2", DataType.NUMBER, 3, Required.OPTIONAL, new ValueRange(0, 99)),
    KP3("KP3", DataType.NUMBER, 3, Required.OPTIONAL),
    KP4("KP4", DataType.NUMBER, 3, Required.OPTIONAL),
    KP5("KP5", DataType.NUMBER, 3, Required.OPTIONAL),
    /**
     * KP6 to KP10 are DECIMAL with 2 places within a maximum length of 5. Unlike the ZUP_MNO
     * quantities, they have no range.
     */
    KP6("KP6", DataType.DECIMAL, 5, 2, Required.OPTIONAL),
    KP7("KP7", DataType.DECIMAL, 5, 2, Required.OPTIONAL),
    KP8("KP8", DataType.DECIMAL, 5, 2, Required.OPTIONAL),
    KP9("KP9", DataType.DECIMAL, 5, 2, Required.OPTIONAL),
    KP10("KP10", DataType.DECIMAL, 5, 2, Required.OPTIONAL),
    /**
     * No Java string can be longer than Integer.MAX_VALUE, so comparing a value's length against
     * maxLength() never rejects this column. It has no range either, so allowedValues() is null.
     */
    RUN_ID("RUN_ID", DataType.DECIMAL, Integer.MAX_VALUE, Required.OPTIONAL);
    
    /**
     * Název sloupce.
     */
    private final String name;
    /**
     * Datový typ hodnoty parametru.
     */
    private final DataType type;
    /**
     * Maximální délka zaslané hodnoty.
     */
    private final int maxLength;
    /**
     * These are the digits allowed after the decimal point. The two constructors without this
     * argument store 0.
     */
    private final int maxLengthAfterDecimalPoint;
    /**
     * This holds the requirement level of the column, which is MANDATORY, OPTIONAL or SPECIAL_CASE
     * in the entries above.
     */
    private final Required required;
    /**
     * This is null for every entry declared without a ValueRange. No constructor substitutes an
     * empty range, so code reading allowedValues() has to handle null.
     */
    private final ValueRange allowedValues;
    
    
    /**
     * This is the shortcut for whole-value columns with no range. It delegates with a null range,
     * which leaves the decimal length at 0.
     */
    GrouperInputSchema(String name, DataType type, int maxLength, Required required) {
        this(name, type, maxLength, required, null);
    }
    
    /**
     * This is the constructor for whole-value columns with a range. The decimal length is always 0
     * here, whatever the data type.
     */
    GrouperInputSchema(String name, DataType type, int maxLength, Required required, ValueRange allowedValues) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
        this.maxLengthAfterDecimalPoint = 0;
        this.required = required;
        this.allowedValues = allowedValues;
    }
    
    /**
     * This is for columns with decimal places but no range, as KP6 to KP10 use it. It delegates
     * with a null range.
     */
    GrouperInputSchema(String name, DataType type, int maxLength, int maxLengthAfterDecimalPoint, Required required) {
        this(name, type, maxLength, maxLengthAfterDecimalPoint, required, null);
    }
    
    /**
     * This is the full form. Only the ZUP_MNO quantities use it, being the only entries with both
     * decimal places and a range.
     */
    GrouperInputSchema(String name, DataType type, int maxLength, int maxLengthAfterDecimalPoint, Required required, ValueRange allowedValues) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
        this.maxLengthAfterDecimalPoint = maxLengthAfterDecimalPoint;
        this.required = required;
        this.allowedValues = allowedValues;
    }
    
    @Override
    public String header() {
        // This returns the header string given at declaration, not the constant's name().
        return name;
    }
    
    @Override
    public DataType dataType() {
        return type;
    }
    
    @Override
    public int maxLength() {
        // For RUN_ID this is Integer.MAX_VALUE. Adding to it, for instance to include the decimal
        // places, would overflow to a negative number.
        return maxLength;
    }
    
    @Override
    public Required required() {
        return required;
    }
    
    @Override
    public ValueRange allowedValues() {
        // This can be null, as noted on the field.
        return allowedValues;
    }
    
}
