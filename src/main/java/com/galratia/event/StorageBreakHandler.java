package com.galratia.event;

/**
 * Empty class with no handlers.
 */
public class StorageBreakHandler {
}
