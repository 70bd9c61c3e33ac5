/*
 * Presenter for the connecting screen. It takes the target address and the auto-connect choice
 * from the view, starts Bluetooth through the base class, and after a delay sends the view on to
 * its next screen. The scan flag passed on is false only after a successful connection. It is true
 * after a failure, after a disconnect, or when auto-connect is off.
 */
package com.raltalin.gotune.presentation.presenter

import android.content.Context
import android.os.Handler
import android.util.Log
import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.presentation.view.BaseView
import com.raltalin.gotune.presentation.view.ConnectingView

class ConnectingPresenter : BasePresenter() {

    companion object {
        private val TAG = "ConnectingPresenter"
        private const val SPLASH_DISPLAY_LENGTH = 3000L
    }

    private lateinit var connectingView: ConnectingView

    private var mCurrentLaunches = 0
    private var mAutoConnect = true
    private val mHandler = Handler()

    override fun start() {
        Log.d(TAG, "onStart")
    }

    override fun resume() {
        super.resume()
    }

    override fun pause() {
        super.pause()
        Log.d(TAG, "onPause")
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
        // A screen change still pending is dropped with the screen.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Must run before resume, since connectingView is lateinit and getView and the connection
     * hooks use it.
     */
    override fun setView(view: BaseView) {
        connectingView = view as ConnectingView
        mCurrentLaunches = connectingView.getExtraCurrentLaunches()
        mCurrentMacAddress = connectingView.getExtraCurrentMacAddress()
        mAutoConnect = connectingView.getAutoConnect()
    }


    override fun getView(): BaseView {
        return connectingView
    }

    override val context: Context get() {
        return GoTuneApplication.context
    }

    override fun onServiceStarted() {
        Log.d(TAG, "onServiceStarted")
        // With auto-connect off, no connection is tried and the view goes on with scan set to
        // true.
        if (mAutoConnect) connectToDevice()
        else showNextActivity(true)
    }

    override fun onConnected() {
        Log.d(TAG, "onConnected")
        showNextActivity(false)
    }

    override fun onConnectionFailed() {
        Log.d(TAG, "onConnectionFailed")
        showNextActivity(true)
    }

    override fun onDeviceDisconnected() {
        onConnectionFailed()
    }

    /**
     * Handshake results are only logged here; moving to the next screen depends on the connection
     * state alone.
     */
    override fun onHandshakeTimeOut() {
        Log.d(TAG, "onHandshakeTimeOut")
    }

    override fun onHandshakeReceived() {
        Log.d(TAG, "onHandshakeReceived")
    }

    fun showNextActivity(scan: Boolean) {
        // mHandler is bound to the Looper of the thread that made the presenter, the main one. The
        // screen changes 3000 ms later.
        mHandler.postDelayed({
            connectingView.startNextActivity(scan)
        }, SPLASH_DISPLAY_LENGTH)
    }
}
