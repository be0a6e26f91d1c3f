/*
 * Holds the state of one prescribe run: the request, the prescribe scope, a module index built
 * from that scope's module, the supplied field recommender, and two initially empty lists. All of
 * these are fixed at construction, and later steps fill the prescription and key-driver lists
 * through their getters. The one replaceable piece is the data rectangle, which is null until
 * setRectangleOfData stores one.
 */
package com.ibm.smarts.content.recommender.internal.context;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.content.recommender.api.PrescribeScope;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;

import java.util.ArrayList;
import java.util.List;

/**
 * Context holding the state of a prescribe run.
 */
public class PrescribeContext {

    // Convenience references
    private final RequestContext requestContext;
    private final SmartsCaClientManager clientManager;
    private final PrescribeScope prescribeScope;
    private final List<IRPrescription> prescriptions;
    private final QuickAccessSmartsModule indexedSM;
    private final List<String> keyDrivers;
    private final InterestingFieldsRecommender interestingFieldsRecommender;
    /**
     * The only field that is not final, so it can be replaced at any point during the run.
     */
    private RectangleOfData rectangleOfData;

    /**
     * The scope must not be null, because its module is read here to build the index. The client
     * manager is resolved from the request once and cannot be replaced afterwards.
     */
    public PrescribeContext(RequestContext requestContext, PrescribeScope prescribeScope,
                            InterestingFieldsRecommender interestingFieldsRecommender) {
        this.requestContext = requestContext;
        this.clientManager = getSmartsCaClientManager(requestContext);
        this.prescribeScope = prescribeScope;
        this.indexedSM = new QuickAccessSmartsModule(prescribeScope.getSmartsModule());
        this.prescriptions = new ArrayList<>();
        this.keyDrivers = new ArrayList<>();
        this.interestingFieldsRecommender = interestingFieldsRecommender;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public SmartsCaClientManager getClientManager() {
        return clientManager;
    }

    public PrescribeScope getPrescribeScope() {
        return prescribeScope;
    }

    /**
     * Returns the internal list itself, so prescriptions are recorded by adding to the returned
     * list.
     */
    public List<IRPrescription> getPrescriptions() {
        return prescriptions;
    }

    /**
     * Returns null when there is no request or the request lacks the creator attribute; otherwise
     * the stored creator builds a manager for this request.
     */
    private SmartsCaClientManager getSmartsCaClientManager(RequestContext requestContext) {
        if (requestContext == null) {
            return null;
        }

        ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator == null) {
            return null;
        }
        return clientManagerCreator.create(requestContext);
    }

    public QuickAccessSmartsModule getIndexedSM() {
        return indexedSM;
    }

    public InterestingFieldsRecommender getInterestingFieldsRecommender() {
        return interestingFieldsRecommender;
    }

    /**
     * Also the live internal list, shared by every step that reads this context.
     */
    public List<String> getKeyDrivers() {
        return keyDrivers;
    }

    /**
     * Returns null until setRectangleOfData has been called, so a reader must either run after
     * that call or handle null.
     */
    public RectangleOfData getRectangleOfData() {
        return this.rectangleOfData;
    }

    /**
     * Stores the reference as given, replacing any earlier rectangle; passing null clears it.
     */
    public void setRectangleOfData(final RectangleOfData rectangledata) {
        this.rectangleOfData = rectangledata;
    }

}
