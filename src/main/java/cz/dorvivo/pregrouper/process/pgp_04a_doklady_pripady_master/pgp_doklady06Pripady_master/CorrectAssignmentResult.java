/*
 * Plain mutable holder for three lists of assigned doklady. The extramural step passes a single
 * instance to both of its follow-up functions. Each field stays null until its setter runs, and
 * each getter returns the same list reference that was stored.
 */
package cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.pgp_doklady06Pripady_master;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;

import java.util.List;

public class CorrectAssignmentResult {

    private List<AssignedDoklad> correctPart1;
    private List<AssignedDoklad> correctPart2;
    private List<AssignedDoklad> correctPart3;

    public List<AssignedDoklad> getCorrectPart1() {
        return correctPart1;
    }

    public List<AssignedDoklad> getCorrectPart2() {
        return correctPart2;
    }

    public List<AssignedDoklad> getCorrectPart3() {
        return correctPart3;
    }

    public void setCorrectPart1(List<AssignedDoklad> correctPart1) {
        this.correctPart1 = correctPart1;
    }

    public void setCorrectPart2(List<AssignedDoklad> correctPart2) {
        this.correctPart2 = correctPart2;
    }

    public void setCorrectPart3(List<AssignedDoklad> correctPart3) {
        this.correctPart3 = correctPart3;
    }
}
