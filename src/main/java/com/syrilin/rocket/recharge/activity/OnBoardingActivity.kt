/*
 * Shows onboarding pages in a swipeable pager with a dot indicator; pressing skip or back ends
 * onboarding by clearing the first-launch flag, opening HomeActivity and closing this screen.
 */
package com.syrilin.rocket.recharge.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.syrilin.rocket.recharge.R
import com.syrilin.rocket.recharge.SessionManager
import com.syrilin.rocket.recharge.adapters.OnBoardingViewPagerAdapter
import me.relex.circleindicator.CircleIndicator

class OnBoardingActivity : AppCompatActivity() {

    private var viewPager: ViewPager? = null
    private var adapter: OnBoardingViewPagerAdapter? = null
    private var indicator: CircleIndicator? = null

    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_on_boarding)

        viewPager = findViewById(R.id.viewpager)
        adapter = OnBoardingViewPagerAdapter(supportFragmentManager)
        viewPager!!.adapter = adapter
        indicator = findViewById(R.id.indicator)
        indicator!!.setViewPager(viewPager)
        // Observing the adapter keeps the indicator's dots in step if the page count changes.
        adapter!!.registerDataSetObserver(indicator!!.getDataSetObserver())

        // Must be set here, before any click can reach finishOnBoarding, which reads this lateinit
        // field.
        sessionManager = SessionManager(applicationContext)

        findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            finishOnBoarding()
        }
    }

    fun finishOnBoarding() {
        sessionManager.setIsFirstLaunch(false)
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Back acts the same as skip instead of leaving onboarding unfinished.
     */
    override fun onBackPressed() {
        finishOnBoarding()
    }
}
