/*
 * Holds an update check result mapped for Gson; the custom getters turn null strings into empty
 * ones, and the target version gets a v prefix.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdateInfo : Serializable {

    var isUpdate = false
    var targetVersion: String? = null
        get() = if (field == null) "" else "v" + field
    var downloadURL: String? = null
        get() = if (field == null) "" else field

    @SerializedName("versionFileUrlList")
    var versionFileList: List<String>? = null
    var updateMessage: String? = null
        get() = if (field == null) "" else field

    fun getHasFile(): Boolean = this.versionFileList?.isNotEmpty() ?: false
}
