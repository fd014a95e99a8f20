package com.quavitia.common.data.api;

/**
 * Marker type for API responses whose body is ignored.
 */
public class EmptyResponse {
}
