/*
 * Read side of the stored app data; the model it returns may be null.
 */
package com.raltalin.gotune.repository

import com.raltalin.gotune.domain.model.AppDataModel

interface AppDataRepository {
    fun getAppDataModel(): AppDataModel?
}
