package com.parse;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Parse SDK's ParseInstallation: this install's record, an object of the class "_Installation"
 * kept like every {@link ParseObject}. The first call makes it (with a new installationId) and remembers its
 * objectId in the store's file "currentInstallation"; later calls, in this process or the next, load it.
 */
public class ParseInstallation extends ParseObject
{
    ParseInstallation()
    {
        super("_Installation");
    }

    public static ParseInstallation getCurrentInstallation()
    {
        synchronized (LOCK) {
            File idFile = new File(classFile("_Installation").getParentFile(), "currentInstallation");
            try {
                if (idFile.isFile()) {
                    String objectId = new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8);
                    List<ParseObject> found = ParseQuery.getQuery("_Installation").whereEqualTo("objectId", objectId).find();
                    if (!found.isEmpty()) {
                        return (ParseInstallation) found.get(0);
                    }
                }
            } catch (IOException | ParseException e) {
                Log.w("ParseInstallation", "Can't read the current installation: " + e.getMessage());
            }
            ParseInstallation installation = new ParseInstallation();
            installation.put("installationId", UUID.randomUUID().toString());
            try {
                installation.save();
                Files.write(idFile.toPath(), installation.getObjectId().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | ParseException e) {
                Log.w("ParseInstallation", "Can't keep the installation: " + e.getMessage());
            }
            return installation;
        }
    }

    public String getInstallationId()
    {
        return getString("installationId");
    }
}
