/*
 * Routes on launch: opens onboarding while the first-launch flag is true, which is the default on
 * a fresh install, otherwise the home screen, then finishes itself so back does not return here.
 */
package com.syrilin.rocket.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrilin.rocket.recharge.R;
import com.syrilin.rocket.recharge.SessionManager;

public class SplashActivity extends AppCompatActivity {
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sessionManager = new SessionManager(this);
        ImageView imgLogo = findViewById(R.id.img_logo);
        startActivity(sessionManager.getIsFirstLaunch() ? new Intent(this, OnBoardingActivity.class) : new Intent(this, HomeActivity.class));
        finish();
    }
}
