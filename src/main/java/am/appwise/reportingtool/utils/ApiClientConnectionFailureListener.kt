/*
 * Logs an error when a GoogleApiClient cannot connect; the connection result is not read, and
 * nothing else is done.
 */
package am.appwise.reportingtool.utils

import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

internal object ApiClientConnectionFailureListener : GoogleApiClient.OnConnectionFailedListener {
    override fun onConnectionFailed(result: ConnectionResult) {
        Log.e("Api client", "Cannot establish connection")
    }
}
