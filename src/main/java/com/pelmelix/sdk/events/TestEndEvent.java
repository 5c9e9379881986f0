/*
 * Marks the end of a test. It adds no state to the base fields and only overrides toString to
 * print all of them on one line.
 */
package com.pelmelix.sdk.events;

@SuppressWarnings("unused")
public class TestEndEvent extends TestBaseEvent {

    public TestEndEvent(long testID, long time, int testType, int numberOfStages, int currentStage, int testTrigger) {
        super(testID, time, testType, numberOfStages, currentStage, testTrigger);
    }

    @Override
    public String toString() {
        return "TestEndEvent: ID - " + testID + ", Time: " + time + ", Test Type - " + testType +
                ", Number of Stages - " + numberOfStages + ", Current Stage - " + currentStage +
                ", Test trigger: " + testTrigger + ".";
    }
}
