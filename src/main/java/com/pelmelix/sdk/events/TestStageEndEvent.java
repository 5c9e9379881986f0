/*
 * Marks the end of one stage of a test. It keeps only the base fields and overrides toString,
 * which prints the trigger last.
 */
package com.pelmelix.sdk.events;

@SuppressWarnings("unused")
public class TestStageEndEvent extends TestBaseEvent {

    public TestStageEndEvent(long testID, long time, int testType, int numberOfStages, int currentStage, int testTrigger) {
        super(testID, time, testType, numberOfStages, currentStage, testTrigger);
    }

    @Override
    public String toString() {
        return "TestStageEndEvent: ID - " + testID + ", Time: " + time + ", Test Type - " + testType +
                ", Number of Stages - " + numberOfStages + ", Current Stage - " + currentStage + ", Test trigger: " + testTrigger + ".";
    }
}
