// Testin 崩溃上报 SDK 的替身 (stand-in): 什么也不做
package com.testin.agent;

import android.content.Context;

public class TestinAgent {
	public static void init(Context context) {
	}
}
