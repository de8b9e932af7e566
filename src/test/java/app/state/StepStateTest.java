/*
 * Checks how StepState.forStatus turns the flags and counters of a Status into a state number, and
 * how the four-argument constructor places its values.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import u3.Status;

public class StepStateTest {

    @Test
    public void statusFlagsPickTheStateInOrder() {
        Status status = new Status();
        status.finished = true;
        status.continued = true;
        assertTrue(StepState.forStatus(status).isDone());
        status.finished = false;
        assertEquals(2, StepState.forStatus(status).state);
        status.continued = false;
        status.initial = true;
        assertEquals(0, StepState.forStatus(status).state);
    }

    @Test
    public void runningStatusCopiesLimitAndPosition() {
        Status status = new Status();
        status.limit = 10;
        status.position = 4;
        StepState step = StepState.forStatus(status);
        assertEquals(1, step.state);
        assertEquals(10, step.limit);
        assertEquals(4, step.position);

        // The second argument ends up in position and a 4 in limit, so the constructor's order
        // differs from forStatus's limit-then-position.
        StepState swapped = new StepState(1, 10, 4, 4);
        assertEquals(10, swapped.position);
        assertEquals(4, swapped.limit);
    }
}
