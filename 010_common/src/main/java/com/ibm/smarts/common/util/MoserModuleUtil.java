package com.ibm.smarts.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.Calculation;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.utils.ReferenceResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoserModuleUtil {
  
	/**
	 * Mutates columnIds: matched ids are removed, so on return it holds only ids found in neither
	 * query subjects nor calculations, and it is cleared when nothing matched. Returns the module
	 * unchanged for null or empty input.
	 */
	public static Module getShrinkedModuleByColumnIds(Module module, List<String> columnIds) {
		if(module == null || columnIds == null || columnIds.isEmpty()){
			return module ;
		}
		List<QuerySubject> qsList = module.getQuerySubject();
		List<Calculation> calcList = module.getCalculation();
		if(qsList.isEmpty() &&  calcList.isEmpty()){
			return module ;
		}
		
		//find all querySubjects that contain any of the requested columns
		Map<String,QuerySubject> qsMap = new HashMap<String, QuerySubject>();
		for(QuerySubject qs : qsList){
			List<BaseQueryItemType> baseQis = ReferenceResolver.getQueryItemListByIdExprListAndQuerySubject(columnIds, qs, true);
			if(baseQis != null && !baseQis.isEmpty()){					
				// Keyed by the expression id, falling back to the identifier, so a query subject
				// matched more than once is added only once.
				qsMap.put(null==qs.getIdForExpression() ? qs.getIdentifier() : qs.getIdForExpression(), qs);				
			    //Remove the processed querysubject columns, and remaining columns will be checked for calculations
				for(int i=0; i< baseQis.size(); i++){
					columnIds.remove(baseQis.get(i).getIdForExpression());
				}				
			}
		}
		
		//there are still calculations to process
		if(!columnIds.isEmpty()){
			// When every id matched a query subject, calcList is emptied, so no calculations
			// are copied into the new module.
			calcList = getCalculationById(columnIds, module.getCalculation());
		} else {
			calcList = new ArrayList<Calculation>();
		}
		if(qsMap.isEmpty()  &&  calcList.isEmpty()){
			columnIds.clear();// nothing matched, keep the whole module
			return module ;
		}		
		Module newModule = new Module();
		newModule.setIdentifier(module.getIdentifier());
		newModule.setLabel(module.getLabel());
		newModule.setContainer(module.getContainer());
		newModule.setExpressionLocale(module.getExpressionLocale());			
		newModule.setDataRetrievalMode(module.getDataRetrievalMode());		
		newModule.getQuerySubject().addAll(qsMap.values());
		newModule.getCalculation().addAll(calcList);
		
		return newModule;
	}
	
	/**
	 * Each calculation is taken at most once, and each matched id is removed so it cannot match
	 * another calculation. Iterating backwards keeps indexes valid after removal.
	 */
	private static List<Calculation> getCalculationById(List<String> columnIds, List<Calculation> calcList) {
		List<Calculation> calcMap = new ArrayList<Calculation>();
		if (!calcList.isEmpty()) {		    
			for (Calculation calc : calcList) {
			    //Get all calculations; remove the columns from columnIds
				for (int i = columnIds.size() - 1; i >= 0; i--) {					
					String idForExpression = columnIds.get(i);
					if (idForExpression.equals(calc.getIdentifier()) || idForExpression.equals(calc.getIdForExpression())) {
						calcMap.add(calc);
						columnIds.remove(i);
						break;
					}
				}
			}			
		}
		return calcMap;
	}

}
