/*
 * Carries estimated download and upload speeds for a test id, with every other base field left at
 * -1. The speeds are boxed Floats, so either may be null.
 */
package com.pelmelix.sdk.events;

public class TestSnifferEvent extends TestBaseEvent {
    private Float downloadEstimatedSpeed, uploadEstimatedSpeed;

    public TestSnifferEvent(long testBaseID, Float downloadEstimatedSpeed, Float uploadEstimatedSpeed) {
        super(testBaseID);
        this.downloadEstimatedSpeed = downloadEstimatedSpeed;
        this.uploadEstimatedSpeed = uploadEstimatedSpeed;
    }

    public Float getDownloadEstimatedSpeed() {
        return downloadEstimatedSpeed;
    }

    public Float getUploadEstimatedSpeed() {
        return uploadEstimatedSpeed;
    }
}
