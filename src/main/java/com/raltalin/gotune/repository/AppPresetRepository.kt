/*
 * Read side of the stored name and icon of the preset being edited.
 */
package com.raltalin.gotune.repository

import com.raltalin.gotune.domain.model.AppPresetModel

interface AppPresetRepository {
    fun getAppPresetModel(): AppPresetModel?
}
