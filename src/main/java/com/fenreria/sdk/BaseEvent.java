package com.fenreria.sdk;

/**
 * Base of the SDK's events; subclasses name the event and its category.
 */
public abstract class BaseEvent implements ReportEvent {
}
