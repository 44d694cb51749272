package com.jalrorel.sdk.android;

/** Marker for the source and target of a {@link CellSpec} message (a NodeContainer or the ScrollPanel). */
public interface ViewHost {
}
