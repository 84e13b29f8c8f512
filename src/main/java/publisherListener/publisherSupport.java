/*
 * Keeps a duplicate-free list of graph listeners and sends selected-area updates out to them. Add
 * and remove lock the instance. Firing clones the list under that lock and calls the listeners
 * outside it, so a listener can add or remove itself during a callback.
 */
package publisherListener;

import java.io.Serializable;
import java.util.Vector;

public class publisherSupport implements Serializable {
    Vector publisherListeners = new Vector();
    
    public synchronized void addgraphListener(graphListener l) {
	if(publisherListeners.contains(l) == false)
	    publisherListeners.addElement(l);
    }
    
    public synchronized void removegraphListener(graphListener l) {
	if(publisherListeners.contains(l))
	    publisherListeners.removeElement(l);
    }
    
    public void fireSelectedAreaUpdated(int x, int y, int w, int h) {
	Vector listeners = null;
	synchronized(this) {
	    listeners = (Vector)publisherListeners.clone();
	}
	int n = listeners.size();
	for (int i = 0; i < n; i++) {
	    graphListener target = (graphListener)listeners.elementAt(i);
	    target.selectedAreaUpdated(x, y, w, h);
	}
    }
}
