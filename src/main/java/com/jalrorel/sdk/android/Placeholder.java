/*
 * Adds no members to PlaceholderBase, and being final it cannot be subclassed.
 */
package com.jalrorel.sdk.android;

public final class Placeholder extends PlaceholderBase
{
}
