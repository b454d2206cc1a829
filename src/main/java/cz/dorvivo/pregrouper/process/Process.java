/*
 * Contract for a run mode, started through execute with an ArgConfig.
 */
package cz.dorvivo.pregrouper.process;

import cz.dorvivo.pregrouper.args.ArgConfig;

public interface Process {

    void execute(ArgConfig config);

}
