package unnamed

/** A user's status; [uiName] is what a screen shows. */
enum class AppUserStatus(val uiName: String) {
    ONLINE("Online"),
    OFFLINE("Offline"),
    BUSY("Busy"),
}
