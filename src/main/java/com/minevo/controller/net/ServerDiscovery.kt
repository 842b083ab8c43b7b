package com.minevo.controller.net

import android.annotation.TargetApi
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.net.InetAddress

/**
 * mDNS discovery of Minevo servers (`_minevo._tcp` on the LAN), via the platform
 * NSD (Network Service Discovery) client built into Android.
 *
 * Callers create one, `start()` it, observe [servers], then `stop()` it.
 */
class ServerDiscovery(context: Context) {
    /** May be null when the service is unavailable; discovery then does nothing. */
    private val nsd: NsdManager? =
        context.applicationContext.getSystemService(Context.NSD_SERVICE) as? NsdManager

    private val mutable = MutableStateFlow<List<DiscoveredServer>>(emptyList())
    val servers: StateFlow<List<DiscoveredServer>> = mutable.asStateFlow()

    private var discoveryListener: NsdManager.DiscoveryListener? = null

    fun start() {
        val manager = nsd ?: return
        if (discoveryListener != null) return
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                // Reported types may or may not end with a dot; comparing the trimmed form matches
                // both.
                if (serviceInfo.serviceType.trimEnd('.').startsWith(SERVICE_TYPE_TRIMMED)) {
                    resolve(serviceInfo)
                }
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                // Removal matches by service name, while additions replace entries by host and
                // port.
                mutable.update { discovered -> discovered.filterNot { it.name == serviceInfo.serviceName } }
            }

            override fun onDiscoveryStopped(serviceType: String) {}
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // Clearing the listener lets a later start() try again.
                discoveryListener = null
            }
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        }
        // Set before the call so a repeated start() returns early while discovery is pending.
        discoveryListener = listener
        runCatching { manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener) }
            .onFailure { discoveryListener = null }
    }

    fun stop() {
        val listener = discoveryListener ?: return
        // Cleared first so start() can run again even if stopping throws.
        discoveryListener = null
        runCatching { nsd?.stopServiceDiscovery(listener) }
    }

    private fun resolve(info: NsdServiceInfo) {
        val manager = nsd ?: return
        runCatching {
            manager.resolveService(info, object : NsdManager.ResolveListener {
                override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                    // Older platforms resolve one service at a time and refuse an overlapping
                    // resolve as already active: it is asked again once the other has had time.
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                        Handler(Looper.getMainLooper()).postDelayed({ resolve(info) }, RESOLVE_RETRY_MS)
                    }
                }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                    val host = pickAddress(serviceInfo) ?: return
                    // Services without an address or a positive port are never listed.
                    if (serviceInfo.port <= 0) return
                    val server = DiscoveredServer(serviceInfo.serviceName, host, serviceInfo.port)
                    // Resolving the same host and port again replaces the entry instead of adding
                    // a duplicate.
                    mutable.update { discovered -> (discovered.filterNot { it.host == server.host && it.port == server.port }) + server }
                }
            })
        }
    }

    // On API 33+, `serviceInfo.host` is deprecated in favor of `hostAddresses`.
    @Suppress("DEPRECATION")
    private fun pickAddress(info: NsdServiceInfo): String? {
        // Falls back to the deprecated host when hostAddresses is null or empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            firstAddressModern(info)?.let { return it }
        }
        return info.host?.hostAddress
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private fun firstAddressModern(info: NsdServiceInfo): String? = info.hostAddresses
        ?.firstOrNull()
        ?.hostAddress

    companion object {
        private const val SERVICE_TYPE = "_minevo._tcp."

        // Service type without the trailing dot, for matching found services.
        private const val SERVICE_TYPE_TRIMMED = "_minevo._tcp"

        // Wait before asking again for a service whose resolve overlapped another.
        private const val RESOLVE_RETRY_MS = 300L
    }
}
