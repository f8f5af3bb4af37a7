package com.igaworks.adbrix.model;

/**
 * An event entry of the schedule; no field of it is read.
 */
public class ScheduleEvent {
}
