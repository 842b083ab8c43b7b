package com.minevo.controller.net

import kotlinx.serialization.json.Json

/** The one Json setup for the REST calls and the event channel: unknown keys are skipped. */
val appJson: Json = Json { ignoreUnknownKeys = true }
