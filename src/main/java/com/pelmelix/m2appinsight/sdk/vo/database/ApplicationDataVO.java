/*
 * Holds one installed app's record: identity, version, usage, resource, storage, crash and scoring
 * fields, plus space-separated permissions and comma-separated analytic provider strings. Public
 * fields are filled directly by callers, while the private lists give list views of the strings or
 * keep deduplicated package names and labels. combineSharedApp merges another record into this one
 * through the add and append helpers and then passes the result to AppUpdateBatch. toMessage turns
 * the record into an ApplicationInfoMessage, rebuilding the permission and provider lists from
 * their strings at that moment.
 */
package com.pelmelix.m2appinsight.sdk.vo.database;

import android.text.TextUtils;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.util.AppUpdateBatch;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationInfoMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationDataVO {

    public int total_updates = 0;
    public int application_version_id;
    private List<String> permissionsList;
    /**
     * Null until getPermissionWeight first runs, then holds the cached weight.
     */
    private Integer permission_weight = null;
    private List<String> packageNamesList = new ArrayList<>();

    public int id;
    public long total_time = 0L;
    public long front_runtime = 0L;
    private List<String> appLabelsList = new ArrayList<>();
    public int typeOfApp = 2;
    public boolean installed = false;
    public int uid = 0;
    public String app_label = "";
    public String package_name = "";
    public long totalStorageSize = 0L;
    public Long install_date = 0L;
    public Long last_update = 0L;

    public double battery = 0.0f;
    public double cpu = 0.0f;
    public double memory = 0.0f;
    public double data = 0.0f;

    public Long last_crash_date = 0L;
    public int crash_count = 0;
    public int total_crash_count = 0;
    public int exclude = 0;
    public int flag_status = 0;
    public String flag_message = "";

    public int battery_count = 0;
    public int cpu_count = 0;
    public int memory_count = 0;
    public int data_count = 0;
    public String permissions = "";
    private List<String> analyticProvidersList;
    public int version_code;
    public double total_score = 0.0f;
    private int notification_score = 0;
    public String analytic_providers = "";

    public double back_cpu = 0.0f;
    public double back_battery = 0.0f;
    public String version_name = "";
    public double back_memory = 0.0f;
    public double back_data = 0.0f;
    public double update_frequency = 0.0f;
    public long code_size = 0;
    public long data_size = 0;
    public long cache_size = 0;
    public long other_size = 0;
    public int category = 0;
    public int m2_category = 0;
    public long lastTimeUsed = 0;

    public ApplicationDataVO() {
        // Starts the last-used time at construction, so a new record counts as used now until a
        // real value is assigned.
        lastTimeUsed = System.currentTimeMillis();
    }

    public int getPermissionWeight() {
        // Worked out once from the current permissions and cached, so permissions appended later
        // leave the returned weight unchanged.
        if (permission_weight == null) {
            permission_weight = Database.calculatePermissionWeight(permissions.split(" "));
        }
        return permission_weight;
    }

    public int getNotificationScore() {
        // Uses substring matching, so any permission containing these words counts; for example,
        // "INSTALL_SHORTCUT" plus a "...NOTIFICATION..." entry gives 5 + 3 = 8. It reads
        // permissions directly, so a null permissions string throws.
        int notificationScore = 0;
        if (permissions.contains("INSTALL_SHORTCUT")) {
            notificationScore += 5;
        }

        if (permissions.contains("STATUS_BAR")) {
            notificationScore += 2;
        }

        if (permissions.contains("NOTIFICATION")) {
            notificationScore += 3;
        }

        return notificationScore;
    }

    public List<String> getPermissionsList() {
        if (permissionsList == null)
            permissionsList = new ArrayList<>();
        // The same list instance is returned every time, so a list a caller kept from an earlier
        // call changes when this runs again.
        permissionsList.clear(); // built afresh from permissions on each call
        if (permissions != null)
            permissionsList.addAll(Arrays.asList(permissions.split(" ")));
        return permissionsList;
    }

    public List<String> getAnalyticProvidersList() {
        if (analyticProvidersList == null)
            analyticProvidersList = new ArrayList<>();
        analyticProvidersList.clear(); // built afresh from analytic_providers on each call
        if (analytic_providers != null)
            analyticProvidersList.addAll(Arrays.asList(analytic_providers.split(",\\s*")));
        return analyticProvidersList;
    }

    public List<String> getPackageNamesList() {
        if (packageNamesList == null) {
            packageNamesList = new ArrayList<>();
        }
        return packageNamesList;
    }

    public void setPackageNamesList(String packageNames) {
        // Adds to the existing names rather than replacing them; names already present are
        // skipped.
        if (packageNames != null) {
            String[] packageNamesArray = packageNames.split(",");
            for (String s : packageNamesArray) {
                addPackageNameToList(s);
            }
        }
    }

    public String getPackageNamesListAsString() {
        return TextUtils.join(",", packageNamesList);
    }

    public void addPackageNameToList(String packageName) {
        // Keeps the list free of duplicates, so merging the same shared app twice adds nothing
        // new.
        if (packageNamesList.contains(packageName)) {
            return;
        }
        packageNamesList.add(packageName);
    }

    public void addPackageNamesToList(List<String> packageNames) {
        for (String packageName : packageNames) {
            addPackageNameToList(packageName);
        }
    }

    public void clearPackageNameList() {
        packageNamesList.clear();
    }

    public void appendNewPermissions(String[] newPermissions) {
        for (String newPermission : newPermissions) {
            // The string is split again on each pass, so a permission added earlier in this loop
            // is seen, and repeats in the input are added only once.
            if (!Arrays.asList(permissions.split(" ")).contains(newPermission)) {
                // An empty string or the "No_Permissions" marker is replaced by the first new
                // permission rather than extended; for example, "No_Permissions" plus ["A", "B"]
                // gives "A B".
                if (!permissions.equals("") && !permissions.equals("No_Permissions")) {
                    permissions += " " + newPermission;
                } else {
                    permissions = newPermission;
                }
            }
        }
    }

    /**
     * Same merge as the array overload, but takes a space-separated string and splits it first.
     */
    public void appendNewPermissions(String permissions) {
        for (String permission : permissions.split(" ")) {
            if (!Arrays.asList(this.permissions.split(" ")).contains(permission)) {
                if (!this.permissions.equals("") && !this.permissions.equals("No_Permissions")) {
                    this.permissions += " " + permission;
                } else {
                    this.permissions = permission;
                }
            }
        }
    }

    public void appendAnalyticProviders(String analyticProvidersStr) {
        // Unlike getAnalyticProvidersList, this splits on exactly ", ", so an entry such as "a,b"
        // without a space is treated as a single provider.
        for (String analyticProvider : analyticProvidersStr.split(", ")) {
            if (!Arrays.asList(this.analytic_providers.split(", ")).contains(analyticProvider)) {
                // An empty or single-space string is overwritten by the first provider, so the
                // result does not start with ", ".
                if (!this.analytic_providers.equals("") && !this.analytic_providers.equals(" ")) {
                    this.analytic_providers += ", " + analyticProvider;
                } else {
                    this.analytic_providers = analyticProvider;
                }
            }
        }
    }

    public List<String> getAppLabelsList() {
        if (appLabelsList == null) {
            appLabelsList = new ArrayList<>();
        }
        return appLabelsList;
    }

    public String getAppLabelsListAsString() {
        return TextUtils.join(",", appLabelsList);
    }

    public void setAppLabelsList(String appLabels) {
        if (appLabels != null) {
            String[] appLabelsArray = appLabels.split(",");
            for (String s : appLabelsArray) {
                addAppLabelToList(s);
            }
        }
    }

    public void addAppLabelToList(String appLabel) {
        if (appLabelsList.contains(appLabel)) {
            return;
        }
        appLabelsList.add(appLabel);
    }

    public void addAppLabelsToList(List<String> appLabelsList) {
        for (String s : appLabelsList) {
            addAppLabelToList(s);
        }
    }

    public void clearAppLabelList() {
        appLabelsList.clear();
    }

    public void combineSharedApp(ApplicationDataVO sharedApp) {
        // Package names and labels are merged through the deduplicating adders, so entries this
        // record already has are kept once.
        addPackageNamesToList(sharedApp.getPackageNamesList());
        addAppLabelsToList(sharedApp.getAppLabelsList());
        appendNewPermissions(sharedApp.permissions);
        appendAnalyticProviders(sharedApp.analytic_providers);
        (new AppUpdateBatch()).updateApplication(this);
    }

    public ApplicationInfoMessage toMessage() {
        ApplicationInfoMessage.Builder builder = new ApplicationInfoMessage.Builder();

        builder.id(this.id);
        builder.name(this.app_label);
        builder.package_name(this.package_name);
        
        builder.version_name(this.version_name);
        builder.version_code(this.version_code);
        // These getters rebuild the permission and provider lists from the strings at this moment,
        // so the message matches the current strings.
        builder.permissions(getPermissionsList());
        builder.analytic_providers(getAnalyticProvidersList());
        builder.package_names(getPackageNamesList());
        builder.app_labels(getAppLabelsList());

        return builder.build();
    }
}
