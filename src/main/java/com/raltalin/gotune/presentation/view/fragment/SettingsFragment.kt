/*
 * Shows the settings screen for a paired device and hands its lifecycle events and user actions to
 * a SettingsPresenter. onCreate creates the presenter before anything reads settingsPresenter.
 * onCreateView binds the views, and onViewCreated then registers this fragment as the presenter's
 * view. The presenter calls back through updateView, showDisconnectingProgress and
 * startPairingActivity. Those callbacks fill the bound views, show a dialog or leave for pairing.
 */
package com.raltalin.gotune.presentation.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.Optional
import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.presenter.SettingsPresenter
import com.raltalin.gotune.presentation.view.SettingsView
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.view.activity.TuningActivity
import com.raltalin.gotune.presentation.view.utils.DialogHelper
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.TYPE_DIN_PRO_BOLD
import com.raltalin.gotune.utils.TYPE_DIN_PRO_MEDIUM
import com.raltalin.gotune.utils.TYPE_GO_TUNE
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest

/**
 * Implements SettingsView, so the presenter drives this screen only through the overridden view
 * methods.
 */
class SettingsFragment : BaseFragment(), SettingsView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any settingsPresenter access, because that getter casts this field and
        // would fail on anything else.
        presenter = SettingsPresenter()

        // Takes the MAC extra from the host activity's intent. If there is no activity or no
        // extra, null is stored, because also runs on a null value too.
        activity?.intent?.getStringExtra(CURRENT_MAC_ADDRESS).also {
            mCurrentMacAddress = it
        }

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Binding has to come before setFonts, since every lateinit view field throws until
        // ButterKnife assigns it.
        ButterKnife.bind(this, view)
        setFonts()
        return view
    }

    private fun setFonts() {
        val fontMedium = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_MEDIUM)
        val fontBold = Typeface.createFromAsset(activity?.assets, TYPE_DIN_PRO_BOLD)
        val goTuneFont = Typeface.createFromAsset(activity?.assets, TYPE_GO_TUNE)
        mTitle.typeface = fontBold
        mTitleIcon.typeface = goTuneFont
        mModelTv.typeface = fontMedium
        mMacTv.typeface = fontMedium
        mAutoConnectTv.typeface = fontMedium
        mBtn.typeface = fontMedium
        mNavigationPresetTv.typeface = fontBold
        mNavigationTuningTv.typeface = fontBold
        mNavigationSettingsTv.typeface = fontBold
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only after binding, so any presenter callback made from here on can safely
        // touch the views.
        settingsPresenter.setView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown is tied to the fragment's destruction, not to its view's, so the presenter
        // outlives view recreation.
        settingsPresenter.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Bluetooth-enable request is handled. A cancelled result or any other request
        // code is ignored.
        when (requestCode) {
            BluetoothEnableRequest.REQUEST_ENABLE_BT -> {
                if(resultCode == Activity.RESULT_OK) {
                    settingsPresenter.onRequestEnable()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        settingsPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        settingsPresenter.resume()
    }

    override fun onPause() {
        super.onPause()
        settingsPresenter.pause()
    }

    override fun showDisconnectingProgress() {
        context?.apply {
            DialogHelper.showDisconnectingProgress(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards to the same presenter call as a successful Bluetooth-enable result, whatever
        // the request code or grant results.
        Log.d(TAG, "nRequestPermissionsResult")
        settingsPresenter.onRequestEnable()
    }

    /**
     * isPressed is the switch's new checked state. Setting isChecked in updateView also fires this
     * when the state changes, so the presenter hears its own value back.
     */
    @OnCheckedChanged(R.id.settings_connect_automatically_switch)
    protected fun onAutoConnectSwitch(compoundButton: CompoundButton, isPressed: Boolean) {
        settingsPresenter.onAutoConnectCheckedChanged(isPressed)
    }

    @OnClick(R.id.settings_disconnect_btn)
    fun onButtonClick() {
        settingsPresenter.onDisconnectButtonClick()
    }

    override fun startPairingActivity() {
        startActivity(Intent(activity, PairingActivity::class.java))
        // Finishes the host activity so that Back does not return to settings of a disconnected
        // device.
        activity?.finish()
    }

    override fun updateView(deviceName: String?, macAddress: String, autoConnect: Boolean) {
        // Each label is built as resource text, then a space, then the value. If deviceName is
        // null, or the context is gone, the literal "null" is appended in its place.
        mModelTv.text = StringBuilder().append(context?.getString(R.string.settings_device_model)).append(" ").append(deviceName).toString()
        mMacTv.text = StringBuilder().append(context?.getString(R.string.settings_device_id)).append(" ").append(macAddress).toString()
        mAutoConnectSw.isChecked = autoConnect
    }

    /**
     * Optional lets binding succeed in layouts that lack this navigation item.
     */
    @Optional
    @OnClick(R.id.navigation_preset_text)
    fun onNavigationPresetClick() = startNextActivity(PresetsActivity::class.java)

    @Optional
    @OnClick(R.id.navigation_tuning_text)
    fun onNavigationTuningClick() = startNextActivity(TuningActivity::class.java)

    // The base presenter, typed as the settings presenter set in onCreate
    val settingsPresenter: SettingsPresenter
        get() = presenter as SettingsPresenter

    companion object {
        /**
         * Takes no arguments; the MAC address comes from the activity intent instead.
         */
        fun newInstance() = SettingsFragment()
        private const val TAG = "SettingsFragment"
    }

    /**
     * Every field below is assigned in onCreateView and must not be read before it.
     */
    @BindView(R.id.settings_toolbar_title)
    lateinit var mTitle: TextView

    @BindView(R.id.settings_toolbar_title_icon)
    lateinit var mTitleIcon: TextView

    @BindView(R.id.settings_model_tv)
    lateinit var mModelTv: TextView

    @BindView(R.id.settings_mac_tv)
    lateinit var mMacTv: TextView

    @BindView(R.id.settings_connect_automatically_tv)
    lateinit var mAutoConnectTv: TextView

    @BindView(R.id.settings_disconnect_btn)
    lateinit var mBtn: Button

    @BindView(R.id.settings_connect_automatically_switch)
    lateinit var mAutoConnectSw: Switch

    @BindView(R.id.navigation_preset_text)
    lateinit var mNavigationPresetTv: TextView

    @BindView(R.id.navigation_tuning_text)
    lateinit var mNavigationTuningTv: TextView

    /**
     * Only styled in setFonts; no click handler is bound for it.
     */
    @BindView(R.id.navigation_settings_text)
    lateinit var mNavigationSettingsTv: TextView

}
