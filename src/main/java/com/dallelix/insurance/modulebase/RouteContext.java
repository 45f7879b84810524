/*
 * Marker type passed through every route call; it declares no members.
 */
package com.dallelix.insurance.modulebase;

public interface RouteContext {

}
