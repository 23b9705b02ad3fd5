/*
 * Stand-in for the EZVIZ open SDK's cloud recording bean (a camera cloud, not served). Only named as
 * a type by the playback callback.
 */
package com.videogo.openapi.bean.resp;

public class CloudFile {
}
