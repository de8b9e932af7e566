/*
 * Holds five public mutable fields with no checks, so the flags start false and limit and position
 * start at 0.
 */
package u3;

/**
 * A step's status as StepState.forStatus reads it.
 */
public final class Status {
    public boolean finished;
    public boolean continued;
    public boolean initial;
    public int limit;
    public int position;
}
