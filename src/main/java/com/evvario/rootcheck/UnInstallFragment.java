/*
 * Lists the device's installed non-system apps with name, version, icon and storage size, and lets
 * the user start uninstalling one. A background thread fills userList and sysList by each
 * package's system flag, then a Handler message attaches the adapter on the thread that created
 * the fragment. The adapter reads userList directly, so that shared list is the only source of
 * rows. Tapping a row's delete icon opens the system uninstall screen, and a package-removed
 * receiver, registered in onCreateView and unregistered in onDestroy, drops the removed app from
 * userList and refreshes the list.
 */
package com.evvario.rootcheck;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbs.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

public class UnInstallFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows shown in the list. The adapter holds this same object, so the loader thread, the
     * adapter and unHandler all act on one list; sysList is filled only by getApp and is not
     * shown.
     */
    List<AppInfo> userList = new ArrayList<>();
    List<AppInfo> sysList = new ArrayList<>();

    /**
     * Application context set in onCreateView. getApp reads it from the loader thread, which
     * onViewCreated starts only after onCreateView has returned.
     */
    Context mContext;

    FancyButton btn_system;
    FancyButton btn_user;

    RecyclerView recyclerView_user;

    RecyclerAdapter userAdapter;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment, keeping view work off the loader thread. Any message, whatever its
     * code, attaches the adapter again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            recyclerView_user.setAdapter(userAdapter);
        }
    };

    /**
     * One Thread object per fragment instance; a Thread can start only once, which is why
     * onViewCreated checks its state. The message is sent only after getApp has filled both lists.
     */
    Thread getAppThread = new Thread(new Runnable() {
        @Override
        public void run() {
            getApp();
            handler.sendEmptyMessage(1);
        }
    });

    UnInstallRec unInstallRec = new UnInstallRec();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btn_system = view.findViewById(R.id.btn_system);
        btn_system.setOnClickListener(this);
        btn_user = view.findViewById(R.id.btn_user);
        btn_user.setOnClickListener(this);

        recyclerView_user = view.findViewById(R.id.recycler_view_user);
        recyclerView_user.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter wraps userList itself, not a copy, so rows removed later in unHandler
        // disappear after notifyDataSetChanged.
        userAdapter = new RecyclerAdapter(userList);
        userAdapter.setListener(new OnRecyclerListener() {
            @Override
            public void onClick(View view, int position) {
                // Only the delete icon has a click listener in AppHolder, and the position is the
                // one saved at bind time. A failure to start the uninstall screen is printed and
                // ignored.
                if (view.getId() == R.id.img_delete) {
                    try {
                        uninstallApp(userList.get(position).getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        // The apps are read once; a recreated view gets the adapter again.
        if (getAppThread.getState() == Thread.State.NEW) {
            getAppThread.start();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerUnInstall();
        View view = inflater.inflate(R.layout.fragment_uninstall, container, false);

        mContext = getActivity().getApplicationContext();

        return view;
    }

    public void getApp() {
        // Flags 0 asks only for basic package info. The loop then sorts each package by
        // FLAG_SYSTEM, so an app with the flag clear goes to userList.
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        for (int i = 0; i < packageInfoList.size(); i++) {
            try {
                PackageInfo packageInfo = packageInfoList.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userList.add(getAppInfo(packageInfo));
                } else {
                    sysList.add(getAppInfo(packageInfo));
                }
            } catch (Exception e) {
                // A package whose info cannot be read is logged and skipped, so the remaining
                // packages still load.
                Logger.e("获取应用信息失败 --- >>>" + e.getMessage());
            }
        }
    }

    @NonNull
    private AppInfo getAppInfo(PackageInfo packageInfo) {
        // Runs on the loader thread yet calls getContext(), so the fragment must stay attached
        // while loading. Size lookup errors are swallowed, leaving the size untouched.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
        appInfo.setPackageName(packageInfo.packageName);
        appInfo.setVersionName(packageInfo.versionName);
        appInfo.setVersionCode(packageInfo.versionCode);
        appInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
        try {
            getPkgSize(getContext(), packageInfo.packageName, appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    interface OnRecyclerListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Raw RecyclerView.Adapter, so onBindViewHolder casts each holder to AppHolder, the only type
     * onCreateViewHolder creates.
     */
    class RecyclerAdapter extends RecyclerView.Adapter {

        List<AppInfo> mList;
        OnRecyclerListener listener;

        public void setListener(OnRecyclerListener listener) {
            this.listener = listener;
        }

        public RecyclerAdapter(List<AppInfo> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent means the item root's layout params are not resolved
            // against the RecyclerView.
            return new AppHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_uninstall, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppHolder appHolder = (AppHolder) holder;
            // The bind position is stored so clicks report their row. It is refreshed each time a
            // recycled holder is rebound.
            appHolder.position = position;
            AppInfo appInfo = mList.get(position);
            appHolder.txt_appName.setText(appInfo.getAppName());
            double appSize = appInfo.getAppSize();
            DecimalFormat sizeFormat = new DecimalFormat("##0.00");
            // Bytes to megabytes with two decimals: 5,242,880 bytes gives 5.00 and 1,572,864 gives
            // 1.50. The pattern keeps one integer digit, so 524,288 bytes shows 0.50.
            String sizeInMb = sizeFormat.format(appSize / 1024 / 1024);
            appHolder.txt_size.setText(sizeInMb + "MB");
            appHolder.txt_versionAndSize.setText("版本:  " + appInfo.getVersionName());
            appHolder.img_appIcon.setImageDrawable(appInfo.appIcon);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public TextView txt_appName;
            public TextView txt_versionAndSize;
            public TextView txt_size;
            public ImageView img_appIcon;
            public ImageView img_delete;

            int position = 0;

            public AppHolder(View itemView) {
                super(itemView);
                txt_appName = itemView.findViewById(R.id.txt_appName);
                txt_versionAndSize = itemView.findViewById(R.id.txt_sizeandVersion);
                img_delete = itemView.findViewById(R.id.img_delete);
                img_delete.setOnClickListener(this);
                img_appIcon = itemView.findViewById(R.id.img_appIcon);
                txt_size = itemView.findViewById(R.id.txt_size);
            }

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(v, position);
                }
                return false;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        }
    }

    public void uninstallApp(String packName) {
        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation for
        // that app. The removal itself is seen later through UnInstallRec.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void getPkgSize(Context context, String packName, AppInfo appInfo) {

        // On O and later the size is summed over every storage volume from StorageStatsManager.
        // Older versions take the reflection branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager)
                    getActivity().getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager =
                    (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                String uuidStr = volume.getUuid();
                // A null UUID string is mapped to StorageManager.UUID_DEFAULT so queryStatsForUid
                // always gets a UUID; other volumes are parsed from their string form.
                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                Logger.e("应用 UUID =  " + uuid);
                PackageManager packageManager = getContext().getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo
                            (packName, PackageManager.GET_META_DATA);
                    try {
                        StorageStats storageStats =
                                storageStatsManager.queryStatsForUid(uuid, applicationInfo.uid);
                        long cacheSize = storageStats.getCacheBytes();
                        long dataSize = storageStats.getDataBytes();
                        long codeSize = storageStats.getAppBytes();
                        long totalSize = dataSize + codeSize + cacheSize;
                        // Adds rather than sets, so sizes from several volumes accumulate. Data 10
                        // MB, app 20 MB and cache 2 MB on one volume add 32 MB to the running
                        // total. Stats are queried by uid, so apps sharing a uid report the same
                        // figures.
                        appInfo.setAppSize(appInfo.getAppSize() + totalSize);
                    } catch (IOException e) {
                        // A volume whose stats cannot be read is printed and skipped; later
                        // volumes are still counted.
                        e.printStackTrace();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Hidden API before Android O, reached through reflection
                Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // The result arrives through the observer callback, which sets only codeSize and
                // replaces any earlier value. On these versions the shown size therefore excludes
                // data and cache.
                getPackageSizeInfo.invoke(context.getPackageManager(), packName, new
                        IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean
                                    succeeded) throws RemoteException {
                                if (succeeded && pStats != null) {
                                    appInfo.setAppSize(pStats.codeSize);
                                }
                            }
                        });
            } catch (NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    public void registerUnInstall() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // Package broadcasts carry a package: URI, so the filter needs the package data scheme to
        // match them.
        getActivity().registerReceiver(unInstallRec, intentFilter);
    }

    class UnInstallRec extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // The data string looks like package:com.example.app. The prefix is cut so the name
            // matches AppInfo package names; without the prefix the string is used whole.
            int index = packageName.indexOf("package:");
            if (index >= 0) {
                index += "package:".length();
                packageName = packageName.substring(index);
            }

            // EXTRA_REPLACING true means the package is being updated, not removed, so its row
            // stays.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The name is passed to unHandler, which edits userList and refreshes the adapter.
                Message message = unHandler.obtainMessage(0, packageName);
                unHandler.sendMessage(message);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler unHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String pkName = (String) msg.obj;
            // Null or empty names are dropped, since no row could match them.
            if (pkName == null || pkName.equals("") || pkName.length() <= 0) {
                return;
            }
            for (AppInfo appInfo : userList) {
                if (appInfo.getPackageName().equals(pkName)) {
                    // Leaving the loop right after remove is required: continuing a for-each over
                    // an ArrayList after removing from it throws ConcurrentModificationException.
                    // Only the first match is removed, which is enough because installed package
                    // names are unique.
                    userList.remove(appInfo);
                    userAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered. The exception is caught
            // so destruction still completes.
            getActivity().unregisterReceiver(unInstallRec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
