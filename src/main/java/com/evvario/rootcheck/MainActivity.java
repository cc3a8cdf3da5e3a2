/*
 * Main screen. On creation it starts the ad module and opens the splash screen for a result with
 * request code 0. It then places the news list and the installed-app list into their two
 * containers in one fragment transaction.
 */
package com.evvario.rootcheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zz.sdk.AdInitManager;

/**
 * 启动页: 初始化广告模块, 打开开屏页, 显示新闻列表与应用卸载列表
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdInitManager.getInstance(getApplicationContext()).init();
        startActivityForResult(new Intent(this, SplashScreenActivity.class), 0);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_news, new NewsFragment())
                .add(R.id.fl_uninstall, new UnInstallFragment())
                .commit();
    }
}
