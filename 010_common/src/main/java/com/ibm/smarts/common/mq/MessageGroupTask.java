/*
 * Describes a task by id, name, description, incoming and outgoing exchanges and a hidden flag,
 * all held in public final fields.
 */
package com.ibm.smarts.common.mq;

import java.util.List;

public class MessageGroupTask
{
    public final String id;
    public final String name;
    public final String description;
    public final List<String> incomingExchanges;
    public final String[] outgoingExchanges;
    public final boolean hiddenTask;

    public MessageGroupTask(boolean hiddenTask, String id, String name, String description, List<String> incomingExchanges, String... outgoingExchanges)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.incomingExchanges = incomingExchanges;
        this.outgoingExchanges = outgoingExchanges;
        this.hiddenTask = hiddenTask;
    }

    /**
     * Equality and hash code use only id, so tasks with the same id but different exchanges count
     * as duplicates in sets and maps. A null id throws a NullPointerException here.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof MessageGroupTask))
            return false;
        MessageGroupTask other = (MessageGroupTask)obj;
        return id.equals(other.id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

}
