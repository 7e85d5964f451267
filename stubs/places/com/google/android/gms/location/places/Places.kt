/*
 * Stand-in for Places of play-services-places, which no registry here serves. It gives only
 * PLACE_DETECTION_API, an Api that GoogleApiClient.Builder accepts and builds a client for; the
 * client reaches no Places service, which these machines lack along with Google Play services.
 */
package com.google.android.gms.location.places

import android.content.Context
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.GmsClient

object Places {

    // No service answers on these machines, so the id and names are the stand-in's own.
    private const val SERVICE_ID = 0

    private class PlaceDetectionClient(
            context: Context,
            looper: Looper,
            settings: ClientSettings,
            callbacks: GoogleApiClient.ConnectionCallbacks,
            failedListener: GoogleApiClient.OnConnectionFailedListener
    ) : GmsClient<IInterface>(context, looper, SERVICE_ID, settings, callbacks, failedListener) {
        override fun getStartServiceAction() = "stub.places.PLACE_DETECTION"
        override fun getServiceDescriptor() = "stub.places.IPlaceDetection"
        override fun createServiceInterface(binder: IBinder): IInterface? = null
    }

    private val CLIENT_KEY = Api.ClientKey<PlaceDetectionClient>()

    @JvmField
    val PLACE_DETECTION_API: Api<Api.ApiOptions.NoOptions> = Api("Places.PLACE_DETECTION_API",
            object : Api.AbstractClientBuilder<PlaceDetectionClient, Api.ApiOptions.NoOptions>() {
                override fun buildClient(context: Context, looper: Looper, settings: ClientSettings,
                                         options: Api.ApiOptions.NoOptions?,
                                         callbacks: GoogleApiClient.ConnectionCallbacks,
                                         failedListener: GoogleApiClient.OnConnectionFailedListener) =
                        PlaceDetectionClient(context, looper, settings, callbacks, failedListener)
            }, CLIENT_KEY)
}
