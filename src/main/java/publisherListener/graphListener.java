package publisherListener;

/**
 * Abstract interface for receiving event notification from the publisher.
 */

public interface graphListener extends java.util.EventListener {
    /**
     * Called on the reader thread with the values as parsed from the device.
     */
    void selectedAreaUpdated(int x, int y, int w, int h);
}
