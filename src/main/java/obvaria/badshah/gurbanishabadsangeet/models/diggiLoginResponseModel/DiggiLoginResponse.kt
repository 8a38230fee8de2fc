/*
 * Holds the fields of a login reply, which Gson maps from snake_case JSON keys onto camelCase
 * properties.
 */
package obvaria.badshah.gurbanishabadsangeet.models.diggiLoginResponseModel

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A key missing
 * from the JSON keeps its default, while an explicit JSON null sets the property to null.
 */
data class DiggiLoginResponse(
    @SerializedName("digispace")
    var digispace: String? = "",
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("gst_no")
    var gstNo: String? = "",
    @SerializedName("industry")
    var industry: String? = "",
    @SerializedName("is_first_time")
    var isFirstTime: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("organization_id")
    var organizationId: String? = "",
    @SerializedName("package_type")
    var packageType: Int? = 0,
    @SerializedName("role_id")
    var roleId: Int? = 0,
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("token")
    var token: String? = "",
    @SerializedName("total_storage_allowed")
    var totalStorageAllowed: Double? = 0.0,
    @SerializedName("user_id")
    var userId: Int? = 0
)
