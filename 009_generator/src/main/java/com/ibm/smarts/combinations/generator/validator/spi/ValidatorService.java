package com.ibm.smarts.combinations.generator.validator.spi;

import com.ibm.smarts.combinations.generator.api.IDataColumn;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public class ValidatorService {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static ValidatorService v = null;
	private ServiceLoader<Validator> loader; 
	
	private ValidatorService() {
		this.loader  = ServiceLoader.load(Validator.class);
	}
	
	/**
	 * Get the shared ValidatorService instance.
	 * @return ValidatorService
	 */
	public synchronized static ValidatorService getInstance() {
		if(v == null) {
			v = new ValidatorService();
		}
		return v;
	}
	
	/**
	 * 
	 * @return true if any validators have been loaded, false otherwise.
	 */
	public boolean hasValidators() {
		// Each call walks the loader's providers anew and may instantiate the first one.
		return loader.iterator().hasNext();
	}
	
	/**
	 * Will loop through all the validators and will return true
	 * if any of the validators are able to validate the combination
	 * @param combination to validate
	 * @return true if the combination is valid, false otherwise
	 */
	public synchronized boolean validate(List<IDataColumn> combination) {
		boolean valid = false;
		Validator validator;
		
		try {
			Iterator<Validator> validators = loader.iterator();
			// Stops at the first validator that accepts; with no validators the result is false.
			while(valid == false && validators.hasNext()) {
				validator = validators.next();
				valid = validator.validate(combination);
			}
		} catch(ServiceConfigurationError serviceError) {
			valid = false;
			serviceError.printStackTrace();
		}
		return valid;
	}
}
