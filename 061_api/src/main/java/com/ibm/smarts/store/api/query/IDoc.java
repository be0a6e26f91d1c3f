package com.ibm.smarts.store.api.query;

/**
 * Document interface i.e. json and ID.
 *
 */
public interface IDoc {

    /**
     * Gets the String JSON representation of the document.
     *
     * @return JSON representation
     */
    public String getJsonDoc();

    /**
     * Gets the Id - i.e. ID of the document.
     *
     * @return id.
     */
    public String getId();

    /**
     * Generator function to create a {@link IDoc} instance.
     *
     * @param json JSON representation of the document.
     * @param id ID of the document.
     * @return a {@link IDoc} instance.
     */
    public static IDoc create(String json, String id) {
        // Both values are captured at creation and never change afterwards.
        return new IDoc() {
            @Override
            public String getJsonDoc() {
                return json;
            }

            @Override
            public String getId() {
                return id;
            }
        };
    }
}
