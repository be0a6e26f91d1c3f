/*
 * Walks the items of a query result set's first edge and yields each as a JSON row keyed by the
 * header names of the edge's first item class. A cell with no value takes a small placeholder when
 * its decoration marks it NULL, and otherwise takes the entry that its rId selects from the edge's
 * identifiers.
 */
package com.ibm.smarts.pda.util;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.model.qs.Edge;
import com.ibm.smarts.model.qs.Header;
import com.ibm.smarts.model.qs.Item;
import com.ibm.smarts.model.qs.ResultSet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public class RowIterator implements Iterator<JSONObject> {

    private Edge edge;
    private Iterator<Item> it;
    private List<Header> headers;


    public RowIterator(ResultSet resultSet){
        // With no edges every field stays null, so hasNext is false at once.
        if(resultSet.getEdges()==null || resultSet.getEdges().isEmpty())return;
        this.edge = resultSet.getEdges().get(0);
        this.it=edge.getItems()==null?null:edge.getItems().iterator();
        this.headers = edge.getItemClasses()==null?null:edge.getItemClasses().get(0).getH();
    }

    @Override
    public boolean hasNext() {
        return it!=null && it.hasNext();
    }

    @Override
    public JSONObject next() {
        // Needs a prior true from hasNext; cell i is keyed by header i.
        Item item = it.next();
        JSONObject row = new JSONObject();
        IntStream.range(0,item.getT().size()).forEach(i->{
            Map<String,Object> cell=item.getT().get(i);
            Object value=cell.get("v");
            if(value==null){
                if(cell.get("deco")!=null && ((Map)cell.get("deco")).get("state").equals("NULL")){
                    // NULL-marked cells become 1E-6 rather than null.
                    value=1E-6d;
                }else {
                    // The rId is an index into the edge's identifiers list, and that entry's d
                    // value fills the cell.
                    Long rId = new Long(cell.get("rId").toString());
                    value = edge.getIdentifiers().get(rId).getD();
                }
            }
            row.put(headers.get(i).getDi(),value);
        });
        return row;
    }

}
