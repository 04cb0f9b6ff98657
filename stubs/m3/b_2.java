// Stand-in for the ad SDK's initialisation status, which the registry does not serve (README).
// The name is the one the files use.
package m3;

/** Handed to the listener once the SDK has started. */
public class b_2 {
}
