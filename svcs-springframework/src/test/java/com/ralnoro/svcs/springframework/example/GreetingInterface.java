package com.ralnoro.svcs.springframework.example;

/**
 * The service of the example.
 */
public interface GreetingInterface {
    String greet(String name);
}
