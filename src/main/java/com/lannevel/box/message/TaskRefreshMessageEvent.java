package com.lannevel.box.message;

/**
 * Asks the task pages to reload their task lists.
 */
public class TaskRefreshMessageEvent {
}
