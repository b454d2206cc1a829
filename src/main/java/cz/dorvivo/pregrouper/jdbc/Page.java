/*
 * Offset/limit cursor for paged reads: it starts at offset 0, with limit 100 by default, and each
 * nextPage call moves the offset on by the limit, e.g. 0, 100, 200.
 */
package cz.dorvivo.pregrouper.jdbc;

public class Page {

    private long offset;
    private long limit;

    public Page() {
        this(0, 100);
    }

    public Page(int limit) {
        this(0, limit);
    }

    public Page(long offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public void nextPage() {
        this.offset += this.limit;
    }

    public long getLimit() {
        return this.limit;
    }

    public long getOffset() {
        return this.offset;
    }

}
