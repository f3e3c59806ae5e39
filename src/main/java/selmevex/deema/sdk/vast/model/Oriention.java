/*
 * Four screen orientations: portrait and landscape, each upright or reversed.
 */
package selmevex.deema.sdk.vast.model;

public enum Oriention {
    PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE, REVERSE_PORTRAIT
}
