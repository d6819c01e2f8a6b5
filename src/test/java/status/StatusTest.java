/*
 * Checks that Status.Rejected prints as its label, rejected.
 */
package status;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatusTest {
    @Test
    public void labelIsTheText() {
        assertEquals("rejected", Status.Rejected.toString());
    }
}
