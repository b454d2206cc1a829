package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady02Pripady_master;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;

import java.util.List;

/**
 * DTO for result of check, if any doklad02 is connected to multiple cases.
 */
public class KontrolaNapojeniNaVicePripaduResult {

    private List<AssignedDoklad> unique;
    private List<AssignedDoklad> duplicates;

    /**
     * Create new result.
     *
     * @param unique doklady02 attached to only one case
     * @param duplicates doklady02 attached to multiple cases
     */
    public KontrolaNapojeniNaVicePripaduResult (List<AssignedDoklad> unique, List<AssignedDoklad> duplicates) {
        // The lists are stored as given and not copied. The getters return these same instances,
        // so changes made by the caller show up in this result.
        this.unique = unique;
        this.duplicates = duplicates;
    }

    public List<AssignedDoklad> getUnique() {
        return unique;
    }

    public List<AssignedDoklad> getDuplicates() {
        return duplicates;
    }
}
