package framework.telegram.business

/**
 * The phone of the account being registered.
 */
object AccountConstant {

    var phone = ""
        private set

    fun setData(phone: String) {
        this.phone = phone
    }
}
