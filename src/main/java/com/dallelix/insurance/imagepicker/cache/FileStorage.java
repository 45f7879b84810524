package com.dallelix.insurance.imagepicker.cache;

/**
 * Base type for local file caches.
 */
public abstract class FileStorage {
}
