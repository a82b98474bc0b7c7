package gallery.ui;

import com.google.common.base.Objects;

public class StringPair {
    public String first, second;
    public long   contentLength = -1;

    public StringPair(String first, String second) {
        this.first  = first;
        this.second = second;

    }
    /** The URL of a collected media item is kept in second. */
    public String getUrl() {
        return second;
    }

    /**
     * Equality and hash use only first and second, so pairs that differ only in contentLength compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StringPair that = (StringPair) o;
        return Objects.equal(first, that.first) && Objects.equal(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first, second);
    }
}
