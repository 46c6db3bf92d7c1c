package com.galvalio.x9xtream.database

import com.google.gson.annotations.SerializedName

/**
 * The panel's answer to player_api.php with no action: the account's user_info.
 */
data class IptvUser(
    @SerializedName("user_info")
    val userInfo: UserInfo = UserInfo()
)

data class UserInfo(
    val username: String? = null,
    /** 1 when the username and password are right. */
    val auth: Int = 0,
    val status: String? = null,
    val exp_date: String? = null,
    val created_at: String? = null,
    val is_trial: String? = null,
    val max_connections: String? = null,
    val active_cons: String? = null
)
