/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry here
 * serves: only the members this app calls, over the AndroidX fragment manager.
 */
package me.yokeyword.fragmentation;

/** A fragment that SupportActivity and SupportFragment can load, show and hide. */
public interface ISupportFragment {
}
