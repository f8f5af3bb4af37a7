package com.igaworks.adbrix.model;

/**
 * A notice of the schedule; no field of it is read.
 */
public class ScheduleNotice {
}
