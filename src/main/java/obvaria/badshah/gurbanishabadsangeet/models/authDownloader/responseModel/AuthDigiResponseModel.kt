/*
 * Gson model holding a single authKeyDigi string, mapped by that JSON key and empty by default.
 */
package obvaria.badshah.gurbanishabadsangeet.models.authDownloader.responseModel

import com.google.gson.annotations.SerializedName

data class AuthDigiResponseModel(
    @SerializedName("authKeyDigi")
    var authKeyDigi: String? = ""
)
