/*
 * Immutable, serializable version-history entry whose file list is read from the
 * versionFileUrlList JSON key.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class VersionHistory(
        val deviceType: String?,
        val targetVersion: String?,
        val title: String?,
        val date: Date?,
        val message: String?,
        @SerializedName("versionFileUrlList") val versionFileList: List<String>?
) : Serializable {
    /**
     * True only when the file list is present and holds at least one entry.
     */
    fun getHasFile(): Boolean = versionFileList != null && versionFileList.isNotEmpty()
}
