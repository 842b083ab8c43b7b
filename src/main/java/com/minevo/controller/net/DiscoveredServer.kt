package com.minevo.controller.net

/** A server found on the LAN, addressed by host and port. */
data class DiscoveredServer(
    val name: String,
    val host: String,
    val port: Int,
) {
    /**
     * Plain http with no trailing slash; callers append paths that start with "/".
     */
    val baseUrl: String get() = "http://$host:$port"
}
