/*
 * Holds each loaded batch's polozky rows in memory, keyed by batch id. The constructor reads every
 * batch file, keeping rows in file order plus an index from id_dokladu to row positions, so
 * findByIdDokladu returns one document's rows without scanning the batch.
 */
package cz.dorvivo.pregrouper.inMemory;

import com.fasterxml.jackson.databind.MappingIterator;

import cz.dorvivo.pregrouper.process.dto.LoadedDataBatch;
import cz.dorvivo.pregrouper.process.fileSchema.enums.PolozkySchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PolozkySource extends CsvDataSource {

	private final Map<Long, PolozkyBatchSource> batchSources = new HashMap<>();

	public PolozkySource(List<LoadedDataBatch> loadedBatches) {
		// Batches load eagerly in list order; two batches with the same id leave only the later
		// one.
		loadedBatches.forEach(this::loadBatch);
	}

	private void loadBatch(LoadedDataBatch batch) {
		PolozkyBatchSource batchSource = new PolozkyBatchSource();

		try (MappingIterator<Map<String, String>> iter = loadMap(batch.getLoadedPolozkyPath().toString())) {
			int rowIndex = 0;
			while (iter.hasNext()) {
				Map<String, String> row = iter.next();

				batchSource.getData().add(row);

				String idDokladu = row.get(PolozkySchema.ID_DOKLADU.header());
				// Rows sharing an id_dokladu collect into one set: rows 0 and 2 with id "A" give
				// {"A" -> {0, 2}}.
				batchSource.getIdDokladuIndex().putIfAbsent(idDokladu, new HashSet<>());

				batchSource.getIdDokladuIndex().get(idDokladu).add(rowIndex);

				// rowIndex stays equal to the row's position in data because both advance once per
				// row.
				rowIndex++;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		batchSources.put(batch.getBatchId(), batchSource);
	}

	public List<Map<String, String>> findByIdDokladu(long batchId, String idDokladu) {
		// The batch must have been loaded, otherwise get returns null and the chain fails; an
		// unknown idDokladu gives an empty list, and rows come in the set's iteration order.
		HashSet<Integer> relatedRowIndexes = Optional
				.ofNullable(batchSources.get(batchId).getIdDokladuIndex().get(idDokladu)).orElse(new HashSet<>());

		ArrayList<Map<String, String>> result = new ArrayList<>();
		relatedRowIndexes.forEach(rowIndex -> result.add(batchSources.get(batchId).getData().get(rowIndex)));

		return result;
	}

	static class PolozkyBatchSource {
		/** Map representation of rows in the loaded polozky file. */
		private final List<Map<String, String>> data;

		/** Maps id_dokladu to the indexes of the rows in the {@link #data} list. */
		private final Map<String, HashSet<Integer>> idDokladuIndex;

		PolozkyBatchSource() {
			data = new ArrayList<>();
			idDokladuIndex = new HashMap<>();
		}

		public List<Map<String, String>> getData() {
			return data;
		}

		public Map<String, HashSet<Integer>> getIdDokladuIndex() {
			return idDokladuIndex;
		}
	}
}
