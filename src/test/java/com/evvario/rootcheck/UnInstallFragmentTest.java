/*
 * Robolectric test of the uninstall list. Before each test it installs one user app and one system
 * app, gives every app the same fixed storage size, registers a mounted storage volume and starts
 * MainActivity. It then waits until the fragment's user list has an adapter. The tests check a
 * bound row's version, size and icon, that the list survives a view rebuild, that the delete icon
 * starts an uninstall, and that a removal broadcast drops only the matching row.
 */
package com.evvario.rootcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnInstallFragmentTest.SizedStorage.class)
public class UnInstallFragmentTest {

    /** Every app takes 4 MiB of code, 1 MiB of data and 0.5 MiB of cache. */
    @Implements(StorageStatsManager.class)
    public static class SizedStorage {
        /**
         * Ignores both arguments, so every uid on every volume reports the same sizes.
         */
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            StorageStats stats = new StorageStats();
            // These are 4194304, 1048576 and 524288 bytes, 5767168 bytes in all, which the row
            // shows as "5.50MB".
            stats.codeBytes = 4 << 20;
            stats.dataBytes = 1 << 20;
            stats.cacheBytes = 1 << 19;
            return stats;
        }
    }

    private StubServer server;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Created before the activity so it is in place during startup; stopServer stops it after
        // every test.
        server = new StubServer().useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the activity is built so both packages exist when the fragment first
        // reads the installed apps.
        install(app, "com.example.notes", "Notes", 0);
        // FLAG_SYSTEM makes this the system app, which must stay out of the user list but appear
        // in sysList.
        install(app, "com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", app.getFilesDir(), "Internal", Process.myUserHandle(), "mounted").build());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the splash start so the delete test's getNextStartedActivity returns the
        // uninstall intent instead.
        shadowOf(main).getNextStartedActivity(); // the splash screen
        list = ((UnInstallFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_uninstall)).recyclerView_user;
        // The adapter is set later than setup, so rows can only be read once it exists.
        Host.waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void install(Application app, String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row as the list binds it for the app with this label, or null where it lists none. */
    private View row(String label) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds and binds a fresh holder for each position with view type 0, so rows are
            // checked without layout or scrolling. The first row whose name matches is returned.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            if (label.equals(text(row.itemView, R.id.txt_appName))) {
                return row.itemView;
            }
        }
        return null;
    }

    @Test
    public void listsUserAppsWithVersionSizeAndIconButNotSystemApps() {
        View notes = row("Notes");
        assertEquals("版本:  2.1", text(notes, R.id.txt_sizeandVersion));
        assertEquals("5.50MB", text(notes, R.id.txt_size));
        assertNotNull(((ImageView) notes.findViewById(R.id.img_appIcon)).getDrawable());
        assertNull(row("Dialer"));
        UnInstallFragment fragment = (UnInstallFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_uninstall);
        assertTrue(fragment.sysList.stream().anyMatch(app -> app.getPackageName().equals("com.example.dialer")));
    }

    @Test
    public void recreatedViewListsTheSameAppsAgain() {
        UnInstallFragment fragment = (UnInstallFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_uninstall);
        int listed = list.getAdapter().getItemCount();
        // Detaching and reattaching rebuilds the fragment's view, so recyclerView_user must be
        // read again and its adapter awaited.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        list = fragment.recyclerView_user;
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(listed, list.getAdapter().getItemCount());
        assertNotNull(row("Notes"));
    }

    @Test
    public void deleteIconAsksToUninstallItsApp() {
        row("Notes").findViewById(R.id.img_delete).performClick();
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
    }

    @Test
    public void removedPackageDropsOnlyItsOwnRow() {
        int listed = list.getAdapter().getItemCount();
        // The dialer is a system app with no row in the user list, so its removal must leave the
        // count unchanged.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.dialer")));
        // Lets the broadcast and the list update it triggers run before the count is read.
        Host.advance(100);
        assertEquals(listed, list.getAdapter().getItemCount());

        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        Host.advance(100);
        // Removing the user app drops exactly one row, so the count falls from listed to listed
        // minus one.
        assertEquals(listed - 1, list.getAdapter().getItemCount());
        assertNull(row("Notes"));
    }
}
