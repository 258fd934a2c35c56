/*
 * Plain holders. MineAdapter shows PublicBean's icon as an image resource and its content as text;
 * the other classes nest nullable fields under data.
 */
package com.fentemex.wdzh.bean

data class PublicBean(val icon: Int, val content: String)

class LoginBean(val data: Data?) {
    class Data(val token: String?)
}

class UserDetailBean(val data: Data?) {
    class Data(
        val id: Int, val name: String?, val avatar: String?,
        val member_type: Int, val remain_num: Int, val member_time: String?
    )
}

class UserEdit(val status: Int)
