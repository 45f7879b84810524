/*
 * Builds the Android version-history request. buildUrl appends the query path to a base URL, and
 * convertBody replaces the raw JSON string in the result with a parsed List<VersionHistory>,
 * reading Date fields from yyyy-MM-dd strings.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.dallelix.insurance.modulebase.HttpRequestTask
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory
import com.minofen.appbasemodule.network.RequestResult
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date

class VersionHistoryRequest : HttpRequestTask() {

  override fun buildUrl(baseUrl: String): String {
    return "$baseUrl/data/queryVersionHistory?deviceType=android"
  }

  override fun convertBody(result: RequestResult?) {

    // Expects data to still hold the raw body string; a null result or non-string data makes this
    // cast throw.
    val json = result?.data as String
    val type = object : TypeToken<List<VersionHistory>>() {}.type
    result?.data = GsonBuilder().registerTypeAdapter(
      object : TypeToken<Date>() {}.type, object : JsonDeserializer<Date> {
      override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
      ): Date {
        // A string that does not match the pattern makes parse throw out of fromJson.
        return SimpleDateFormat("yyyy-MM-dd").parse(element?.asString)
      }
    }).create()
      .fromJson(json, type)
  }

  companion object

}
