// Stand-in for Google's UMP consent types.
package com.google.android.ump;

/**
 * Empty; UMP's ConsentForm has show().
 */
public interface ConsentForm {
}
