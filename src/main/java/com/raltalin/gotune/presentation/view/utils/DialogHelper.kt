package com.raltalin.gotune.presentation.view.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

import com.raltalin.gotune.R

import io.reactivex.Observable
import io.reactivex.functions.Action

/**
 * Дополнительные функции для работы с диалоговыми окнами.
 */
object DialogHelper {
    /**
     * Only one dialog is tracked at a time. Showing a dialog of another type first closes the
     * tracked one through isDialogReady.
     */
    var currentDialog: Dialog? = null
    var currentDialogType: DialogType? = null

    /**
     * Диалог показываемый при попытке подключения.
     */
    fun showConnectingProgress(context: Context) {
        // Repeated calls while this progress dialog is showing return early, so copies never
        // stack.
        if (isDialogReady(DialogType.ConnectingProgress)) {
            return
        }

        currentDialog = ProgressDialog(context).apply {
            // The user cannot close it with Back. Only dismissDialog closes it.
            setCancelable(false)
            setMessage(context.getString(R.string.progress_dialog_connecting))
            show()
        }

        currentDialogType = DialogType.ConnectingProgress
    }

    /**
     * Диалог показываемый при попытке отключения.
     */
    fun showDisconnectingProgress(context: Context) {
        if (isDialogReady(DialogType.DisconnectingProgress)) {
            return
        }

        currentDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(context.getString(R.string.progress_dialog_disconnecting))
            show()
        }

        currentDialogType = DialogType.DisconnectingProgress
    }

    /**
     * Диалог, сообщающий об ошибке соединения.
     * @param onClickRetryListener обработчик нажатия кнопки переподключиться
     * @param onClickResetListener обработчик нажатия кнопки сбросить соединение
     */
    fun showConnectionFailedMessage(
        activity: Activity,
        onClickRetryListener: Action,
        onClickResetListener: Action
    ) {
        if (isDialogReady(DialogType.ConnectionWarning)) {
            return
        }

        @SuppressLint("InflateParams")
        fun getCustomView(): View {
            return activity.layoutInflater.inflate(
                R.layout.connection_failed_dialog,
                null
            )
        }

        AlertDialog.Builder(activity).let {
            it.setView(getCustomView().let { view ->
                val connectBtn = view.findViewById<Button>(R.id.connection_failed_retry_btn)
                val resetBtn = view.findViewById<Button>(R.id.connection_failed_reset_btn)

                connectBtn.setOnClickListener {
                    // empty() completes as soon as it is subscribed, so doOnTerminate runs the
                    // retry action once on this click, before the warning closes.
                    Observable.empty<Any>()
                        .doOnTerminate(
                            onClickRetryListener
                        ).subscribe()

                    // This dismiss checks the type, so if the retry action already replaced the
                    // current dialog, that dialog stays open.
                    dismissDialog(DialogType.ConnectionWarning)
                    // The warning is already closed and its type cleared, so this progress dialog
                    // becomes the tracked one.
                    showConnectingProgress(activity)
                }

                resetBtn.setOnClickListener {
                    Observable.empty<Any>().doOnTerminate(onClickResetListener).subscribe()

                    dismissDialog(DialogType.ConnectionWarning)
                }

                view
            })

            currentDialog = it.create().apply {
                // With a transparent window background, only the inflated layout is drawn.
                window?.setBackgroundDrawableResource(R.color.transparent)
                // Back cannot close the warning. One of the two buttons must be pressed.
                setCancelable(false)
                show()
            }
        }

        // The type is recorded after show(), so it always matches the dialog just stored in
        // currentDialog.
        currentDialogType = DialogType.ConnectionWarning
    }

    /**
     * Диалог удаления пресета.
     * @param onClickListener обработчик клика по кнопке "Ок".
     */
    fun showConfirmDeleteDialog(
        context: Context,
        message: String,
        onClickListener: DialogInterface.OnClickListener?
    ) {
        if (isDialogReady(DialogType.ConfirmDelete)) {
            return
        }

        currentDialog = AlertDialog.Builder(context).apply {
            setTitle(message)
            setMessage(R.string.preset_delete_dialog_text)
            setPositiveButton(android.R.string.ok, onClickListener)
            setNegativeButton(android.R.string.cancel, null)
        }.create()

        // The builder may already have dismissed a previous dialog of another type in
        // isDialogReady.
        currentDialog!!.show()

        currentDialogType = DialogType.ConfirmDelete
    }

    /**
     * Диалог, сообщающий об успешном сохранении пресета.
     */
    fun showSaveDialog(activity: Activity) {
        if (isDialogReady(DialogType.SaveSuccess)) {
            return
        }

        AlertDialog.Builder(activity).let {
            it.setView(activity.layoutInflater.inflate(R.layout.tuning_preset_saved_dialog, null))
            currentDialog = it.create().apply {
                window?.setBackgroundDrawableResource(R.color.transparent)
                // The window may be null before attachment, so the animation is only applied when
                // it exists.
                window?.attributes?.windowAnimations = R.style.DialogAnimation
                show()
            }
        }

        currentDialogType = DialogType.SaveSuccess
    }

    /**
     * Диалог с ошибкой валидации.
     * @param message id string-ресурса с сообщением, которое необходимо показать.
     * @param onClickListener обработчик позитивной кнопки
     */
    fun showValidationErrorDialog(
        context: Context,
        message: Int,
        onClickListener: DialogInterface.OnClickListener?
    ) {
        if (isDialogReady(DialogType.ValidationError)) {
            return
        }

        AlertDialog.Builder(context).let {
            currentDialog = it.apply {
                setMessage(message)
                setPositiveButton(android.R.string.ok, onClickListener)
            }.create().apply {
                show()
            }
        }

        currentDialogType = DialogType.ValidationError
    }

    /**
     * Скрывает диалог данного типа, но только если на данный момент открыт диалог этого же типа.
     * @param type тип диалогового окна.
     */
    fun dismissDialog(type: DialogType) {
        // Does nothing when another type or no dialog is current, so a late dismiss for an older
        // dialog cannot close a newer one.
        if (currentDialogType == type) {
            dismissDialog()
        }
    }

    /**
     * Закрывает текущее диалоговое окно.
     */
    fun dismissDialog() {
        currentDialog?.apply {
            // cancel() runs any cancel listener and closes the dialog.
            cancel()
            dismiss()
        }
        // Both are cleared, so no closed dialog keeps its screen referenced.
        currentDialog = null
        currentDialogType = null
    }

    /**
     * Проверяет, показано ли уже диалоговое окно данного типа;
     * если показано окно другого типа, то оно будет скрыто.
     * @param type тип диалогового окна.
     * @return true - если не требуется повторно показывать диалоговое окно этого типа
     */
    private fun isDialogReady(type: DialogType): Boolean {
        // A dialog that is no longer showing is ignored, and the caller builds a new one.
        currentDialog?.let {
            if (it.isShowing) {
                if (currentDialogType == type) {
                    return true
                } else {
                    currentDialog?.dismiss()
                    currentDialogType = null
                }
            }
        }
        return false
    }
}
