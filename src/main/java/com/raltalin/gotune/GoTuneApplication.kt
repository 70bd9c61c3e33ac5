/*
 * Application subclass that, when the process starts, stores itself in a static holder, turns on
 * Crashlytics collection and fills PresetInteractorImpl with presets. These are either eleven
 * default PresetModels or the list that PresetsSaveManager returns. The companion's getters expose
 * the stored instance and its context to other code.
 */
package com.raltalin.gotune

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.utils.BLUES_PRESET
import com.raltalin.gotune.utils.CLASSIC_PRESET
import com.raltalin.gotune.utils.DANCE_PRESET
import com.raltalin.gotune.utils.JAZZ_PRESET
import com.raltalin.gotune.utils.LATIN_PRESET
import com.raltalin.gotune.utils.NEW_PRESET
import com.raltalin.gotune.utils.ORIGINAL_PRESET
import com.raltalin.gotune.utils.POP_PRESET
import com.raltalin.gotune.utils.PresetsSaveManager
import com.raltalin.gotune.utils.ROCK_N_ROLL_PRESET
import com.raltalin.gotune.utils.ROCK_PRESET
import com.raltalin.gotune.utils.SOUL_PRESET

class GoTuneApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "app onCreate")
        // This must run before the preset step below, because PresetsSaveManager(context) reads
        // the companion getter, which throws while mApplication is still unset.
        mApplication = this
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Seed the default presets when none are saved yet, otherwise load the saved ones
        Log.d(TAG, "app init presets and history")
        // isNullOrEmpty treats a missing list and an empty list the same way, so either case seeds
        // the eleven defaults.
        if (PresetsSaveManager(context).presetsSettings.isNullOrEmpty()) PresetInteractorImpl.addPresetList(
            listOf(
                PresetModel(NEW_PRESET),
                PresetModel(ORIGINAL_PRESET),
                PresetModel(ROCK_PRESET),
                PresetModel(CLASSIC_PRESET),
                PresetModel(BLUES_PRESET),
                PresetModel(ROCK_N_ROLL_PRESET),
                PresetModel(JAZZ_PRESET),
                PresetModel(SOUL_PRESET),
                PresetModel(DANCE_PRESET),
                PresetModel(POP_PRESET),
                PresetModel(LATIN_PRESET)
            )
        )
        else PresetsSaveManager(context).presetsSettings?.let {
            PresetInteractorImpl.addPresetList(
                it
            )
        }
    }

    companion object {
        /**
         * This is lateinit, so reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mApplication: Application
        private const val TAG = "GoTuneApplication"

        /**
         * Returns the application context, not the Application object itself.
         */
        val context: Context
            get() = application.applicationContext
        val application: Application
            get() = mApplication
    }
}
