package com.fentemex.wdzh.constant

object ApiConfig {
    /** The backend; here stubs/api_server.py on this machine. */
    const val BASE_URL = "http://127.0.0.1:8765/api/"
    const val login = BASE_URL + "login"
    const val requestUserDetail = BASE_URL + "user/detail"
    const val requestUserEdit = BASE_URL + "user/edit"
    const val requestLogout = BASE_URL + "user/logout"
}
