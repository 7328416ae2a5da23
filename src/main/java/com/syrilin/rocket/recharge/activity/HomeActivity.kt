/*
 * Runs a camera scanning screen that reads text through a BoxDetector wrapped in a CameraSource
 * and shown in the preview view, and turns each scan result into a dialog that dials a USSD string
 * containing the scanned number. Scan results arrive as EventBus events on the main thread. They
 * are received only between onStart and onStop, and the recharge and try-again handlers use shared
 * flags and dialog fields so that only one result dialog is shown at a time. The carrier is
 * guessed from the SIM operator name during onCreate and can be changed in a picker dialog; both
 * selectedCarrier and App.SELECTEDCARRIER are kept in step. Ads come from a banner plus a custom
 * pager filled by a POST to an ad service, and Remote Config decides whether an update panel
 * appears. The camera is started in onResume, stopped in onPause and released in onDestroy.
 */
package com.syrilin.rocket.recharge.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.syrilin.rocket.recharge.App
import com.syrilin.rocket.recharge.AppConstents
import com.syrilin.rocket.recharge.CustomAdModel
import com.syrilin.rocket.recharge.Events
import com.syrilin.rocket.recharge.R
import com.syrilin.rocket.recharge.SessionManager
import com.syrilin.rocket.recharge.Tools
import com.syrilin.rocket.recharge.adapters.SmallBannerAdsAdapter
import com.syrilin.rocket.recharge.detector.BoxDetector
import com.syrilin.rocket.recharge.detector.OcrDetectorProcessor
import com.syrilin.rocket.recharge.fragment.AboutFragment
import com.syrilin.rocket.recharge.ui.camera.CameraSource
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.text.TextRecognizer
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import kotlinx.android.synthetic.main.ocr_capture.*

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {

    /**
     * Built by createCameraSource and handed to the preview by startCameraSource. If starting
     * fails with an IOException it is released and set to null, and later onResume calls then skip
     * starting until createCameraSource runs again.
     */
    private var mCameraSource: CameraSource? = null

    /**
     * Written only by createCameraSource. It is true when the detector is not operational and the
     * device reports low storage, and false in every other case.
     */
    private var hasLowStorage: Boolean = false
    /**
     * Wraps the TextRecognizer. showAboutDialog detaches its processor, setDetectorProcessor
     * attaches a new one, and the recharge dialog's dismiss listener calls resume on it.
     */
    private var boxDetector: BoxDetector? = null


    /**
     * Created in initRemoteConfig from onCreate. showUpdateUi reads from it, and that happens only
     * from the fetch listener, after this field has been set.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    private val appVersionKey = "version_code_android"
    private val whatsNewAndroid = "whats_new_android"

    /**
     * Length in milliseconds of each shrink or grow step of the scanning circle. The start delays
     * in the two animation runnables are set separately.
     */
    internal val SCANING_ANIM_DURATION: Long = 400

    private var gestureDetector: GestureDetector? = null // Dispatch touch events

    /**
     * Must be set before the polling runnable in createCameraSource calls show. The runnable is
     * posted to the main looper during onCreate, so it only runs after onCreate has returned, and
     * by then showGoogleVisionDownloadProgress has built this dialog.
     */
    private lateinit var dialog: ProgressDialog // Prompt user when downloading OCR
    /**
     * Replaced by a new Dialog on every showPinNoDetectedDialog call. The event handlers check
     * isShowing on whichever instance is current, so a scan result does not open a second recharge
     * dialog on top of one that is showing.
     */
    private var rechargeDialog: Dialog? = null // Dialog for successful scan event
    /**
     * Built once in onCreate by createSelectCarrierDialog. The dismiss listener and
     * showSelectCarrierDialog both depend on that having run first.
     */
    private lateinit var selectCarrierDialog: Dialog // Dialog for choosing the carrier
    private var tryAgainDialog: Dialog? = null // Dialog for error scan
    private var sessionManager: SessionManager? = null

    /**
     * Rebuilt on every setDetectorProcessor call, so the detector gets a fresh
     * OcrDetectorProcessor each time the about panel closes.
     */
    private var processor: OcrDetectorProcessor? = null

    /**
     * Holds one of the four capitalised carrier names. The balance button compares it in lower
     * case, so the spelling here only has to match ignoring case.
     */
    private var selectedCarrier = ""

    /**
     * Filled from arr in onCreate by Collections.addAll, so after creation it holds the same four
     * entries in the same order.
     */
    private val carrier = ArrayList<String>()
    private val arr = arrayOf("M", "D", "A", "H")

    /**
     * Starts at 1. The first back press with no about panel open shows a toast and raises it to 2;
     * any later press then finishes, because nothing shown here resets it.
     */
    private var backPressCounter = 1
    /**
     * Grows with every model parsed in showHomePageCustomAds. The rotation runnable uses its size
     * to wrap the home slider back to page 0.
     */
    private var sliderList = ArrayList<CustomAdModel>()
    /**
     * The Volley queue is created on first use, which is normally the first callADService call,
     * and is stopped in onDestroy.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }
    /**
     * Tag used both to add the about fragment and to look it up again. Whether a fragment with
     * this tag is present decides what onBackPressed and closeAboutDialog do.
     */
    private val aboutFragmentTAG = "about_fragment"

    /**
     * The four viewfinder corner images, which changeViewFinderColor switches between the green
     * set and the default set.
     */
    private lateinit var cornertl: ImageView
    private lateinit var cornertr: ImageView
    private lateinit var cornerbl: ImageView
    private lateinit var cornerbr: ImageView

    /**
     * These two flags are set to true right before each dialog's show and back to false in its
     * dismiss listener. Each event handler reads the other dialog's flag to decide whether to open
     * its own.
     */
    var rechargeDialogIsShown = false
    var tryAgainDialogIsShown = false
    /**
     * Refreshed from preview.camera on every tick of tryFocus, so it stays null until the preview
     * has a camera. The flash methods dereference it with !!, and their catch blocks absorb the
     * resulting exception when it is null.
     */
    internal var camera: Camera? = null
    /**
     * Changed only after the new parameters have been applied, so if a flash change throws, this
     * flag keeps its previous value.
     */
    internal var isFlashOn = false

    /**
     * Shared by both autoFocus calls in focusOnTouch. It only logs, so the focus result does not
     * affect anything.
     */
    private val mAutoFocusTakePictureCallback = Camera.AutoFocusCallback { _, _ ->
        Log.d("camera", "camera foucus")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_capture)

        // Initialises the mobile ads SDK with the app id before loadAds asks the banner to load.
        MobileAds.initialize(this, getString(R.string.admob_id))

        sessionManager = SessionManager(applicationContext)

        // get selected carrier by device sim
        selectedCarrier = getNetWorkOperator()
        // Mirrors the local choice into a shared field that other classes can read. The carrier
        // picker writes both values together so they stay in step.
        App.SELECTEDCARRIER = selectedCarrier

        // create carrier list
        Collections.addAll(carrier, *arr)

        // Runs first because it either builds the camera source, including the polling runnable
        // that needs dialog, or asks for camera permission. It also creates gestureDetector, which
        // onTouchEvent dereferences with !!.
        initCameraView()

        // Starts a five-second burst of focus attempts straight away. At that point the preview
        // may not have a camera yet, and focusOnTouch returns early while camera is null.
        tryFocus()

        animateScanningCircle()
        setUpClickListners()

        // Only builds the progress dialog. It is shown later by the polling runnable, and only
        // while the OCR dependencies are not ready.
        showGoogleVisionDownloadProgress()
        initRemoteConfig()

        loadAds()

        // The dialog must exist before the dismiss listener is attached on the next line, because
        // selectCarrierDialog is lateinit.
        createSelectCarrierDialog()
        setSelectCarrierDialogDisimissListener()
    }

    /**
     * Maps the SIM operator name to a capitalised carrier name and, as a side effect, sets the
     * matching small logo on the carrier button. It must run after setContentView because it
     * touches that view.
     */
    private fun getNetWorkOperator(): String {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCarrierName = telephonyManager.simOperatorName
        // The comparison is made in lower case, so operator names that differ only in letter case
        // still match.
        when (simCarrierName.toLowerCase()) {
            "mobitel" -> {
                recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_mobitel)
                return "Mobitel"
            }
            "airtel" -> {
                recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_airtel)
                return "Airtel"

            }
            "dialog" -> {
                recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_dialog)
                return "Dialog"

            }
            "hutch" -> {
                recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_hutch)
                return "Hutch"
            }
            else -> {
                // Any other name, including the empty name reported when there is no SIM, falls
                // back to the same value and logo as the first branch. This means selectedCarrier
                // is one of the four names once onCreate has run.
                recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_mobitel)
                return "Mobitel"
            }
        }
    }

    /**
     * Builds the carrier picker once. Later calls to showSelectCarrierDialog reuse it and only
     * rebind its buttons before showing it.
     */
    private fun createSelectCarrierDialog() {
        selectCarrierDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        // requestWindowFeature has to be called before setContentView, which is why the content is
        // set a few lines below.
        selectCarrierDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        selectCarrierDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        selectCarrierDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        selectCarrierDialog.setContentView(R.layout.dialog_selectcarrier)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(selectCarrierDialog.window!!.attributes)
        // The size is a fraction of the screen. For example, on a 1080 by 2160 screen, 0.9 and 0.5
        // give a window of 972 by 1080 pixels, centred.
        lp.width = (Tools.getScreenWidth() * 0.9).toInt()
        lp.height = (Tools.getScreenHeight() * 0.5).toInt()
        lp.gravity = Gravity.CENTER

        selectCarrierDialog.window!!.attributes = lp

        // A tap outside the window dismisses the dialog, and that runs the dismiss listener that
        // hides the dark overlay.
        selectCarrierDialog.setCanceledOnTouchOutside(true)
    }

    /**
     * Every way of closing the picker goes through dismiss, whether that is the close button, a
     * carrier button, an outside tap or back, so this one listener undoes the dark overlay that
     * showSelectCarrierDialog turned on.
     */
    private fun setSelectCarrierDialogDisimissListener() {
        selectCarrierDialog.setOnDismissListener {
            frameLayoutDark.visibility = View.GONE
        }
    }

    /**
     * Sets the width in the root view's layout params equal to that same params object's height,
     * then assigns that params object to buttons.
     */
    private fun setButtonsView() {
        val buttonLayoutHeight: Int = buttons.rootView.layoutParams.height
        val params: ViewGroup.LayoutParams = buttons.rootView.layoutParams
        params.width = buttonLayoutHeight
        buttons.layoutParams = params
    }

    /**
     * The dialog cannot be cancelled by the user. Only the polling runnable in createCameraSource
     * dismisses it, after the detector becomes operational.
     */
    private fun showGoogleVisionDownloadProgress() {
        dialog = ProgressDialog(this, R.style.Custom_Progressbar)
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setMessage("Installing. Please Wait")
    }

    private fun setUpClickListners() {
        btnUpdate.setOnClickListener {
            try {
                // The first attempt opens the store app's page for this package. If no app can
                // handle market links, the next line falls back to the web page for the same
                // package.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
            }
        }

        // Toggles the torch using isFlashOn and swaps the button background to match the requested
        // state.
        btnFlash.setOnClickListener { view ->
            if (isFlashOn) {
                turnOffFlash()
                view.setBackgroundResource(R.drawable.camera_preview_flash_button_selector)
            } else {
                turnOnFlash()
                view.setBackgroundResource(R.drawable.camera_preview_flash_active_button_selector)
            }
        }

        // Opens the about panel. The ibInfo button does the same thing, and is wired up in
        // initCameraView.
        logo.setOnClickListener { showAboutDialog() }

        recognitionCareerSpinnerScan.setOnClickListener { showSelectCarrierDialog() }

        // Opens the dialer with a fixed USSD string for the selected carrier. ACTION_DIAL only
        // fills in the number, so the user still confirms the call and no call permission is
        // needed.
        btnChackBlance.setOnClickListener {
            when (selectedCarrier.toLowerCase()) {
                "airtel" -> {

                    val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri("*550#"))
                    startActivity(callIntent)
                }
                "dialog" -> {

                    val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri("*#456#"))
                    startActivity(callIntent)
                }
                "hutch" -> {
                    val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri("*344#"))
                    startActivity(callIntent)

                }
                "mobitel" -> {
                    val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri("*100#"))
                    startActivity(callIntent)

                }
                else -> {
                    // Reached for any carrier value outside the four names.
                    Toast.makeText(getApplicationContext(), "No Sim Card Detected", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Looks up the corner views needed by changeViewFinderColor, then either builds the camera
     * source straight away or asks for the camera permission.
     */
    private fun initCameraView() {
        cornertl = findViewById(R.id.imgUL)
        cornertr = findViewById(R.id.imgUR)
        cornerbl = findViewById(R.id.imgLL)
        cornerbr = findViewById(R.id.imgLR)

        findViewById<ImageView>(R.id.ibInfo).setOnClickListener { this.showAboutDialog() }

        val rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // With permission already granted, the source is built with autofocus on. The
            // permission callback path instead reads these two flags from intent extras.
            createCameraSource(true, false)
        } else {
            // When permission is missing, boxDetector and mCameraSource stay null until
            // onRequestPermissionsResult builds them. Until then startCameraSource and
            // setDetectorProcessor do nothing.
            requestCameraPermission()
        }

        // The listener forwards confirmed single taps to onTap.
        gestureDetector = GestureDetector(this, CaptureGestureListener())
    }

    /**
     * Sets up Remote Config and fetches it, then shows the update panel when the remote version
     * code is greater than the installed one.
     */
    private fun initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        // With a minimum interval of 3600 seconds, a fetch within an hour of the last successful
        // fetch returns the cached values instead of contacting the server.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // The defaults from the XML resource are what getLong and getString return for keys that
        // have never been fetched.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // The complete listener runs whether the fetch succeeded or failed. Being scoped to the
        // activity, it is removed if the activity stops before the fetch finishes.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this) { task ->

                    val pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    val version: Long

                    // On API level P and later the long version code is read; earlier versions
                    // only have the int versionCode. For example, installed version 12 with a
                    // remote value of 13 shows the update panel, while 12 against 12 does not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        version = pInfo.longVersionCode
                    } else {
                        version = pInfo.versionCode.toLong()
                    }

                    val updatedVersion = mFirebaseRemoteConfig.getLong(appVersionKey)
                    if (updatedVersion > version) {
                        showUpdateUi()
                    }

                }
    }

    /**
     * Requests a standard banner, then asks the ad service for type 1 to decide whether the banner
     * or the custom slider stays on screen.
     */
    private fun loadAds() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        callADService(1) {
            try {
                // A status of 0 keeps the banner. Any other status switches to the custom slider.
                // A response without a status key throws JSONException, and the views keep their
                // current visibility.
                if (it.getInt("status") == 0) {
                    ad_slider.visibility = View.GONE
                    adView.visibility = View.VISIBLE
                } else {
                    // If the response has no data array, showHomePageCustomAds throws after it has
                    // already shown the slider and hidden the banner, and the catch here only
                    // prints the error.
                    showHomePageCustomAds(it)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called only from the Remote Config listener. It shows the panel and fills in the what's-new
     * text for the fetched or default key.
     */
    private fun showUpdateUi() {

        updateAppView.visibility = View.VISIBLE

        txtWhatsnew.text = mFirebaseRemoteConfig.getString(whatsNewAndroid)
    }

    /**
     * AnimateEndAction turns the circle white and queues a grow to full size after a 400 ms delay,
     * with AnimateStartAction as that grow's start action. AnimateStartAction queues a shrink
     * whose end action is a new AnimateEndAction, so the two runnables keep handing off to each
     * other with no stop condition.
     */
    private inner class AnimateEndAction : Runnable {
        override fun run() {
            imgScanning.setColorFilter(resources.getColor(R.color.white))
            imgScanning.animate().scaleX(1f).scaleY(1f)
                    .setDuration(SCANING_ANIM_DURATION)
                    .setStartDelay(400)
                    .withStartAction(AnimateStartAction()).start()
        }
    }

    private inner class AnimateStartAction : Runnable {
        override fun run() {
            imgScanning.animate().scaleX(0.0f).scaleY(0.0f)
                    .setDuration(SCANING_ANIM_DURATION).setStartDelay(100)
                    .withEndAction(AnimateEndAction()).start()
        }
    }

    /**
     * Starts the loop with a green-tinted shrink to zero, and its end action hands control to
     * AnimateEndAction.
     */
    internal fun animateScanningCircle() {
        imgScanning.animate().scaleX(0f).scaleY(0f)
                .withStartAction {
                    imgScanning.setColorFilter(resources.getColor(R.color.green))
                }
                .withEndAction(AnimateEndAction())
                .setDuration(SCANING_ANIM_DURATION)
                .start()
    }

    /**
     * Overlays the about fragment and detaches the detector's processor, so scans do not raise
     * events while the panel is open. closeAboutDialog followed by setDetectorProcessor reverses
     * this, either from the close event or from back.
     */
    private fun showAboutDialog() {
        supportFragmentManager.beginTransaction()
                .add(R.id.about_container, AboutFragment(), aboutFragmentTAG)
                .commit()
        boxDetector?.setProcessor(null)
        black_overlay_bottom.visibility = View.GONE
        black_overlaytop.visibility = View.GONE
        logo.visibility = View.GONE
        viewfinder.visibility = View.GONE
        buttons.visibility = View.GONE
        // The banner is hidden along with the scan UI. closeAboutDialog brings it back only if the
        // custom slider is not showing.
        adView.visibility = View.GONE

    }

    /**
     * Switches the flash to torch mode through the camera parameters. The flag is updated only
     * after the parameters have been applied.
     */
    internal fun turnOnFlash() {
        try {
            val p = camera!!.parameters
            p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            camera!!.parameters = p
            isFlashOn = true

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Mirror of turnOnFlash. Failures are printed, and the flag keeps its previous value.
     */
    internal fun turnOffFlash() {
        try {
            val p = camera!!.parameters
            p.flashMode = Camera.Parameters.FLASH_MODE_OFF
            camera!!.parameters = p
            isFlashOn = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Turns on the dark overlay, binds the buttons and shows the picker. setOnClickListener
     * replaces the previous listener, so rebinding on every show does not stack handlers.
     */
    private fun showSelectCarrierDialog() {

        frameLayoutDark.visibility = View.VISIBLE

        selectCarrierDialog.findViewById<View>(R.id.btnClose).setOnClickListener {
            selectCarrierDialog.dismiss()
        }

        // Each carrier button writes the same capitalised name to both selectedCarrier and
        // App.SELECTEDCARRIER, swaps the logo and dismisses, and the dismiss listener then hides
        // the overlay.
        selectCarrierDialog.findViewById<View>(R.id.btnMobitel).setOnClickListener {
            selectedCarrier = "Mobitel"
            App.SELECTEDCARRIER = "Mobitel"
            recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_mobitel)
            selectCarrierDialog.dismiss()
        }

        //For Dialog
        selectCarrierDialog.findViewById<View>(R.id.btnDialog).setOnClickListener {
            selectedCarrier = "Dialog"
            App.SELECTEDCARRIER = "Dialog"
            recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_dialog)
            selectCarrierDialog.dismiss()
        }

        //For Hutch
        selectCarrierDialog.findViewById<View>(R.id.btnHutch).setOnClickListener {
            selectedCarrier = "Hutch"
            App.SELECTEDCARRIER = "Hutch"
            recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_hutch)
            selectCarrierDialog.dismiss()
        }

        //For Airtel
        selectCarrierDialog.findViewById<View>(R.id.btnAirtel).setOnClickListener {
            selectedCarrier = "Airtel"
            App.SELECTEDCARRIER = "Airtel"
            recognitionCareerSpinnerScan.setImageResource(R.drawable.logo_small_airtel)
            selectCarrierDialog.dismiss()
        }

        // The dialog object is reused, so a choice made here stays in effect until another carrier
        // is picked or the activity is recreated.
        selectCarrierDialog.show()
    }

    /**
     * CountDownTimer(5000, 1000) ticks about once a second for five seconds, with its first tick
     * at start, so focus is attempted up to about five times and then stops, because onFinish does
     * nothing.
     */
    private fun tryFocus() {

        object : CountDownTimer(5000, 1000) {
            override fun onTick(l: Long) {

                // The camera is reread on every tick because the preview may only open it after
                // the timer has started. Exceptions thrown by focusOnTouch are printed and the
                // next tick tries again.
                camera = preview.camera
                try {
                    focusOnTouch()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFinish() {

            }
        }.start()
    }

    /**
     * Starts an autofocus pass. When the camera supports metering areas, the pass targets a square
     * around the preview's centre; otherwise it uses the current focus mode.
     */
    private fun focusOnTouch() {
        if (camera != null) {
            val parameters = camera!!.parameters
            // maxNumMeteringAreas is compared against zero to decide whether setting focus areas
            // is possible at all.
            if (parameters.maxNumMeteringAreas > 0) {
                Log.i(TAG, "fancy !")
                val rect = calculateFocusArea(Tools.getCenterX(preview), Tools.getCenterY(preview))

                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                val meteringAreas = ArrayList<Camera.Area>()
                // A single area with weight 800, built from the rectangle given by
                // calculateFocusArea.
                meteringAreas.add(Camera.Area(rect, 800))
                parameters.focusAreas = meteringAreas

                camera!!.parameters = parameters
                camera!!.autoFocus(mAutoFocusTakePictureCallback)
            } else {
                // Without area support, autofocus runs with whatever focus mode the camera already
                // has.
                camera!!.autoFocus(mAutoFocusTakePictureCallback)
            }
        }
    }

    /**
     * true shows the green corner set, and false restores the default set. onNoDetectedEvent turns
     * it green for 150 ms before the dialog opens.
     */
    private fun changeViewFinderColor(status: Boolean) {
        if (status) {
            cornerbr.setImageResource(R.drawable.scan_corner_br_green)
            cornerbl.setImageResource(R.drawable.scan_corner_bl_green)
            cornertl.setImageResource(R.drawable.scan_corner_tl_green)
            cornertr.setImageResource(R.drawable.scan_corner_tr_green)
        } else {
            cornerbr.setImageResource(R.drawable.scan_corner_lr)
            cornerbl.setImageResource(R.drawable.scan_corner_ll)
            cornertl.setImageResource(R.drawable.scan_corner_ul)
            cornertr.setImageResource(R.drawable.scan_corner_ur)
        }
    }

    /**
     * Builds a square extending 100 dp on each side of (x, y). If pxFromDp returns 300, then x=540
     * and y=960 give Rect(240, 660, 840, 1260).
     */
    private fun calculateFocusArea(x: Float, y: Float): Rect {

        val left = (x - Tools.pxFromDp(this, 100f)).toInt()
        val right = (x + Tools.pxFromDp(this, 100f)).toInt()
        val bottom = (y - Tools.pxFromDp(this, 100f)).toInt()
        val top = (y + Tools.pxFromDp(this, 100f)).toInt()

        // The value named bottom is y minus the offset and is passed as the Rect's top, so the
        // Rect still has top below bottom in the usual order.
        return Rect(left, bottom, right, top)
    }


    /**
     * Requests the camera permission directly when no rationale is needed, and otherwise first
     * shows an indefinite snackbar whose OK action makes the request. The result comes back in
     * onRequestPermissionsResult.
     */
    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // shouldShowRequestPermissionRationale is false both on the first request and after the
        // user chose not to be asked again, and in both cases the request is made without the
        // snackbar.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM)
            return
        }

        val thisActivity = this

        val listener = View.OnClickListener {
            ActivityCompat.requestPermissions(thisActivity, permissions,
                    RC_HANDLE_CAMERA_PERM)
        }

        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show()
    }

    /**
     * Works only with confirmed single taps, meaning taps that were not followed by a second tap,
     * and passes their raw screen coordinates to onTap.
     */
    private inner class CaptureGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return onTap(e.rawX, e.rawY) || super.onSingleTapConfirmed(e)
        }
    }

    /**
     * Receives only touches that no child view consumed. gestureDetector is set in initCameraView
     * during onCreate.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return gestureDetector!!.onTouchEvent(e) || super.onTouchEvent(e)
    }

    /**
     * Returns false whatever the lookup finds, so CaptureGestureListener falls back to the base
     * implementation.
     */
    private fun onTap(rawX: Float, rawY: Float): Boolean {

        val graphic = graphicOverlay.getGraphicAtLocation(rawX, rawY)
        return false
    }

    /**
     * Handles a successful scan. It does nothing while a recharge dialog is showing or the
     * try-again flag is set; otherwise it flashes the corners green for 150 ms and then opens the
     * recharge dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoDetectedEvent(noDetectedEvent: Events.NoDetectedEvent) {


        if (rechargeDialog != null) {
            if (rechargeDialog!!.isShowing) {
                return
            }
        }

        if (!tryAgainDialogIsShown) {
            changeViewFinderColor(true)

            Handler().postDelayed({
                changeViewFinderColor(false)

                // The check is repeated after the delay because two events arriving 50 ms apart
                // both pass the first check. The first posted runnable opens a dialog, and the
                // second then finds it showing and skips.
                if (rechargeDialog != null) {
                    if (!rechargeDialog!!.isShowing) {
                        showPinNoDetectedDialog(noDetectedEvent)
                    }
                } else {
                    showPinNoDetectedDialog(noDetectedEvent)
                }

            }, 150)
        }
    }

    /**
     * Opens the try-again dialog unless one is already showing or the recharge flag is set.
     * Exceptions are printed and logged rather than passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWrongScanneLimitReachedEvent(wrongScanneLimitReachedEvent: Events.WrongScanneLimitReachedEvent) {
        try {
            if (tryAgainDialog != null) {
                if (tryAgainDialog!!.isShowing) {
                    return
                }
            }

            if (!rechargeDialogIsShown) {
                showTryAgainDialog(wrongScanneLimitReachedEvent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, e.localizedMessage)
        }
    }

    /**
     * Raised when the about panel closes. Removing the fragment and attaching a fresh processor
     * resumes scan events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOnAboutFragmentClose(onAboutFragmentClose: Events.OnAboutFragmentClose) {
        closeAboutDialog()
        setDetectorProcessor()
    }


    /**
     * Posts ad_type as a form parameter through getParams. Volley delivers the response on the
     * main thread. Errors, and a body that is not JSON, are only printed, so the views keep
     * whatever visibility they already had.
     */
    private fun callADService(type: Int, responseListener: (JSONObject) -> Unit) {
        val json = JSONObject()
        json.put("ad_type", type)

        // Posts the requested ad type and hands the parsed response to the caller
        val jsonObjRequest = object : StringRequest(Request.Method.POST, AppConstents.AdServiceURL,
                Response.Listener<String> { response ->
                    try {
                        responseListener(JSONObject(response))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> error.printStackTrace() }) {
            // Volley sends these pairs as the form-encoded POST body, so the server receives
            // ad_type=1 for the home slider or ad_type=2 for the dialogs.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["ad_type"] = type.toString()
                return params
            }
        }

        // The request runs on Volley's background threads, and both listeners are called back on
        // the main thread.
        requestQueue.add(jsonObjRequest)
    }

    /**
     * Shows the home slider in place of the banner, adds every entry that parses correctly to
     * sliderList, and starts rotating pages every four seconds.
     */
    private fun showHomePageCustomAds(result: JSONObject) {
        ad_slider.visibility = View.VISIBLE
        adView.visibility = View.GONE

        // A missing data key throws here. loadAds catches it after the visibility swap above has
        // already happened.
        val jsonArray = result.getJSONArray("data")

        // Entries missing id, image_url or link come back as null and are skipped, so the slider
        // can have fewer pages than the array has entries.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)

            val model = getCustomAdModelFromJson(jsonObject)
            if (model != null) {
                sliderList.add(model)
            }
        }

        ad_slider.adapter = SmallBannerAdsAdapter(this, sliderList)

        val handler = Handler()
        val timer = Timer()
        // The TimerTask runs on a background thread. The page change is posted to the main-thread
        // Handler because ViewPager must be touched on the UI thread. Once the activity is gone
        // the slider is detached, and the timer stops.
        val update = Runnable {
            if (!ad_slider.isAttachedToWindow) {
                timer.cancel()
                return@Runnable
            }
            // Advances one page and wraps to zero. With three pages the order is 0, 1, 2, 0. With
            // no pages the test fails and the item is set to 0.
            if (ad_slider.currentItem + 1 < sliderList.size) {
                ad_slider.currentItem = ad_slider.currentItem + 1
            } else {
                ad_slider.currentItem = 0
            }
        }
        // The first change happens 4000 ms after scheduling and then every 4000 ms. Each run only
        // posts update, so the page change happens on the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 4000, 4000)
    }

    /**
     * Same rotation as the home slider, but for a pager inside a dialog. It uses its own list, so
     * repeated dialogs do not add to sliderList.
     */
    private fun showRechargePageCustomAds(result: JSONObject, mobileAdView: AdView, viewPager: ViewPager) {
        viewPager.visibility = View.VISIBLE
        mobileAdView.visibility = View.GONE

        val rechargeSliderList = ArrayList<CustomAdModel>()
        // Unlike the home version, a missing data array is caught here, so the pager stays visible
        // with an empty adapter and the banner stays hidden.
        try {
            val jsonArray = result.getJSONArray("data")

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                val model = getCustomAdModelFromJson(jsonObject)
                if (model != null) {
                    rechargeSliderList.add(model)
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        viewPager.adapter = SmallBannerAdsAdapter(this, rechargeSliderList)

        val handler = Handler()
        val timer = Timer()
        // Once the dialog is dismissed the pager is detached, and the timer stops.
        val update = Runnable {
            if (!viewPager.isAttachedToWindow) {
                timer.cancel()
                return@Runnable
            }
            if (viewPager.currentItem + 1 < rechargeSliderList.size) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                viewPager.currentItem = 0
            }
        }

        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 4000, 4000)
    }

    /**
     * Returns a filled model, or null as soon as any of the three fields is missing or cannot be
     * converted to the requested type. For example, a non-numeric id makes getInt throw and
     * produces null.
     */
    private fun getCustomAdModelFromJson(jsonObject: JSONObject): CustomAdModel? {
        var customAdModel: CustomAdModel? = null

        try {
            customAdModel = CustomAdModel()
            customAdModel.id = jsonObject.getInt("id")
            customAdModel.image_url = jsonObject.getString("image_url")
            customAdModel.link = jsonObject.getString("link")
        } catch (e: JSONException) {
            e.printStackTrace()
            customAdModel = null
        }

        return customAdModel
    }

    /**
     * Builds a new recharge dialog for every event. It shows the trimmed number, styles the dialog
     * for the event's carrier and wires buttons to dial, copy or close.
     */
    private fun showPinNoDetectedDialog(noDetectedEvent: Events.NoDetectedEvent) {
        rechargeDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        rechargeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        rechargeDialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        rechargeDialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(rechargeDialog!!.window!!.attributes)
        lp.width = (Tools.getScreenWidth() * 0.9).toInt()
        // Width and height are both 90% of the screen. On a 1080 by 2160 screen that gives 972 by
        // 1944 pixels.
        lp.height = (Tools.getScreenHeight() * 0.9).toInt()
        lp.gravity = Gravity.CENTER

        rechargeDialog!!.window!!.attributes = lp

        rechargeDialog!!.setContentView(R.layout.dialog_recharge)

        val txtPinNo = rechargeDialog!!.findViewById<TextView>(R.id.txtMessage)
        val pin_no = noDetectedEvent.scannedno
        // The trim removes leading and trailing characters at or below the space character,
        // control characters included, so " 1234\n" becomes "1234".
        val result = pin_no.trim { it <= ' ' }

        txtPinNo.text = result




        try {
            val txtScanError = rechargeDialog!!.findViewById<TextView>(R.id.txtScanFailed)
            // Colours are chosen from the event's carrier, which may differ from selectedCarrier.
            // An unmatched name leaves the layout's default colours and logo.
            when (noDetectedEvent.selectedcarrier) {
                    "Mobitel" -> {
                        txtScanError.setTextColor(ContextCompat.getColor(this, R.color.mobitel))
                    }
                    "Hutch" -> txtScanError.setTextColor(ContextCompat.getColor(this, R.color.hutch))
                    "Airtel" -> txtScanError.setTextColor(ContextCompat.getColor(this, R.color.airtel))
                    "Dialog" -> txtScanError.setTextColor(ContextCompat.getColor(this, R.color.dialog))
                }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage)
        }

        val btnTryAgain = rechargeDialog!!.findViewById<CardView>(R.id.btnTryAgain)

        when (noDetectedEvent.selectedcarrier) {
                "Mobitel" -> {
                    btnTryAgain.setCardBackgroundColor(ContextCompat.getColor(this, R.color.mobitel))
                }
                "Hutch" -> btnTryAgain.setCardBackgroundColor(ContextCompat.getColor(this, R.color.hutch))
                "Airtel" -> btnTryAgain.setCardBackgroundColor(ContextCompat.getColor(this, R.color.airtel))
                "Dialog" -> btnTryAgain.setCardBackgroundColor(ContextCompat.getColor(this, R.color.dialog))
            }


        val carrierLogo = rechargeDialog!!.findViewById<ImageView>(R.id.imgCarrier)

        when (noDetectedEvent.selectedcarrier) {
                "Mobitel" -> {
                    carrierLogo.setImageResource(R.drawable.logo_mobitel)
                }
                "Hutch" -> carrierLogo.setImageResource(R.drawable.logo_hutch)
                "Airtel" -> carrierLogo.setImageResource(R.drawable.logo_airtel)
                "Dialog" -> carrierLogo.setImageResource(R.drawable.logo_dialog)
            }

        // Dials with the text currently in the message view, which is the trimmed number, together
        // with the event's carrier, so the result does not depend on later carrier changes.
        rechargeDialog!!.findViewById<View>(R.id.btnTryAgain).setOnClickListener { recharge(txtPinNo.text.toString(), noDetectedEvent.selectedcarrier) }

        rechargeDialog!!.findViewById<ImageView>(R.id.btnClose).setOnClickListener { rechargeDialog!!.dismiss() }

        val btnCopy = rechargeDialog!!.findViewById<ImageView>(R.id.imgCopy)
        when (noDetectedEvent.selectedcarrier) {
                "Mobitel" -> btnCopy.setColorFilter(ContextCompat.getColor(this, R.color.mobitel))
                "Hutch" -> btnCopy.setColorFilter(ContextCompat.getColor(this, R.color.hutch))
                "Airtel" -> btnCopy.setColorFilter(ContextCompat.getColor(this, R.color.airtel))
                "Dialog" -> btnCopy.setColorFilter(ContextCompat.getColor(this, R.color.dialog))
            }

        btnCopy.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the same trimmed number under the clip label "Pin No".
            val clip = ClipData.newPlainText("Pin No", txtPinNo.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Copy to clipboard", Toast.LENGTH_SHORT).show()
        }


        val adView = rechargeDialog!!.findViewById<AdView>(R.id.adView)
        val vpSliderlargeAd = rechargeDialog!!.findViewById<ViewPager>(R.id.ad_slider_large)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Ad type 2 uses the same status rule as the home screen, but fills the dialog's own
        // banner or large pager.
        callADService(2) {
            try {
                if (it.getInt("status") == 0) {
                    vpSliderlargeAd?.visibility = View.GONE
                    adView.visibility = View.VISIBLE
                } else {
                    showRechargePageCustomAds(it, adView, vpSliderlargeAd)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        rechargeDialog!!.setCancelable(true)
        rechargeDialog!!.setCanceledOnTouchOutside(true)

        // The flag is set before show so that a try-again event handled after this point sees it.
        // The dismiss listener is attached after show, and that is early enough because dismissal
        // can only happen on a later main-thread pass.
        rechargeDialogIsShown = true
        rechargeDialog!!.show()

        // Clears the flag so try-again dialogs can open again, and calls resume on the detector.
        rechargeDialog!!.setOnDismissListener {
            rechargeDialogIsShown = false
            boxDetector?.resume()
        }
    }

    /**
     * Shows the try-again dialog for a repeated wrong scan. It names and colours the event's
     * carrier, and both of its buttons only dismiss it.
     */
    private fun showTryAgainDialog(wrongScanneLimitReachedEvent: Events.WrongScanneLimitReachedEvent) {

        tryAgainDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        tryAgainDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = tryAgainDialog!!.window
        tryAgainDialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        window!!.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        tryAgainDialog!!.setContentView(R.layout.dialog_tryagain)

        val lp = WindowManager.LayoutParams()
        // The copied attributes are changed here but applied only just before show, further down.
        lp.copyFrom(window.attributes)
        lp.width = (Tools.getScreenWidth() * 0.9).toInt()
        lp.height = (Tools.getScreenHeight() * 0.9).toInt()
        lp.gravity = Gravity.CENTER

        val txtScanError = tryAgainDialog!!.findViewById<TextView>(R.id.txtScanFailed)
        // INVISIBLE hides the error text but keeps its space, so the layout does not shift when
        // isInfo is set.
        if (wrongScanneLimitReachedEvent.isInfo) {
            txtScanError.visibility = View.INVISIBLE
        }
        val txtCount = tryAgainDialog!!.findViewById<TextView>(R.id.txtCarrier)
        val btnClose = tryAgainDialog!!.findViewById<ImageView>(R.id.btnClose)

        // Starts as plain text. Each matching branch below replaces it with the same words, with
        // the carrier name in that carrier's colour. An unmatched name keeps this plain version.
        txtCount.text = "* The Recharge Card is " + wrongScanneLimitReachedEvent.selectedcarrier
        val imgCarrier = tryAgainDialog!!.findViewById<ImageView>(R.id.imgCarrier)
        val btnTryAgain = tryAgainDialog!!.findViewById<CardView>(R.id.btnTryAgain)

        val builder = SpannableStringBuilder()

        val blackSpannable: Spannable = SpannableString("* The Recharge Card is ")
        builder.append(blackSpannable)

        val whiteSpannable: Spannable = SpannableString(wrongScanneLimitReachedEvent.selectedcarrier)

        when (wrongScanneLimitReachedEvent.selectedcarrier) {
            "Mobitel" -> {
                imgCarrier.setImageResource(R.drawable.logo_mobitel)
                txtScanError.setTextColor(resources.getColor(R.color.mobitel))
                btnTryAgain.setCardBackgroundColor(resources.getColor(R.color.mobitel))
                whiteSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.mobitel)), 0, whiteSpannable.length, 0)
                builder.append(whiteSpannable)
                txtCount.setText(builder, TextView.BufferType.SPANNABLE)
            }
            "Hutch" -> {
                imgCarrier.setImageResource(R.drawable.logo_hutch)
                txtScanError.setTextColor(resources.getColor(R.color.hutch))
                btnTryAgain.setCardBackgroundColor(resources.getColor(R.color.hutch))
                whiteSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.hutch)), 0, whiteSpannable.length, 0)
                builder.append(whiteSpannable)
                txtCount.setText(builder, TextView.BufferType.SPANNABLE)
            }
            "Airtel" -> {
                imgCarrier.setImageResource(R.drawable.logo_airtel)
                txtScanError.setTextColor(resources.getColor(R.color.airtel))
                btnTryAgain.setCardBackgroundColor(resources.getColor(R.color.airtel))
                whiteSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.airtel)), 0, whiteSpannable.length, 0)
                builder.append(whiteSpannable)
                txtCount.setText(builder, TextView.BufferType.SPANNABLE)
            }
            "Dialog" -> {
                imgCarrier.setImageResource(R.drawable.logo_dialog)
                txtScanError.setTextColor(resources.getColor(R.color.dialog))
                btnTryAgain.setCardBackgroundColor(resources.getColor(R.color.dialog))
                whiteSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.dialog)), 0, whiteSpannable.length, 0)
                builder.append(whiteSpannable)
                txtCount.setText(builder, TextView.BufferType.SPANNABLE)
            }
        }

        // Both buttons only dismiss the dialog. The dismiss listener clears the flag, and the next
        // limit event can then open a new dialog.
        btnTryAgain.setOnClickListener {
            tryAgainDialog!!.dismiss()
        }

        btnClose.setOnClickListener {
            tryAgainDialog!!.dismiss()
        }

        val adView = tryAgainDialog!!.findViewById<AdView>(R.id.adView)
        val vpSliderlargeAd = tryAgainDialog!!.findViewById<ViewPager>(R.id.ad_slider_large)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        callADService(2) {
            try {
                if (it.getInt("status") == 0) {
                    vpSliderlargeAd?.visibility = View.GONE
                    adView.visibility = View.VISIBLE

                } else {
                    showRechargePageCustomAds(it, adView, vpSliderlargeAd)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Applies the 90% by 90% size worked out earlier. It is applied before show, so the window
        // opens at that size.
        tryAgainDialog!!.window!!.attributes = lp
        tryAgainDialog!!.setCanceledOnTouchOutside(true)

        tryAgainDialogIsShown = true
        tryAgainDialog!!.show()

        // After this runs, tryAgainDialogIsShown is false again, and onNoDetectedEvent can show a
        // recharge dialog for later scans.
        tryAgainDialog!!.setOnDismissListener { tryAgainDialogIsShown = false }
    }

    /**
     * Does nothing when no about fragment is present. Otherwise it removes the fragment and
     * restores the scan UI, and the caller then reattaches the processor.
     */
    private fun closeAboutDialog() {
        val fragment = supportFragmentManager.findFragmentByTag(aboutFragmentTAG)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            black_overlay_bottom.visibility = View.VISIBLE
            black_overlaytop.visibility = View.VISIBLE
            logo.visibility = View.VISIBLE
            viewfinder.visibility = View.VISIBLE
            buttons.visibility = View.VISIBLE
            // Keeps only one ad surface visible. If the custom slider is showing the banner stays
            // hidden, otherwise the banner comes back.
            adView.visibility = if (ad_slider.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Builds a carrier-specific USSD string around the scanned number and opens it in the dialer.
     * The comparison is in lower case, so the capitalised names from events match.
     */
    private fun recharge(scannednumber: String, selectedCarrier: String) {

        when (selectedCarrier.toLowerCase()) {
            "airtel" -> {
                val USSD_code = "*567#" + scannednumber + "#"
                val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri(USSD_code))
                startActivity(callIntent)
            }
            "dialog" -> {
                val USSD_code = "*#123*" + scannednumber + "#"
                val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri(USSD_code))
                startActivity(callIntent)
            }
            "hutch" -> {
                val USSD_code_hutch = "*355*" + scannednumber + "#"
                val callIntent_hutch = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri(USSD_code_hutch))
                startActivity(callIntent_hutch)
            }
            "mobitel" -> {
                // For example, a scanned number of 1234 in this branch gives "*102*1234#", which
                // is handed to ussdToCallableUri and then to ACTION_DIAL.
                val USSD_code = "*102*" + scannednumber + "#"
                val callIntent = Intent(Intent.ACTION_DIAL, Tools.ussdToCallableUri(USSD_code))
                startActivity(callIntent)
            }
            else -> {
                // Any carrier name outside the four gets a toast instead of a dial.
                Toast.makeText(getApplicationContext(), "No Sim Card Detected", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters in the callback that mirrors onStart, so register and unregister stay paired
     * across repeated start and stop cycles.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes any result dialog, then either closes the about panel or runs the two-press exit
     * counter. A press that closes a dialog while no panel is open still moves the counter on.
     */
    override fun onBackPressed() {

        if (rechargeDialog != null) {
            rechargeDialog!!.dismiss()
        }

        if (tryAgainDialog != null) {
            tryAgainDialog!!.dismiss()
        }

        // The about fragment takes priority. While it is present, back only closes it and never
        // counts toward exit.
        val fragment = supportFragmentManager.findFragmentByTag(aboutFragmentTAG)
        if (fragment != null) {
            closeAboutDialog()
            setDetectorProcessor()
        } else {
            // With the counter at 1 the first press shows the toast and raises it to 2, and the
            // next press that reaches this branch finishes the activity.
            if (backPressCounter <= 1) {
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
                backPressCounter++
            } else {
                finish()
            }
        }
    }

    /**
     * Builds the TextRecognizer, BoxDetector and CameraSource, attaches a processor, and checks
     * storage when the OCR dependencies are missing. The useFlash argument is not read here.
     */
    private fun createCameraSource(autoFocus: Boolean, useFlash: Boolean) {
        val context = applicationContext

        val textRecognizer = TextRecognizer.Builder(context).build()


        // The detector is given the full screen width and height.
        boxDetector = BoxDetector(textRecognizer, Tools.getScreenWidth(), Tools.getScreenHeight())

        // When the dependencies are not ready, a polling runnable is posted. It runs only after
        // the current main-thread work finishes, so the rest of this method and onCreate complete
        // first.
        if (boxDetector!!.isOperational == false) {
            val h = Handler()

            // Poll until the OCR dependencies have been downloaded
            h.post(object : Runnable {
                // Polls every 2000 ms on the main thread until the OCR dependencies are ready. The
                // progress dialog stays up while polling. Once the detector is operational, the
                // old camera source is released and the whole camera source is rebuilt with
                // autofocus on, which replaces both boxDetector and mCameraSource, and started;
                // then the dialog is dismissed.
                override fun run() {
                    // Each pass shows the progress dialog again and reschedules itself 2000 ms
                    // later. The else branch replaces the detector and source and starts the new
                    // source before removing the dialog.
                    Log.d("Handlers", "Called on main thread")
                    if (boxDetector!!.isOperational == false) {
                        dialog.show()
                        h.postDelayed(this, 2000)
                    } else {
                        preview.release()
                        createCameraSource(true, false)
                        startCameraSource()
                        dialog.dismiss()
                    }
                }
            })
        }

        // The processor is attached even while the detector is not operational, so events can
        // start as soon as recognition works.
        setDetectorProcessor()

        if (!boxDetector!!.isOperational) {
            Log.w(TAG, "Detector dependencies are not yet available.")


            val lowstorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)

            // Passing a null receiver does not register anything. It only returns the current
            // sticky low-storage broadcast, and a non-null result means that broadcast is
            // currently in effect.
            val hasLowStorage = registerReceiver(null, lowstorageFilter) != null

            if (hasLowStorage) {
                this.hasLowStorage = true
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show()
                Log.w(TAG, getString(R.string.low_storage_error))
            } else {
                this.hasLowStorage = false
            }

        } else {
            this.hasLowStorage = false
        }

        // Requests the back camera at 1280 by 960 and 40 fps. Continuous video focus is used when
        // autoFocus is true, and no focus mode when it is false.
        val builder = CameraSource.Builder(applicationContext, boxDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 960)
                .setRequestedFps(40.0f)
                .setFocusMode(if (autoFocus)
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                else
                    null)

        mCameraSource = builder.build()

        // The callback logs the result, cancels the autofocus pass and sets the focus mode back to
        // the one chosen above.
        mCameraSource!!.autoFocus(object : CameraSource.AutoFocusCallback {
            override fun onAutoFocus(b: Boolean) {
                Log.d(TAG, b.toString())
                mCameraSource!!.cancelAutoFocus()
                mCameraSource!!.focusMode = if (autoFocus)
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                else
                    null
            }
        })
    }

    /**
     * Does nothing until the detector exists. Each call creates a new processor bound to the
     * graphic overlay and this activity.
     */
    private fun setDetectorProcessor() {
        if (boxDetector != null) {
            processor = OcrDetectorProcessor(graphicOverlay, this)
            boxDetector?.setProcessor(processor)

        }
    }

    /**
     * Starts the camera if a source exists, then cancels any autofocus pass still pending on it.
     */
    override fun onResume() {
        super.onResume()
        startCameraSource()
        if (mCameraSource != null) {
            mCameraSource!!.cancelAutoFocus()
        }
    }

    /**
     * Stops the preview, leaving the source so that onResume can start it again.
     */
    override fun onPause() {
        super.onPause()
        if (preview != null) {
            preview.stop()
        }
    }

    /**
     * Releases the camera through the preview and stops the Volley queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (preview != null) {
            preview.release()
        }
        requestQueue.stop()
    }

    /**
     * Only the camera request code is handled here; other codes go to the base class. A grant
     * builds the source, and a denial shows an alert whose OK button finishes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty result array, which the platform sends for an interrupted request, is treated
        // the same as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            // we have permission, so create the camerasource
            val autoFocus = intent.getBooleanExtra(AutoFocus, false)
            // Both flags come from the launching intent and default to false, so on this path
            // autofocus stays off unless the intent asks for it.
            val useFlash = intent.getBooleanExtra(UseFlash, false)
            createCameraSource(autoFocus, useFlash)
            return
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.size +
                " Result code = " + if (grantResults.isNotEmpty()) grantResults[0] else "(empty)")

        // Any press of OK finishes the activity, since the screen cannot scan without the camera.
        val listener = DialogInterface.OnClickListener { dialog, id -> finish() }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show()
    }

    // Start Camera Source
    private fun startCameraSource() {

        // check that the device has play services available.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                applicationContext)
        // A Play services problem shows the platform's error dialog, but the method still goes on
        // to try starting the camera.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)
            dlg.show()
        }

        if (mCameraSource != null) {
            try {
                // Does nothing while mCameraSource is null, for example before the permission has
                // been granted.
                preview.start(mCameraSource, graphicOverlay)
                Log.d(TAG, "GOTcAMERA")
            } catch (e: IOException) {
                Log.e(TAG, "Unable to start camera source.", e)
                // On failure the source is released and cleared, so later calls skip starting
                // until createCameraSource builds a new one.
                mCameraSource!!.release()
                mCameraSource = null
            }

        }

    }


    /**
     * Holds the log tag, the two request codes and the names of the intent extras that
     * onRequestPermissionsResult reads.
     */
    companion object {
        private var TAG = "HomeActivity"

        private var RC_HANDLE_GMS = 9001
        private var RC_HANDLE_CAMERA_PERM = 2

        /**
         * These are the extra names read by onRequestPermissionsResult. A caller that wants
         * autofocus on that path sets AutoFocus to true on the launching intent.
         */
        val AutoFocus = "AutoFocus"
        val UseFlash = "UseFlash"

    }

}
