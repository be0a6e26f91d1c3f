/*
 * Checks that applying an update function to the module id "sales" throws RecordNotFoundException
 * when that id holds only one record, built from a fresh factory module with the label "Sales".
 */
package com.ibm.smarts.store.provider;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.store.api.exceptions.RecordNotFoundException;
import com.ibm.smarts.store.api.query.IRecord;

import org.junit.jupiter.api.Test;

/**
 * The in-memory store of SmartsModule parts, grouped by module id.
 */
public class SmartsModulePersistenceStoreTest {

    @Test
    public void applyToAModuleWithoutItsGlobalPartFails() {
        SmartsModulePersistenceStore store = new SmartsModulePersistenceStore();
        store.store(IRecord.create(SmartsModuleFactory.createSmartsModule(), "Sales"), "sales");
        // The test passes only if apply throws RecordNotFoundException; the locale change is the
        // update that must not go through.
        assertThrows(RecordNotFoundException.class, () -> store.apply("sales", (SmartsModule sm) -> {
            sm.setLocale("en");
            return sm;
        }));
    }
}
