package cz.dorvivo.pregrouper.readers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Groups the items of a source iterator into lists of at most batchSize items, pulling them from
 * the source only when the next list is asked for.
 */
public class LazyBatchStreamIterator<T> implements Iterator<List<T>> {

    private final Iterator<T> source;
    private final int batchSize;

    public LazyBatchStreamIterator(Iterator<T> source, int batchSize) {
        this.source = source;
        this.batchSize = batchSize;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public List<T> next() {
        if (!source.hasNext()) {
            throw new NoSuchElementException();
        }
        List<T> batch = new ArrayList<>(batchSize);
        while (batch.size() < batchSize && source.hasNext()) {
            batch.add(source.next());
        }
        return batch;
    }
}
