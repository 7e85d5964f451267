/*
 * ReportingTool implements it to clear showOnShake, stopping shake-opened dialogs.
 */
package am.appwise.reportingtool.listeners

interface DisableShakeCallback {
    fun disableShake()
}
