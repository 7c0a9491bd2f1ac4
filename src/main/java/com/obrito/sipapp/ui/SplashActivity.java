package com.obrito.sipapp.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrito.sipapp.ui.service.ForegroundCoreService;

/**
 * Launcher screen (also opened by the keep-alive notification): starts ForegroundCoreService,
 * then hands over to LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ForegroundCoreService.class));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
