/*
 * Contract pairing a saved-state check on whether to skip with the skip action itself.
 */
package com.fenrotra.interfaces;

import android.os.Bundle;

public interface ISkipable {

	boolean shouldSkip(Bundle savedInstanceState);
	void doSkip(Bundle savedInstanceState);
}
