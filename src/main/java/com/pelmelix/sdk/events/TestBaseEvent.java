/*
 * Base class for test progress events. It holds the test id, time, test type, stage count, current
 * stage and trigger as public mutable fields, which subclasses set through the constructors.
 */
package com.pelmelix.sdk.events;

@SuppressWarnings("unused")
public class TestBaseEvent {

    public long testID;
    public long time;
    public int testType;
    public int numberOfStages;
    public int currentStage;
    public int testTrigger;

    /**
     * Only the id is known here, so every other field is set to -1.
     */
    public TestBaseEvent(long testID) {
        this(testID, -1, -1, -1, -1, -1);
    }

    public TestBaseEvent(long testID, long time, int testType, int numberOfStages, int currentStage, int testTrigger) {
        this.testID = testID;
        this.time = time;
        this.testType = testType;
        this.numberOfStages = numberOfStages;
        this.currentStage = currentStage;
        this.testTrigger = testTrigger;
    }
}
