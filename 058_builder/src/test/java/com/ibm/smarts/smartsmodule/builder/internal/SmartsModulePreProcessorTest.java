/*
 * Builds an analysed parent module "p" with a dataset "Sales" whose two columns sit inside a
 * folder. It then parses a metadata Module "m" that uses "p" and has two query subjects, each
 * pointing at "p.Sales" and naming one column. inheritFromParentsSmartsModules receives the module
 * along with its parents keyed by store id. The test checks that each query subject becomes its
 * own dataset, holding only its own column under that subject's id.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Datasets a module inherits from the analysed modules it uses.
 */
public class SmartsModulePreProcessorTest {

    private static String querySubject(String id, String column) {
        // querySubject("A", "Region") gives subject A, referring to "p.Sales", with a single item
        // whose idForExpression is "A.Region".
        return "{\"identifier\":\"" + id + "\",\"idForExpression\":\"" + id + "\",\"ref\":[\"p.Sales\"],\"item\":[{\"queryItem\":"
                + "{\"identifier\":\"" + column + "\",\"idForExpression\":\"" + id + "." + column + "\"}}]}";
    }

    @Test
    public void twoQuerySubjectsOfOneParentDatasetKeepTheirOwnColumns() throws Exception {
        // The columns are placed inside a folder, so inheritance has to reach past the dataset's
        // top-level items to find them.
        ItemType.Folder folder = new ItemType.Folder();
        folder.setId("Figures");
        for (String id : new String[] { "Region", "Revenue" }) {
            ColumnInfo column = new ColumnInfo();
            column.setId(id);
            ItemType item = new ItemType();
            item.setColumn(column);
            folder.getItem().add(item);
        }
        ItemType inFolder = new ItemType();
        inFolder.setFolder(folder);
        DatasetInfo sales = new DatasetInfo();
        sales.setId("Sales");
        sales.getItem().add(inFolder);
        SmartsModule parent = SmartsModuleFactory.createSmartsModule();
        parent.setId("p");
        parent.getDatasets().add(sales);
        // The use spec's identifier and storeID are both "p", matching the key of the parents map
        // below.
        Module module = Module.fromJSON(JSONObject.parse("{\"identifier\":\"m\",\"useSpec\":[{\"identifier\":\"p\",\"storeID\":\"p\"}],"
                + "\"querySubject\":[" + querySubject("A", "Region") + "," + querySubject("B", "Revenue") + "]}"), new ObjectFactory());

        // The parents map is keyed by "p", the same store id the use spec names.
        SmartsModule sm = SmartsModulePreProcessor.inheritFromParentsSmartsModules(module, Map.of("p", parent));

        // getFlattenedColumns lists each dataset's columns across any folders. Each dataset is
        // rendered as its id followed by its columns' expression ids, for example "A:[A.Region]".
        assertEquals(Arrays.asList("A:[A.Region]", "B:[B.Revenue]"), sm.getDatasets().stream().map(ds -> ds.getId() + ":"
                + SmartsModuleUtil.getFlattenedColumns(ds).stream().map(c -> c.getIdForExpression()).collect(Collectors.toList()))
                .collect(Collectors.toList()));
    }
}
