/*
 * Extends the inherited field scope validation for targets analysis by also filling the context's
 * table and field ID filters from the analysis scope's in-scope tables.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.FieldsInputScopeValidation;
import com.ibm.smarts.schema.InScopeTable;

import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class TargetsInputScopeValidation extends FieldsInputScopeValidation<TargetsAnalysisContext> {

	@Override
	public void execute(@Nonnull TargetsAnalysisContext tac) {

		// The inherited validation runs first, then scope resolution works on the same context.
		super.execute(tac);

		resolveScope(tac);
	}

	private void resolveScope(TargetsAnalysisContext tac) {

		// The filters are only added to, never cleared here, so they stay unchanged when the
		// context has no scoped fields.
		if (tac.hasScopedFields()) {

			// One table ID is added for each in-scope table.
			tac.getScopedTableIDFilter().addAll(
					tac.getAnalysisScope().getInScopeTables().stream().map(InScopeTable::getTableID)
							.collect(Collectors.toList()));

			// Each in-scope table's field UIDs from getFieldsFilterUID are appended to the field
			// filter.
			tac.getAnalysisScope().getInScopeTables()
					.forEach(ist -> tac.getScopedFieldIDFilter().addAll(getFieldsFilterUID(ist)));
		}
	}

}
