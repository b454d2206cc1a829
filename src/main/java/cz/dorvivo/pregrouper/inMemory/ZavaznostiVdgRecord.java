/*
 * Holds a group name, a code and a numeric severity for one row read by the severity source; after
 * construction only getters expose them.
 */
package cz.dorvivo.pregrouper.inMemory;

public class ZavaznostiVdgRecord {

    private String groupName;

    private String code;

    private short severity;

    public ZavaznostiVdgRecord(String groupName, String code, Short severity) {
        this.groupName = groupName;
        this.code = code;
        this.severity = severity;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCode() {
        return code;
    }

    public short getSeverity() {
        return severity;
    }

}
