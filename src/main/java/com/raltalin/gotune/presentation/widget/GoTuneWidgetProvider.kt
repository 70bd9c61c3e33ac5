/*
 * Home-screen widget that shows presets in a grid and, when one is tapped, selects it and writes
 * its EQ settings to the device over Bluetooth serial. onUpdate binds each widget's grid to
 * WidgetService as its remote adapter and sets a broadcast template that returns to this provider
 * with the SELECT_PRESET action, while each grid item adds the preset id. onReceive sends those
 * taps to selectPreset when checkConnection passes, or else opens SplashActivity with the id.
 * Every other broadcast goes to onBluetoothEventReceive, which refreshes the grid data on
 * headphone discovery, pairing and A2DP state changes. The bluetoothSerial field is created lazily
 * by checkConnection and then read by send.
 */
package com.raltalin.gotune.presentation.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.ActivityCompat

import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.HistoryConfigInteractorImpl
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.presentation.view.activity.SplashActivity
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import com.raltalin.gotune.utils.IconMaker
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothRequest
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerial
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener

/**
 * Виджет на главный экран приложения.
 */
class GoTuneWidgetProvider : AppWidgetProvider() {
    companion object {
        /**
         * Log tag shared by every method of this provider.
         */
        private const val TAG = "GoTuneWidgetProvider"
        /**
         * Action of the template intent; onReceive compares it to tell preset taps apart from
         * Bluetooth and system broadcasts.
         */
        private const val SELECT_PRESET = "SELECT_PRESET"
    }

    /**
     * Null until checkConnection first runs; send calls checkConnection before it writes, so the
     * field is set by then.
     */
    private var bluetoothSerial: BluetoothSerial? = null

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d(TAG, "onUpdate")

        val componentName =
            if (context != null) ComponentName(context, GoTuneWidgetProvider::class.java) else null

        // Ids are read again from the manager for this provider class, so the loop covers every
        // placed widget, not only the appWidgetIds passed in.
        val widgetIds: IntArray? = appWidgetManager?.getAppWidgetIds(componentName)

        widgetIds?.forEach {
            // A new RemoteViews for each widget; updateAppWidget at the end of the loop replaces
            // that widget's whole layout with it.
            val views = RemoteViews(context!!.packageName, R.layout.widget_layout)

            val serviceIntent = Intent(context, WidgetService::class.java)
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
            // The intent is encoded as its own data URI because Intent.filterEquals ignores
            // extras, so without this the intents for different widget ids would match and could
            // share one adapter.
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.presets_grid_view, serviceIntent)
            // empty_view is shown in place of the grid while the adapter returns no items.
            views.setEmptyView(R.id.presets_grid_view, R.id.empty_view)

            // setBitmap calls the ImageView method named by the string on widget_title_icon,
            // passing the bitmap built by IconMaker.
            views.setBitmap(
                R.id.widget_title_icon,
                "setImageBitmap",
                IconMaker.createTitleIcon(context)
            )

            val selectPresetIntent = Intent(context, GoTuneWidgetProvider::class.java)
            selectPresetIntent.action = SELECT_PRESET
            selectPresetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
            // Request code 0 and the same action give every widget one shared PendingIntent.
            // FLAG_UPDATE_CURRENT replaces its extras with those of the latest widget in the loop.
            // It is mutable, so that each item's fill-in intent can add its preset id.
            val selectPresetPendingIntent: PendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    0,
                    selectPresetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            // Each grid item's fill-in intent is merged into this template when tapped, which is
            // how SELECTED_PRESET_ID reaches onReceive.
            views.setPendingIntentTemplate(R.id.presets_grid_view, selectPresetPendingIntent)

