package com.raltalin.gotune.presentation.view.utils

/**
 * Набор констант для классификации диалогов.
 */
enum class DialogType {
    /**
     * Each value marks one kind of dialog. DialogHelper keeps at most one kind open at a time.
     */
    ConnectionWarning, // предупреждение о некорректном соединение
    ConnectingProgress, // диалоговое окно подсоединения
    DisconnectingProgress, // диалоговое окно отсоединения
    ValidationError, // диалог с ошибкой валидации
    SaveSuccess, // диалог с уведомлением об успешном сохранении
    ConfirmDelete // диалог для подтверждения удаления пресета
}
