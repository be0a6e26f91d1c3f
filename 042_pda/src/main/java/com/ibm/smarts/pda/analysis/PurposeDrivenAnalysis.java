/*
 * Contract for an analysis that turns a context into a string result and may throw IOException.
 */
package com.ibm.smarts.pda.analysis;

import java.io.IOException;

public interface PurposeDrivenAnalysis 
{
	 String analyze(PDAContext context) throws IOException;
}
