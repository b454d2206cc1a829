/*
 * Immutable record of one loaded batch: its number and the paths of its doklady 02, doklady 06 and
 * polozky files. The class only stores these values and exposes them through getters, with no
 * checks on them.
 */
package cz.dorvivo.pregrouper.process.dto;

import java.nio.file.Path;

public class LoadedDataBatch {
	private final long batchId;
	private final Path loadedDoklady02Path;
	private final Path loadedDoklady06Path;
	private final Path loadedPolozkyPath;

	public LoadedDataBatch(long batchId, Path loadedDoklady02Path, Path loadedDoklady06Path, Path loadedPolozkyPath) {
		this.batchId = batchId;
		this.loadedDoklady02Path = loadedDoklady02Path;
		this.loadedDoklady06Path = loadedDoklady06Path;
		this.loadedPolozkyPath = loadedPolozkyPath;
	}

	public long getBatchId() {
		return batchId;
	}

	public Path getLoadedDoklady02Path() {
		return loadedDoklady02Path;
	}

	public Path getLoadedDoklady06Path() {
		return loadedDoklady06Path;
	}

	public Path getLoadedPolozkyPath() {
		return loadedPolozkyPath;
	}
}
