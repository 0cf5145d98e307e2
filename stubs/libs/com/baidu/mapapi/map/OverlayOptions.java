// 百度地图 SDK 的替身 (stand-in): 覆盖物选项
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
