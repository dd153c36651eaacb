package com.briviza.dtdtoolbox.commons.misc;

/**
 * Receives the progress events of the toolbox.
 */
public interface IDTDToolboxObserver {

    /**
     * Receives an event.
     * 
     * @param event
     *            the event
     */
    void update(DTDToolboxEvent event);
}
