/*
 * Carries an account, password, mobile number and token as nullable strings, and makes them
 * Parcelable so that CREATOR can rebuild an instance through the Parcel constructor.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean

import android.os.Parcel
import android.os.Parcelable

data class UserAccount(
  var account: String? = null,
  var password: String? = null,
  var mobile: String? = null,
  var token: String? = null
) : Parcelable {
  /**
   * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
   * silently swaps values.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(account)
    parcel.writeString(password)
    parcel.writeString(mobile)
    parcel.writeString(token)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UserAccount> {
    override fun createFromParcel(parcel: Parcel): UserAccount {
      return UserAccount(parcel)
    }

    override fun newArray(size: Int): Array<UserAccount?> {
      return arrayOfNulls(size)
    }
  }


}
