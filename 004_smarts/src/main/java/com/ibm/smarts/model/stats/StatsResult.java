package com.ibm.smarts.model.stats;

//Interfaces cannot be deserialized without a custom deserializer.
//If extending this interface, make sure to implement custom serialization.

public interface StatsResult {
}
