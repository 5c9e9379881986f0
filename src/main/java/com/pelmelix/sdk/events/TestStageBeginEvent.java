/*
 * Marks the start of one stage of a test and adds the maximum data size.
 */
package com.pelmelix.sdk.events;

@SuppressWarnings("unused")
public class TestStageBeginEvent extends TestBaseEvent {

    /**
     * These redeclare base fields of the same names and hide them. The constructor writes the same
     * values to both copies, so reads through a TestBaseEvent reference agree with reads through
     * this type unless one copy is changed later.
     */
    public int testTrigger;
    public long maxDataSize;
    public int numberOfStages;
    public int currentStage;

    public TestStageBeginEvent(int testID, long time, int testType, int trigger, long dataSize, int numberOfStages, int currentStage) {
        super(testID, time, testType, numberOfStages, currentStage, trigger);

        testTrigger = trigger;
        maxDataSize = dataSize;
        this.numberOfStages = numberOfStages;
        this.currentStage = currentStage;
    }

    @Override
    public String toString() {
        return "TestStageBeginEvent: ID - " + this.testID + ", Time: " + this.time + ", Test Type - " + this.testType +
                ", Max Data Size: " + maxDataSize + ", Trigger: " + testTrigger +
                ", Number of Stages - " + numberOfStages + ", Current Stage - " + currentStage + ".";
    }
}
