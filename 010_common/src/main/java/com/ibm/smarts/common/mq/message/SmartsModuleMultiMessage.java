/*
 * Bundles several module messages into one, accepting them only as a whole list whose size matches
 * the expected types. Ids come from the first held message once the bundle is complete, and the
 * status merges the statuses of all held messages.
 */
package com.ibm.smarts.common.mq.message;

import com.ibm.smarts.core.util.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This convenience class allow multiple messages being put in as a single message and
 * manipulated as required.
 */
public class SmartsModuleMultiMessage extends SmartsModuleMessage {

    /**
     * Its size fixes how many messages make the bundle complete; its classes decide which proposed
     * messages are kept.
     */
    private final List<Class<? extends SmartsModuleMessage>> expectedMessageTypes;

    private List<SmartsModuleMessage> messages;

    public SmartsModuleMultiMessage(List<Class<? extends SmartsModuleMessage>> expectedMessageTypes, String resourceURI) {
        // Ids are null here because getSmartsModuleId and getDatasetId derive them from the held
        // messages.
        super(null, null, resourceURI);
        this.expectedMessageTypes = expectedMessageTypes;
    }

    @Override
    public String toString() {
        return ToString.with(super.toString())
                .field("expectedMessageTypes", expectedMessageTypes)
                .field("messages", messages)
                .get();
    }

    @Override
    public String getSmartsModuleId() {
        if (isComplete() && !messages.isEmpty()) {
            return messages.get(0).getSmartsModuleId();
        }
        return null;
    }

    @Override
    public String getDatasetId() {
        if (isComplete() && !messages.isEmpty()) {
            return messages.get(0).getDatasetId();
        }
        return null;
    }

    public boolean isComplete() {
        return (messages != null) && (messages.size() == getExpectedMessageCount());
    }

    public int getExpectedMessageCount() {
        return expectedMessageTypes.size();
    }

    /**
     * Clears any earlier list first, so a rejected proposal leaves the bundle empty. A wrong-sized
     * proposal adds nothing; otherwise each message is kept if it is an instance of some expected
     * type, and only once because of the break. With expected [A, B] and proposal [a, x], where x
     * matches neither, only a is kept, size 1 is not 2, and false is returned.
     */
    public boolean setMessages(List<SmartsModuleMessage> proposed) {
        if (messages != null) {
            messages.clear();
        } else {
            messages = new ArrayList<>();
        }
        if (proposed.size() == getExpectedMessageCount()) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            proposed.forEach(m -> {
                for (Class<?> clazz : expectedMessageTypes) {
                    if (clazz.isAssignableFrom(m.getClass())) {
                        messages.add(m);
                        break;
                    }
                }
            });
        }
        return isComplete();
    }

    public <T extends SmartsModuleMessage> T getMessage(Class<T> clazz) {
        // Matches the exact runtime class, unlike setMessages, so an instance of a subclass of
        // clazz is not found; returns null when nothing matches.
        return (T)messages.stream()
                .filter(m -> m.getClass().equals(clazz))
                .findFirst().orElse(null);
    }

    @Override
    public SmartsModuleStatus getStatus() {
        // Success in the result means no held message has a non-null failing status; messages with
        // a null status count as successful.
        List<SmartsModuleMessage> errorMessages = messages.stream()
                .filter(m -> (m.getStatus() != null) && (!m.getStatus().isSuccess()))
                .collect(Collectors.toList());

        // Errors come only from failing messages; a null error list maps to null, which flatMap
        // treats as an empty stream, and the set drops duplicates without keeping order.
        Set<String> errorsSet = errorMessages.stream()
                .flatMap(m -> {
                    if (m.getStatus().getErrors() != null) {
                        return m.getStatus().getErrors().stream();
                    }
                    return null;
                })
                .collect(Collectors.toSet());

        List<String> errors = new ArrayList<>();
        errors.addAll(errorsSet);

        List<String> warnings = new ArrayList<>();
        // Warnings, unlike errors, come from every message that has a status, including successful
        // ones.
        Set<String> warningSet = messages.stream()
                .filter(m -> (m.getStatus() != null))
                .map(SmartsModuleMessage::getStatus)
                .map(SmartsModuleStatus::getWarnings)
                .flatMap(l -> l == null ? null : l.stream())
                .collect(Collectors.toSet());
        warnings.addAll(warningSet);

        List<String> dataSourceExceptions = new ArrayList<>();
        Set<String> dataSourceExceptionSet = messages.stream()
                .filter(m -> (m.getStatus() != null))
                .map(SmartsModuleMessage::getStatus)
                .map(SmartsModuleStatus::getDataSourceException)
                .flatMap(l -> l == null ? null : l.stream())
                .collect(Collectors.toSet());
        dataSourceExceptions.addAll(dataSourceExceptionSet);

        return new SmartsModuleStatus(errorMessages.isEmpty(), errors, warnings, dataSourceExceptions);
    }
}
