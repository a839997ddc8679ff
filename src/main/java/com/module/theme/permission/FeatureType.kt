/*
 * Declares twelve feature identifiers as plain constants with no data.
 */
package com.module.theme.permission

enum class FeatureType {
    START, MAIN, BENCHMARK, DEVICE, SPEED, VERIFY, STORAGE, PICK, NEWS, FACTORY, MONITORING, PUSH
}
