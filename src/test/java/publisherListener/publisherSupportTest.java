/*
 * Checks that adding the same listener twice keeps one registration, so one fire calls it once.
 */
package publisherListener;

import static org.junit.Assert.*;

import org.junit.Test;

public class publisherSupportTest {

    @Test
    public void listenerAddedTwiceIsCalledOnce() {
	publisherSupport support = new publisherSupport();
	// The array lets the lambda count, since captured locals must be effectively final.
	final int[] calls = {0};
	graphListener listener = (x, y, w, h) -> calls[0]++;
	support.addgraphListener(listener);
	support.addgraphListener(listener);
	support.fireSelectedAreaUpdated(1, 2, 3, 4);
	assertEquals(1, calls[0]);
    }
}
