package com.ibm.smarts.content.recommender.internal.pipeline.prescribe;

import com.ibm.smarts.content.recommender.internal.context.PrescribeContext;

import java.util.function.Consumer;

/**
 * A single step of the prescribe pipeline; each step reads and extends the shared PrescribeContext
 * passed to it.
 */
public interface IPrescribeStep extends Consumer<PrescribeContext>{

	/**
	 * Perform the step action
	 * @param context Prescribe context
	 */
	@Override
	public abstract void accept(PrescribeContext context);

}
