/*
 * Stand-in for the EZVIZ open SDK's device-side recording bean (a camera cloud, not served). Only
 * named as a type by the playback callback.
 */
package com.videogo.remoteplayback;

public class RemoteFileInfo {
}
