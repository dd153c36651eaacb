package com.briviza.dtdtoolbox.commons.misc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hands each event to the registered observers.
 */
public class DTDToolboxNotifier {

    private final Collection<IDTDToolboxObserver> observers = new ArrayList<IDTDToolboxObserver>();

    /**
     * @return the live collection of observers
     */
    public Collection<IDTDToolboxObserver> getObservers() {
        // Observers are added and removed through this returned collection.
        return this.observers;
    }

    /**
     * Hands an event to each observer.
     * 
     * @param event
     *            the event
     */
    public void fireEvent(final DTDToolboxEvent event) {
        // Observers are called in registration order on the caller's thread. An exception stops
        // the remaining ones, and an observer that changes the collection during update makes the
        // ArrayList iterator throw ConcurrentModificationException.
        for (final IDTDToolboxObserver observer : this.observers) {
            observer.update(event);
        }
    }
}
