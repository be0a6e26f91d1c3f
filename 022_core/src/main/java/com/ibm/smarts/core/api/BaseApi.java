package com.ibm.smarts.core.api;

/** Root base class for Api classes. */
@SuppressWarnings("unused")
public abstract class BaseApi implements Handlers {
}