            appWidgetManager!!.updateAppWidget(it, views)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.d(TAG, "onAppWidgetOptionsChanged()")
    }

    /**
     * Calling super.onReceive last lets AppWidgetProvider still dispatch the standard widget
     * broadcasts, such as the update action that leads to onUpdate.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive")
        if (context != null && intent != null && intent.action == SELECT_PRESET) {
            // A tap without the extra yields preset id 0.
            val presetId = intent.getIntExtra(SELECTED_PRESET_ID, 0)

            // This first call also creates bluetoothSerial; without a working link the id goes to
            // SplashActivity so the connect flow there can use it.
            if (checkConnection(context)) {
                selectPreset(context, presetId)
            } else {
                val startIntent = Intent(context, SplashActivity::class.java)
                startIntent.putExtra(SELECTED_PRESET_ID, presetId)
                // Needed because the activity is started from a receiver context, not from an
                // activity.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(startIntent)
            }
        } else {
            // обрабатываем сообщения, приходящие от Bluetooth
            onBluetoothEventReceive(context, intent!!)
        }

        // вызываем базовую реализацию метода
        super.onReceive(context, intent)
    }

    /**
     * выбор пресета в виджете.
     * @param presetId id пресета
     */
    private fun selectPreset(context: Context, presetId: Int) {
        Log.d(TAG, "updatePresetSelected $presetId")
        // Order: the old selection is cleared, the new id is selected, the config history is
        // emptied, then the repository gets the name and symbol.
        val presetRepository = AppPresetRepositoryImpl(context)

        PresetInteractorImpl.deselectPreset()
        PresetInteractorImpl.selectPreset(presetId)

        HistoryConfigInteractorImpl.removeAllConfigs()

        // Reset first, so a constant preset leaves an empty name and symbol rather than those of
        // the previous user preset.
        presetRepository.update("", "")
        // If no preset has this id, nothing is sent and the widget is not refreshed.
        PresetInteractorImpl.getPresetById(presetId)?.let {
            if (!it.isConst) {
                // для пользовательского пресета сохраняем название и символ
                presetRepository.update(it.name ?: "", it.symbol ?: "")
            }

            // send checks the connection again, since it may have dropped after onReceive checked
            // it.
            send(context, it)
            updateWidget(context)
        }
    }

    /**
     * Обновление виджета после отключения устройства.
     */
    private fun deselectPresets(context: Context) {
        // Only asks the grid to reload its data; no selection state is changed here.
        updateWidget(context)
    }

    /**
     * Отправка EQ-настроечек на устройство.
     * @param presetSelected настраиваемый пресет.
     */
    private fun send(context: Context, presetSelected: PresetModel) {
        // The timing is used only for the debug log below.
        val startTime = System.currentTimeMillis()
        // The request is built from the preset's EQ peak list before the connection check, so it
        // is built even when the splash path is taken.
        val eqReq = BluetoothRequest.setEqReq(presetSelected.eqPeakList!!.toList())

        if (checkConnection(context)) {
            bluetoothSerial!!.write(eqReq)
        } else {
            // переходим на сплэш-экран для подключения
            val mainIntent = Intent(context, SplashActivity::class.java)
            mainIntent.putExtra(SELECTED_PRESET_ID, presetSelected.id)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mainIntent)
        }
        val duration = (System.currentTimeMillis() - startTime)

        Log.d(TAG, "send.duration = $duration")
    }

    /**
     * обновление виджета (bluetooth-подключенных устройств и выбранного пресета)
     */
    private fun updateWidget(context: Context?) {
        // notifyAppWidgetViewDataChanged makes the grid's RemoteViewsFactory reload its data
        // without rebuilding the widget layout.
        val widgetManager = AppWidgetManager.getInstance(context)

        val componentName =
            if (context != null) ComponentName(context, GoTuneWidgetProvider::class.java) else null

        val widgetIds: IntArray? = widgetManager?.getAppWidgetIds(componentName)
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.presets_grid_view)
    }

    /**
     * Проверка минимального условия для работы (подключение и валидность соединения).
     */
    private fun checkConnection(context: Context): Boolean {
        // The listener keeps the context from the first call; apart from logging, only a
        // disconnect or a failed connection does anything, and both refresh the widget.
        if (bluetoothSerial == null) {
            bluetoothSerial =
                BluetoothSerial.getInstance(
                    context,
                    object : BluetoothSerialListener {
                        override fun onBluetoothNotSupported() {
                            Log.d(TAG, "onBluetoothNotSupported")
                        }

                        override fun onBluetoothDisabled() {
                            Log.d(TAG, "onBluetoothDisabled")
                        }

                        override fun onBluetoothDeviceDisconnected() {
                            Log.d(TAG, "onBluetoothDeviceDisconnected")
                            deselectPresets(context)
                        }

                        override fun onConnectingBluetoothDevice() {
                            Log.d(TAG, "onConnectingBluetoothDevice")
                        }

                        override fun onBluetoothDeviceConnected(name: String?, address: String?) {
                            Log.d(TAG, "onBluetoothDeviceConnected")
                        }

                        override fun onBluetoothDeviceConnectionFailed() {
                            Log.d(TAG, "onBluetoothDeviceConnectionFailed")
                            deselectPresets(context)
                        }

                        override fun onBluetoothSerialRead(message: String?) {
                            Log.d(TAG, "onBluetoothSerialRead")
                        }

                        override fun onBluetoothSerialWrite(message: String?) {
                            Log.d(TAG, "onBluetoothSerialWrite")
                        }
                    }
                )
        }

        // Both must hold: the serial link reports connected and checkBluetooth returns true.
        return bluetoothSerial!!.isConnected() && bluetoothSerial!!.checkBluetooth()
    }

    private fun onBluetoothEventReceive(context: Context?, intent: Intent) {
        Log.d(TAG, "onBluetoothEventReceive")
        if (BluetoothDevice.ACTION_FOUND == intent.action) {
            val device: BluetoothDevice? =
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            // BLUETOOTH_CONNECT is checked because reading the device name and class needs it on
            // recent Android versions; context null also counts as no permission.
            val hasPermissions: Boolean =
                context != null && ActivityCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            if (!hasPermissions || device == null) return

            Log.d(TAG, "onReceive " + device.address + " " + device.name)
            // Only devices whose class is headphones trigger a refresh; other found devices are
            // only logged.
            if (BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES == device.bluetoothClass.deviceClass) {
                // найдены наушники - обновляем виджет
                updateWidget(context)
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) {
            // BluetoothDevice.ERROR as the default means an intent without these extras matches
            // neither branch below.
            val state = intent.getIntExtra(
                BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.ERROR
            )
            val prevState = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                BluetoothDevice.ERROR
            )
            // Only a finished pairing (bonding to bonded) refreshes; only an unpairing of a bonded
            // device (bonded to none) goes to deselectPresets.
            if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                updateWidget(context)
            } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                Log.d(TAG, "device unbonded")

                context?.let { deselectPresets(it) }
            }
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
            // With both defaults set to STATE_DISCONNECTED, an intent without extras matches
            // neither branch, since the disconnect branch needs the previous state to be connected
            // or disconnecting.
            val state =
                intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED)
            val prevState = intent.getIntExtra(
                BluetoothA2dp.EXTRA_PREVIOUS_STATE,
                BluetoothA2dp.STATE_DISCONNECTED
            )
            // Only the connecting-to-connected transition refreshes the widget; other transitions
            // into connected are ignored.
            if (state == BluetoothA2dp.STATE_CONNECTED && prevState == BluetoothA2dp.STATE_CONNECTING) {
                Log.d(TAG, "A2DP STATE_CONNECTED")

                updateWidget(context)
            } else if (state == BluetoothA2dp.STATE_DISCONNECTED &&
                (prevState == BluetoothA2dp.STATE_CONNECTED || prevState == BluetoothA2dp.STATE_DISCONNECTING)
            ) {
                Log.d(TAG, "A2DP STATE_DISCONNECTED")

                context?.let { deselectPresets(it) }
            }
        }
    }

    private fun getCellsForSize(size: Int): Int {
        var n = 2
        while (70 * n - 30 < size) {
            ++n
        }
        return n - 1
    }
}
