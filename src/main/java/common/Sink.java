package common;

/** Handed in by the caller: takes one value. */
public interface Sink {
    void accept(Object value);
}
