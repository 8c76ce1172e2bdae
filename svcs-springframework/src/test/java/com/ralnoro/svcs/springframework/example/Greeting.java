package com.ralnoro.svcs.springframework.example;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;

/**
 * Greets, naming the client application the remoting visitors carried over.
 */
public class Greeting implements GreetingInterface {
    public String greet(String name) {
        return "Hello, " + name + " (called by " + ClientApplicationNameHolder.getName() + ")";
    }
}
