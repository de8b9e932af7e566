/*
 * Holds a mutable state code, position and limit, built from a Status by forStatus; isDone treats
 * code 3 as finished.
 */
package app.state;

import u3.Status;

public final class StepState {

    public int state;
    public int position;
    public int limit;

    public StepState() {
        state = 0;
        position = 0;
        limit = 0;
    }

    /**
     * Flags are tested finished, continued, initial in turn, giving codes 3, 2 and 0 with zero
     * position and limit; the first set flag wins.
     */
    public static StepState forStatus(final Status s) {
        if (s.finished) {
            return new StepState(
                3,
                0,
                0,
                3
            );
        } else if (s.continued) {
            return new StepState(
                2,
                0,
                0,
                3
            );
        } else if (s.initial) {
            return new StepState(
                0,
                0,
                0,
                3
            );
        } else {
            // Mode 3 keeps plain order, so s.limit becomes limit and s.position becomes position.
            return new StepState(
                1,
                s.limit,
                s.position,
                3
            );
        }
    }

    public final boolean isDone() {
        return state == 3;
    }

    public StepState(int state, int position, int limit) {
        this.state = state;
        this.position = position;
        this.limit = limit;
    }

    // With mode 4 the second and third arguments are taken as position and limit instead.
    public StepState(int state, int limit, int position, int mode) {
        // For example (1, 5, 9, 4) gives position 5, limit 9; any other mode gives limit 5,
        // position 9.
        if (mode != 4) {
            this.state = state;
            this.limit = limit;
            this.position = position;
            return;
        }
        this.state = state;
        this.position = limit;
        this.limit = position;
    }

    /**
     * All fields stay at Java's default zero.
     */
    public StepState(int unused) {}

}
