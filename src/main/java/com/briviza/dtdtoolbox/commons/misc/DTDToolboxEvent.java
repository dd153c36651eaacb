package com.briviza.dtdtoolbox.commons.misc;

/**
 * Progress event of a toolbox step, handed to the observers.
 */
public class DTDToolboxEvent {

    /**
     * Kind of event.
     */
    public enum DTDToolboxEventType {
        /** A step starts. */
        START,
        /** A step goes on, the detail holds a percentage. */
        PROGRESS,
        /** A step ends. */
        END
    }

    /**
     * The fields are final and set once, so every observer receives the same unchanged event.
     */
    private final String action;
    private final DTDToolboxEventType type;
    /**
     * A free string. For PROGRESS the percentage arrives as text and has to be parsed by the
     * observer.
     */
    private final String detail;

    /**
     * Creates an event.
     * 
     * @param pAction
     *            the step
     * @param pType
     *            the kind of event
     * @param pDetail
     *            the detail of the event
     */
    public DTDToolboxEvent(final String pAction, final DTDToolboxEventType pType, final String pDetail) {
        this.action = pAction;
        this.type = pType;
        this.detail = pDetail;
    }

    /**
     * @return the step
     */
    public String getAction() {
        return this.action;
    }

    /**
     * @return the kind of event
     */
    public DTDToolboxEventType getType() {
        return this.type;
    }

    /**
     * @return the detail of the event
     */
    public String getDetail() {
        return this.detail;
    }
}
