/*
 * Runs on its own thread to add an AppEntry to the activity's apps list for each installed
 * application that is not already listed. Entries named in the activity's selectedPackages string
 * are marked enabled. The list is then sorted with enabled entries first and by label within each
 * group. Finally, messages 2 and then 1 go to the activity's handler. The list is changed from
 * this background thread, before either message is sent.
 */
package app.ticker;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meltara.notificationsticker.SelectApplications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InstalledAppsLoader extends Thread {
    public final SelectApplications activity;

    public InstalledAppsLoader(SelectApplications selectApplications) {
        this.activity = selectApplications;
    }

    @Override
    public void run() {
        String label;
        SelectApplications selectApplications = this.activity;
        PackageManager packageManager = selectApplications.getPackageManager();
        // GET_META_DATA asks the package manager to fill each ApplicationInfo's metadata bundle.
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedApplications.size() > 0) {
            nextApp:
            for (ApplicationInfo applicationInfo : installedApplications) {
                String packageName = applicationInfo.packageName;
                if (packageName != null) {
                    // Only apps with a label resource get a loaded label; the others show their
                    // package name instead.
                    if (applicationInfo.labelRes > 0) {
                        label = applicationInfo.loadLabel(packageManager).toString();
                    } else {
                        label = packageName;
                    }
                    ArrayList<AppEntry> apps = selectApplications.apps;
                    // Checks the list linearly, including entries added earlier in this run, so a
                    // package already present is skipped. The cost grows with listed entries times
                    // installed apps.
                    if (apps != null && apps.size() != 0) {
                        // skip packages that are already listed
                        for (AppEntry existing : apps) {
                            if (existing.packageName.equals(packageName)) {
                                continue nextApp;
                            }
                        }
                    }
                    // An app whose loaded label is empty is left out of the list.
                    if (label != null && label.length() > 0) {
                        AppEntry appEntry = new AppEntry();
                        appEntry.label = label;
                        appEntry.packageName = packageName;
                        String selectedPackages = selectApplications.selectedPackages;
                        if (selectedPackages != null && selectedPackages.length() != 0 && packageName.length() != 0) {
                            // selectedPackages is semicolon-separated, so "a;b;c" enables packages
                            // a, b and c. Matching is exact and case-sensitive.
                            for (String selected : selectedPackages.split("[;]")) {
                                if (packageName.equals(selected)) {
                                    appEntry.enabled = true;
                                }
                            }
                        }
                        selectApplications.apps.add(appEntry);
                    }
                }
            }
        }
        // The sort and both messages run even when nothing was added, so the handler always hears
        // back.
        Collections.sort(selectApplications.apps, new SortComparator(0));
        selectApplications.handler.sendEmptyMessage(2);
        selectApplications.handler.sendEmptyMessage(1);
    }
}
