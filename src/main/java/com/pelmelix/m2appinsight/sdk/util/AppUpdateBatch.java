package com.pelmelix.m2appinsight.sdk.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.storage.StorageManager;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.AppStorageItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;

import java.io.File;
import java.util.ArrayList;

/** Writes app records to the store and reads the apps' storage from Android. */
public class AppUpdateBatch {

    public int updateApplication(ApplicationDataVO app) {
        return Database.getInstance().updateApplication(app);
    }

    /** Storage of each installed package: StorageStats where granted, else the size of its APK. */
    public ArrayList<AppStorageItemVO> getStorageDetails(ArrayList<String> packageNames, Context context) {
        ArrayList<AppStorageItemVO> items = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        for (String packageName : packageNames) {
            ApplicationInfo info;
            try {
                info = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            AppStorageItemVO item = new AppStorageItemVO();
            item.package_name = packageName;
            try {
                StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
                item.code_size = stats.getAppBytes();
                item.data_size = stats.getDataBytes();
                item.cache_size = stats.getCacheBytes();
            } catch (Exception e) {
                item.code_size = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
            }
            item.total_size = item.code_size + item.data_size;
            items.add(item);
        }
        return items;
    }
}
