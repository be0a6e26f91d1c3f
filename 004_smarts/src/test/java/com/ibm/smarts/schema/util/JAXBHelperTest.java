package com.ibm.smarts.schema.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.value.decor.ThousandsSeparatorDecoration;
import com.ibm.smarts.model.value.decor.ValueDecoration;

import org.junit.jupiter.api.Test;

/**
 * JSON written by JAXBHelper must read back to an equal object, as the module client and the CA
 * service exchange it.
 */
public class JAXBHelperTest {

	@Test
	public void smartsModuleOptionsReadBackEqual() throws Exception {
		SmartsModuleOptions options = new SmartsModuleOptions.SmartsModuleOptionsBuilder().build();

		String json = JAXBHelper.marshalToJSON(options);

		assertEquals(options, JAXBHelper.unmarshalJaxbAnnotatedObjectFromJSON(SmartsModuleOptions.class, json));
	}

	@Test
	public void thousandsSeparatorDecorationReadBackAsValueDecoration() throws Exception {
		ThousandsSeparatorDecoration decoration = new ThousandsSeparatorDecoration('.');

		String json = JAXBHelper.marshalToJSON(decoration);

		assertEquals(decoration, JAXBHelper.unmarshalFromJSON(ValueDecoration.class, json));
	}
}
