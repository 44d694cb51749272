/*
 * Declares no members, so implementing it adds only a type.
 */
package com.jalrorel.sdk.android;

public interface Marker {
}
