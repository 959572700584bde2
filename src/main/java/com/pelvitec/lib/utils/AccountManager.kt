/*
 * Reads and writes the signed-in account's details as individual keys in the default SPUtil
 * preferences file. Getters turn a missing string into an empty string and a missing flag into
 * false, so callers cannot tell unset from blank. clearUserInfo empties the whole file, and
 * ResponseSubscribeListener calls it on 401 or 403, so every key here, the token included, is
 * reset together.
 */
package com.pelvitec.lib.utils

object AccountManager {

    // 保存的数据的key
    private const val GKEY = "gkey"
    /**
     * These key names are the stored format; renaming one leaves values written under the old name
     * unreadable.
     */
    private const val ID = "id"
    private const val NICKNAME = "nickName"
    private const val TELPHONE = "telphone"
    private const val IDCARD = "idcard"
    private const val ORG_CODE = "org_code"
    private const val ORG_NAME = "org_name"
    private const val BIRTH = "birth"
    private const val SECURITY_NUMBER = "security_num"
    private const val AUTHENTICATED = "authenticated"
    private const val TOKEN = "token"
    private const val AVATAR = "avatar"
    /**
     * FIRST and IS_BUSINESS live in the same file as the account keys, so clearUserInfo resets
     * them to false as well.
     */
    private const val FIRST = "first"
    private const val IS_BUSINESS = "is_business"

    /**
     * The token is stored as given; an empty string reads back the same as no token.
     */
    fun saveToken(auth: String) {
        SPUtil.getInstance().putString(TOKEN, auth)
    }

    fun getToken(): String {
        return SPUtil.getInstance().getString(TOKEN) ?: ""
    }

    fun getFirst(): Boolean {
        return SPUtil.getInstance().getBoolean(FIRST, false)
    }

    fun getIsBusiness(): Boolean {
        return SPUtil.getInstance().getBoolean(IS_BUSINESS, false)
    }

    fun saveIsBusiness(auth: Boolean) {
        SPUtil.getInstance().putBoolean(IS_BUSINESS, auth)
    }

    fun saveFirst(auth: Boolean) {
        SPUtil.getInstance().putBoolean(FIRST, auth)
    }

    fun saveNickname(nickname: String) {
        SPUtil.getInstance().putString(NICKNAME, nickname)
    }

    fun saveAvatar(avatar: String) {
        SPUtil.getInstance().putString(AVATAR, avatar)
    }

    fun saveIdCard(idcard: String) {
        SPUtil.getInstance().putString(IDCARD, idcard)
    }

    fun savePhone(phone: String) {
        SPUtil.getInstance().putString(TELPHONE, phone)
    }

    fun saveAuthenticated(authenticated: Boolean) {
        SPUtil.getInstance().putBoolean(AUTHENTICATED, authenticated)
    }

    /**
     * Each value is written by its own apply, so the eight keys land one by one. NICKNAME,
     * TELPHONE and IDCARD are shared with saveUserInfo, and whichever method runs last wins.
     */
    fun saveDoctorInfo(
        gkey: String,
        id: String,
        orgCode: String,
        nickname: String,
        orgName: String,
        phone: String,
        idCard: String,
        authenticated: Boolean
    ) {
        SPUtil.getInstance().putString(GKEY, gkey)
        SPUtil.getInstance().putString(ID, id)
        SPUtil.getInstance().putString(NICKNAME, nickname)
        SPUtil.getInstance().putString(ORG_CODE, orgCode)
        SPUtil.getInstance().putString(ORG_NAME, orgName)
        SPUtil.getInstance().putString(TELPHONE, phone)
        SPUtil.getInstance().putString(IDCARD, idCard)
        SPUtil.getInstance().putBoolean(AUTHENTICATED, authenticated)
    }

    /**
     * Writes nine keys, again one apply each. It does not touch ORG_CODE or ORG_NAME, so values
     * left there by saveDoctorInfo stay.
     */
    fun saveUserInfo(
        gkey: String,
        id: String,
        nickname: String,
        idCard: String,
        phone: String,
        birth: String,
        securityNum: String,
        authenticated: Boolean,
        avator: String
    ) {
        SPUtil.getInstance().putString(GKEY, gkey)
        SPUtil.getInstance().putString(ID, id)
        SPUtil.getInstance().putString(NICKNAME, nickname)
        SPUtil.getInstance().putString(IDCARD, idCard)
        SPUtil.getInstance().putString(TELPHONE, phone)
        SPUtil.getInstance().putString(BIRTH, birth)
        SPUtil.getInstance().putString(SECURITY_NUMBER, securityNum)
        SPUtil.getInstance().putBoolean(AUTHENTICATED, authenticated)
        SPUtil.getInstance().putString(AVATAR, avator)
    }

    fun getGkey(): String {
        return SPUtil.getInstance().getString(GKEY) ?: ""
    }

    /**
     * Computed from preferences on each read rather than cached, so it reflects saves made after
     * startup.
     */
    val avatar: String get() {
        return SPUtil.getInstance().getString(AVATAR) ?: ""
    }

    val nickname: String get() {
        return SPUtil.getInstance().getString(NICKNAME) ?: ""
    }

    fun getID(): String {
        return SPUtil.getInstance().getString(ID) ?: ""
    }

    val phone: String get() {
        return SPUtil.getInstance().getString(TELPHONE) ?: ""
    }

    val idCard: String get() {
        return SPUtil.getInstance().getString(IDCARD) ?: ""
    }

    val birth: String get() {
        return SPUtil.getInstance().getString(BIRTH) ?: ""
    }

    fun getsecurity_num(): String {
        return SPUtil.getInstance().getString(SECURITY_NUMBER) ?: ""
    }

    /**
     * Reads false both when the flag was never saved and when it was saved as false.
     */
    val authenticated: Boolean get() {
        return SPUtil.getInstance().getBoolean(AUTHENTICATED, false)
    }

    fun getOrgCode(): String {
        return SPUtil.getInstance().getString(ORG_CODE) ?: ""
    }

    fun getOrgName(): String {
        return SPUtil.getInstance().getString(ORG_NAME) ?: ""
    }

    /**
     * Clears every key in the file, not only the ones this object defines.
     */
    fun clearUserInfo() {
        SPUtil.getInstance().clear()
    }
}
