// Example of a game build's part: SDK602 loads this class by name and asks it for its adapter.
package com.ma.s602.sdk.adapter;

public class AdapterProxy {
    public static String createProxy() {
        return ExampleAdapter.class.getName();
    }
}
