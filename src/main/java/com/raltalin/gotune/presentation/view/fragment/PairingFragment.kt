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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.presenter.PairingPresenter
import com.raltalin.gotune.presentation.view.PairingView
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import com.raltalin.gotune.utils.TYPE_DIN_PRO_BOLD
import com.raltalin.gotune.utils.TYPE_DIN_PRO_MEDIUM
import com.raltalin.gotune.utils.TYPE_GO_TUNE
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothEnableRequest
import com.raltalin.gotune.utils.bluetooth.spp.LocationPermisionRequest

class PairingFragment : BaseFragment(), PairingView {

  /**
   * -1 means no preset was passed in; the value is only forwarded to PresetsActivity.
   */
  private var mSelectedPreset = -1

  @BindView(R.id.pairing_toolbar_title)
  lateinit var mTitle: TextView

  @BindView(R.id.pairing_toolbar_title_icon)
  lateinit var mTitleIcon: TextView

  @BindView(R.id.info_text)
  lateinit var mInfoText: TextView

  @BindView(R.id.scan_again_btn)
  lateinit var mBtn: Button

  @BindView(R.id.connection_icon)
  lateinit var connectionIcon: ImageView

  @BindView(R.id.pairing_headphones)
  lateinit var headphonesImage: ImageView

  @BindView(R.id.search_progress)
  lateinit var progress_view: View


  /**
   * Valid only after onCreate has assigned a PairingPresenter; otherwise the cast or the lateinit
   * access throws.
   */
  val pairingPresenter: PairingPresenter
    get() = presenter as PairingPresenter


  @OnClick(R.id.scan_again_btn)
  fun onButtonClick() {
    pairingPresenter.onButtonClick()
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Assigned here so that BaseFragment.onStart, which runs later, can use the presenter in its
    // observer.
    presenter = PairingPresenter()
    // Falls back to -1 both when the extra is missing and when the fragment has no activity.
    mSelectedPreset = activity?.intent?.getIntExtra(SELECTED_PRESET_ID, -1) ?: -1
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_pairing, container, false)
    // Binding must happen before setFonts, which writes to the bound views.
    ButterKnife.bind(this, view)
    setFonts()
    return view
  }


  private fun setFonts() {
    val fontMedium = Typeface.createFromAsset(activity?.getAssets(), TYPE_DIN_PRO_MEDIUM)
    val fontBold = Typeface.createFromAsset(activity?.getAssets(), TYPE_DIN_PRO_BOLD)
    val goTuneFont = Typeface.createFromAsset(activity?.getAssets(), TYPE_GO_TUNE)
    mTitle.typeface = fontBold
    mTitleIcon.typeface = goTuneFont
    mInfoText.typeface = fontMedium
    mBtn.typeface = fontMedium
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The presenter gets the view only after the layout exists, so its calls to the setters find
    // bound views.
    pairingPresenter.setView(this)
  }


  override fun onDestroy() {
    super.onDestroy()
    pairingPresenter.destroy()
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a successful enable-Bluetooth result is forwarded; a cancelled request or any other
    // request code is ignored.
    if (requestCode == BluetoothEnableRequest.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
      pairingPresenter.onRequestEnable()
    }

  }


  override fun onStart() {
    // super runs first so the receiver and observer exist before the presenter starts.
    super.onStart()
    Log.d(TAG, "onStart")
    pairingPresenter.start()
  }


  override fun onResume() {
    super.onResume()
    Log.d(TAG, "onResume")
    pairingPresenter.resume()
  }


  override fun onPause() {
    // super dismisses any open dialog before the presenter pauses.
    super.onPause()
    pairingPresenter.pause()
  }


  /**
   * Replaces the base class's log-only version with a visible long toast.
   */
  override fun showToast(message: String) {
    // Show a toast message.
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
  }


  /**
   * Deliberately shows no dialog; progress on this screen is shown through setBtnVisible instead.
   */
  override fun showConnectingProgress() {
    Log.d(TAG, "showConnectingProgress")
  }


  override fun setText(message : Int) {
    mInfoText.setText(message)
  }


  override fun setBtnText(text : Int) {
    mBtn.setText(text)
  }


  /**
   * The button and the search progress are never shown together, so true means idle and false
   * means searching.
   */
  override fun setBtnVisible(visible : Boolean) {
    if(visible){
      progress_view.visibility = View.GONE
      mBtn.visibility = View.VISIBLE
    } else {
      progress_view.visibility = View.VISIBLE
      mBtn.visibility = View.GONE
    }
  }


  override fun setConnectionIcon(connected: Boolean) {
    if (connected) {
      connectionIcon.setImageResource(R.drawable.pairing_ready)
    } else {
      connectionIcon.setImageResource(R.drawable.pairing_waiting)
    }
  }


  /**
   * Full opacity marks connected headphones; 0.3 dims them while waiting.
   */
  override fun setImageAlpha(connected: Boolean) {
    if (connected) {
      headphonesImage.setAlpha(1f)
    } else {
      headphonesImage.setAlpha(0.3f)
    }
  }


  /**
   * Calls onRequestEnable for any request code and any grant outcome.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    Log.d(TAG, "nRequestPermissionsResult");
    pairingPresenter.onRequestEnable();
  }


  /**
   * Discovery is started only from the success callback of the location permission check.
   */
  override fun checkPermissions() {
    object : LocationPermisionRequest() {
      override fun onSuccessfullPermissionsCheck() {
        pairingPresenter.startDiscovery()
      }
    }
        .enableMyLocation(activity as AppCompatActivity)
  }


  /**
   * Unlike the base class overload, this one also forwards the selected preset id and uses no
   * transition animation.
   */
  override fun startNextActivity(currentMacAddress : String) {
    startActivity(Intent(activity, PresetsActivity::class.java).apply {
      putExtra(CURRENT_MAC_ADDRESS, currentMacAddress )
      putExtra(SELECTED_PRESET_ID, mSelectedPreset)
    })
    activity?.finish()
  }


  companion object {
    private val TAG = "PairingFragment"

    /**
     * Plain factory; the fragment reads its inputs from the activity intent instead of from
     * arguments.
     */
    fun newInstance(): PairingFragment {
      return PairingFragment()
    }
  }

}
