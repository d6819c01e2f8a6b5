// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: the configuration handed to the init
// listener (named as a type only).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
