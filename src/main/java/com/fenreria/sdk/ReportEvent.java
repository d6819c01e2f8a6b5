package com.fenreria.sdk;

/**
 * An event EventReporter sends; its fields go into the report as JSON.
 */
public interface ReportEvent {
    /**
     * The name and the category label the report.
     */
    String eventName();

    /**
     * The group a report is filed under, such as StatEvent's rewarded-video category.
     */
    String eventCategory();
}
