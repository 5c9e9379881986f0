/*
 * A mutable setup progress message: a text and a percentage, with four single-bit flags (1, 2, 4,
 * 8) that can be OR-ed without overlap.
 */
package com.pelmelix.sdk.vo;

public class InitialSetupNotification
{
    public static final int FLAG_SETUP_STARTED = 1;
    public static final int FLAG_SETUP_UPDATED = 2;
    public static final int FLAG_SETUP_COMPLETED = 4;
    public static final int FLAG_SETUP_ERROR = 8;


    public String message = "";
    public double percentage = 0;





    public InitialSetupNotification()
    {

    }

    public InitialSetupNotification(String message, double percentage)
    {
        this.message = message;
        this.percentage = percentage;
    }

    /**
     * Replaces both values together, matching the two-argument constructor.
     */
    public void updateMessage(String message, double percentage)
    {
        this.message = message;
        this.percentage = percentage;
    }


}
